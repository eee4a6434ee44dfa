/*
 * Full product details parsed from JSON, with its options typed as CustomOption entries and the
 * flags and counts read as ints.
 */
package com.cyvaria.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemDetails {
    public int product_id;
    public String sku;
    public String name;
    public String model;
    public String price;
    public String special_price;
    public String image;
    public String short_description;
    public String description;
    @JsonIgnore
    public ArrayList<ItemImage> multiple_image;
    public ArrayList<CustomOption> option;
    /**
     * Skipped by Jackson in the same way, so review_detail stays null after parsing unless
     * assigned later.
     */
    @JsonIgnore
    public ArrayList<review_detail> review_detail;
    public int is_required_custom_options;
    public int is_required_config_options;
    public int star_rating;
    public int total_review;
    public ArrayList<String> stringOption;

}
