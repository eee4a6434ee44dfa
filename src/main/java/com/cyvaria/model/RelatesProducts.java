/*
 * Two Item lists from JSON: the current product and the products related to it.
 */
package com.cyvaria.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RelatesProducts {
    public ArrayList<Item> current_product;
    public ArrayList<Item> related_product;

}
