package com.cyvaria.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cyvaria.model.CartItems;
import com.cyvaria.model.CartTotal;

public class CartProductsGetter {

    public ArrayList<CartItems> getcartProducts(String s) {
        ArrayList<CartItems> products = new ArrayList<CartItems>();
        try {
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                CartItems item = ModelMapper.map(o, CartItems.class,
                        "custom_options", "config_options");
                item.custom_options = o.optJSONObject("custom_options");
                item.config_options = o.optJSONObject("config_options");
                products.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            products.clear();
        }
        return products;
    }

    /** The cart's totals (cart.totals). */
    public ArrayList<CartTotal> getCartTotals(String s) {
        return ModelMapper.list(s, CartTotal.class);
    }
}
