/*
 * Root of the home screen JSON: slider entries plus one object per section; any section missing
 * from the JSON stays null after parsing.
 */
package com.cyvaria.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class home_screen {
    public ArrayList<home_slider> slider;
    public home_banner banner;
    public home_bannerlist bannerlist;
    public home_hotdeals hotdeals;
    public home_catoffer catoffer;
    public home_popularcategories popularcategories;
}
