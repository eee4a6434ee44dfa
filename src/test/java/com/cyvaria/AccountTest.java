/*
 * Drives the account screens through their real activities while preparing and checking data on
 * the store's JSON-RPC server through call. Most tests start NavigationDrawer with start, which
 * can seed saved credentials so the app logs in on its own. Each newly started screen is followed
 * with next, and waitFor and shows poll until background work lands. Tests that change a customer
 * first create one with a nanoTime email, so shared accounts keep their state across tests and
 * reruns.
 */
package com.cyvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.cyvaria.volley.AppController;
import com.magento.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Sign up, log in and out, forgotten password, the account pages, about and contact. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StoreTestBase {
    /**
     * Email of a customer the tests expect to exist on the server already; the tests log in with
     * it using the password secret123.
     */
    static final String JANE = "jane.doe@example.com";

    /** Calls the stand-in directly, to prepare a customer or read what the app recorded. */
    static String call(String method, Object... args) throws Exception {
        JSONRPCClient c = JSONRPCClient.create("https://shop.example/index.php/api/jsonrpc/",
                JSONRPCParams.Versions.VERSION_2);
        // Logs in with the API user on every use, then passes the returned session, the method
        // name and its arguments to the server's call method, so each helper call opens its own
        // session.
        return c.callString("call", c.callString("login", "mobileapp", "shopkey123"), method, args);
    }

    static String newCustomer(String first, String pass) throws Exception {
        // The nanoTime suffix makes each email distinct, so repeated runs do not meet an account
        // made earlier.
        String email = first.toLowerCase() + System.nanoTime() + "@example.com";
        call("customer.create", new JSONObject().put("email", email).put("firstname", first).put("lastname", "Lee")
                .put("password", pass));
        return email;
    }

    static boolean canLogIn(String email, String pass) throws Exception {
        // A login counts as working only when the reply text starts with '[', the array form a
        // successful login answers with.
        return call("customerlogin.byuser", email, pass).startsWith("[");
    }

    static SharedPreferences prefs(Context c) {
        // This is the private preferences file the app keeps the login in, named by a string
        // resource.
        return c.getSharedPreferences(c.getString(R.string.login_Preference), 0);
    }

    /** Starts the app as the launcher does, logged back in when an email is saved, and waits for its home. */
    static NavigationDrawer start(String email, String pass) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Credentials are committed synchronously before the activity is built, so the app's
        // start-up login finds them.
        if (email != null)
            prefs(app).edit().putString(app.getString(R.string.pre_email), email)
                    .putString(app.getString(R.string.pre_pass), pass).commit();
        NavigationDrawer home = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        // Home is ready once the grid has its adapter and, when logging in, the user menu item has
        // become visible.
        waitFor(() -> ((GridView) home.findViewById(R.id.gv_home)).getAdapter() != null
                && (email == null || menu(home).findItem(R.id.mnUser).isVisible()));
        return home;
    }

    static Menu menu(Activity a) {
        return ((Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    static String title(Activity a, int item) {
        return menu(a).findItem(item).getTitle().toString();
    }

    /** Taps an item of the screen's options menu. */
    static void tap(Activity a, int item) {
        menu(a).performIdentifierAction(item, 0);
    }

    /** Builds the screen that the screen started last. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the queue; the class is checked, then the
        // screen is built from that same intent so its extras arrive.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void shows(Activity a, String text) throws Exception {
        waitFor(() -> texts(a.getWindow().getDecorView()).contains(text));
    }

    static void toast(int text) throws Exception {
        waitFor(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the account screen from the menu of a start logged in as that customer, on the given page's row. */
    static ActivityController<UserAccount> account(String email, String pass, int page) throws Exception {
        NavigationDrawer home = start(email, pass);
        tap(home, R.id.mnUser);
        ActivityController<UserAccount> account = next(home, UserAccount.class);
        // Page 0 stays on the account screen's first page; any other value is the id of the row to
        // click.
        if (page != 0)
            click(account.get(), page);
        return account;
    }

    static ListView list(Activity a) throws Exception {
        // The list and its adapter appear only after a server reply, so both are awaited.
        waitFor(() -> a.findViewById(R.id.lv_account_list) != null
                && ((ListView) a.findViewById(R.id.lv_account_list)).getAdapter() != null);
        return (ListView) a.findViewById(R.id.lv_account_list);
    }

    static void fillSignUp(Activity a, String email, String pass2) {
        // ids[i] receives values[i]. The first password is always pw12345 while the confirmation
        // varies, and the first name is left to the caller.
        int[] ids = {R.id.et_lname, R.id.et_Email, R.id.et_tel, R.id.et_address1, R.id.et_city, R.id.et_pin,
                R.id.et_pass1, R.id.et_pass2};
        String[] values = {"Berg", email, "0201234567", "Kade 5", "Utrecht", "3511 AB", "pw12345", pass2};
        for (int i = 0; i < ids.length; i++)
            type(a, ids[i], values[i]);
    }

    @Test
    public void signUpFromLoginCreatesCustomerAndAddress() throws Exception {
        NavigationDrawer home = start(null, null);
        tap(home, R.id.mnLogIn);
        Login login = next(home, Login.class).get();
        click(login, R.id.tv_sign_up);
        SignUp signUp = next(login, SignUp.class).get();
        Spinner states = (Spinner) signUp.findViewById(R.id.sp_State);
        // The region spinner first lists the default country's regions; selecting country 1 must
        // reload it with that country's regions.
        waitFor(() -> states.getAdapter() != null && "Florida".equals(states.getAdapter().getItem(0)));
        ((Spinner) signUp.findViewById(R.id.sp_country)).setSelection(1);
        waitFor(() -> "Noord-Holland".equals(states.getAdapter().getItem(0)));
        states.setSelection(2);
        String email = "sam" + System.nanoTime() + "@example.com";
        type(signUp, R.id.et_fname, "Sam");
        fillSignUp(signUp, email, "pw12345");
        click(signUp, R.id.btn_signup);
        // Sign-up runs in the background, so the server is polled until the new account accepts
        // its password.
        waitFor(() -> canLogIn(email, "pw12345"));
        // The login screen is still alive under the finished sign-up, so the new account logs in
        // there.
        type(login, R.id.etEmail, email);
        type(login, R.id.etPass, "pw12345");
        click(login, R.id.btnSingIn);
        waitFor(login::isFinishing);
        assertEquals("Sam", AppController.getInstance().UNAME);
        // The customer's first saved address must carry the street, region and country chosen on
        // the form.
        JSONObject address = new JSONArray(call("customer_address.list", AppController.getInstance().CustomerId))
                .getJSONObject(0);
        assertEquals("Kade 5", address.getString("street"));
        assertEquals("Utrecht", address.getString("region"));
        assertEquals("NL", address.getString("country_id"));
    }

    @Test
    public void signUpMarksEmptyFieldsAndRefusesMismatchedConfirmation() throws Exception {
        start(null, null);
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        waitFor(() -> ((Spinner) signUp.findViewById(R.id.sp_State)).getAdapter() != null);
        // Clears earlier messages, so shows only matches text produced by this click.
        Crouton.cancelAllCroutons();
        type(signUp, R.id.et_fname, "Max");
        click(signUp, R.id.btn_signup);
        shows(signUp, "* A required field was not filled ! ");
        // Empty required fields get a red hint; the filled first name and the optional fax must
        // not.
        for (int id : new int[] {R.id.et_lname, R.id.et_city, R.id.et_pass2})
            assertEquals(Color.RED, ((EditText) signUp.findViewById(id)).getCurrentHintTextColor());
        for (int id : new int[] {R.id.et_fname, R.id.et_fax})
            assertNotEquals(Color.RED, ((EditText) signUp.findViewById(id)).getCurrentHintTextColor());
        String email = "max" + System.nanoTime() + "@example.com";
        fillSignUp(signUp, email, "pw54321");
        Crouton.cancelAllCroutons();
        click(signUp, R.id.btn_signup);
        shows(signUp, "Password confirmation does not match password!");
        // Gives a sign-up started in error time to reach the server before checking that no
        // account accepts the first password.
        Thread.sleep(500);
        assertFalse(canLogIn(email, "pw12345"));
    }

    @Test
    public void signUpShowsFailedCountryAndRegionLookups() throws Exception {
        start(null, null);
        SignUp first = Robolectric.buildActivity(SignUp.class).setup().get();
        waitFor(() -> ((Spinner) first.findViewById(R.id.sp_State)).getAdapter() != null);
        // A bad session value in preferences makes the next screen's lookups fail with the session
        // message.
        prefs(first).edit().putString(first.getString(R.string.pre_session), "expired").commit();
        Crouton.cancelAllCroutons();
        shows(Robolectric.buildActivity(SignUp.class).setup().get(), "Session expired. Try to relogin.");
        // Clearing the cached country list makes the next screen fetch countries again, and that
        // fetch fails too.
        AppController.getInstance().countries = null;
        Crouton.cancelAllCroutons();
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        shows(signUp, "Session expired. Try to relogin.");
        type(signUp, R.id.et_fname, "Eve");
        fillSignUp(signUp, "eve@example.com", "pw12345");
        Crouton.cancelAllCroutons();
        click(signUp, R.id.btn_signup);
        // With no country or region loaded, the form still counts as incomplete.
        shows(signUp, "* A required field was not filled ! ");
    }

    @Test
    public void signUpShowsTakenEmailThenRegistersInCountryWithoutRegions() throws Exception {
        start(null, null);
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        Spinner countries = (Spinner) signUp.findViewById(R.id.sp_country);
        Spinner states = (Spinner) signUp.findViewById(R.id.sp_State);
        waitFor(() -> states.getAdapter() != null);
        // The last country has no regions, so the region spinner ends up empty.
        countries.setSelection(countries.getCount() - 1);
        waitFor(() -> states.getAdapter().getCount() == 0);
        type(signUp, R.id.et_fname, "Lea");
        fillSignUp(signUp, JANE, "pw12345");
        Crouton.cancelAllCroutons();
        click(signUp, R.id.btn_signup);
        // A taken email is refused with the server's message, and the screen stays open for a
        // correction.
        shows(signUp, "A customer with the email " + JANE + " already exists.");
        assertFalse(signUp.isFinishing());
        String email = "lea" + System.nanoTime() + "@example.com";
        type(signUp, R.id.et_Email, email);
        click(signUp, R.id.btn_signup);
        waitFor(signUp::isFinishing);
        // entity_id in the login reply is the customer id that the address list needs.
        int id = new JSONArray(call("customerlogin.byuser", email, "pw12345")).getJSONObject(0).getInt("entity_id");
        assertEquals("LU", new JSONArray(call("customer_address.list", id)).getJSONObject(0).getString("country_id"));
    }

    @Test
    public void logInFromMenuRefusesWrongPasswordThenMenuShowsLogoutAndName() throws Exception {
        ActivityController<NavigationDrawer> home = Robolectric.buildActivity(NavigationDrawer.class).setup();
        waitFor(() -> ((GridView) home.get().findViewById(R.id.gv_home)).getAdapter() != null);
        assertEquals("Login", title(home.get(), R.id.mnLogIn));
        tap(home.get(), R.id.mnLogIn);
        Login login = next(home.get(), Login.class).get();
        // Pauses and stops home as Login covering it would, so the later restart and resume make
        // home rebuild its menu.
        home.pause().stop();
        Crouton.cancelAllCroutons();
        type(login, R.id.etEmail, JANE);
        type(login, R.id.etPass, "wrong");
        click(login, R.id.btnSingIn);
        shows(login, "Invalid login or password.");
        assertFalse(login.isFinishing() || AppController.getInstance().isLogin);
        type(login, R.id.etPass, "secret123");
        click(login, R.id.btnSingIn);
        waitFor(login::isFinishing);
        // A successful login saves the email in preferences for the next start.
        assertEquals(JANE, prefs(login).getString(login.getString(R.string.pre_email), ""));
        home.restart().resume();
        waitFor(() -> "Logout".equals(title(home.get(), R.id.mnLogIn)));
        assertTrue(menu(home.get()).findItem(R.id.mnUser).isVisible());
        assertEquals("Jane", title(home.get(), R.id.mnUser));
    }

    @Test
    public void logOutFromMenu() throws Exception {
        NavigationDrawer home = start(JANE, "secret123");
        assertEquals("Logout", title(home, R.id.mnLogIn));
        // While logged in, this item logs out: it clears the login flag and the saved email, and
        // starts a fresh home.
        tap(home, R.id.mnLogIn);
        assertFalse(AppController.getInstance().isLogin);
        assertEquals("", prefs(home).getString(home.getString(R.string.pre_email), ""));
        NavigationDrawer again = next(home, NavigationDrawer.class).get();
        assertEquals("Login", title(again, R.id.mnLogIn));
        assertFalse(menu(again).findItem(R.id.mnUser).isVisible());
    }

    @Test
    public void forgotPasswordFromLoginRefusesUnknownEmail() throws Exception {
        NavigationDrawer home = start(null, null);
        tap(home, R.id.mnLogIn);
        Login login = next(home, Login.class).get();
        click(login, R.id.tv_forget_pass);
        ForgetPassword forget = next(login, ForgetPassword.class).get();
        Crouton.cancelAllCroutons();
        type(forget, R.id.et_forget_email, "nobody@example.com");
        click(forget, R.id.btn_forget_send);
        shows(forget, "There is no account with the email address nobody@example.com.");
        // An unknown email keeps the screen open; a known one shows a toast and closes it.
        assertFalse(forget.isFinishing());
        type(forget, R.id.et_forget_email, JANE);
        click(forget, R.id.btn_forget_send);
        toast(R.string.acc_forget_pass_sent);
        assertTrue(forget.isFinishing());
    }

    @Test
    public void accountInformationShownSavedAndNamedInMenuOnReturn() throws Exception {
        // A fresh customer keeps the rename away from accounts that other tests use.
        String email = newCustomer("Ann", "pw1");
        ActivityController<UserAccount> account = account(email, "pw1", 0);
        UserAccount a = account.get();
        waitFor(() -> ((EditText) a.findViewById(R.id.et_info_fname)).getText().toString().equals("Ann"));
        assertEquals(email, ((EditText) a.findViewById(R.id.et_info_email)).getText().toString());
        type(a, R.id.et_info_fname, "Anna");
        click(a, R.id.btn_info_save);
        toast(R.string.acc_info_saved);
        assertEquals("Anna", new JSONObject(call("customer.info", AppController.getInstance().CustomerId))
                .getString("firstname"));
        tap(a, R.id.mnAbout);
        next(a, AboutActivity.class);
        // Going to About and back runs the lifecycle, after which the menu item shows the saved
        // first name.
        account.pause().stop().restart().resume();
        waitFor(() -> "Anna".equals(title(a, R.id.mnUser)));
    }

    @Test
    public void changePasswordRefusesMismatchThenNewOneLogsIn() throws Exception {
        String email = newCustomer("Bob", "old1");
        UserAccount a = account(email, "old1", R.id.relview_change_pass).get();
        waitFor(() -> a.findViewById(R.id.et_new_pass1) != null);
        Crouton.cancelAllCroutons();
        type(a, R.id.et_new_pass1, "new1");
        type(a, R.id.et_new_pass2, "new2");
        click(a, R.id.btn_pass_save);
        shows(a, "Password confirmation does not match password!");
        // The refused mismatch must leave the server password unchanged.
        assertTrue(canLogIn(email, "old1"));
        type(a, R.id.et_new_pass2, "new1");
        click(a, R.id.btn_pass_save);
        toast(R.string.acc_password_changed);
        assertTrue(canLogIn(email, "new1"));
        // The new password also replaces the saved one, so automatic login keeps working.
        assertEquals("new1", prefs(a).getString(a.getString(R.string.pre_pass), ""));
    }

    @Test
    public void addressBookListsSavedAddresses() throws Exception {
        UserAccount a = account(JANE, "secret123", R.id.relview_modify_addressbook).get();
        String t = texts(list(a)).toString();
        // Each address row joins name, company, street lines, city and postcode, region and
        // country.
        assertTrue(t, t.contains("Jane Doe, Doe Design, 12 Market Street\nApt 4, Los Angeles - 90001, California, United States"));
    }

    @Test
    public void wishlistListsAndRemoves() throws Exception {
        String email = newCustomer("Cat", "pw1");
        int id = new JSONArray(call("customerlogin.byuser", email, "pw1")).getJSONObject(0).getInt("entity_id");
        // Product 7 is put on the wishlist on the server before the screen opens, so the page
        // loads it.
        call("wishlist.wadd", id, "7", 1);
        UserAccount a = account(email, "pw1", R.id.relview_modify_wishlist).get();
        ListView list = list(a);
        // Loading the page also fills the application's wishlist with product ids as text.
        assertTrue(AppController.getInstance().wishlist.contains("7"));
        assertEquals("[Leather Tote Bag, $99.00, Remove]", texts(list).toString());
        list.getChildAt(0).findViewById(R.id.btn_wish_remove).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // Remove must delete the item both on the server and from the application's wishlist.
        assertEquals("[]", call("wishlist.wlist", id));
        assertFalse(AppController.getInstance().wishlist.contains("7"));
    }

    /** Each row of the list as its adapter draws it, off screen too. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)).toString());
        return rows;
    }

    static String orderDetails(ListView list, String row) throws Exception {
        int i = rows(list).indexOf(row);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        // Keeps the text between the opening bracket and the second ", ", that is the order number
        // and its date, which the details dialog also shows.
        String title = row.substring(1, row.indexOf(", ", row.indexOf(", ") + 1));
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));
        String details = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        // Dismissed so that the next lookup's latest dialog is the new one.
        ShadowDialog.getLatestDialog().dismiss();
        return details;
    }

    @Test
    public void orderHistoryListsPastAndNewOrdersWithDetails() throws Exception {
        // Places an order for customer 1 with address 1 through the cart API; placed holds the new
        // order's number.
        int cart = Integer.parseInt(call("cart.create"));
        call("cart_product.add", cart, new JSONArray("[{product_id:'11',qty:2,options:{'1':'103'}}]"));
        call("cart_customer.set", cart, new JSONObject("{mode:customer,customer_id:1}"));
        call("cart_customer.addresses", cart, new JSONArray("[{mode:billing,address_id:1},{mode:shipping,address_id:1}]"));
        call("cart_shipping.method", cart, "flatrate_flatrate");
        call("cart_payment.method", cart, new JSONObject("{method:cashondelivery}"));
        String placed = call("cart.order", cart);
        UserAccount a = account(JANE, "secret123", R.id.relview_order_history).get();
        ListView list = list(a);
        String t = orderDetails(list, "[Order #100000001, 2026-11-02 14:20:11, complete, $119.00]");
        assertTrue(t, t.contains("Classic T-Shirt (MT-006-BM)  1 x 20.00 = 20.00\n   Color : Blue\n   Size : M"));
        assertTrue(t, t.contains("Grand total: 119.00 USD, Billing address, Jane Doe\n12 Market Street"));
        assertTrue(t, t.contains("2026-11-02 14:20:11  complete  Delivered"));
        // The order placed just now must be listed first, still pending.
        assertTrue(rows(list).get(0), rows(list).get(0).matches("\\[Order #" + placed + ", .*, pending, \\$80.00]"));
        t = orderDetails(list, rows(list).get(0));
        assertTrue(t, t.contains("Photo Frame (HD-011)  2 x 35.00 = 70.00\n   Frame Colour : Oak, Subtotal: 70.00"));
        assertTrue(t, t.contains("pending  Order placed with cashondelivery"));
    }

    @Test
    public void aboutAndContactFromMenu() throws Exception {
        NavigationDrawer home = start(null, null);
        tap(home, R.id.mnAbout);
        Activity about = next(home, AboutActivity.class).get();
        assertTrue(texts(about.getWindow().getDecorView()).contains(about.getString(R.string.acc_about_text)));
        tap(home, R.id.mnContactUs);
        Activity contact = next(home, ContactUsActivity.class).get();
        assertTrue(texts(contact.getWindow().getDecorView()).contains(contact.getString(R.string.acc_contact_text)));
    }
}
