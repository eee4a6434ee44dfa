/*
 * One row of an order list parsed from JSON; grand_total is text here, whereas OrderDetails reads
 * it as a double.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderList {
    public String status;
    public String customer_lastname;
    public String total_qty_ordered;
    public String customer_firstname;
    public String grand_total;
    public String order_id;
    public String created_at;
    public String increment_id;

}
