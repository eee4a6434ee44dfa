/*
 * One cart line parsed from JSON; qty is read as an int, while price stays text.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartItems {
    public String product_id;
    public String image;

    public String name;
    public String price;
    public int qty;
    public String sku;
    public String set;
    public String type;

    /**
     * Both option sets are kept as untyped org.json objects rather than typed models, next to int
     * flags saying whether each kind is required.
     */
    public JSONObject custom_options;
    public JSONObject config_options;
    public int is_required_config_options;
    public int is_required_custom_options;

}
