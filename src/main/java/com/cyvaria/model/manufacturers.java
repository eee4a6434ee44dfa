/*
 * Manufacturer entry from JSON with a legend, a numeric id and an image.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class manufacturers {
    public String legend;
    public int id;
    public String image;
}
