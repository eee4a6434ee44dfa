/*
 * Tests browsing, sorting, filtering, searching and the cart on NavigationDrawer against the store
 * server's catalogue. A tall screen qualifier lets every row of a category list be laid out,
 * because names reads only laid-out children. The Searchables shadow lets the search widget
 * resolve where a query goes. Helpers open the category drawer by stepping its slide with settle,
 * wait for each replaced list view, and read names from the shown name fields. Tests set
 * Config.VIEW_TYPE before starting because the list's shape depends on it.
 */
package com.cyvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.cyvaria.checkout.CheckOutActivity;
import com.cyvaria.config.Config;
import com.magento.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Browse, sort, filter, search and the cart, from NavigationDrawer. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2000dp", shadows = CatalogueTest.Searchables.class)
public class CatalogueTest extends StoreTestBase {

    @Test
    public void browseGridAndListThenOpenProduct() throws Exception {
        Config.VIEW_TYPE = Config.GRIDVIEW;
        NavigationDrawer a = start(null).get();
        ListView lv = openCategory(a, 0);
        assertEquals("Women", a.getTitle());
        // three products: two grid rows, the second one's right column hidden
        expectNames(lv, "Floral Summer Dress", "Denim Jacket", "Silk Scarf");
        assertEquals(2, lv.getChildCount());
        assertEquals(View.INVISIBLE, lv.getChildAt(1).findViewById(R.id.llsingle_item_col2).getVisibility());
        assertTrue(texts(lv).containsAll(Arrays.asList("45.00", "59.00", "89.00")));
        // Switching the view type rebuilds the list with one product per row.
        a.findViewById(R.id.ll_view_type).performClick();
        waitFor(() -> lv.getChildCount() == 3);
        expectNames(lv, "Floral Summer Dress", "Denim Jacket", "Silk Scarf");
        // In list mode each product sits in the first column; row 1 holds the second product,
        // whose id is 2.
        lv.getChildAt(1).findViewById(R.id.llsingle_item_col1).performClick();
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(SingleProductDrawerActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(2, product.getIntExtra("item_id", 0));
    }

    @Test
    public void categoryWithoutProductsShowsSubcategoriesAndDrillsDown() throws Exception {
        Config.VIEW_TYPE = Config.GRIDVIEW;
        NavigationDrawer a = start(null).get();
        ListView lv = openCategory(a, 2);
        // This category has no products of its own; its two subcategories fill the two columns of
        // one row, and sort and filter are hidden.
        assertEquals(1, lv.getChildCount());
        assertEquals(Arrays.asList("Bags", "Jewellery"), texts(lv));
        assertEquals(View.GONE, a.findViewById(R.id.ll_sort).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_filter).getVisibility());
        // The second column is the second subcategory, whose products then replace the list.
        lv.getChildAt(0).findViewById(R.id.llsingle_item_col2).performClick();
        expectNames(lv, "Silver Necklace", "Pearl Earrings");
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.llsingle_item_col2).getVisibility());
        // sorting now works on the subcategory's products
        sortBy(a, 0);
        expectNames(lv, "Pearl Earrings", "Silver Necklace");
    }

    @Test
    public void recreatedScreenShowsItsCategory() throws Exception {
        Config.VIEW_TYPE = Config.GRIDVIEW;
        ActivityController<NavigationDrawer> c = start(null);
        openCategory(c.get(), 2);
        // Recreation must bring back the same category and its subcategories, with the home
        // section hidden.
        NavigationDrawer a = c.recreate().get();
        waitFor(() -> a.findViewById(R.id.lvShopItems) != null);
        ListView lv = (ListView) a.findViewById(R.id.lvShopItems);
        waitFor(() -> texts(lv).equals(Arrays.asList("Bags", "Jewellery")));
        assertEquals("Accessories", a.getTitle());
        assertEquals(View.GONE, a.findViewById(R.id.ll_home).getVisibility());
        lv.getChildAt(0).findViewById(R.id.llsingle_item_col2).performClick();
        expectNames(lv, "Silver Necklace", "Pearl Earrings");
    }

    @Test
    public void sortTappedBeforeItsOptionsCameDoesNothing() throws Exception {
        Config.VIEW_TYPE = Config.LISTVIEW;
        NavigationDrawer a = start(null).get();
        // the screen's second call (its sort options) waits until sort was tapped
        List<Runnable> calls = new ArrayList<Runnable>();
        // Collects every AsyncTask runnable and starts each on its own thread except the second,
        // which is held. calls.add always returns true, so the count alone decides.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            if (calls.add(r) && calls.size() != 2)
                new Thread(r).start();
        });
        ListView lv = openCategory(a, 0);
        a.findViewById(R.id.ll_sort).performClick();
        // The held call runs only after the tap, and sortBy waits for its result before picking.
        new Thread(calls.get(1)).start();
        sortBy(a, 1);
        expectNames(lv, "Silk Scarf", "Floral Summer Dress", "Denim Jacket");
    }

    @Test
    public void sortReordersByChosenAttribute() throws Exception {
        Config.VIEW_TYPE = Config.LISTVIEW;
        NavigationDrawer a = start(null).get();
        ListView lv = openCategory(a, 0);
        ListView sorts = sortBy(a, 1);
        // The dialog lists each sort option as a label and an attribute code.
        assertEquals("Name-name", sorts.getAdapter().getItem(0));
        assertEquals("Price-price", sorts.getAdapter().getItem(1));
        expectNames(lv, "Silk Scarf", "Floral Summer Dress", "Denim Jacket");
        sortBy(a, 0);
        expectNames(lv, "Denim Jacket", "Floral Summer Dress", "Silk Scarf");
    }

    @Test
    public void filterListsOnlyMatchingProductsOfItsCategory() throws Exception {
        Config.VIEW_TYPE = Config.LISTVIEW;
        ActivityController<NavigationDrawer> c = start(null);
        NavigationDrawer a = c.get();
        ListView lv = openCategory(a, 0);
        Activity filters = openFilter(a);
        // The filter screen shows this category's attribute groups with their options, then its
        // two buttons.
        assertEquals(Arrays.asList("Filter", "Color", "Red", "Blue", "Brand", "Northwind", "Aurora", "Cancel", "Apply"),
                texts(filters.getWindow().getDecorView()));
        choose(filters, "Blue");
        filters.findViewById(R.id.bFilter_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        // The result is delivered by hand because the filter activity was built apart from home.
        shadowOf(a).receiveResult(filters.getIntent(), Activity.RESULT_OK, null);
        expectNames(lv, "Denim Jacket");

        // the next category offers its own options, and the last one's choice no longer applies
        lv = openCategory(a, 1);
        filters = openFilter(a);
        List<String> options = texts(filters.getWindow().getDecorView());
        assertTrue(options.toString(), options.containsAll(Arrays.asList("White", "Brown", "Fjord")));
        assertFalse(options.contains("Aurora"));
        sortBy(a, 0);
        expectNames(lv, "Chino Trousers", "Classic T-Shirt", "Oxford Shirt");

        // nor does a choice made here follow the shopper back to the first category
        filters = openFilter(a);
        choose(filters, "Northwind");
        filters.findViewById(R.id.bFilter_apply).performClick();
        shadowOf(a).receiveResult(filters.getIntent(), Activity.RESULT_OK, null);
        expectNames(lv, "Chino Trousers");
        ListView men = lv;
        // Back returns to the previous category, which gets a new list view.
        a.onBackPressed();
        waitFor(() -> a.findViewById(R.id.lvShopItems) != men);
        ListView women = (ListView) a.findViewById(R.id.lvShopItems);
        expectNames(women, "Floral Summer Dress", "Denim Jacket", "Silk Scarf");
        sortBy(a, 0);
        expectNames(women, "Denim Jacket", "Floral Summer Dress", "Silk Scarf");
    }

    @Test
    public void searchListsMatchesAndOpensOne() throws Exception {
        ActivityController<NavigationDrawer> c = start(null);
        NavigationDrawer a = c.get();
        GridView home = (GridView) a.findViewById(R.id.gv_home);
        // Hands the search to the running activity as a new intent.
        c.newIntent(submit(a, "dress"));
        waitFor(() -> home.getAdapter().getCount() == 1 && home.getChildCount() == 1);
        // The home section shows the query above its results.
        assertEquals(Arrays.asList("dress", "Floral Summer Dress", "$45.00"), texts(a.findViewById(R.id.ll_home)));
        home.getChildAt(0).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("item_id", 0));

        c.newIntent(submit(a, "zzz"));
        waitFor(() -> home.getAdapter().getCount() == 0);
        assertEquals(Arrays.asList("zzz", "No products to show"), texts(a.findViewById(R.id.ll_home)));

        // the product screen's menu searches through NavigationDrawer too
        Intent product = new Intent(a, SingleProductDrawerActivity.class).putExtra("item_id", 2);
        // The query is in capitals, so finding the product requires a match that ignores case.
        Intent search = submit(Robolectric.buildActivity(SingleProductDrawerActivity.class, product).setup().get(), "JACKET");
        assertEquals(NavigationDrawer.class.getName(), search.getComponent().getClassName());
        GridView found = (GridView) start(search).get().findViewById(R.id.gv_home);
        waitFor(() -> found.getAdapter().getCount() == 1 && texts(found).contains("Denim Jacket"));
    }

    @Test
    public void cartFromMenuAndFromAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Prepares a cart on the server holding two of product 2, and saves its id where the app
        // reads the cart from before the app starts.
        JSONRPCClient rpc = JSONRPCClient.create("https://shop.example/index.php/api/jsonrpc/", JSONRPCParams.Versions.VERSION_2);
        String session = rpc.callString("login", app.getString(R.string.api_user), app.getString(R.string.api_key));
        int cart = rpc.callInt("call", session, "cart.create");
        rpc.callString("call", session, "cart_product.add", cart,
                new JSONArray().put(new JSONObject().put("product_id", 2).put("sku", "WJ-002").put("qty", 2)));
        app.getSharedPreferences(app.getString(R.string.login_Preference), 0).edit()
                .putInt(app.getString(R.string.pre_cart), cart).commit();

        NavigationDrawer a = start(null).get();
        waitFor(() -> ((ListView) a.findViewById(R.id.lvMainNav_lvCart)).getAdapter() != null);
        shadowOf(a).clickMenuItem(R.id.mnCart);
        View side = expectCartDrawer(a);
        side.findViewById(R.id.bCartSideBar_checkout).performClick();
        assertEquals(CheckOutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        UserAccount account = Robolectric.buildActivity(UserAccount.class).setup().get();
        shadowOf(account).clickMenuItem(R.id.mnCart);
        Intent fromAccount = shadowOf(account).getNextStartedActivity();
        // The account screen's cart item starts home with code 15, and home then opens the cart
        // drawer on start.
        assertEquals(15, fromAccount.getIntExtra("ACTIVITY_CODE", 0));
        expectCartDrawer(start(fromAccount).get());
    }

    private View expectCartDrawer(NavigationDrawer a) throws Exception {
        View side = a.findViewById(R.id.flCartSide_layout);
        settle(a, () -> ((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(side)
                && texts(side).contains("Grand Total"));
        List<String> shown = texts(side);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Denim Jacket", "WJ-002", "2", "Subtotal", "178.00")));
        return side;
    }

    /** Runs the main looper and lets the drawer slide (nothing draws here) until the condition holds. */
    private static void settle(NavigationDrawer a, Callable<Boolean> done) throws Exception {
        waitFor(() -> {
            // Advances the main looper by one 16 ms frame and steps the drawer's scroller, since
            // no frames are drawn here to move it.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            ((DrawerLayout) a.findViewById(R.id.drawer_layout)).computeScroll();
            return done.call();
        });
    }

    private static ActivityController<NavigationDrawer> start(Intent intent) throws Exception {
        // The intent may be null; home counts as ready once the categories drawer has its adapter.
        ActivityController<NavigationDrawer> c = Robolectric.buildActivity(NavigationDrawer.class, intent).setup();
        ListView categories = (ListView) c.get().findViewById(R.id.lv_categories);
        waitFor(() -> categories.getAdapter() != null);
        return c;
    }

    private static ListView openCategory(NavigationDrawer a, int position) throws Exception {
        ListView shown = (ListView) a.findViewById(R.id.lvShopItems);
        ListView categories = (ListView) a.findViewById(R.id.lv_categories);
        // The home button opens the categories drawer.
        shadowOf(a).clickMenuItem(android.R.id.home);
        settle(a, () -> ((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(categories));
        categories.performItemClick(categories.getChildAt(position), position, 0);
        // Opening a category replaces the list view, so a different instance shows that the new
        // one came.
        waitFor(() -> a.findViewById(R.id.lvShopItems) != shown);
        ListView lv = (ListView) a.findViewById(R.id.lvShopItems);
        waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        return lv;
    }

    /** Opens the sort dialog and picks an entry; returns the dialog's list. */
    private static ListView sortBy(NavigationDrawer a, int position) throws Exception {
        // The fragment's private sort field stays null until the sort options arrive; picking
        // before that would meet an empty dialog.
        java.lang.reflect.Field sort = ShopActivity.class.getDeclaredField("sort");
        sort.setAccessible(true);
        Object shop = a.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        waitFor(() -> sort.get(shop) != null);
        a.findViewById(R.id.ll_sort).performClick();
        ListView sorts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvColorPopup_color);
        // The clicked view is passed as null; the position alone selects the option.
        sorts.performItemClick(null, position, 0);
        return sorts;
    }

    private static Activity openFilter(NavigationDrawer a) throws Exception {
        a.findViewById(R.id.ll_filter).performClick();
        // Peeking leaves the request queued, so the following get can take and check it.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FilterGroupActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(FilterGroupActivity.class, started.intent).setup().get();
    }

    private static void choose(Activity filters, String option) {
        ExpandableListView elv = (ExpandableListView) filters.findViewById(R.id.elvFilter);
        // Only laid-out children are searched; the flat position adds the first visible position
        // to the child index, and every row with that exact text is clicked.
        for (int i = 0; i < elv.getChildCount(); i++)
            if (((TextView) elv.getChildAt(i)).getText().toString().equals(option))
                elv.performItemClick(elv.getChildAt(i), elv.getFirstVisiblePosition() + i, 0);
    }

    /** Types a query into the menu's SearchView and submits it; returns the search intent it sent. */
    private static Intent submit(Activity a, String query) {
        ((SearchView) a.findViewById(R.id.mnSearch)).setQuery(query, true);
        // setQuery with submit true starts the activity that the searchable info names.
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        return search;
    }

    private static void expectNames(ListView lv, String... expected) throws Exception {
        try {
            waitFor(() -> names(lv).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), names(lv));
        }
    }

    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < lv.getChildCount(); i++)
            for (int id : new int[] {R.id.tvshop_single_name1, R.id.tvshop_single_name2}) {
                TextView name = (TextView) lv.getChildAt(i).findViewById(id);
                // Hidden right columns and empty names are skipped, so each row gives one or two
                // names, left to right.
                if (name != null && name.isShown() && name.getText().length() > 0)
                    out.add(name.getText().toString());
            }
        return out;
    }

    /** SearchManager as the platform has it (Robolectric's answers null): the activity's searchable, else the app's default. */
    @Implements(SearchManager.class)
    public static class Searchables {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName c) throws Exception {
            Context ctx = RuntimeEnvironment.getApplication();
            PackageManager pm = ctx.getPackageManager();
            // Reads the activity's searchable metadata; when there is none, the lookup repeats for
            // the activity named as the app's default searchable.
            SearchableInfo info = SearchableInfo.getActivityMetaData(ctx, pm.getActivityInfo(c, PackageManager.GET_META_DATA), 0);
            String dflt = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("android.app.default_searchable");
            return info != null ? info : getSearchableInfo(new ComponentName(ctx, dflt));
        }
    }
}
