/*
 * Single home screen banner: status, image and the category it points to.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class home_banner {
    public String status;
    public String image;
    public String category_id;
}
