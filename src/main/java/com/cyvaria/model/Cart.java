/*
 * Cart as parsed from JSON: its product lines and its rows of totals.
 */
package com.cyvaria.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Cart {
    public ArrayList<CartItems> products;
    public ArrayList<CartTotal> totals;
}
