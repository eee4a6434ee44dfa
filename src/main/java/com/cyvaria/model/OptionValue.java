/*
 * Id and name pair, both as text, parsed from JSON.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionValue {
    public String id;
    public String name;
}
