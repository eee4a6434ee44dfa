/*
 * Holds app-wide constants: distinct request codes that tell apart the results of screens started
 * for a result, an extra key string, and the two layout modes for product lists.
 */
package com.cyvaria.config;

public class Config {
    public static final int REQUEST_CODE_PAYMENT = 1;
    public static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
    public static final int REQUEST_CODE_PROFILE_SHARING = 3;
    public static final int REQUEST_CODE_SET_BILLING_PLACE = 4;
    public static final int REQUEST_CODE_SET_DELIVERY_PLACE = 5;
    public static final int REQUEST_CODE_SET_DELIVERY_METHOD = 6;
    public static final int REQUEST_CODE_SET_PAYMENT_METHOD = 7;
    public static final int REQUEST_CODE_SET_PAYMENT_STEP = 8;
    public static final int REQUEST_CODE_CHANGE_ADDRESS = 11;
    public static final int REQUEST_CODE_VIEW_ORDER_DETAILS = 12;
    public static final int REQUEST_CODE_FILTER_ACTIVITY = 13;
    public static final int REQUEST_CODE_LOGIN_ACTIVITY = 14;
    public static final int REQUEST_CODE_CART_ACTIVITY = 15;
    public static final int REQUEST_CODE_SHOP_ACTIVITY = 16;
    public static final String Activity_name = "Activity Name";
    public static final int GRIDVIEW = 0;
    public static final int LISTVIEW = 1;
    /**
     * VIEW_TYPE is a mutable static rather than final, so the chosen layout, GRIDVIEW (0) or
     * LISTVIEW (1), is shared by every reader for the life of the process; it starts as GRIDVIEW.
     */
    public static int VIEW_TYPE = GRIDVIEW;
}
