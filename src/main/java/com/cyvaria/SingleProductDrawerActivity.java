/*
 * Shows one product inside a fragment container, with a right-hand drawer for the shopping cart
 * and for coupon or voucher entry. Cart data is fetched from a remote JSON-RPC API on background
 * tasks. Each task that changes the cart (coupon, voucher, quantity update, removal) calls getCart
 * again when the server answers exactly "true". getCart fills the shared cart field, and
 * UpdateCart then copies it to the CART singleton and local storage, rebuilds the drawer list and
 * redraws the cart badge icon. Fragments are stacked on the back stack, and the activity finishes
 * once that stack is empty.
 */
package com.cyvaria;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.magento.R;
import com.cyvaria.JSONParser.CartProductsGetter;
import com.cyvaria.JSONParser.ErrorParser;
import com.cyvaria.JSONParser.MagentoErrorGetter;
import com.cyvaria.checkout.CART;
import com.cyvaria.checkout.CheckOutActivity;
import com.cyvaria.config.Config;
import com.cyvaria.model.Cart;
import com.cyvaria.model.CartItems;
import com.cyvaria.model.CartTotal;
import com.cyvaria.model.UserOperation;
import com.cyvaria.volley.AppController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the click listener for the cart tab, the coupon tab, the checkout button and
 * both apply buttons; onClick tells them apart by view id.
 */
public class SingleProductDrawerActivity extends ActionBarActivity implements OnClickListener {

