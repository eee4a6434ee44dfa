/*
 * Full order parsed from JSON: money amounts read as doubles, billing and shipping addresses as
 * Place, plus the status history, the ordered items and the payment method.
 */
package com.cyvaria.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetails {
    public String order_id;
    public double grand_total;
    public String customer_firstname;
    public String customer_lastname;
    public String customer_email;
    public String shipping_description;
    public double discount_amount;
    public String created_at;
    public String coupon_code;
    public double subtotal;
    public double shipping_amount;
    public Place billing_address;
    public Place shipping_address;
    public ArrayList<Order_historie> status_history;
    public ArrayList<OrderItem> items;
    public Payment payment;
    public String increment_id;
    public String order_currency_code;
    public String customer_note;

    /**
     * Payment is a non-static inner class, so every instance is tied to an enclosing OrderDetails
     * object.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Payment {
        public String method;
    }

}
