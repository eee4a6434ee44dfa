/*
 * Product option parsed from JSON, with its selectable values held in option_data.
 */
package com.cyvaria.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomOption {
    public String option_id;
    public String option_title;
    public String option_type;
    public String is_require;
    public String Selectedoption_type_id;
    public ArrayList<CustomOptionValue> option_data;
    public int status;
    public int level;
    /**
     * Stays false when the JSON lacks this key, because the field initializer runs before Jackson
     * sets any values.
     */
    public boolean isConfigOption = false;
}
