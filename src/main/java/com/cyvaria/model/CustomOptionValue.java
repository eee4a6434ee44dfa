/*
 * One selectable value of a CustomOption: its id, title and default price as text.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomOptionValue {
    public String option_type_id;
    public String title;
    public String default_price;
}
