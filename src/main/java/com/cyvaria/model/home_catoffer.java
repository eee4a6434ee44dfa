/*
 * Labelled home screen section with a status, holding categoryoffers entries in a field that
 * shares its type's name.
 */
package com.cyvaria.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class home_catoffer {
    public String status;
    public String label;
    public ArrayList<categoryoffers> categoryoffers;
}
