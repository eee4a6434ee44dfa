/*
 * Payment method from JSON; cc_types holds the card types as a raw Map, and cc_types_ar holds them
 * as CC_Types pairs.
 */
package com.cyvaria.model;

import java.util.ArrayList;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentMethodModel {
    public String code;
    public String title;
    public Map<String, Object> cc_types;
    public ArrayList<CC_Types> cc_types_ar;


}
