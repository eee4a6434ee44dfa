/*
 * Runs customer login and logout against state shared in the AppController singleton and in the
 * login SharedPreferences file. doLogin works in an AsyncTask that makes three JSON-RPC calls in
 * order on a background thread (login, wishlist fetch, cart binding), then reports success through
 * a BackPressListener on the UI thread. doLogout resets the same AppController fields and removes
 * the stored email and password that doLogin writes. Both rely on the Context given to the
 * constructor for resources, the dialog and starting activities.
 */
package com.cyvaria.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.magento.R;
import com.cyvaria.JSONParser.ErrorParser;
import com.cyvaria.JSONParser.UserDetailsGetter;
import com.cyvaria.interfaces.BackPressListener;
import com.cyvaria.NavigationDrawer;
import com.cyvaria.volley.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logs the customer in (doLogin), or clears the session kept in AppController and the saved
 * credentials, then restarts at NavigationDrawer (doLogout).
 */
public class UserOperation {

    Context context;
    private ProgressDialog pDialog;
    SharedPreferences sp;

    public UserOperation(Context c) {
        this.context = c;
        // The dialog is built once per instance and reused; setCancelable(false) keeps the back
        // key from dismissing it while login runs.
        pDialog = new ProgressDialog(c);
        pDialog.setMessage(c.getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        // Private preferences file named by a string resource; doLogin writes the email and
        // password keys here and doLogout removes them.
        sp = context.getSharedPreferences(context.getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
    }

    private String TAG = "Logout";

    public void doLogout() {
        Toast.makeText(context, "Sussesfully logout", 2000).show();

        // Resets each session field doLogin sets, plus the cart count and CART_ID, so a later
        // doLogin starts from zero.
        AppController.getInstance().cartItem = 0;
        AppController.getInstance().isLogin = false;
        AppController.getInstance().UNAME = "";
        AppController.getInstance().CART_ID = 0;
        AppController.getInstance().CustomerId = 0;
        AppController.getInstance().wishlist.clear();

        // Only email and password are removed; the stored session key that doLogin reads is left
        // in place.
        SharedPreferences.Editor ed = sp.edit();
        ed.remove(context.getResources().getString(R.string.pre_email));
        ed.remove(context.getResources().getString(R.string.pre_pass));
        // commit writes synchronously, so the keys are gone before the next screen starts.
        ed.commit();
        Intent i = new Intent(context, NavigationDrawer.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so the back
        // key cannot return to screens of the signed-in customer.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        context.startActivity(i);
    }


    /**
     * Logs the customer in (the start and the Login screen share it): sets the AppController
     * session, saves the email and password, loads the wishlist and binds the cart to the customer.
     */
    public void doLogin(final String email, final String password, final BackPressListener listener) {
        new AsyncTask<Void, Void, JSONObject>() {
            // Keeps the raw login reply so onPostExecute can hand it to ErrorParser on failure; it
            // stays empty if the first call throws.
            String s = "";

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground, so the dialog is up before any
                // network work.
                pDialog.show();
                listener.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                // The stored session key is sent as the first argument of all three calls below.
                String sessionID = sp.getString(context.getResources().getString(R.string.pre_session), "");
                JSONRPCClient client = JSONRPCClient.create("https://shop.example/index.php/api/jsonrpc/",
                        JSONRPCParams.Versions.VERSION_2);
                try {
                    s = client.callString("call", new Object[]{sessionID, "customerlogin.byuser",
                            new String[]{email, password}});
                    // The reply must be a JSON array whose first element is an object; an empty
                    // array or any other form throws JSONException, the catch logs it and null is
                    // returned.
                    JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                    AppController app = AppController.getInstance();
                    // These fields are set before the wishlist and cart calls; if one of those
                    // throws, they stay set while the method still returns null.
                    app.isLogin = true;
                    app.CustomerId = jsonObject.getInt("entity_id");
                    app.UNAME = jsonObject.getString("firstname");
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString(context.getResources().getString(R.string.pre_email), email);
                    ed.putString(context.getResources().getString(R.string.pre_pass), password);
                    ed.commit();

                    // Needs CustomerId from the login reply, so it must come after the login call;
                    // the id is sent as a string.
                    String w = client.callString("call", new Object[]{sessionID, "wishlist.wlist",
                            new String[]{app.CustomerId + ""}});
                    // Cleared before refilling so ids from an earlier session are dropped; only
                    // product ids are kept.
                    app.wishlist.clear();
                    for (wishlist item : new UserDetailsGetter().getWishList(w)) {
                        app.wishlist.add(item.product_id);
                    }

                    // Builds the customer record sent with CART_ID to bind the current cart to
                    // this customer; email and names come from the login reply, the password from
                    // the argument.
                    JSONObject customer = new JSONObject();
                    customer.put("email", jsonObject.getString("email"));
                    customer.put("firstname", jsonObject.getString("firstname"));
                    customer.put("lastname", jsonObject.getString("lastname"));
                    customer.put("password", password);
                    customer.put("website_id", "1");
                    customer.put("store_id", "1");
                    customer.put("group_id", 1);
                    customer.put("mode", "customer");
                    customer.put("customer_id", app.CustomerId);
                    customer.put("entity_id", app.CustomerId);
                    client.callString("call", new Object[]{sessionID, "cart_customer.set",
                            new Object[]{app.CART_ID, customer}});
                    // Reached only after all three calls succeed.
                    return jsonObject;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jobj) {
                // onPostExecute runs on the UI thread, so hiding the dialog and showing the error
                // text are done here.
                hideProgressDialog();
                if (jobj == null) {
                    new ErrorParser(context).showTextError(s);
                }
                // The listener is told in every case, with true only when the background run
                // returned the login object.
                listener.onComplete(jobj != null);
            }
        }.execute();
    }

    /**
     * hide keeps the same dialog instance, so the next doLogin on this object can show it again.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

}
