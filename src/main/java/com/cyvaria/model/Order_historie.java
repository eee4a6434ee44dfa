/*
 * One status history entry of an order: status, comment and creation time.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Order_historie {
    public String status;
    public String comment;
    public String created_at;
}
