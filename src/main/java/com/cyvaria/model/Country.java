package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Country {
    /**
     * Country entry from JSON: its id, two- and three-letter ISO codes and name.
     */
    public String country_id;
    public String iso2_code;
    public String iso3_code;
    public String name;
}
