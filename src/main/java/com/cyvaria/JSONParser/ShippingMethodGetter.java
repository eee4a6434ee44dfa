package com.cyvaria.JSONParser;

import java.util.ArrayList;

import com.cyvaria.model.ShippingMethod;

public class ShippingMethodGetter {

    public ArrayList<ShippingMethod> getShippingmethod(String s) {
        return ModelMapper.list(s, ShippingMethod.class);
    }
}
