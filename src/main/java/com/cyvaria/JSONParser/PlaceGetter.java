package com.cyvaria.JSONParser;

import java.util.ArrayList;

import com.cyvaria.model.Place;

public class PlaceGetter {

    public ArrayList<Place> getPlace(String s) {
        return ModelMapper.list(s, Place.class);
    }
}
