/*
 * Filter choice from JSON: a label and its option_id.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class option {
    public String label;
    public String option_id;
}
