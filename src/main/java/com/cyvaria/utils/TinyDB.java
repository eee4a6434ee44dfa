/*
 * Stores integer lists in the app's default SharedPreferences as one comma-joined string per key,
 * and parses them back.
 */
package com.cyvaria.utils;

import java.util.ArrayList;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Keeps lists in the default SharedPreferences, each as one comma-separated string.
 */
public class TinyDB {
    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public ArrayList<Integer> getListInt(String key, Context context) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        // An absent key reads as the empty string, which splits into no parts and gives an empty
        // list. A part that is not an integer makes parseInt throw NumberFormatException.
        for (String value : TextUtils.split(preferences.getString(key, ""), ","))
            list.add(Integer.parseInt(value));
        return list;
    }

    public void putListInt(String key, ArrayList<Integer> list, Context context) {
        // [3, 7] is saved as "3,7"; apply writes to disk in the background.
        preferences.edit().putString(key, TextUtils.join(",", list)).apply();
    }
}
