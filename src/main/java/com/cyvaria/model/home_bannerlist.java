/*
 * Labelled home screen section with a status, holding BannerListItem entries under the exclusives
 * key.
 */
package com.cyvaria.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class home_bannerlist {
    public String status;
    public String label;
    public ArrayList<BannerListItem> exclusives;
}
