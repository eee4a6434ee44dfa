/*
 * Drives the product screen under Robolectric against the store server. Each test first opens the
 * home screen so the app gets its session and cart. It then starts SingleProductDrawerActivity
 * with an item id and name and waits until that name shows. Helpers read texts from adapter rows
 * and from the whole window, tap views, and pick values in option pop-ups and configurable
 * spinners. The activity and its controller are kept in fields so a test can recreate the screen.
 * Server calls finish on background threads, so checks of a state reached after a call go through
 * waitFor rather than a direct assert.
 */
package com.cyvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvaria.model.CustomOptionValue;
import com.cyvaria.model.UserOperation;
import com.cyvaria.interfaces.BackPressListener;
import com.cyvaria.volley.AppController;
import com.magento.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The product screen and its cart drawer, opened as a product tap opens them. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest extends StoreTestBase {

    /**
     * The screen under test. Tests reassign it after recreate because every helper reads views
     * through this field.
     */
    private SingleProductDrawerActivity a;
    /**
     * Kept so a test can call recreate on the same activity, as a rotation would.
     */
    private ActivityController<SingleProductDrawerActivity> c;

    /** Starts the app (session and cart), then the product as FeaturedProductAdapter does. */
    private void open(int id, String name) throws Exception {
        // StartTest shows that starting NavigationDrawer saves a session and a cart. Building it
        // here and waiting for the home grid's adapter puts both in place before the product
        // opens.
        NavigationDrawer home = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        final GridView gv = (GridView) home.findViewById(R.id.gv_home);
        waitFor(() -> gv.getAdapter() != null);
        // The item_id and item_name extras are all the product screen is given here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleProductDrawerActivity.class)
                .putExtra("item_id", id).putExtra("item_name", name);
        a = (c = Robolectric.buildActivity(SingleProductDrawerActivity.class, intent)).setup().get();
        showing(name);
    }

    private void showing(final String name) throws Exception {
        // text returns null until the name view exists, so while the screen loads the condition is
        // simply false rather than throwing.
        waitFor(() -> name.equals(text(R.id.tvView_product_name)));
    }

    /** The texts of every row an adapter view's adapter makes. */
    private List<String> rows(int id) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
        List<String> out = new ArrayList<String>();
        // getView is called with a null convert view, so each row is made fresh by the adapter,
        // including rows not on screen. A view with no adapter yet gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            out.addAll(texts(list.getAdapter().getView(i, null, (ViewGroup) list)));
        return out;
    }

    private String text(int id) {
        View v = a.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private void message(String s) throws Exception {
        // Searches the visible texts of the whole window, so croutons and other messages drawn
        // over the screen are found as well.
        waitFor(() -> texts(a.getWindow().getDecorView()).contains(s));
    }

    private List<String> cart() {
        return rows(R.id.lvMainNav_lvCart);
    }

    private void addToCart(String name) throws Exception {
        // Clearing croutons first keeps an earlier message that is still on screen from satisfying
        // the wait for this one.
        Crouton.cancelAllCroutons();
        click(R.id.bView_product_add_to_cart);
        message(name + " has been added to your shopping cart");
    }

    private int drawable(ImageView v) {
        // Compares drawables by the resource id Robolectric's shadow records for them, not by
        // image content.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailsShowNamePricesRatingDescriptionImagesAndReviews() throws Exception {
        open(1, "Floral Summer Dress");
        assertEquals("Aurora Summer", text(R.id.tvView_product_brand));
        assertEquals("45.00", text(R.id.tvView_product_price));
        assertEquals("59.00", text(R.id.tvView_product_price_special));
        assertEquals("5", text(R.id.tvView_Rating));
        assertEquals(5f, ((RatingBar) a.findViewById(R.id.rbView_product_rating)).getRating(), 0);
        assertEquals(3, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
        AdapterView<?> thumbs = (AdapterView<?>) a.findViewById(R.id.lvView_product_color_options);
        assertEquals(3, thumbs.getAdapter().getCount());
        // Thumbnail position 2 must bring the pager to page 2, so thumbnails and pages share
        // positions.
        thumbs.performItemClick(null, 2, 0);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        click(R.id.ivView_product_info);
        assertTrue(text(R.id.tvView_product_info).startsWith("A light cotton dress"));
        assertTrue(a.findViewById(R.id.svView_product_scroll_info).isShown());
        click(R.id.ivView_product_comment);
        assertTrue(a.findViewById(R.id.lvView_product_comments).isShown());
        List<String> reviews = rows(R.id.lvView_product_comments);
        // containsAll ignores order, so this proves only that these texts appear somewhere among
        // the review rows.
        assertTrue(reviews.containsAll(Arrays.asList("Anna", "2026-06-02", "Fits perfectly and the print is bright.", "Mia")));
    }

    /** Opens an option's pop-up by the option's title (its row's hidden label). */
    private ListView popUp(String title) {
        ViewGroup options = (ViewGroup) a.findViewById(R.id.lvoption);
        for (int i = 0; i < options.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) options.getChildAt(i);
            // The title is read from the cell's hidden label directly, because texts skips views
            // that are not visible. Only even-indexed children of a line are treated as cells.
            for (int j = 0; j < line.getChildCount(); j += 2)
                if (((TextView) ((ViewGroup) line.getChildAt(j)).getChildAt(1)).getText().equals(title))
                    line.getChildAt(j).performClick();
        }
        // The pop-up is taken to be the latest dialog. Both the pick-one and the tick-many pop-ups
        // are read through this same list id.
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvColorPopup_color);
    }

    private void choose(String title, String value) throws Exception {
        ListView list = popUp(title);
        // Clicks each row whose texts contain the value. If none matches, nothing is clicked and
        // the wait below fails after 20 seconds.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains(value))
                list.performItemClick(null, i, 0);
        waitFor(() -> texts(a.findViewById(R.id.lvoption)).contains(value));
    }

    private void tick(String title, String... values) throws Exception {
        ListView list = popUp(title);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The checkbox clicked belongs to a row view made fresh by getView, not to the list's
            // on-screen row.
            CheckBox box = (CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.chk);
            if (Arrays.asList(values).contains(box.getText().toString()))
                box.performClick();
        }
        // Dismissing the dialog ends the ticking. The wait checks only that the first ticked value
        // now shows in the option rows.
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> texts(a.findViewById(R.id.lvoption)).contains(values[0]));
    }

    /**
     * 53.00 is the frame's price plus the default_price of every chosen value, which
     * StoreServer.linePrice adds up. Values ticked under one option reach the cart joined by a
     * comma, as the server joins their titles.
     */
    @Test
    public void customOptionsChosenInPopUpsReachTheCart() throws Exception {
        open(11, "Photo Frame");
        choose("Frame Colour", "Oak");
        choose("Frame Size", "20 x 30 cm");
        tick("Extras", "Glass Cover", "Gift Wrap");
        tick("Mounting", "Desk Stand");
        addToCart("Photo Frame");
        assertTrue(cart().toString(), cart().containsAll(Arrays.asList("Photo Frame", "53.00",
                "Frame Colour : Oak\nFrame Size : 20 x 30 cm\nExtras : Glass Cover, Gift Wrap\nMounting : Desk Stand\n")));
    }

    private Spinner level(final int i) throws Exception {
        final ViewGroup levels = (ViewGroup) a.findViewById(R.id.lvConfig_option);
        // A level row appears only after the server has answered for that level, so the helper
        // waits until row i exists. The spinner is the row's second child.
        waitFor(() -> levels.getChildCount() > i);
        return (Spinner) ((ViewGroup) levels.getChildAt(i)).getChildAt(1);
    }

    private void select(Spinner spinner, String value) {
        // Matches on CustomOptionValue.title. If several items share the title, the last one ends
        // up selected.
        for (int i = 0; i < spinner.getCount(); i++)
            if (((CustomOptionValue) spinner.getItemAtPosition(i)).title.equals(value))
                spinner.setSelection(i);
    }

    /**
     * StoreServer.relationship answers status 0 once the level asked for is past the last
     * configurable attribute. The test treats the activity's static Status reaching 0 as all
     * levels being chosen.
     */
    @Test
    public void configurableLevelsOneSpinnerEachUntilDone() throws Exception {
        open(6, "Classic T-Shirt");
        select(level(0), "Red");
        Spinner size = level(1);
        // Size choices come only from children matching the chosen colour, as relationship filters
        // them; red is expected to offer three.
        assertEquals(3, size.getCount());
        select(size, "M");
        // Status is static, so it is read by reflection with a null target.
        final Field status = SingleProductActivity.class.getDeclaredField("Status");
        status.setAccessible(true);
        waitFor(() -> status.getInt(null) == 0);
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.lvConfig_option)).getChildCount());
        addToCart("Classic T-Shirt");
        assertTrue(cart().toString(), cart().contains("Color : Red\nSize : M\n"));
        // a new colour replaces the old choice and drops the size chosen for it
        final Spinner old = level(1);
        select(level(0), "Blue");
        // level(1) is compared by identity: a different spinner object shows the size level was
        // rebuilt for Blue.
        waitFor(() -> level(1) != old);
        Crouton.cancelAllCroutons();
        click(R.id.bView_product_add_to_cart);
        // The server's line check names the first configurable attribute left without a value, so
        // the dropped size gives this message.
        message("Please specify the product's option: Size.");
        select(level(1), "L");
        waitFor(() -> status.getInt(null) == 0);
        addToCart("Classic T-Shirt");
        assertTrue(cart().toString(), cart().contains("Color : Blue\nSize : L\n"));
    }

    private void logIn() throws Exception {
        // The listener does nothing. Completion is detected by polling AppController.isLogin.
        new UserOperation(a).doLogin("jane.doe@example.com", "secret123", new BackPressListener() {
            public void onPreExecute() {
            }

            public void onComplete(Boolean val) {
            }
        });
        waitFor(() -> AppController.getInstance().isLogin);
    }

    @Test
    public void addToCartFillsDrawerAndTheSavedCartCount() throws Exception {
        open(1, "Floral Summer Dress");
        addToCart("Floral Summer Dress");
        assertTrue(cart().containsAll(Arrays.asList("Floral Summer Dress", "45.00", "1", "Subtotal", "Grand Total")));
        // cart1 is the icon expected once the cart holds an item. After logging in, a newly built
        // UserAccount must reach the same icon, so the count is not held only by this activity.
        assertEquals(R.drawable.cart1, cartIcon(a));
        logIn();
        final UserAccount account = Robolectric.buildActivity(UserAccount.class).setup().get();
        waitFor(() -> cartIcon(account) == R.drawable.cart1);
    }

    private int cartIcon(Object activity) throws Exception {
        // getDeclaredField looks only at the activity's own class, so each activity passed here
        // must declare its own menu field.
        Field f = activity.getClass().getDeclaredField("menu");
        f.setAccessible(true);
        return shadowOf(((Menu) f.get(activity)).findItem(R.id.mnCart).getIcon()).getCreatedFromResId();
    }

    @Test
    public void quantityChangeAndRemovalRefreshTheCart() throws Exception {
        open(1, "Floral Summer Dress");
        addToCart("Floral Summer Dress");
        ListView list = (ListView) a.findViewById(R.id.lvMainNav_lvCart);
        // The quantity control is clicked on a fresh first row. The alert's item at index 2 is
        // expected to set quantity 3, giving 3 × 45.00 = 135.00.
        list.getAdapter().getView(0, null, list).findViewById(R.id.llCartItem_Qty).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> cart().contains("3") && cart().contains("135.00"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_delete).performClick();
        waitFor(() -> !cart().contains("Floral Summer Dress"));
        // With the only line removed, the totals are expected to read 0.00.
        assertTrue(cart().contains("0.00"));
    }

    /**
     * Sets the code text and presses the matching button. Tests pass an empty code to reach the
     * empty-input warnings.
     */
    private void apply(int field, int button, String code) {
        ((EditText) a.findViewById(field)).setText(code);
        click(button);
    }

    @Test
    public void couponAndVoucherShowTheirDiscounts() throws Exception {
        open(1, "Floral Summer Dress");
        addToCart("Floral Summer Dress");
        click(R.id.ll_coupon);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_coupon).getVisibility());
        apply(R.id.edt_cupon_code, R.id.btn_apply_coupon, "SAVE10");
        waitFor(() -> cart().contains("Discount (SAVE10)"));
        // These figures follow StoreServer.totals. The coupon takes 10% of 45.00, which is 4.50,
        // leaving 40.50. The voucher takes the smaller of its amount and 40.50, here 20.00,
        // leaving 20.50.
        assertTrue(cart().containsAll(Arrays.asList("-4.50", "40.50")));
        click(R.id.ll_coupon);
        apply(R.id.edt_voucher_code, R.id.btn_apply_voucher, "GIFT20");
        waitFor(() -> cart().contains("Gift Voucher (GIFT20)"));
        assertTrue(cart().containsAll(Arrays.asList("-20.00", "20.50")));
    }

    @Test
    public void wrongInputShowsItsMessage() throws Exception {
        // Photo Frame has a required option, so adding it with nothing chosen gets the server's
        // 1022 message naming the first required option, Frame Colour.
        open(11, "Photo Frame");
        Crouton.cancelAllCroutons();
        click(R.id.bView_product_add_to_cart);
        message("Please specify the product's required option(s): Frame Colour.");
        Crouton.cancelAllCroutons();
        // The server checks the code against its coupon list for this cart even though the cart is
        // empty, and NOPE gets fault 1083.
        apply(R.id.edt_cupon_code, R.id.btn_apply_coupon, "NOPE");
        message("Coupon code \"NOPE\" is not valid.");
        Crouton.cancelAllCroutons();
        // The empty-code warnings are not texts the server produces, so they are expected from the
        // screen itself.
        apply(R.id.edt_voucher_code, R.id.btn_apply_voucher, "");
        message("Warning: Please enter a voucher code!");
        Crouton.cancelAllCroutons();
        apply(R.id.edt_cupon_code, R.id.btn_apply_coupon, "");
        message("Warning: Please enter a coupon code!");
    }

    @Test
    public void wishlistHeartAsksForLoginThenAddsAndRemoves() throws Exception {
        open(3, "Silk Scarf");
        ImageView love = (ImageView) a.findViewById(R.id.ivView_product_love);
        // While logged out, the heart must start Login instead of changing the wishlist.
        love.performClick();
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        logIn();
        Crouton.cancelAllCroutons();
        love.performClick();
        message("Silk Scarf has been added to your Favorites");
        assertEquals(R.drawable.love_red, drawable(love));
        // The app's cached wishlist holds product ids as strings.
        assertTrue(AppController.getInstance().wishlist.contains("3"));
        Crouton.cancelAllCroutons();
        love.performClick();
        message("Silk Scarf has been removed from your Favorites");
        assertEquals(R.drawable.love, drawable(love));
    }

    /** Opens the similar products, checks them, and taps the one named. */
    private void similar(String name) throws Exception {
        click(R.id.bView_product_similar);
        waitFor(() -> a.findViewById(R.id.gvSimilar) != null && ((GridView) a.findViewById(R.id.gvSimilar)).getAdapter() != null);
        List<String> shown = rows(R.id.gvSimilar);
        // Each similar cell yields two texts, name then price, so a name's index halved is its
        // cell position: Silk Scarf at index 2 is cell 1.
        assertEquals(Arrays.asList("Denim Jacket", "$89.00", "Silk Scarf", "$19.00"), shown);
        ((GridView) a.findViewById(R.id.gvSimilar)).performItemClick(null, shown.indexOf(name) / 2, 0);
        showing(name);
    }

    @Test
    public void similarProductsOpenInTheSameScreen() throws Exception {
        open(1, "Floral Summer Dress");
        similar("Silk Scarf");
        // The brand is read again for the new product, so the details were replaced, not just the
        // name.
        assertEquals("Aurora Silk", text(R.id.tvView_product_brand));
    }

    @Test
    public void zoomShowsEachImageFullScreen() throws Exception {
        open(1, "Floral Summer Dress");
        final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        waitFor(() -> pager.getChildCount() > 0);
        Intent intent = null;
        for (int i = 0; i < 8; i++) { // each tap puts three new image pairs in the intent: none may claim a file descriptor
            pager.getChildAt(0).findViewById(R.id.ivImageSlide).performClick();
            intent = shadowOf(a).getNextStartedActivity();
            assertFalse(intent.hasFileDescriptors());
        }
        // Robolectric does not start the next activity by itself, so the last intent, with its
        // image list, is handed to ZoomInActivity directly.
        ZoomInActivity zoom = Robolectric.buildActivity(ZoomInActivity.class, intent).setup().get();
        final ViewPager pages = (ViewPager) zoom.findViewById(R.id.vpZoom);
        assertEquals(3, pages.getAdapter().getCount());
        waitFor(() -> pages.getChildCount() > 0);
        assertTrue(pages.getChildAt(0) instanceof ImageView);
        // The zoom screen must set the full-screen window flag.
        assertTrue((zoom.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void reviewGoesToTheProductShownAndShowsOnIt() throws Exception {
        open(1, "Floral Summer Dress");
        similar("Denim Jacket");
        shadowOf(a).clickMenuItem(R.id.mnAddComment);
        waitFor(() -> a.findViewById(R.id.etComment_nickname) != null);
        a = c.recreate().get(); // the review, similar and product fragments come back
        waitFor(() -> a.findViewById(R.id.etComment_nickname) != null);
        ((EditText) a.findViewById(R.id.etComment_nickname)).setText("Rita");
        ((EditText) a.findViewById(R.id.etComment_title)).setText("Snug");
        ((EditText) a.findViewById(R.id.etComment_review)).setText("Snug and well made " + System.nanoTime());
        // The text ends in System.nanoTime because the server keeps every review in memory for as
        // long as the JVM runs, and other tests may review the same product.
        final String review = text(R.id.etComment_review);
        ((RatingBar) a.findViewById(R.id.rbComment_rating)).setRating(4);
        click(R.id.bComment_submit);
        showing("Denim Jacket");
        // comment_added is the toast expected after a successful review.add.
        assertEquals(a.getString(R.string.comment_added), ShadowToast.getTextOfLatestToast());
        waitFor(() -> rows(R.id.lvView_product_comments).contains(review));
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount()); // not doubled on return
    }

    @Test
    public void galleryOnlyProductSwipesAndSurvivesRotation() throws Exception {
        open(14, "Gift Card");
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Gift Card's pager and thumbnail strip both hold two images.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(2, ((AdapterView<?>) a.findViewById(R.id.lvView_product_color_options)).getAdapter().getCount());
        a = c.recreate().get();
        showing("Gift Card");
        // After recreate the back stack must still hold one entry, so restoring the screen must
        // not push the product fragment again.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
    }
}
