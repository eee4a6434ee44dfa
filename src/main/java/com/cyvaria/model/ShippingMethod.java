/*
 * Shipping option from JSON with carrier and method codes and titles, the price as text and an
 * error_message carried with the rate.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShippingMethod {
    public String code;
    public String carrierName;
    public String carrier_title;
    public String price;
    public String method_description;
    public String method;
    public String method_title;
    public String carrier;
    public String error_message;
}
