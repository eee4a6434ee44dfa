/*
 * Labelled home screen section with a status, whose products are hotdeals entries.
 */
package com.cyvaria.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class home_hotdeals {
    public String status;
    public String label;
    public ArrayList<hotdeals> products;
}
