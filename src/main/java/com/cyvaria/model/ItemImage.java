/*
 * Wraps one image string, the element type of ItemDetails' multiple_image list.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemImage {
    public String image;
}
