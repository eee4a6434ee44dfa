/*
 * One totals row of a cart: a title and its amount, both as text.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartTotal {
    public String title, amount;
}
