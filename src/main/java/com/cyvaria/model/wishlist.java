package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class wishlist{
    public String product_id;
    public String Qty;
    public String stock;
    public String product_name;
    /**
     * The prices stay text, as in the other models, so their cents are kept.
     */
    public String price;
    public String final_price;
    public String small_image;
}
