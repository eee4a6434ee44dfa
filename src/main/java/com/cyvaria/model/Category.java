/*
 * Category node parsed from JSON that nests its sub-categories in children, so one parse yields a
 * whole tree of any depth.
 */
package com.cyvaria.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Category {
    public String category_id;
    public String is_active;
    public String position;
    public String level;
    public String parent_id;
    public String name;
    public String meta_title;
    public String meta_keywords;
    public String image;
    public ArrayList<Category> children;
}
