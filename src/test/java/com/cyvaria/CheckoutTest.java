/*
 * Drives the shop's checkout screens under Robolectric and then checks, through JSON-RPC calls to
 * the shop server, what the server recorded. Each test clicks through the screens. The helper next
 * builds whichever activity the previous screen just started, and pass returns a finished step's
 * result to the screen that started it, so steps must be opened and finished in the order the app
 * starts them. The address, delivery, payment and card helpers each fill in and submit one step.
 * rpc and newestOrder read server state using the session kept in the login preferences. The
 * AppController and CART singletons carry cart, login and payment state between the screens and
 * the assertions.
 */
package com.cyvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.cyvaria.checkout.BillingAdddress;
import com.cyvaria.checkout.CART;
import com.cyvaria.checkout.CheckOutActivity;
import com.cyvaria.checkout.DeliveryAddress;
import com.cyvaria.checkout.DeliveryMethod;
import com.cyvaria.checkout.PaymentMethod;
import com.cyvaria.checkout.SelectAddress;
import com.cyvaria.checkout.cc_checkout;
import com.cyvaria.model.PaymentMethodModel;
import com.cyvaria.volley.AppController;
import com.magento.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/** Checkout as a guest, logged in, and by card, from the cart's checkout button. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends StoreTestBase {

    @Test
    public void guestPaysCashOnDelivery() throws Exception {
        start();
        // Opens the product screen directly with item id 2, then waits until the product's name
        // appears, which shows its details have loaded before the add-to-cart click.
        SingleProductDrawerActivity product = Robolectric.buildActivity(SingleProductDrawerActivity.class,
                new Intent().putExtra("item_id", 2).putExtra("item_name", "Denim Jacket")).setup().get();
        waitFor(() -> texts(product.findViewById(R.id.frame_container)).contains("Denim Jacket"));
        product.findViewById(R.id.bView_product_add_to_cart).performClick();
        // Adding to the cart is asynchronous, so the checkout button is only pressed once the
        // screen's cart holds the one product.
        waitFor(() -> product.cart != null && product.cart.products.size() == 1);
        product.findViewById(R.id.bCartSideBar_checkout).performClick();
        // Clicking checkout made the product screen start the checkout, and next consumes that
        // start intent to build the checkout activity.
        CheckOutActivity checkout = next(product, CheckOutActivity.class);
        checkout.findViewById(R.id.rb_Guest).performClick();
        checkout.findViewById(R.id.step2_header).performClick();
        // Country position 1 with region Zuid-Holland and eight fields from first name to
        // postcode; the empty strings leave company and second street line blank.
        address(next(checkout, BillingAdddress.class), checkout, 1, "Zuid-Holland",
                "Ann", "Smit", "0612345678", "", "Damrak 1", "", "Amsterdam", "1012 LG");
        // The step body summarises the saved address as "city - postcode", so the billing address
        // has reached the checkout.
        assertTrue(text(checkout, R.id.tv_step2_body).contains("Amsterdam - 1012 LG"));
        // the billing step again: the form holds the address saved before
        checkout.findViewById(R.id.step2_header).performClick();
        BillingAdddress again = next(checkout, BillingAdddress.class);
        waitFor(() -> ((Spinner) again.findViewById(R.id.spCheckOut_country)).getSelectedItemPosition() == 1);
        assertEquals("Ann", text(again, R.id.etCheckOut_Fname));
        assertEquals("Amsterdam", text(again, R.id.etCheckOut_city));
        // No fields are passed, so the reloaded name and street stay as they are; only country and
        // region are chosen again before saving.
        address(again, checkout, 1, "Zuid-Holland");
        checkout.findViewById(R.id.step3_header).performClick();
        address(next(checkout, DeliveryAddress.class), checkout, 0, "Texas",
                "Bob", "Smit", "5550001111", "Acme", "1 Main St", "Suite 2", "Austin", "73301");
        assertTrue(text(checkout, R.id.tv_step3_body).contains("Austin - 73301"));
        // Each delivery method shows two texts, its name and "name - price"; row 1 picks Express
        // Delivery at 8.90.
        assertEquals("[Flat Rate, Flat Rate - 5.00, Express Delivery, Express Delivery - 8.90]",
                deliveryMethod(checkout, 1).toString());
        payment(checkout, 0);
        List<String> confirm = texts(checkout.findViewById(R.id.lvcart));
        assertTrue(confirm.toString(), confirm.containsAll(List.of("Denim Jacket", "Subtotal", "89.00", "Grand Total")));
        // Kept so the test can show that placing the order replaced the cart id.
        int cart = AppController.getInstance().CART_ID;
        checkout.findViewById(R.id.btn_confirm).performClick();
        waitFor(checkout::isFinishing);
        // Confirming a cash order leads straight to the main navigation screen, with no card step.
        assertEquals(NavigationDrawer.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
        JSONObject order = newestOrder();
        // 89.00 subtotal plus 8.90 for Express Delivery gives 97.90.
        assertEquals(97.9, order.getDouble("grand_total"), 0.001);
        assertEquals("cashondelivery", order.getJSONObject("payment").getString("method"));
        assertEquals("Zuid-Holland", order.getJSONObject("billing_address").getString("region"));
        assertEquals("Austin", order.getJSONObject("shipping_address").getString("city"));
        // After the order, the app holds a different cart id, stores it under the cart preference
        // key, and the server lists that new cart as empty.
        assertTrue(AppController.getInstance().CART_ID != cart);
        assertEquals(AppController.getInstance().CART_ID, prefs().getInt(checkout.getString(R.string.pre_cart), 0));
        assertEquals("[]", rpc("cart_product.list", AppController.getInstance().CART_ID, "1"));
    }

    @Test
    public void customerLoggedInAtCheckoutUsesSavedAddresses() throws Exception {
        start();
        // Two of product 12 go into the guest cart on the server before any customer exists, so
        // the checkout later sees them.
        rpc("cart_product.add", AppController.getInstance().CART_ID, new JSONArray("[{product_id:'12',qty:'2'}]"));
        String email = customer();
        // A fresh navigation screen reloads the cart, so its checkout button sees the products
        // added through rpc.
        NavigationDrawer nav = start();
        nav.findViewById(R.id.bCartSideBar_checkout).performClick();
        CheckOutActivity checkout = next(nav, CheckOutActivity.class);
        Dialog login = logIn(checkout, email, "pass1234");
        waitFor(() -> !login.isShowing());
        assertTrue(AppController.getInstance().isLogin);
        // After login the checkout starts the saved-address list on its own, without a header
        // click; row 0 is the Los Angeles address.
        selectSaved(next(checkout, SelectAddress.class), checkout, 0);
        assertTrue(text(checkout, R.id.tv_step2_body).contains("Los Angeles - 90001"));
        checkout.findViewById(R.id.step3_header).performClick();
        selectSaved(next(checkout, SelectAddress.class), checkout, 1);
        assertTrue(text(checkout, R.id.tv_step3_body).contains("Utrecht - 3511 AA"));
        deliveryMethod(checkout, 0);
        payment(checkout, 0);
        checkout.findViewById(R.id.btn_confirm).performClick();
        waitFor(checkout::isFinishing);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) // the log-in and the cart's customer call log no password
            assertFalse(item.msg, item.msg.contains("pass1234"));
        // The customer id set at login finds exactly one order for this new customer, the one just
        // placed.
        JSONArray history = new JSONArray(rpc("sales_order.list", new JSONObject().put("customer_id", AppController.getInstance().CustomerId)));
        assertEquals(1, history.length());
        assertEquals("40.00", history.getJSONObject(0).getString("grand_total"));
        JSONObject order = newestOrder();
        assertEquals("Los Angeles", order.getJSONObject("billing_address").getString("city"));
        assertEquals("Utrecht", order.getJSONObject("shipping_address").getString("city"));
    }

    @Test
    public void customerLoggedInPaysByCardWithNewAddresses() throws Exception {
        NavigationDrawer nav = start();
        String email = customer();
        // Logs in through the standalone login screen before checkout, unlike the previous test,
        // which logs in from the checkout dialog.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPass)).setText("pass1234");
        login.findViewById(R.id.btnSingIn).performClick();
        waitFor(login::isFinishing);
        // The product is added after login, so it goes to the cart id the app holds for the
        // logged-in customer.
        rpc("cart_product.add", AppController.getInstance().CART_ID, new JSONArray("[{product_id:'4',qty:'1'}]"));
        nav = start();
        nav.findViewById(R.id.bCartSideBar_checkout).performClick();
        CheckOutActivity checkout = next(nav, CheckOutActivity.class);
        // A customer who is already logged in gets the saved-address list as soon as the checkout
        // opens.
        SelectAddress select = next(checkout, SelectAddress.class);
        select.findViewById(R.id.btn_use_my_new_address).performClick();
        // The new-address form is started by the address list, so its result goes back to the
        // list, and the list's result then goes to the checkout.
        address(next(select, BillingAdddress.class), select, 2, "Bayern",
                "Max", "Huber", "0891234", "", "Marienplatz 8", "", "Munich", "80331");
        pass(select, checkout);
        checkout.findViewById(R.id.step3_header).performClick();
        select = next(checkout, SelectAddress.class);
        select.findViewById(R.id.btn_use_my_new_address).performClick();
        address(next(select, DeliveryAddress.class), select, 2, "Hamburg",
                "Eva", "Huber", "0401234", "", "Jungfernstieg 1", "", "Hamburg", "20354");
        pass(select, checkout);
        deliveryMethod(checkout, 0);
        // Row 1 is the card method, so confirming opens the card screen instead of finishing the
        // checkout.
        payment(checkout, 1);
        checkout.findViewById(R.id.btn_confirm).performClick();
        cc_checkout card = next(checkout, cc_checkout.class);
        assertEquals("MasterCard", ((Spinner) card.findViewById(R.id.spn_cc_type)).getAdapter().getItem(1));
        // Month index 11 is the last of the twelve months; the number is the one the refusal test
        // accepts.
        pay(card, "4111111111111111", 11, 9);
        pass(card, checkout);
        assertEquals(NavigationDrawer.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
        JSONObject order = newestOrder();
        assertEquals(AppController.getInstance().CustomerId, order.getInt("customer_id"));
        // The server stores the last four digits of the card number entered, 1111.
        assertEquals("1111", order.getJSONObject("payment").getString("cc_last4"));
        assertEquals("Munich", order.getJSONObject("billing_address").getString("city"));
        assertEquals("Hamburg", order.getJSONObject("shipping_address").getString("region"));
        // Two addresses came from customer and two were added in this checkout, one billing and
        // one shipping.
        assertEquals(4, new JSONArray(rpc("customer_address.list", AppController.getInstance().CustomerId)).length());
    }

    @Test
    public void checkoutRefusesEmptyCartUntickedTermsAndBadCards() throws Exception {
        NavigationDrawer nav = start();
        // Clears any message left from earlier so only this click's message can match.
        Crouton.cancelAllCroutons();
        nav.findViewById(R.id.bCartSideBar_checkout).performClick();
        shows(nav, "There are no products in the cart, no stock for 1 or more product(s) or the minimum quantity requirement of a product is not met.");
        // No activity was started, so the empty cart kept the checkout from opening.
        assertNull(shadowOf(nav).getNextStartedActivity());

        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class).setup().get();
        // After a wrong password the dialog stays open and the app stays logged out.
        assertTrue(logIn(checkout, "jane.doe@example.com", "wrong").isShowing());
        shows(checkout, "Invalid login or password.");
        assertFalse(AppController.getInstance().isLogin);

        PaymentMethod payment = Robolectric.buildActivity(PaymentMethod.class).setup().get();
        ListView methods = (ListView) payment.findViewById(R.id.listview_deliveryMethod);
        // Two payment methods are listed; row 1 is chosen, and the step only finishes once the
        // terms box is ticked.
        waitFor(() -> methods.getChildCount() == 2);
        methods.getChildAt(1).findViewById(R.id.rdo_method).performClick();
        payment.findViewById(R.id.next).performClick();
        shows(payment, "Warning: You must agree to the Terms & Conditions!");
        assertFalse(payment.isFinishing());
        payment.findViewById(R.id.check_term).performClick();
        payment.findViewById(R.id.next).performClick();
        assertTrue(payment.isFinishing());

        cc_checkout card = Robolectric.buildActivity(cc_checkout.class).setup().get();
        assertEquals(12, ((Spinner) card.findViewById(R.id.spn_exp_month)).getCount());
        // This number differs from the accepted one only in its last digit, and it is refused with
        // a message while the screen stays open.
        pay(card, "4111111111111112", 11, 9);
        shows(card, "Invalid credit card number.");
        // A valid number with month index 10 and year index 0 is refused for its expiry date.
        pay(card, "4111111111111111", 10, 0);
        shows(card, "Incorrect credit card expiration date.");
        assertFalse(card.isFinishing());
    }

    @Test
    public void guestSavesAddressesInACountryWithoutRegions() throws Exception {
        start();
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class).setup().get();
        checkout.findViewById(R.id.rb_Guest).performClick();
        checkout.findViewById(R.id.step2_header).performClick();
        // Country position 3 lists no regions, so null makes address wait for an empty region
        // spinner and choose none.
        address(next(checkout, BillingAdddress.class), checkout, 3, null,
                "Luc", "Weber", "621123", "", "Rue Haute 2", "", "Luxembourg", "L-1716");
        assertTrue(text(checkout, R.id.tv_step2_body).contains("Luxembourg - L-1716"));
        checkout.findViewById(R.id.step3_header).performClick();
        address(next(checkout, DeliveryAddress.class), checkout, 3, null,
                "Luc", "Weber", "621123", "", "Grand-Rue 9", "", "Esch", "L-4132");
        assertTrue(text(checkout, R.id.tv_step3_body).contains("Esch - L-4132"));
    }

    /** No session is stored, so the server answers every call that its session expired. */
    @Test
    public void anExpiredSessionShowsItsErrorOnEachStep() throws Exception {
        String expired = "Session expired. Try to relogin.";
        Crouton.cancelAllCroutons();
        // Each step calls the server when it loads, so each one shows the expired-session message
        // without any input.
        shows(Robolectric.buildActivity(PaymentMethod.class).setup().get(), expired);
        shows(Robolectric.buildActivity(DeliveryMethod.class).setup().get(), expired);
        for (Class<? extends Activity> type : List.of(BillingAdddress.class, DeliveryAddress.class)) {
            Activity form = Robolectric.buildActivity(type).setup().get();
            shows(form, expired);
            // Saving the form after the failed load fails again, with the generic retry message.
            form.findViewById(R.id.bCheckOut_save).performClick();
            shows(form, "The request could not be completed, please try again.");
        }
        // CART is seeded by hand with one cash method chosen, so PAY can run without going through
        // the earlier steps.
        PaymentMethodModel cash = new PaymentMethodModel();
        cash.code = "cashondelivery";
        CART.getInstance().setPayment_methods(new ArrayList<>(List.of(cash)));
        CART.getInstance().setSelected_payment_method(0);
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class).setup().get();
        checkout.PAY();
        shows(checkout, expired);
        assertFalse(checkout.isFinishing());
    }

    private static NavigationDrawer start() throws Exception {
        // Waiting for the cart list's adapter makes sure the drawer has set up its cart before a
        // test clicks checkout or reads CART_ID.
        NavigationDrawer nav = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        ListView cart = (ListView) nav.findViewById(R.id.lvMainNav_lvCart);
        waitFor(() -> cart.getAdapter() != null);
        return nav;
    }

    /** A new customer (unique email, password pass1234) with two saved addresses; returns the email. */
    private static String customer() throws Exception {
        // nanoTime gives each run a new email, so customer.create does not meet an existing
        // account.
        String email = "c" + System.nanoTime() + "@example.com";
        String id = rpc("customer.create", new JSONObject().put("email", email).put("firstname", "Kim")
                .put("lastname", "Lee").put("password", "pass1234"));
        // The id returned by customer.create owns both addresses; the Los Angeles one is added
        // first and the Utrecht one second, and selectSaved's rows 0 and 1 match that order.
        rpc("customer_address.create", id, new JSONObject("{firstname:Kim,lastname:Lee,street:['5 Hill Rd'],city:'Los Angeles',"
                + "postcode:'90001',region_id:'12',country_id:US,telephone:'555'}"));
        rpc("customer_address.create", id, new JSONObject("{firstname:Kim,lastname:Lee,street:['Oudegracht 9'],city:Utrecht,"
                + "postcode:'3511 AA',region_id:'103',country_id:NL,telephone:'030'}"));
        return email;
    }

    /** Logs in through the checkout's "registered customer" dialog. */
    private static Dialog logIn(CheckOutActivity checkout, String email, String password) {
        // Choosing the registered-customer option makes the checkout show its login dialog, which
        // the latest-dialog lookup then returns.
        checkout.findViewById(R.id.rb_Register).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPass)).setText(password);
        login.findViewById(R.id.btnSingIn).performClick();
        return login;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric takes this intent off the started-activity queue, so each call consumes one
        // start, and the assertion fails if a different screen was opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the received intent keeps its extras, so the step sees what its caller
        // passed in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for a step to finish and hands its result to the screen that started it. */
    private static void pass(Activity step, Activity caller) throws Exception {
        waitFor(step::isFinishing);
        // receiveResult matches the step's starting intent with those the caller started for a
        // result, which delivers the step's result code and data to the caller's result callback.
        shadowOf(caller).receiveResult(step.getIntent(), shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
    }

    /** Fills an address form (fields in form order from first name), picks country and region (null: none listed), saves. */
    private static void address(Activity form, Activity caller, int country, String region, String... fields) throws Exception {
        Spinner countries = (Spinner) form.findViewById(R.id.spCheckOut_country);
        Spinner regions = (Spinner) form.findViewById(R.id.spCheckOut_State);
        // The region spinner gets an adapter once the form has loaded its lists, so the country is
        // chosen only after that.
        waitFor(() -> regions.getAdapter() != null);
        countries.setSelection(country);
        int[] ids = {R.id.etCheckOut_Fname, R.id.etCheckOut_Lname, R.id.etCheckOut_telphone, R.id.etCheckOut_company,
                R.id.etCheckOut_address1, R.id.etCheckOut_address2, R.id.etCheckOut_city, R.id.etCheckOut_pin};
        // Fields fill the ids in order, so fewer than eight leave the rest as they are, and more
        // than eight would run past the ids array.
        for (int i = 0; i < fields.length; i++)
            ((EditText) form.findViewById(ids[i])).setText(fields[i]);
        // Regions arrive after the country is chosen: with null the loop waits for an empty list,
        // otherwise until the named region is listed.
        waitFor(() -> region == null ? regions.getCount() == 0 : position(regions, region) >= 0);
        if (region != null)
            regions.setSelection(position(regions, region));
        form.findViewById(R.id.bCheckOut_save).performClick();
        pass(form, caller);
    }

    /**
     * Linear scan comparing each adapter item with the name; returns -1 when the name is absent,
     * which address treats as not loaded yet.
     */
    private static int position(Spinner s, String item) {
        for (int i = 0; i < s.getCount(); i++)
            if (s.getAdapter().getItem(i).equals(item))
                return i;
        return -1;
    }

    private static void selectSaved(SelectAddress select, Activity caller, int row) throws Exception {
        ListView list = (ListView) select.findViewById(R.id.lv_address_list);
        // Two rows are expected because customer saves exactly two addresses.
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(texts(list).containsAll(List.of("Kim Lee", "5 Hill Rd", "Oudegracht 9", "Utrecht, Netherlands")));
        // The radio of the chosen row sets the selection, and continue returns it to the caller.
        list.getChildAt(row).findViewById(R.id.radio_address).performClick();
        select.findViewById(R.id.btn_continue).performClick();
        pass(select, caller);
    }

    /** Chooses a delivery method in the step the checkout opened; returns the listed methods. */
    private static List<String> deliveryMethod(CheckOutActivity checkout, int row) throws Exception {
        DeliveryMethod step = next(checkout, DeliveryMethod.class);
        ListView list = (ListView) step.findViewById(R.id.listview_deliveryMethod);
        waitFor(() -> list.getChildCount() == 2);
        // The texts are read before the click, so the returned list is what the step offered.
        List<String> shown = texts(list);
        list.getChildAt(row).findViewById(R.id.rdo_method).performClick();
        step.findViewById(R.id.next).performClick();
        pass(step, checkout);
        return shown;
    }

    private static void payment(CheckOutActivity checkout, int row) throws Exception {
        PaymentMethod step = next(checkout, PaymentMethod.class);
        ListView list = (ListView) step.findViewById(R.id.listview_deliveryMethod);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(row).findViewById(R.id.rdo_method).performClick();
        // The terms box is ticked every time, because the refusal test shows the step will not
        // finish without it.
        step.findViewById(R.id.check_term).performClick();
        step.findViewById(R.id.next).performClick();
        pass(step, checkout);
        // The checkout's confirmation list gets a height once it is laid out with the order
        // summary, and the confirm tests read it after this wait.
        waitFor(() -> checkout.findViewById(R.id.lvcart).getHeight() > 0);
    }

    private static void pay(cc_checkout card, String number, int month, int year) {
        // Clearing earlier messages lets shows match only the message this payment attempt
        // produces.
        Crouton.cancelAllCroutons();
        ((EditText) card.findViewById(R.id.edt_cc_name)).setText("Kim Lee");
        ((EditText) card.findViewById(R.id.edt_cc_number)).setText(number);
        ((Spinner) card.findViewById(R.id.spn_exp_month)).setSelection(month);
        ((Spinner) card.findViewById(R.id.spn_exp_year)).setSelection(year);
        card.findViewById(R.id.btn_pay).performClick();
    }

    private static void shows(Activity a, String message) throws Exception {
        // Searches every text in the window, so a message is found wherever the screen puts it.
        waitFor(() -> texts(a.getWindow().getDecorView()).contains(message));
        // Cancelling after a match keeps this message from satisfying the next check.
        Crouton.cancelAllCroutons();
    }

    private static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        AppController app = AppController.getInstance();
        // Mode 0 is MODE_PRIVATE; these are the preferences where the app keeps its session and
        // cart id.
        return app.getSharedPreferences(app.getString(R.string.login_Preference), 0);
    }

    private static String rpc(String method, Object... args) throws Exception {
        // Each call goes through the server's "call" method with the stored session id, the API
        // method name and its arguments, and returns the raw answer text.
        return JSONRPCClient.create("https://shop.example/index.php/api/jsonrpc/", JSONRPCParams.Versions.VERSION_2)
                .callString("call", prefs().getString(AppController.getInstance().getString(R.string.pre_session), ""), method, args);
    }

    /** The stand-in's newest order (increment ids count up from 100000001). */
    private static JSONObject newestOrder() throws Exception {
        JSONObject newest = null;
        // Asks for order ids one by one; the first answer that carries a code field ends the scan,
        // and the last order found before it is returned, or null when the first id has none.
        for (int id = 100000001; ; id++) {
            JSONObject o = new JSONObject(rpc("sales_order.info", String.valueOf(id)));
            if (o.has("code"))
                return newest;
            newest = o;
        }
    }
}
