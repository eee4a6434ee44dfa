package com.cyvaria.JSONParser;

import java.util.ArrayList;

import android.content.Context;

import com.cyvaria.model.Country;

public class CountryGetter {

    public CountryGetter(Context context) {
    }

    public ArrayList<Country> getCountry(String s) {
        return ModelMapper.list(s, Country.class);
    }
}
