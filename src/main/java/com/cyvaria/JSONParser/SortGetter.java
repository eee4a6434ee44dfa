package com.cyvaria.JSONParser;

import java.util.ArrayList;

import android.content.Context;

import com.cyvaria.model.sort;

public class SortGetter {

    public SortGetter(Context context) {
    }

    public ArrayList<sort> getSort(String s) {
        return ModelMapper.list(s, sort.class);
    }
}
