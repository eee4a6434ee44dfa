/*
 * Product summary parsed from JSON, the element of RelatesProducts' lists; product_id and
 * start_ratting are read as ints, prices as text.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {

    public int product_id;
    public String name;
    public String price;
    public String sku;
    public String special_price;
    public String image;
    public int start_ratting;
    public String category_name;
}
