/*
 * Labelled home screen section with a status, carrying two popular_categories lists, one under a
 * grid key and one under a list key.
 */
package com.cyvaria.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class home_popularcategories {
    public String status;
    public String label;
    public ArrayList<popular_categories> popular_categories_grid;
    public ArrayList<popular_categories> popular_categories_list;
}
