/*
 * Banner entry parsed by Jackson from JSON; unknown keys are ignored, and every field, sort_order
 * included, stays text.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerListItem {
    public String image;
    public String category_id;
    public String value;
    public String sort_order;
    public String thumb;
}
