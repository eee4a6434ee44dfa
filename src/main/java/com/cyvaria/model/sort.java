/*
 * Sort attribute from JSON: its attribute code and id.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class sort {
    public String attribute_code;
    public String attribute_id;
}
