/*
 * Error code and message, both as text, parsed from JSON.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Errors {
    public String code;
    public String message;

}