    static String TAG = SingleProductDrawerActivity.class.getSimpleName();
    /**
     * Last cart fetched from the server; it is replaced only when both the product list call and
     * the totals call succeed, so a failed fetch keeps the previous value, which may still be
     * null.
     */
    Cart cart;
    private DrawerLayout mDrawerLayout;
    private ListView cartList;
    private LinearLayout LlayoutMainCoupon;
    private RelativeLayout RlayoutCart, RlayoutCoupon;
    private View Borderview;
    /**
     * Taken at field initialisation, so every fragment transaction and back-stack listener here
     * works through this one manager.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private CartItemsAdapter adapter;
    private FrameLayout flLayout;
    private ProgressDialog pDialog;
    private ErrorParser errorParser;
    private Menu menu;
    /**
     * Static, so it is shared by all instances and holds the id from the most recent launching
     * intent; opening another product from the cart list does not change it.
     */
    static int ITEM_ID = 0;
    private static String ITEM_NAME = "";
    private EditText edtCupon, edtVoucher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_navigation_to_single_product_activity);
        init();

        SelectCart();

        // Defaults to 0 when the intent carries no "item_id" extra.
        ITEM_ID = getIntent().getIntExtra("item_id", 0);
        ITEM_NAME = getIntent().getStringExtra("item_name");
        setTitle(ITEM_NAME);

        // Makes the drawer nearly full width, for example 1080 px wide screen minus 50 gives a
        // 1030 px drawer.
        int width = getResources().getDisplayMetrics().widthPixels - 50;
        DrawerLayout.LayoutParams params = (android.support.v4.widget.DrawerLayout.LayoutParams) flLayout
                .getLayoutParams();
        params.width = width;
        // Must be assigned before setFragment runs below, because setFragment closes the drawer
        // through this field.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        flLayout.setLayoutParams(params);

        Button bCheckOut = (Button) findViewById(R.id.bCartSideBar_checkout);
        bCheckOut.setOnClickListener(this);
        // On a fresh start the first product fragment is pushed; after recreation the fragment
        // manager restores the existing back stack instead.
        if (savedInstanceState == null) { // else the fragments come back with their back stack
            setFragment(new SingleProductActivity(this, ITEM_ID));
        }

        // setFragment adds every fragment, the first one included, to the back stack, so popping
        // the last entry leaves the count at 0 and closes the activity rather than showing an
        // empty container.
        fragmentManager.addOnBackStackChangedListener(new OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {

                if (fragmentManager.getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });

        // Runs before the options menu may exist; setMenu skips the icon while menu is null, and
        // onCreateOptionsMenu applies it again later.
        getCart();
    }

    /**
     * Replaces the visible fragment, records the change on the back stack so Back returns to the
     * previous one, and closes the cart drawer so the new fragment is visible.
     */
    public void setFragment(android.support.v4.app.Fragment fragment) {

        if (fragment != null) {
            Log.d(TAG, "here");
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
            mDrawerLayout.closeDrawer(flLayout);
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Popping the last remaining entry triggers the back-stack listener in onCreate, which
     * finishes the activity.
     */
    public void finishCurrentFragment() {
        fragmentManager.popBackStack();
    }

    private void init() {

        // Looks up the platform's own action bar title view by resource name; the lookup can
        // return no view, hence the null check before recolouring.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView titleView = (TextView) findViewById(titleId);
        if (titleView != null) titleView.setTextColor(Color.parseColor("#4E6A9F"));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

        // One non-cancelable progress dialog is shared by every network task; each task shows it
        // before starting and dismisses it in onPostExecute.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        errorParser = new ErrorParser(this);

        cartList = (ListView) findViewById(R.id.lvMainNav_lvCart);
        LlayoutMainCoupon = (LinearLayout) findViewById(R.id.layout_coupon);

        flLayout = (FrameLayout) findViewById(R.id.flCartSide_layout);
        RlayoutCart = (RelativeLayout) findViewById(R.id.ll_cart);
        RlayoutCoupon = (RelativeLayout) findViewById(R.id.ll_coupon);

        edtCupon = (EditText) findViewById(R.id.edt_cupon_code);
        edtVoucher = (EditText) findViewById(R.id.edt_voucher_code);

        RlayoutCart.setOnClickListener(this);
        RlayoutCoupon.setOnClickListener(this);
        findViewById(R.id.btn_apply_coupon).setOnClickListener(this);
        findViewById(R.id.btn_apply_voucher).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ll_cart:
                SelectCart();
                break;
            case R.id.ll_coupon:
                SelectCoupon();
                break;
            case R.id.bCartSideBar_checkout:
                // Checkout opens only when a cart has been loaded and holds at least one product;
                // otherwise a combined explanation is shown.
                if (cart != null && cart.products != null && cart.products.size() > 0) {
                    Intent CheckoutIntent = new Intent(this, CheckOutActivity.class);
                    CheckoutIntent.putExtra("shipping_status", true);
                    Log.d(TAG, "shipping_status : true");
                    startActivity(CheckoutIntent);
                } else {
                    errorParser
                            .showTextError("There are no products in the cart, no stock for 1 or more product(s) or the minimum quantity requirement of a product is not met.");
                }
                break;
            case R.id.btn_apply_coupon: {

                String couponCode = edtCupon.getText().toString();
                // An empty field is rejected locally without a network call; text made only of
                // spaces is still sent.
                if (!couponCode.equals(""))
                    applyCode("coupon", couponCode);
                else
                    errorParser.showTextError("Warning: Please enter a coupon code!");
            }
            break;
            case R.id.btn_apply_voucher: {

                String voucherCode = edtVoucher.getText().toString();
                if (!voucherCode.equals(""))
                    applyCode("voucher", voucherCode);
                else
                    errorParser.showTextError("Warning: Please enter a voucher code!");
            }
                break;
            default:
                break;
        }
    }

    /**
     * Only a successful result for the login request code is handled here, and it is just logged;
     * every result is still passed to the superclass.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Config.REQUEST_CODE_LOGIN_ACTIVITY:
                    Log.d(TAG, "here");
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks the Cart tab as selected by giving its border a 9 px height and the Coupon border 3
     * px, then shows the cart list and hides the coupon panel; SelectCoupon does the reverse.
     */
    private void SelectCart() {
        Borderview = findViewById(R.id.cart_border);
        Borderview.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 9));
        Borderview = findViewById(R.id.coupon_border);
        Borderview.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3));

        cartList.setVisibility(View.VISIBLE);
        LlayoutMainCoupon.setVisibility(View.GONE);
    }

    private void SelectCoupon() {
        Log.d(TAG, "coupon Border");
        Borderview = findViewById(R.id.cart_border);
        Borderview.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3));
        Borderview = findViewById(R.id.coupon_border);
        Borderview.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 9));

        cartList.setVisibility(View.GONE);
        LlayoutMainCoupon.setVisibility(View.VISIBLE);
    }

    /**
     * type is either "coupon" or "voucher" and becomes part of the remote method name, so "coupon"
     * calls cart_coupon.add with the cart id and the entered code.
     */
    private void applyCode(final String type, final String value) {
        pDialog.show();
        new AsyncTask<Void, Void, String>() {
            // Written on the background thread and read in onPostExecute; it stays "" when the
            // call throws, so that case goes to the error branch.
            String response = "";

            protected String doInBackground(Void... params) {
                // The session id comes from the login preferences and falls back to "" when no
                // session has been stored.
                SharedPreferences sp = getSharedPreferences(
                        getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
                String sessionID = sp.getString(
                        getResources().getString(R.string.pre_session), "");
                JSONRPCClient client = JSONRPCClient
                        .create("https://shop.example/demo/magento/cyvaria/index.php/api/jsonrpc/",
                                JSONRPCParams.Versions.VERSION_2);
                try {
                    Object[] callArgs = new Object[]{AppController.getInstance().CART_ID, value};
                    response = client.callString("call", sessionID, "cart_" + type + ".add", callArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                pDialog.dismiss();
                // Success means the raw response is exactly the string "true"; on success the cart
                // is reloaded so totals reflect the applied code, otherwise the raw response is
                // turned into a message.
                if ("true".equals(response)) {
                    getCart();
                } else {
                    errorParser.showTextError(new MagentoErrorGetter(SingleProductDrawerActivity.this).getError(response).message);
                }
            }
        }.execute();
    }

    /**
     * Fetches the cart lines, then the totals, for the current cart id, and stores both in a new
     * Cart assigned to the shared field. Its result always goes through UpdateCart, even on
     * failure, in which case the earlier cart is redrawn.
     */
    public void getCart() {
        pDialog.show();
        new AsyncTask<Void, Void, String>() {
            // Holds a failure from either remote call so the UI thread can report it after the
            // task ends.
            Exception error;

            protected String doInBackground(Void... params) {

                SharedPreferences sp = getSharedPreferences(
                        getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
                String sessionID = sp.getString(
                        getResources().getString(R.string.pre_session), "");

                JSONRPCClient client = JSONRPCClient
                        .create("https://shop.example/demo/magento/cyvaria/index.php/api/jsonrpc/",
                                JSONRPCParams.Versions.VERSION_2);
                Cart c = new Cart();
                try {

                    // The extra "1" argument is passed to cart_product.list along with the cart
                    // id.
                    final String productsResponse = client.callString("call", sessionID, "cart_product.list",
                            AppController.getInstance().CART_ID, "1");

                    CartProductsGetter cartGetter = new CartProductsGetter();
                    c.products = cartGetter.getcartProducts(productsResponse);

                    final String totalsResponse = client.callString("call", sessionID, "cart.totals",
                            AppController.getInstance().CART_ID);

                    c.totals = cartGetter.getCartTotals(totalsResponse);

                    // Assigned only after both responses are parsed, so an exception in either
                    // call leaves the previous cart untouched.
                    cart = c;
                } catch (final Exception e) {
                    e.printStackTrace();
                    error = e;
                }

                return null;
            }

            protected void onPostExecute(final String result) {
                pDialog.dismiss();
                // The exception message is passed to the error parser, the same path used for
                // non-"true" responses elsewhere.
                if (error != null) {
                    errorParser.showTextError(new MagentoErrorGetter(SingleProductDrawerActivity.this).getError(error.getMessage()).message);
                }
                UpdateCart();
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Publishes the current cart to the CART singleton (null included), saves a non-null cart to
     * local storage under the fixed id "cart", rebuilds the list and badge, and switches the
     * drawer back to the Cart tab.
     */
    public void UpdateCart() {
        CART.getInstance().setCart(cart);
        if (cart != null) {
            NoSQLEntity<Cart> entity = new NoSQLEntity<Cart>("c", "cart");
            entity.setData(cart);
            NoSQL.with(this).using(Cart.class).save(entity);
        }

        if (cart != null && cart.products != null) {
            final int size = cart.products.size();
            // The badge count is the number of cart lines, not the sum of their quantities.
            AppController.getInstance().cartItem = size;
            // The adapter reads cart.products and cart.totals when it is constructed, so it is
            // built only inside this non-null check.
            adapter = new CartItemsAdapter(this);
            cartList.setAdapter(adapter);
            cartList.setOnItemClickListener(new OnItemClickListener() {

                public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {

                    // Rows at index size and above are the header and totals rows, which have no
                    // product to open.
                    if (pos < size) {
                        setFragment(new SingleProductActivity(SingleProductDrawerActivity.this,
                                Integer.parseInt(cart.products.get(pos).product_id)));
                    }
                }
            });

        } else {
            // With no loaded cart the badge drops to zero and the list is emptied.
            AppController.getInstance().cartItem = 0;
            cartList.setAdapter(null);
        }

        setMenu();
        SelectCart();
    }

    /**
     * Picks the cart icon from the shared count. Counts 0 to 5 have their own icons, and 6 to 10
     * use the 5-plus icon. Above 10 both later checks match, and the last one wins: with 12 the
     * 5-plus icon is set and then replaced by the 10-plus icon.
     */
    private void setMenu() {
        int cart_quantity = AppController.getInstance().cartItem;
        if (menu != null) {
            MenuItem cartMenuItem = menu.findItem(R.id.mnCart);
            if (cart_quantity == 0) {
                cartMenuItem.setIcon(R.drawable.cart0);
            }
            if (cart_quantity == 1) {
                cartMenuItem.setIcon(R.drawable.cart1);
            }
            if (cart_quantity == 2) {
                cartMenuItem.setIcon(R.drawable.cart2);
            }
            if (cart_quantity == 3) {
                cartMenuItem.setIcon(R.drawable.cart3);
            }
            if (cart_quantity == 4) {
                cartMenuItem.setIcon(R.drawable.cart4);
            }
            if (cart_quantity == 5) {
                cartMenuItem.setIcon(R.drawable.cart5);
            }
            if (cart_quantity > 5) {
                cartMenuItem.setIcon(R.drawable.cart5plus);
            }
            if (cart_quantity > 10) {
                cartMenuItem.setIcon(R.drawable.cart10plus);
            }

        }
    }

    /**
     * Keeps a reference to the menu so setMenu can update the cart icon when cart data arrives
     * after the menu was built.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_product, menu);
        this.menu = menu;

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.mnSearch).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // For a logged-in user, the login entry becomes Logout and the user entry shows the user
        // name.
        if (AppController.getInstance().isLogin) {
            menu.findItem(R.id.mnLogIn1).setTitle("Logout");
            MenuItem mnUser = menu.findItem(R.id.mnUser);
            mnUser.setTitle(AppController.getInstance().UNAME);
            mnUser.setVisible(true);
        }

        setMenu();
        return true;
    }

    /**
     * Every branch is checked independently, and the method always returns true, so no selection
     * falls through to the superclass.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean drawerOpen = mDrawerLayout.isDrawerOpen(flLayout);

        // Any menu selection closes an open drawer first; together with the next check the cart
        // item toggles the drawer, reopening it only if it was closed before.
        if (drawerOpen) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }

        if (item.getItemId() == R.id.mnCart && !drawerOpen) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }

        if (item.getItemId() == R.id.mnAddComment) {
            setFragment(new LeaveACommentActivity(this, SingleProductDrawerActivity.ITEM_ID));
        }

        if (item.getItemId() == R.id.mnUser) {

            Intent i = new Intent(getBaseContext(), UserAccount.class);
            startActivity(i);
        }

        if (item.getItemId() == R.id.mnSearch) {

        }
        if (item.getItemId() == R.id.mnAbout) {
            Intent about = new Intent(getBaseContext(), AboutActivity.class);
            startActivity(about);
        }
        // start contactus activity
        if (item.getItemId() == R.id.mnContactUs) {
            Intent contactUs = new Intent(getBaseContext(), ContactUsActivity.class);
            startActivity(contactUs);
        }
        // The same item logs in or out depending on the current login flag, matching the title set
        // in onCreateOptionsMenu.
        if (item.getItemId() == R.id.mnLogIn1) {
            if (!AppController.getInstance().isLogin) {
                // start login activity
                Intent login = new Intent(getBaseContext(), Login.class);
                startActivity(login);
            } else {
                // log out of the server session
                new UserOperation(this).doLogout();
            }
        }

        return true;
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "restart");
        // Rebuilds the menu when the user comes back, so a login or logout done in another
        // activity shows up in the title and user items.
        invalidateOptionsMenu();
        super.onRestart();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchViewMenuItem = menu.findItem(R.id.mnSearch);
        SearchView mSearchView = (SearchView) searchViewMenuItem.getActionView();
        // Finds the platform search button inside the SearchView by its resource name and swaps in
        // the app's own search icon.
        int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView v = (ImageView) mSearchView.findViewById(searchImgId);
        v.setImageResource(R.drawable.search);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows cart lines first, then one header row, then one row per total. With 2 products and 3
     * totals, getCount is 6: positions 0-1 are products, 2 is the header, and 3-5 map to totals
     * 0-2.
     */
    public class CartItemsAdapter extends BaseAdapter {

        Context context;
        ArrayList<CartItems> cartItems;
        ArrayList<CartTotal> cartTotal;
        Typeface font, font_light;

        public CartItemsAdapter(final Context c) {
            context = c;
            cartItems = cart.products;
            cartTotal = cart.totals;
            font = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Roman.otf");
            font_light = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Lt.otf");

        }

        /**
         * The +1 accounts for the single header row placed between products and totals.
         */
        public int getCount() {
            return cartItems.size() + cartTotal.size() + 1;
        }

        public Object getItem(final int position) {
            return null;
        }

        public long getItemId(final int position) {
            return 0;
        }

        /**
         * convertView is not reused; each call inflates a new row of the type chosen by position.
         */
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View v;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (position < cartItems.size()) {
                v = inflater.inflate(R.layout.single_cart_item, null, false);
                TextView tvName = (TextView) v.findViewById(R.id.tvCartItem_name);

                TextView tvOptions = (TextView) v.findViewById(R.id.tvCartItem_Options);
                TextView tvPrice = (TextView) v.findViewById(R.id.tvCartItem_Price);
                TextView tvQty = (TextView) v.findViewById(R.id.tvCartItem_Qty);
                ImageView ivThumb = (ImageView) v.findViewById(R.id.ivCartItem_thumbnail);

                // The thumbnail loads asynchronously from the product's image address.
                Picasso.with(context).load(cartItems.get(position).image).into(ivThumb);
                tvName.setText(Html.fromHtml("<font color=#717171>" + cartItems.get(position).name.trim() + "</font>"));

                // Gathers custom options and configurable attributes into one multi-line string.
                // Each block sits in its own try, so a product lacking one kind of option still
                // shows the other.
                String optionsText = "";

                try {
                    Log.d(TAG, cartItems.get(position).config_options.toString());
                    // Custom options are read from an "optionsdata" array, each entry rendered as
                    // its name and "Size" value.
                    JSONArray Configoption = cartItems.get(position).custom_options.getJSONArray("optionsdata");
                    for (int i = 0; i < Configoption.length(); i++) {
                        JSONObject jobj = Configoption.getJSONObject(i);
                        optionsText += jobj.getString("name") + " : " + jobj.getString("Size") + "\n";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Configurable attributes are read from "attributes_info", each entry rendered
                    // as "label : value".
                    JSONArray Configoption = cartItems.get(position).config_options.getJSONArray("attributes_info");
                    for (int i = 0; i < Configoption.length(); i++) {
                        JSONObject jobj = Configoption.getJSONObject(i);
                        optionsText += jobj.getString("label") + " : " + jobj.getString("value") + "\n";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tvOptions.setText(optionsText);
                tvPrice.setText(cartItems.get(position).price);
                tvQty.setText(String.valueOf(cartItems.get(position).qty));

                LinearLayout llQty = (LinearLayout) v.findViewById(R.id.llCartItem_Qty);

                // Tapping the quantity area opens a 1-20 picker for this row's product; the
                // position captured here indexes cart.products.
                llQty.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        displayQtyPopUp(position);
                    }
                });
                // Deleting uses the same row position to find the product to remove on the server.
                v.findViewById(R.id.img_delete).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Remove_Cart_Item(position);
                    }
                });
            } else {
                if (position == cartItems.size()) {
                    v = inflater.inflate(R.layout.cart_header, null, false);
                } else {
                    // Converts a list position to a totals index by skipping all product rows and
                    // the header row.
                    final int temp_pos = position - cartItems.size() - 1;
                    v = inflater.inflate(R.layout.cart1, null, false);

                    TextView tvName = (TextView) v.findViewById(R.id.tv_label);
                    TextView tvValue = (TextView) v.findViewById(R.id.tv_label_value);
                    tvValue.setText(cartTotal.get(temp_pos).amount + "");
                    tvName.setText(cartTotal.get(temp_pos).title.trim());
                }
            }
            return v;
        }
    }

    /**
     * Lists 1 to 20 items; the picker reports a 0-based choice, so tapping the third entry sends
     * quantity 3.
     */
    public void displayQtyPopUp(final int pos) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

        for (int i = 1; i <= 20; i++) {
            arrayAdapter.add(i + " " + getResources().getString(R.string.items));
        }

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                final CartItems items = cart.products.get(pos);
                Update_Cart_Item(pos, which + 1);
            }
        });
        builderSingle.show();
    }

    /**
     * Builds the product descriptor from the cart line at this position and calls
     * cart_product.remove for the current cart id; a "true" response reloads the cart.
     */
    private void Remove_Cart_Item(final int position) {
        pDialog.show();
        new AsyncTask<Void, Void, String>() {
            String response = "";

            protected String doInBackground(Void... params) {
                SharedPreferences sp = getSharedPreferences(
                        getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
                String sessionID = sp.getString(
                        getResources().getString(R.string.pre_session), "");
                JSONRPCClient client = JSONRPCClient
                        .create("https://shop.example/demo/magento/cyvaria/index.php/api/jsonrpc/",
                                JSONRPCParams.Versions.VERSION_2);
                try {
                    client.setDebug(true);
                    CartItems item = cart.products.get(position);
                    // The server identifies the line by product id and sku, plus super_attribute
                    // and options when the line has them, so lines with different options for one
                    // product stay distinct.
                    JSONObject json_obj_product = new JSONObject();
                    json_obj_product.put("product_id", item.product_id);
                    json_obj_product.put("sku", item.sku);

                    // Lines without configurable attributes raise here, and the descriptor is sent
                    // without the key.
                    try {
                        json_obj_product.put("super_attribute", item.config_options.getJSONObject("super_attribute"));
                    } catch (Exception e) {
                    }

                    try {
                        json_obj_product.put("options", item.custom_options.getJSONObject("optionvalue"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONArray json_product_array = new JSONArray();
                    json_product_array.put(json_obj_product);
                    client.setDebug(true);
                    // The call takes the cart id and an array of product descriptors; here that
                    // array always holds exactly one entry.
                    Object[] callArgs = new Object[]{AppController.getInstance().CART_ID, json_product_array};
                    response = client.callString("call", sessionID, "cart_product.remove", callArgs);
                    Log.d(TAG, "Cart Products Remove::" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the exception message replaces the response, so the UI thread
                    // shows it through the error parser.
                    response = e.getMessage();
                }
                return null;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                pDialog.dismiss();
                if ("true".equals(response)) {
                    getCart();
                } else {
                    errorParser.showTextError(new MagentoErrorGetter(SingleProductDrawerActivity.this).getError(response).message);
                }
            }
        }.execute();

    }

    /**
     * Works like Remove_Cart_Item but adds the chosen quantity to the descriptor and calls
     * cart_product.update; a "true" response reloads the cart.
     */
    private void Update_Cart_Item(final int position, final int qty) {
        pDialog.show();
        new AsyncTask<Void, Void, String>() {
            String response = "";

            protected String doInBackground(Void... params) {
                SharedPreferences sp = getSharedPreferences(
                        getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
                String sessionID = sp.getString(
                        getResources().getString(R.string.pre_session), "");
                JSONRPCClient client = JSONRPCClient
                        .create("https://shop.example/demo/magento/cyvaria/index.php/api/jsonrpc/",
                                JSONRPCParams.Versions.VERSION_2);
                try {
                    client.setDebug(true);
                    CartItems item = cart.products.get(position);
                    JSONObject json_obj_product = new JSONObject();
                    json_obj_product.put("product_id", item.product_id);
                    json_obj_product.put("sku", item.sku);
                    // qty is the absolute quantity picked in the dialog, from 1 to 20, not an
                    // amount added to the current one.
                    json_obj_product.put("qty", qty);

                    try {
                        json_obj_product.put("super_attribute", item.config_options.getJSONObject("super_attribute"));
                    } catch (Exception e) {
                    }

                    try {
                        json_obj_product.put("options", item.custom_options.getJSONObject("optionvalue"));
                    } catch (Exception e) {
                    }

                    JSONArray json_product_array = new JSONArray();
                    json_product_array.put(json_obj_product);
                    client.setDebug(true);
                    Object[] callArgs = new Object[]{AppController.getInstance().CART_ID, json_product_array};
                    response = client.callString("call", sessionID, "cart_product.update", callArgs);
                    Log.d(TAG, "Cart Products Remove::" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = e.getMessage();
                }
                return null;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                pDialog.dismiss();
                if ("true".equals(response)) {
                    getCart();
                } else {
                    errorParser.showTextError(new MagentoErrorGetter(SingleProductDrawerActivity.this).getError(response).message);
                }
            }
        }.execute();

    }
}
