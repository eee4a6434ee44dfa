/*
 * Product review from JSON, every field held as text.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class review_detail {

    public String title;
    public String nick_name;
    public String detail;
    public String star_rating;
    /**
     * Maps the JSON key that contains a space, which no Java name can hold, onto Posted_on.
     */
    @JsonProperty("Posted on")
    public String Posted_on;
    public String status;
}
