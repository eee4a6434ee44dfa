package com.cyvaria.JSONParser;

import java.util.ArrayList;

import org.json.JSONObject;

import com.cyvaria.model.CustomOption;
import com.cyvaria.model.Item;
import com.cyvaria.model.ItemDetails;
import com.cyvaria.model.ItemImage;
import com.cyvaria.model.review_detail;

public class ItemsDetailsGetter {

    public ArrayList<Item> getItems(String s) {
        return ModelMapper.list(s, Item.class);
    }

    public ArrayList<Item> getItemsforFilter(String s) {
        return getItems(s);
    }

    public ItemDetails getItemDetails(String s) {
        try {
            JSONObject o = new JSONObject(s);
            ItemDetails details = ModelMapper.map(o, ItemDetails.class, "option");
            details.multiple_image = ModelMapper.list(o.optJSONArray("multiple_image"), ItemImage.class);
            details.review_detail = ModelMapper.list(o.optJSONArray("review_detail"), review_detail.class);
            details.option = ModelMapper.list(o.optJSONArray("option"), CustomOption.class);
            return details;
        } catch (Exception e) {
            e.printStackTrace();
            return new ItemDetails();
        }
    }
}
