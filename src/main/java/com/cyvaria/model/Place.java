/*
 * Address parsed from JSON that is also Serializable, so it can be written whole with Java
 * serialization, for example into an Intent extra; every field, the default flags included, is
 * text.
 */
package com.cyvaria.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Place implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable while the fields stay
     * compatible; changing it makes reading them fail.
     */
    public static final long serialVersionUID = -6804025005284805792L;
    public String firstname;
    public String lastname;
    public String telephone;
    public String postcode;
    public String country_title;
    public String region_id;
    public String email;
    public String city;
    public String region;
    public String country_id;
    public String company;
    public String street;
    public String created_at;
    public String updated_at;
    public String fax;
    public String is_default_billing;
    public String is_default_shipping;
    public String customer_address_id;

}
