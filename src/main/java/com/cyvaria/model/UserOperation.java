package com.cyvaria.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.magento.R;
import com.cyvaria.NavigationDrawer;
import com.cyvaria.volley.AppController;

/**
 * Clears the session kept in AppController and the saved credentials, then restarts at
 * NavigationDrawer.
 */
public class UserOperation {

    Context context;
    private ProgressDialog pDialog;
    SharedPreferences sp;

    public UserOperation(Context c) {
        this.context = c;
        pDialog = new ProgressDialog(c);
        pDialog.setMessage(c.getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        // Mode 0 is private, so only this app can read the login preferences.
        sp = context.getSharedPreferences(context.getResources().getString(R.string.login_Preference), 0);
    }

    private String TAG = "Logout";

    public void doLogout() {
        Toast.makeText(context, "Sussesfully logout", 2000).show();

        // The in-memory session is reset before the restart, so screens built afterwards see a
        // logged-out state.
        AppController.getInstance().cartItem = 0;
        AppController.getInstance().isLogin = false;
        AppController.getInstance().UNAME = "";
        AppController.getInstance().CART_ID = 0;
        AppController.getInstance().CustomerId = 0;
        AppController.getInstance().wishlist.clear();

        // Only the saved email and password keys are removed. Other entries in this file stay.
        SharedPreferences.Editor ed = sp.edit();
        ed.remove(context.getResources().getString(R.string.pre_email));
        ed.remove(context.getResources().getString(R.string.pre_pass));
        // commit writes synchronously, so the keys are gone before the new activity starts.
        ed.commit();
        Intent i = new Intent(context, NavigationDrawer.class);
        // CLEAR_TASK together with NEW_TASK drops the existing back stack. NEW_TASK also allows
        // starting from a non-Activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        context.startActivity(i);
    }


    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

}
