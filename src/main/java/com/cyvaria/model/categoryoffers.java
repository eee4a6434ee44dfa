/*
 * Category offer entry from JSON, the element of home_catoffer's list, linking an image and
 * thumbnail to cat_id.
 */
package com.cyvaria.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class categoryoffers {
        public String id;
        public String title;
        public String image;
        public String thumb;
        public String sort_order;
        public String cat_id;
}
