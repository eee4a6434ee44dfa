/*
 * Label and value pair, the element of CartItems_Options' attributes_info list.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartItems_Attributes_info {
    public String label, value;
}
