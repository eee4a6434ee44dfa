/*
 * One ordered line from JSON; quantity and totals stay text, while super_attribute and
 * attributes_info are kept as untyped org.json values rather than typed models.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderItem {
    public String product_id;
    public String name;
    public String price;
    public String qty_ordered;
    public String row_total;
    public String sku;
    public String product_type;
    public String order_currency_code;
    public JSONObject super_attribute;
    public JSONArray attributes_info;

}
