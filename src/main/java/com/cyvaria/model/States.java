/*
 * Region entry from JSON: region_id, code and name, all as text.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class States {
    public String region_id;
    public String code;
    public String name;
}
