package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class wishlist{
    public String product_id;
    public String Qty;
    public String stock;
    public String product_name;
    /**
     * The prices are longs, so these fields cannot hold a fractional part.
     */
    public long price;
    public long final_price;
    public String small_image;
}
