package com.cyvaria.JSONParser;

import java.util.ArrayList;

import android.content.Context;

import com.cyvaria.model.States;

public class StatesGetter {

    public StatesGetter(Context context) {
    }

    public ArrayList<States> getStates(String s) {
        return ModelMapper.list(s, States.class);
    }
}
