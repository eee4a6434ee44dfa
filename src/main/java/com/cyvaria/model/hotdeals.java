/*
 * One hot deal product from JSON; prices stay text while rating is read as an int.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class hotdeals {
    public String product_id;
    public String thumb_image;
    public String name;
    public String special;
    public String price;
    public int rating;
}
