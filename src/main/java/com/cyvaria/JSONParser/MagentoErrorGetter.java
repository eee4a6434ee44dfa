package com.cyvaria.JSONParser;

import android.content.Context;

import com.cyvaria.model.Errors;

/**
 * Reads a failed call's answer: a {"code","message"} object or a plain text message.
 */
public class MagentoErrorGetter {

    public MagentoErrorGetter(Context context) {
    }

    public Errors getError(String s) {
        Errors error = null;
        try {
            error = ModelMapper.MAPPER.readValue(s, Errors.class);
        } catch (Exception e) {
        }
        if (error == null) {
            error = new Errors();
            error.message = s;
        }
        if (error.message == null || error.message.trim().length() == 0 || error.message.equals("false"))
            error.message = "The request could not be completed, please try again.";
        return error;
    }
}
