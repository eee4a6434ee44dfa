package com.cyvaria.JSONParser;

import java.util.ArrayList;

import com.cyvaria.model.wishlist;

public class UserDetailsGetter {

    public ArrayList<wishlist> getWishList(String s) {
        return ModelMapper.list(s, wishlist.class);
    }
}
