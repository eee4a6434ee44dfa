/*
 * One home slider entry: title, link and image, all as text.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class home_slider {
    public String title;
    public String link;
    public String image;
}
