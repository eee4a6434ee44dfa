/*
 * Plain key and value pair, the element type of PaymentMethodModel's cc_types_ar list.
 */
package com.cyvaria.model;

public class CC_Types {
    public String key, value;

    public CC_Types(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
