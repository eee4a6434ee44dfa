/*
 * Popular category entry from JSON linking a name, image and thumbnail to cat_id, with a sort
 * order.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class popular_categories {

    public String id;
    public String cat_id;
    public String name;
    public String image;
    public String thumb;
    public String sort_order;
}
