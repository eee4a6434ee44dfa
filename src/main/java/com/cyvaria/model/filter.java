/*
 * Filter attribute from JSON: a label, an attribute code and the option choices it offers.
 */
package com.cyvaria.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class filter {
    public String label;
    public String attribute_code;
    public ArrayList<option> option;
}
