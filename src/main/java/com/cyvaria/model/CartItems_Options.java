/*
 * Cart item options from JSON: super_attributes as one string, plus a list of label and value
 * pairs.
 */
package com.cyvaria.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartItems_Options {
    public String super_attributes;
    public ArrayList<CartItems_Attributes_info> attributes_info;
}
