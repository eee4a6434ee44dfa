/*
 * Checks the launch path against the store server. Starting NavigationDrawer must fill the home
 * grid and category list and save a session and a positive cart id that AppController also holds.
 * A customer whose email and password are saved in preferences must be logged back in. A last test
 * builds several ActionBarActivity screens in turn and requires each to have an action bar.
 */
package com.cyvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.ActionBarActivity;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvaria.checkout.BillingAdddress;
import com.cyvaria.checkout.CheckOutActivity;
import com.cyvaria.checkout.DeliveryAddress;
import com.cyvaria.checkout.DeliveryMethod;
import com.cyvaria.checkout.PaymentMethod;
import com.cyvaria.volley.AppController;
import com.magento.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, as the manifest launches it, against the store's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends StoreTestBase {

    @Test
    public void startOpensSessionCartHomeAndCategories() throws Exception {
        NavigationDrawer activity = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        final GridView home = (GridView) activity.findViewById(R.id.gv_home);
        final ListView categories = (ListView) activity.findViewById(R.id.lv_categories);
        // Both adapters appear after background calls, so the test waits for both.
        waitFor(() -> home.getAdapter() != null && categories.getAdapter() != null);
        assertTrue(texts(home).contains("Floral Summer Dress"));
        assertTrue(texts(home).contains("$45.00"));
        assertEquals("Women", categories.getAdapter().getItem(0));
        SharedPreferences sp = activity.getSharedPreferences(activity.getString(R.string.login_Preference), 0);
        assertTrue(sp.getString(activity.getString(R.string.pre_session), "").length() > 0);
        int cart = sp.getInt(activity.getString(R.string.pre_cart), 0);
        // Cart ids come from the server counter that ++lastCart starts at 1, so a created cart id
        // is above 0; the default 0 means none was saved.
        assertTrue(cart > 0);
        assertEquals(cart, AppController.getInstance().CART_ID);
        assertTrue(texts(activity.findViewById(R.id.ll_home)).contains("Hot Deals"));
    }

    @Test
    public void startLogsSavedCustomerBackIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes the preferences synchronously, so they are in place before the activity
        // starts.
        context.getSharedPreferences(context.getString(R.string.login_Preference), 0).edit()
                .putString(context.getString(R.string.pre_email), "jane.doe@example.com")
                .putString(context.getString(R.string.pre_pass), "secret123").commit();
        Robolectric.buildActivity(NavigationDrawer.class).setup();
        waitFor(() -> AppController.getInstance().isLogin);
        // The server matches the email ignoring case and surrounding spaces, but the password
        // exactly.
        assertEquals("Jane", AppController.getInstance().UNAME);
        assertEquals(1, AppController.getInstance().CustomerId);
    }

    @Test
    public void everyActionBarActivityOpens() {
        Class<?>[] screens = {NavigationDrawer.class, SingleProductDrawerActivity.class, UserAccount.class,
                CheckOutActivity.class, BillingAdddress.class, DeliveryAddress.class, DeliveryMethod.class,
                PaymentMethod.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            ActionBarActivity activity = Robolectric.buildActivity((Class<ActionBarActivity>) screen).setup().get();
            // The screen's simple name is the failure message, naming the screen whose action bar
            // is missing.
            assertNotNull(screen.getSimpleName(), activity.getSupportActionBar());
        }
    }
}
