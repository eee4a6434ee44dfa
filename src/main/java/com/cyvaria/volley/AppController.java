package com.cyvaria.volley;

import java.util.ArrayList;

import android.app.Application;

import com.cyvaria.model.Country;
import com.cyvaria.model.filter;

/**
 * The Application: holds the shopper's session state shared by all screens.
 */
public class AppController extends Application {
    private static AppController mInstance;

    public int cartItem;
    public boolean isLogin;
    public String UNAME = "";
    public int CART_ID;
    public int CustomerId;
    /** Product ids (as text) in the shopper's wishlist. */
    public ArrayList<String> wishlist = new ArrayList<String>();
    /** Null until the country list was fetched once. */
    public ArrayList<Country> countries;
    public ArrayList<filter> SelectedFilter = new ArrayList<filter>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }
}
