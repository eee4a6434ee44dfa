/*
 * Shows one catalog product in a Fragment and lets the user pick options, add the product to the
 * cart and toggle it on the wishlist, all through JSON-RPC "call" requests that carry the session
 * ID read from login preferences. onCreateView starts a background task that loads the product
 * with catalog_product.info and, when its required-config flag is 1, the first level of
 * simpleconfigrelation_api.getrelationship; its onPostExecute then fills the image pager,
 * thumbnail strip, texts, reviews and click listeners. Configurable options form a chain of
 * spinners: onItemSelected trims ConfigSelectOption to the earlier levels, getMoreOptions fetches
 * the next level and AddOptiononUI inserts its spinner. Custom options are laid out three to a row
 * by BuildOptionLayout and chosen in a popup dialog into selectOption. AddtoCart sends both
 * selection lists, and the static Level and Status fields are shared by every instance of this
 * class.
 */
package com.cyvaria;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCException;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.magento.R;
import com.cyvaria.JSONParser.CartProductsGetter;
import com.cyvaria.JSONParser.ErrorParser;
import com.cyvaria.JSONParser.ItemsDetailsGetter;
import com.cyvaria.JSONParser.MagentoErrorGetter;
import com.cyvaria.adapter.ConfigOptionAdapter;
import com.cyvaria.model.Cart;
import com.cyvaria.model.CustomOption;
import com.cyvaria.model.CustomOptionValue;
import com.cyvaria.model.Errors;
import com.cyvaria.model.ItemDetails;
import com.cyvaria.model.ItemImage;
import com.cyvaria.model.ZoomImages;
import com.cyvaria.model.review_detail;
import com.cyvaria.utils.TinyDB;
import com.cyvaria.views.HorizontalListView;
import com.cyvaria.volley.AppController;
import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemSelectedListener so that the fragment itself handles every configurable-option
 * spinner that AddOptiononUI creates.
 */
public class SingleProductActivity extends Fragment implements
        OnItemSelectedListener {

    /**
     * The hosting drawer activity. It is set by the two-argument constructor and set again from
     * getActivity() in onCreateView, so a fragment built with the no-argument constructor also has
     * it before any task runs.
     */
    private SingleProductDrawerActivity context;
    private ScrollView svInfo;
    /**
     * This flag and commentVisible record which of the three panels is on screen: the image pager,
     * the info scroll view or the comments list. At most one of them is true after any click on
     * the info or comment icon.
     */
    private Boolean infoVisible = false;
    private Boolean commentVisible = false;

    private View v;
    private TextView tvRating, tvName, tvBrand, tvPrice, tvStatus, tvInfo;
    private RatingBar rbRating;
    private ImageView ivThumbnail;
    private ImagePagerAdapter mAdapter;
    private Button bSimilar, bAddToCart;
    private ImageView ivLove;
    /**
     * Product ids read from TinyDB under "love_ids". WishListOperation appends or removes the
     * current id and writes the list back under the same key.
     */
    private ArrayList<Integer> loveArray;
    private ColorThumbsAdapter colorThumbsAdapter;
    private ColorItemsAdapter colorItemAdapter;
    private ListView lvComments;
    private TinyDB tinydb;

    /**
     * Chosen custom options. Each entry is a copy of a product option whose option_data holds only
     * the values the user picked, either one value for drop_down/radio or any number for
     * checkbox/multiple.
     */
    private ArrayList<CustomOption> selectOption = new ArrayList<>();
    /**
     * Every configurable option level fetched from the relationship API. Entries are only appended
     * here.
     */
    private ArrayList<CustomOption> ALlConfigOptions = new ArrayList<>();
    /**
     * One chosen configurable option per level, kept in level order by onItemSelected. Their
     * Selectedoption_type_id values are sent both as the filter for the next level in
     * getMoreOptions and as super_attribute in AddtoCart.
     */
    private ArrayList<CustomOption> ConfigSelectOption = new ArrayList<>();

    private ProgressDialog pDialog;
    private static String TAG = SingleProductActivity.class.getSimpleName();
    /**
     * Static, so it is shared across instances and survives between products. It holds the level
     * number given to the option most recently fetched: the first fetch starts at 1 and labels its
     * option level 2.
     */
    private static int Level = 1;

    /**
     * Status from the most recent relationship response. getMoreOptions adds a new spinner only
     * while this is not 0.
     */
    private static int Status = 1;

    /**
     * Product id. It is read back from the "id" argument in onCreateView, so it is also available
     * when the framework re-creates the fragment through the no-argument constructor.
     */
    private int id = 0;
    private Crouton msg;
    private ItemDetails item = new ItemDetails();
    private Style style;

    private ArrayList<ItemImage> itemImages = new ArrayList<>();
    private int i = 0;

    /**
     * Session ID read from login preferences; it is the first argument of every RPC "call" in this
     * class.
     */
    private String sessionID = "";

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; state
     * then comes only from the arguments Bundle.
     */
    public SingleProductActivity() {
    }

    /**
     * Keeps the activity and product id, and stores the id in the arguments Bundle so that
     * onCreateView reads it from there rather than from the field.
     */
    public SingleProductActivity(SingleProductDrawerActivity context, int id) {
        this.context = context;
        this.id = id;
        Bundle args = new Bundle();
        args.putInt("id", id);
        setArguments(args);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Publishes this product's id to the static ITEM_ID each time the fragment resumes, so the
        // value reflects whichever product fragment resumed last.
        SingleProductDrawerActivity.ITEM_ID = id;
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    /**
     * Inflates the product layout, looks up its views and starts the loading task. Everything that
     * depends on the product data, including every click listener, is attached only in that task's
     * onPostExecute, so the buttons do nothing until loading ends.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "oncreateView");
        final View v = inflater.inflate(R.layout.view_product, container, false);
        this.v = v;
        // Taken from getActivity() here because the no-argument constructor leaves the field null.
        context = (SingleProductDrawerActivity) getActivity();
        id = getArguments().getInt("id");

        // Reads the session ID saved at login; an empty string is used when the key is absent.
        SharedPreferences sp = context.getSharedPreferences(context
                .getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
        sessionID = sp.getString(context.getResources().getString(
                R.string.pre_session), "");
        // Non-cancelable so the user cannot interact with a half-filled screen; it is hidden in
        // onPostExecute of the loading task.
        pDialog = new ProgressDialog(context);
        // Showing progress dialog before making http request
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        showProgressDialog();
        final ViewPager mPager;
        mPager = (ViewPager) v.findViewById(R.id.pager);
        svInfo = (ScrollView) v.findViewById(R.id.svView_product_scroll_info);
        tvInfo = (TextView) v.findViewById(R.id.tvView_product_info);
        tvRating = (TextView) v.findViewById(R.id.tvView_Rating);
        tvName = (TextView) v.findViewById(R.id.tvView_product_name);
        tvBrand = (TextView) v.findViewById(R.id.tvView_product_brand);
        tvPrice = (TextView) v.findViewById(R.id.tvView_product_price);
        tvStatus = (TextView) v.findViewById(R.id.tvView_product_status);
        rbRating = (RatingBar) v.findViewById(R.id.rbView_product_rating);
        ivThumbnail = (ImageView) v.findViewById(R.id.ivView_product_thumbnail);
        bSimilar = (Button) v.findViewById(R.id.bView_product_similar);
        bAddToCart = (Button) v.findViewById(R.id.bView_product_add_to_cart);
        // Crouton messages for cart and wishlist results share this style and stay visible for
        // 2500 ms.
        Configuration croutonConfiguration = new Configuration.Builder()
                .setDuration(2500).build();
        style = new Style.Builder().setBackgroundColorValue(Color.parseColor("#6a89ae"))
                .setGravity(Gravity.CENTER_HORIZONTAL)
                .setPaddingInPixels(30).setConfiguration(croutonConfiguration).setTextSize(16).build();

        Log.d(TAG, "Current Product ID::" + id);

        // Runs the network work off the main thread. It returns the first configurable option
        // level, or null when the product has none or when fetching it fails.
        new AsyncTask<Void, Void, CustomOption>() {
            // RPC failure of the product-info call, stored in the background so onPostExecute can
            // report it on the main thread.
            JSONRPCException error;

            @Override
            protected CustomOption doInBackground(Void... params) {
                JSONRPCClient client = JSONRPCClient.create(
                        "https://shop.example/index.php/api/jsonrpc/", JSONRPCParams.Versions.VERSION_2);

                try {
                    String[] param = {id + ""};

                    client.setDebug(true);
                    // Fetches the product record by its id, sent as a string, and parses it into
                    // the item field that onPostExecute reads.
                    String s = client.callString("call", sessionID,
                            "catalog_product.info", param);
                    ItemsDetailsGetter itemGetter = new ItemsDetailsGetter();
                    item = itemGetter.getItemDetails(s);

                    // Only products whose is_required_config_options equals 1 ask for the first
                    // configurable level; for all others the task returns null.
                    if (item.is_required_config_options == 1) {

                        try {
                            // Reset because Level is static and may still hold the depth reached
                            // on a previously viewed product.
                            Level = 1;
                            // Arguments are product id, level "1", an array with the single entry
                            // "0" where later calls pass the chosen value ids, and the integer 1.
                            Object[] param_options = {id + "", Level + "",
                                    new String[]{"0"}, 1};

                            String options = client.callString("call",
                                    sessionID, "simpleconfigrelation_api.getrelationship",
                                    param_options);
                            JSONObject job_option = new JSONObject(options);
                            // Level becomes 2, so this first option gets level 2 and AddOptiononUI
                            // inserts it at index 2 − 2 = 0 of the config layout.
                            Level = Level + 1;

                            CustomOption option = new CustomOption();
                            option.option_id = job_option.getString("id");
                            // Configurable options are always shown as drop-downs, so they get a
                            // spinner rather than a popup.
                            option.option_type = "drop_down";
                            option.status = job_option.getInt("status");
                            option.option_title = job_option.getString("title");
                            option.isConfigOption = true;
                            option.level = Level;

                            Status = job_option.getInt("status");
                            JSONObject option_values = job_option
                                    .getJSONObject("option");
                            // Each key of the "option" object is a value id and its string is the
                            // title; for example {"12":"Red"} becomes option_type_id "12" with
                            // title "Red".
                            Iterator<String> option_value_keys = option_values
                                    .keys();
                            ArrayList<CustomOptionValue> newCustomOptionValue = new ArrayList<>();
                            while (option_value_keys.hasNext()) {
                                String key = option_value_keys.next();
                                String value = option_values.getString(key);
                                CustomOptionValue custValue = new CustomOptionValue();
                                custValue.option_type_id = key;
                                custValue.title = value;
                                newCustomOptionValue.add(custValue);
                                // The JSON object returns all the id/values
                                // as
                                // key/Value pairs.
                                Log.d(TAG, "Option Value Key::" + key);
                                Log.d(TAG, "Option Value Value::" + value);
                            }
                            option.option_data = newCustomOptionValue;
                            ALlConfigOptions.add(option);


                            return option;

                        } catch (Exception e) {
                            // Any failure in this inner block, such as a missing "id" or "option"
                            // field, is only printed and leads to the null return, so error stays
                            // null and the product is still shown without a config spinner.
                            e.printStackTrace();
                        }
                    }
                } catch (JSONRPCException rpcEx) {
                    rpcEx.printStackTrace();
                    // Kept so that onPostExecute shows the server message and skips filling the
                    // screen.
                    error = rpcEx;
                }
                return null;
            }

            // Runs on the main thread after loading. When an error was stored it shows the message
            // and stops, leaving the layout defaults and no listeners; otherwise it fills the
            // screen from item.
            protected void onPostExecute(final CustomOption result) {
                pDialog.hide();
                if (error != null) {
                    new ErrorParser(context).showTextError(new MagentoErrorGetter(context).getError(error.getMessage()).message);
                    return;
                }
                // A non-null result is the first configurable level; it becomes the first spinner
                // row.
                if (result != null) {
                    AddOptiononUI(result);
                }

                // Custom options are laid out only when the parsed product has an option list.
                if (item.option != null) {
                    BuildOptionLayout();
                }


                // Builds the image list with the main image first and then any extra images. The
                // pager and the thumbnail strip use this same list, so a position means the same
                // image in both.
                itemImages.clear();
                ItemImage addmainImg = new ItemImage();
                if (item.image != null) {
                    addmainImg.image = item.image;
                    itemImages.add(addmainImg);

                }
                if (item.multiple_image != null) {

                    itemImages.addAll(item.multiple_image);
                }
                // Passing an empty list is allowed; the pager then simply has no pages.
                mAdapter = new ImagePagerAdapter(itemImages);

                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        mPager.setAdapter(mAdapter);

                    }
                });

                // Keeps the thumbnail highlight in step with the page the user swipes to.
                mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int pos) {

                        colorThumbsAdapter.setSelectedItem(pos);
                        colorThumbsAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // Opens SimilarActivity for this product id inside the drawer activity via
                // setFragment.
                bSimilar.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        SimilarActivity s = new SimilarActivity(context, id);
                        context.setFragment(s);

                    }
                });

                final HorizontalListView lvThumbnails = (HorizontalListView) v
                        .findViewById(R.id.lvView_product_color_options);

                // With no images the thumbnail strip is hidden and colorThumbsAdapter stays unset.
                if (!itemImages.isEmpty()) {
                    colorThumbsAdapter = new ColorThumbsAdapter(
                            context, itemImages);
                    colorThumbsAdapter.setSelectedItem(0);

                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            lvThumbnails.setAdapter(colorThumbsAdapter);
                        }
                    });

                } else {
                    lvThumbnails.setVisibility(View.GONE);
                }

                // Tapping a thumbnail highlights it and shows the pager page at the same position,
                // which works because both views use itemImages.
                lvThumbnails.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        colorThumbsAdapter.setSelectedItem(position);
                        colorThumbsAdapter.notifyDataSetChanged();
                        mPager.setCurrentItem(position);
                    }
                });

                // The small thumbnail always shows the main image URL.
                String image_name = item.image;

                Picasso.with(context).load(image_name).into(ivThumbnail);
                Log.d(TAG, "Product Name::" + item.name);
                rbRating.setRating(item.star_rating);
                if (item.description != null) {
                    tvInfo.setText(Html.fromHtml(item.description));
                }
                tvRating.setText(item.star_rating + "");
                tvName.setText(item.name);
                tvBrand.setText(item.model);
                tvPrice.setText(item.price);
                // With a special price, the regular price moves to a separate struck-through view
                // and the main price view shows the special price instead.
                if(item.special_price != null){
                    TextView tvPriceSpecial = (TextView) v.findViewById(R.id.tvView_product_price_special);
                    tvPriceSpecial.setPaintFlags(tvPriceSpecial.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvPriceSpecial.setVisibility(View.VISIBLE);
                    tvPriceSpecial.setText(item.price);
                    tvPrice.setText(item.special_price);
                }

                lvComments = (ListView) v
                        .findViewById(R.id.lvView_product_comments);
                // The comments list gets an adapter only when reviews were parsed; otherwise it
                // stays empty.
                if (item.review_detail != null) {
                    lvComments
                            .setAdapter(new CommentsItemsAdapter(context,
                                    item.review_detail));
                }

                // set the info, comment images view click
                ImageView ivInfo = (ImageView) v
                        .findViewById(R.id.ivView_product_info);
                // Declared final because both click listeners below recolor it.
                final ImageView ivComment = (ImageView) v
                        .findViewById(R.id.ivView_product_comment);

                ivLove = (ImageView) v
                        .findViewById(R.id.ivView_product_love);
                // First tap shows the info panel and hides pager and comments; a second tap brings
                // the pager back. The else branch leaves lvComments alone because showing info
                // already hid it.
                ivInfo.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!infoVisible) {
                            mPager.setVisibility(View.GONE);
                            svInfo.setVisibility(View.VISIBLE);
                            lvComments.setVisibility(View.GONE);
                            commentVisible = false;
                            infoVisible = true;

                            ivInfo.setBackgroundColor(Color
                                    .parseColor("#E9ECFA"));
                            ivComment.setBackgroundColor(Color
                                    .parseColor("#ffffff"));

                        } else {
                            mPager.setVisibility(View.VISIBLE);
                            svInfo.setVisibility(View.GONE);
                            commentVisible = false;
                            infoVisible = false;

                            ivInfo.setBackgroundColor(Color
                                    .parseColor("#ffffff"));
                            ivComment.setBackgroundColor(Color
                                    .parseColor("#ffffff"));

                        }
                    }
                });
                // Mirror of the info toggle for the comments list: first tap shows comments and
                // hides pager and info, second tap brings the pager back.
                ivComment.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!commentVisible) {
                            mPager.setVisibility(View.GONE);
                            svInfo.setVisibility(View.GONE);
                            lvComments.setVisibility(View.VISIBLE);
                            infoVisible = false;
                            commentVisible = true;

                            ivInfo.setBackgroundColor(Color
                                    .parseColor("#ffffff"));
                            ivComment.setBackgroundColor(Color
                                    .parseColor("#E9ECFA"));

                        } else {
                            mPager.setVisibility(View.VISIBLE);
                            lvComments.setVisibility(View.GONE);
                            commentVisible = false;
                            infoVisible = false;

                            ivInfo.setBackgroundColor(Color
                                    .parseColor("#ffffff"));
                            ivComment.setBackgroundColor(Color
                                    .parseColor("#ffffff"));
                        }
                    }
                });

                // Love array read

                tinydb = new TinyDB(context);
                // Reads the stored list of product ids that were marked as favorites.
                loveArray = tinydb.getListInt(
                        "love_ids", context);

                Log.d(TAG, "love array size" + loveArray.size());
                for (int h = 0; h < loveArray.size(); h++) {
                    Log.d(TAG, "love array " + h + " "
                            + loveArray.get(h));
                }

                // The wishlist in AppController holds ids as strings, so the id is turned into a
                // string for the lookup; a match shows the red heart.
                if (AppController.getInstance().wishlist.contains(new String(""+id))) {
                    ivLove.setImageResource(R.drawable.love_red);
                }


                // A guest is sent to the Login activity. isLogin is read again afterwards, so if
                // it is still false nothing else happens on this tap. A product already in the
                // wishlist calls WishListOperation(3) to remove it and any other calls
                // WishListOperation(1) to add it.
                ivLove.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!AppController.getInstance().isLogin) {
                            Intent i = new Intent(context, Login.class);
                            startActivity(i);

                        }
                        if (AppController.getInstance().isLogin) {

                            if (AppController.getInstance().wishlist.contains(new String(""+id))) {
                                Log.d(TAG, "Product Name::" + item.name);
                                WishListOperation(3);
                            } else {
                                Log.d(TAG, "Product Name::" + item.name);
                                WishListOperation(1);
                            }
                        }
                    }
                });

                // Adds one unit of this product with the options currently held in selectOption
                // and ConfigSelectOption.
                bAddToCart.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AddtoCart(id, item.sku);

                    }
                });

                super.onPostExecute(result);
            }

        }.execute();


        return v;
    }

    /**
     * Fetches the configurable level that follows custOp and shows it as a new spinner. It is
     * called from onItemSelected after ConfigSelectOption already holds custOp as its last entry.
     */
    private void getMoreOptions(final CustomOption custOp, final Boolean is_new) {
        pDialog.show();
        i = 0;
        new AsyncTask<Void, Void, CustomOption>() {

            @Override
            protected CustomOption doInBackground(Void... params) {

                JSONRPCClient client = JSONRPCClient.create(
                        "https://shop.example/index.php/api/jsonrpc/", JSONRPCParams.Versions.VERSION_2);
                client.setDebug(true);

                try {

                    // Sends the chosen value ids of every selected level in level order, so the
                    // server filters the next level by all earlier choices.
                    String[] op = new String[ConfigSelectOption.size()];
                    for (int i = 0; i < ConfigSelectOption.size(); i++) {
                        op[i] = ConfigSelectOption.get(i).Selectedoption_type_id;

                    }
                    Log.d(TAG, "level" + custOp.level);
                    // The level sent is that of the option just chosen, and the last argument here
                    // is the string "1".
                    Object[] param_options = {id + "", custOp.level + "",
                            op, "1"};

                    String options = client.callString("call", sessionID,
                            "simpleconfigrelation_api.getrelationship", param_options);
                    System.out.println("Response::" + options.toString());
                    JSONObject job_option = new JSONObject(options);
                    // For example, a choice in the level 2 spinner sends level "2" and labels the
                    // returned option level 3, which AddOptiononUI inserts at index 1.
                    Level = custOp.level + 1;
                    try {

                        CustomOption option = new CustomOption();
                        option.option_id = job_option.getString("id");
                        option.option_type = "drop_down";
                        option.status = job_option.getInt("status");
                        option.option_title = job_option.getString("title");
                        option.isConfigOption = true;
                        option.level = Level;

                        Status = job_option.getInt("status");
                        JSONObject option_values = job_option
                                .getJSONObject("option");
                        Iterator<String> option_value_keys = option_values
                                .keys();
                        ArrayList<CustomOptionValue> newCustomOptionValue = new ArrayList<>();
                        while (option_value_keys.hasNext()) {
                            String key = option_value_keys.next();
                            String value = option_values.getString(key);
                            CustomOptionValue custValue = new CustomOptionValue();
                            custValue.option_type_id = key;
                            custValue.title = value;
                            newCustomOptionValue.add(custValue);
                            // The JSON object returns all the id/values as
                            // key/Value
                            // pairs.
                            Log.d(TAG, "Option Value Key::" + key);
                            Log.d(TAG, "Option Value Value::" + value);

                        }
                        option.option_data = newCustomOptionValue;
                        ALlConfigOptions.add(option);

                        return option;

                    } catch (Exception e) {
                        // If the response lacks the option fields, for instance after the last
                        // level, the status is still read into Status. If "status" itself is
                        // missing, getInt throws again and the outer catch handles it, leaving
                        // Status unchanged.
                        e.printStackTrace();
                        Status = job_option.getInt("status");
                    }

                } catch (Exception rpcEx) {
                    // Any RPC or JSON failure leads to the null return, so no spinner is added.
                    rpcEx.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(final CustomOption result) {
                // A spinner is added only when the most recent status is not 0 and an option was
                // built.
                pDialog.cancel();
                if (Status != 0 && result != null) {
                    AddOptiononUI(result);
                }

                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Returns false in every case, since the loop over selectOption has an empty body.
     */
    private boolean checkOptionID(int id) {

        boolean flag = false;
        for (CustomOption option : selectOption) {

        }
        return flag;
    }

    /**
     * Logs the current selections, then in the background adds the product to the cart id held by
     * AppController and, after a "true" result, reloads the cart's products and totals. The main
     * thread then refreshes the cart display and shows a message, or shows the server error.
     */
    public void AddtoCart(final int product_id, final String sku) {

        for (CustomOption option : selectOption) {
            Log.d(TAG, "option Name" + option.option_title);
            for (CustomOptionValue optionValue : option.option_data) {
                Log.d(TAG, "option Value Name" + optionValue.title);
            }
        }

        for (CustomOption ConfigOption : ConfigSelectOption) {
            Log.d(TAG, "option Name" + ConfigOption.option_title);
            Log.d(TAG, "option Name" + ConfigOption.Selectedoption_type_id);
        }
        pDialog.show();
        new AsyncTask<Void, Void, String>() {

            // Raw result of cart_product.add. onPostExecute reads this field instead of its
            // argument, since doInBackground always returns null.
            String s = "false";

            @Override
            protected String doInBackground(Void... params) {
                JSONRPCClient client = JSONRPCClient.create(
                        "https://shop.example/index.php/api/jsonrpc/", JSONRPCParams.Versions.VERSION_2);
                Cart c = new Cart();
                try {
                    client.setDebug(true);

                    // super_attribute maps each configurable option_id to the chosen value id.
                    JSONObject Config_product_options = new JSONObject();
                    for (CustomOption ConfigOption : ConfigSelectOption) {

                        Config_product_options.put(ConfigOption.option_id,
                                ConfigOption.Selectedoption_type_id);

                    }

                    // A custom option with several chosen values is sent as an array of ids, one
                    // with a single value as a plain id, and one whose values were all unchecked
                    // is left out.
                    JSONObject Custom_product_options = new JSONObject();
                    for (CustomOption option : selectOption) {

                        if (option.option_data.size() > 1) {
                            JSONArray Custom_product_options_child = new JSONArray();
                            for (CustomOptionValue optionValue : option.option_data) {

                                Custom_product_options_child
                                        .put(optionValue.option_type_id
                                                .toString());

                            }
                            Custom_product_options.put(option.option_id,
                                    Custom_product_options_child);

                        } else if (option.option_data.size() == 1) {

                            Custom_product_options.put(option.option_id,
                                    option.option_data.get(0).option_type_id);

                        }

                    }
                    // One product entry with quantity "1"; the call takes an array of such
                    // entries.
                    JSONObject json_obj_product = new JSONObject();
                    json_obj_product.put("product_id", product_id + "");
                    json_obj_product.put("sku", "" + sku);
                    json_obj_product.put("qty", "1");
                    json_obj_product.put("super_attribute",
                            Config_product_options);
                    json_obj_product.put("options", Custom_product_options);

                    Log.d(TAG, new StringBuilder("super_attribute").append(
                            Config_product_options).toString());

                    Log.d(TAG, new StringBuilder("Options").append(
                            Custom_product_options).toString());

                    JSONArray json_product_array = new JSONArray();
                    json_product_array.put(json_obj_product);
                    Object[] callArgs = {AppController.getInstance().CART_ID,
                            json_product_array};

                    s = client.callString("call", sessionID,
                            "cart_product.add", callArgs);

                    Log.d(TAG, "Add to Cart result::" + s);
                    // Only a literal "true" counts as success; then the cart list and totals are
                    // reloaded into a new Cart that replaces context.cart before onPostExecute
                    // runs.
                    if (s.equals("true")) {
                        String productsResponse = client.callString("call", sessionID,
                                "cart_product.list",
                                AppController.getInstance().CART_ID,
                                "1");

                        Log.d(TAG, new StringBuilder("Cart Products::").append(
                                productsResponse).toString());

                        CartProductsGetter cartGetter = new CartProductsGetter();
                        c.products = cartGetter.getcartProducts(productsResponse);

                        String totalsResponse = client.callString("call", sessionID,
                                "cart.totals",
                                AppController.getInstance().CART_ID);

                        Log.d(TAG, new StringBuilder("Cart Total::").append(
                                totalsResponse).toString());

                        c.totals = cartGetter.getCartTotals(totalsResponse);
                        context.cart = c;
                    }
                } catch (JSONRPCException rpcEx) {
                    rpcEx.printStackTrace();
                    // The error message replaces s only when the add has not already returned
                    // "true", so a failure while reloading the list or totals after a successful
                    // add is still reported as added.
                    if (!s.equals("true") && rpcEx.getMessage() != null) {
                        s = rpcEx.getMessage();
                    }
                } catch (JSONException e) {
                    // On a JSON building error s stays "false", so onPostExecute takes the error
                    // branch and passes "false" to the error getter.
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // The previous Crouton is cancelled first so a quick second add does not queue a
                // second message behind it.
                if (s.equals("true")) {
                    context.UpdateCart();

                    if (msg != null) {
                        msg.cancel();
                    }
                    msg = Crouton.makeText(context, tvName.getText()
                            .toString() +
                            " has been added to your shopping cart", style);
                    msg.show();
                } else {
                    // Any other result string is handed to the error getter, which turns it into
                    // the message that ErrorParser shows.
                    MagentoErrorGetter magentoError = new MagentoErrorGetter(
                            context);
                    Errors error = magentoError.getError(s);
                    ErrorParser errorParser = new ErrorParser(context);
                    errorParser.showTextError(error.message);
                }
                pDialog.dismiss();
            }

        }.execute();
    }

    // Method to show Progress bar
    private void showProgressDialog() {
        // Guards against calling show on a dialog that is already visible.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Builds one row with a label and a spinner for a configurable option. The row is tagged with
     * the option_id so that a row with the same id is removed before the new one is inserted at
     * index level − 2; levels therefore have to arrive in order, since a larger index than the
     * layout's child count makes addView throw.
     */
    private void AddOptiononUI(CustomOption custOption) {

        Log.d(TAG, "AddOptiononUI : " + custOption.option_title);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.lvConfig_option);
        LinearLayout lv_inner = new LinearLayout(context);
        LinearLayout.LayoutParams lp_inner = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        lv_inner.setTag(custOption.option_id + "");
        lv_inner.setOrientation(LinearLayout.HORIZONTAL);
        lv_inner.setLayoutParams(lp_inner);

        LayoutParams lpTView1 = new LayoutParams(150,
                LayoutParams.MATCH_PARENT);
        TextView tv_name = new TextView(context);
        tv_name.setText(custOption.option_title);
        tv_name.setTextColor(Color.parseColor("#a3a3a3"));
        tv_name.setTextSize(18f);
        tv_name.setGravity(Gravity.CENTER_VERTICAL);
        tv_name.setLayoutParams(lpTView1);

        lv_inner.addView(tv_name);

        final Spinner sp_attribute = new Spinner(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1);
        sp_attribute.setLayoutParams(params);
        sp_attribute.setTag(custOption.option_id);

        ArrayList<CustomOptionValue> values = new ArrayList<>();
        // A prompt entry with no id sits at position 0. onItemSelected ignores position 0, so the
        // selection the spinner reports when its adapter is first set does not start a request.
        CustomOptionValue prompt = new CustomOptionValue();
        prompt.title = "Please select Option";
        values.add(prompt);
        values.addAll(custOption.option_data);
        ConfigOptionAdapter dataAdapter = new ConfigOptionAdapter(context,
                R.layout.spinner_item, values, custOption);
        sp_attribute.setBackgroundResource(0);
        sp_attribute.setAdapter(dataAdapter);
        sp_attribute.setOnItemSelectedListener(this);

        lv_inner.setBackgroundResource(R.drawable.white_rectangle_black_border);

        lv_inner.addView(sp_attribute);
        lv_inner.setPadding(10, 0, 10, 0);

        Log.d(TAG, "level" + custOption.level);
        layout.removeView(layout.findViewWithTag(custOption.option_id + ""));
        // Level 2 goes to index 0, level 3 to index 1, and so on.
        layout.addView(lv_inner, custOption.level - 2);

    }

    /**
     * Handles a choice in any configurable-option spinner; position 0 is the prompt and is
     * ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        if (pos != 0) {

            Spinner spinner = (Spinner) parent;
            ConfigOptionAdapter adapter = (ConfigOptionAdapter) spinner
                    .getAdapter();
            // The adapter supplies the CustomOption for the picked position, whose level and
            // Selectedoption_type_id drive the trimming and the next request.
            CustomOption custOP = adapter.getCustOption(pos);

            // a new choice at a level replaces that level's choice and the later ones, which depended on it
            for (int i = ConfigSelectOption.size() - 1; i >= 0; i--) {
                if (ConfigSelectOption.get(i).level >= custOP.level) {
                    ConfigSelectOption.remove(i);
                }
            }
            // Appended last, so the list stays in level order; for example with levels [2, 3, 4] a
            // new pick at level 3 leaves [2] and then becomes [2, 3].
            ConfigSelectOption.add(custOP);
            Log.d(TAG, "size" + ConfigSelectOption.size());
            getMoreOptions(custOP, true);
        }

    }

    /**
     * Lays out every drop_down, radio, checkbox or multiple option that is not a config option as
     * a cell in rows of three; each cell opens the popup for its option.
     */
    private void BuildOptionLayout() {
        ArrayList<CustomOption> customOptions = new ArrayList<>();
        for (int p = 0; p < item.option.size(); p++) {
            if ((item.option.get(p).option_type.matches("drop_down|radio|checkbox|multiple"))
                    && !(item.option.get(p).isConfigOption)) {
                customOptions.add(item.option.get(p));
            }
        }

        // For 7 options this gives 7 % 3 = 1, so 3 rows with 1 cell in the last; for 6 options the
        // remainder is 0, so 2 full rows; for 0 options rowCount is 0 and nothing is added.
        int lastRowSize = customOptions.size() % 3;
        int rowCount = 0;
        if (lastRowSize == 0) {
            rowCount = customOptions.size() / 3;
            lastRowSize = 3;
        } else {
            rowCount = (customOptions.size() / 3) + 1;
        }

        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.lvoption);
        for (int i = 0; i < rowCount; i++) {

            int rowSize = 3;

            if (i + 1 == rowCount) {
                rowSize = lastRowSize;
            }

            LinearLayout lv_inner = new LinearLayout(context);
            LinearLayout.LayoutParams lp_inner = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lv_inner.setOrientation(LinearLayout.HORIZONTAL);
            lv_inner.setLayoutParams(lp_inner);

            for (int j = 0; j < rowSize; j++) {
                // Index into customOptions; for example row 1, cell 2 gives 1 × 3 + 2 = 5.
                final int position = (i * 3) + j;

                // A 1-pixel-wide divider that goes next to each cell.
                View v = new View(context);
                ViewGroup.LayoutParams lpView = new ViewGroup.LayoutParams(1,
                        LayoutParams.MATCH_PARENT);
                v.setBackgroundColor(getResources().getColor(
                        R.color.vertical_divider_welcome));
                v.setLayoutParams(lpView);

                LinearLayout row = new LinearLayout(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(0, 5, 0, 0);
                row.setLayoutParams(params);
                row.setGravity(Gravity.CENTER);

                LayoutParams lpTView = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The visible label starts as the option title and is replaced by the chosen
                // value's title when the popup closes.
                TextView tv_value = new TextView(context);
                tv_value.setText(customOptions.get(position).option_title);
                tv_value.setTextColor(Color.parseColor("#717171"));
                tv_value.setTextSize(18f);
                tv_value.setLayoutParams(lpTView);

                row.addView(tv_value);

                LayoutParams lpTView1 = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Hidden copy of the option title; showPopUp's dismiss listener matches rows by
                // this text because the visible label may have been changed.
                TextView tv_name = new TextView(context);
                tv_name.setText(customOptions.get(position).option_title);
                tv_name.setTextColor(Color.parseColor("#a3a3a3"));
                tv_name.setTextSize(14f);
                tv_name.setLayoutParams(lpTView1);
                tv_name.setVisibility(View.GONE);

                row.addView(tv_name);

                LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                lpimg.gravity = Gravity.RIGHT;
                int margin = 5;
                lpimg.setMargins(0, 0, margin, margin);
                ImageView imgView = new ImageView(context);
                imgView.setImageResource(R.drawable.drop_down_indicator);
                imgView.setLayoutParams(lpimg);
                row.addView(imgView);
                // Both views are inserted at the front, so the cells end up in reverse order with
                // cells at even indices and dividers at odd ones; after two cells the row reads
                // [cell1, div1, cell0, div0]. The dismiss listener steps by 2 to rely on this.
                lv_inner.addView(row, 0);
                lv_inner.addView(v, 1);
                row.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // position is final so each listener keeps the index of its own cell.
                        showPopUp(customOptions.get(position), position);

                    }
                });
            }
            layout.addView(lv_inner);
        }

    }

    /**
     * Opens a dialog listing the values of one custom option. Picking or checking values updates
     * selectOption, and on dismiss the option's cell label shows the first chosen value.
     */
    public void showPopUp(final CustomOption options, final int pos) {

        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.view_product_color_popup);
        // Makes the dialog window background transparent so only the popup layout is drawn.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#00000000")));
        ListView lvColor = (ListView) dialog
                .findViewById(R.id.lvColorPopup_color);
        colorItemAdapter = new ColorItemsAdapter(options);
        lvColor.setAdapter(colorItemAdapter);

        lvColor.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Records the tapped value, then closes the dialog, which triggers the label
                // update below.
                addOptionInSelectedList(options, position);
                dialog.dismiss();

            }
        });
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                // Finds the cell whose hidden title equals this option's title and stops at the
                // first match.
                LinearLayout layout = (LinearLayout) v
                        .findViewById(R.id.lvoption);
                boolean flag = false;
                Log.d(TAG, "Position " + pos + " size " + layout.getChildCount());
                for (int i = 0; i < layout.getChildCount(); i++) {
                    LinearLayout lv_inner = (LinearLayout) layout
                            .getChildAt(i);
                    // Steps by 2 to skip the divider views between cells.
                    for (int j = 0; j < lv_inner.getChildCount(); j = j + 2) {
                        LinearLayout row = (LinearLayout) lv_inner
                                .getChildAt(j);
                        TextView tv = (TextView) row.getChildAt(0);
                        TextView hidden_tv = (TextView) row.getChildAt(1);
                        String name = hidden_tv.getText().toString();

                        Log.d(TAG, "Name " + name + " i " + i);

                        if (options.option_title.equals(name)) {

                            // When nothing is chosen any more, setname returns "" and the plain
                            // option title is put back.
                            if (setname(options) != "") {

                                tv.setText(setname(options));
                            } else {
                                tv.setText(name);
                            }
                            flag = true;
                        }
                        if (flag) {
                            break;
                        }
                    }
                    if (flag) {
                        break;
                    }
                }

            }
        });
        dialog.setCancelable(true);
        dialog.show();
        Log.d("Selection Size", selectOption.size() + "");

    }

    /**
     * Adds or updates the selectOption entry for an option. drop_down/radio keep just the value at
     * position; checkbox/multiple toggle it in or out of the chosen values. An option with no
     * entry yet gets a new copy holding only that value.
     */
    public void addOptionInSelectedList(CustomOption options, int position) {
        boolean add_Flag = true;
        for (CustomOption selected : selectOption) {
            // Option ids are compared by reference; this matches because the copy made below keeps
            // the same option_id reference as the option passed in.
            if (selected.option_id == options.option_id) {
                add_Flag = false;

                // Single-choice types replace the chosen list with the one picked value.
                if (options.option_type.matches("drop_down|radio")) {
                    ArrayList<CustomOptionValue> op_value = new ArrayList<>();
                    op_value.add(options.option_data.get(position));
                    selected.option_data = op_value;
                } else {
                    // Multi-choice types toggle the value. A fresh list is assigned each time, so
                    // a ColorItemsAdapter that took the previous list keeps that snapshot for its
                    // checkbox states.
                    if (!selected.option_data.contains(options.option_data
                            .get(position))) {

                        ArrayList<CustomOptionValue> op_value = new ArrayList<>(
                                selected.option_data);

                        op_value.add(options.option_data.get(position));
                        selected.option_data = op_value;

                    } else {
                        ArrayList<CustomOptionValue> op_value = new ArrayList<>(
                                selected.option_data);

                        op_value.remove(options.option_data.get(position));

                        selected.option_data = op_value;

                    }

                }

                break;
            } else {
                // Reset on each non-matching entry, but the loop breaks on a match, so the flag is
                // true afterwards only when no entry had this id.
                add_Flag = true;

            }

        }
        if (add_Flag) {

            // A copy is stored so that narrowing option_data to the chosen values leaves the
            // product's own option list intact.
            CustomOption op = new CustomOption();
            op.option_id = options.option_id;
            op.option_title = options.option_title;
            op.option_type = options.option_type;
            op.level = options.level;
            op.status = options.status;
            ArrayList<CustomOptionValue> op_value = new ArrayList<>();

            op_value.add(options.option_data.get(position));
            op.option_data = op_value;
            selectOption.add(op);

        }
        Log.d("Selection Size", selectOption.size() + " option size "
                + selectOption.get(0).option_data.size());
    }

    /**
     * Returns the title of the first chosen value for the selectOption entry with the same title,
     * or "" when there is no entry or its values were all removed.
     */
    public String setname(CustomOption options) {
        for (CustomOption selected : selectOption) {
            if (selected.option_title.equals(options.option_title)) {
                if (selected.option_data.size() != 0) {
                    return selected.option_data.get(0).title;
                }

                break;

            }
        }
        return "";

    }

    /**
     * Adds the product to the customer's wishlist when method is 1 and removes it for any other
     * value, then updates the heart icon, the stored love_ids list and a Crouton message from the
     * response status.
     */
    public void WishListOperation(int method) {
        Log.d(TAG, "Product Name::" + item.name);
        new AsyncTask<Void, Void, String>() {

            String s = "false";

            @Override
            protected String doInBackground(Void... params) {
                JSONRPCClient client = JSONRPCClient.create(
                        "https://shop.example/index.php/api/jsonrpc/", JSONRPCParams.Versions.VERSION_2);
                Cart c = new Cart();
                try {
                    client.setDebug(true);
                    // Arguments are the customer id, the product id as an int and the integer 1.
                    Object[] callArgs = {AppController.getInstance().CustomerId, id,
                            1};

                    if (method == 1) {
                        s = client.callString("call", sessionID,
                                "wishlist.wadd", callArgs);

                        // Runs only after wadd returns without throwing; a thrown exception jumps
                        // to the catch and leaves the local wishlist unchanged. Here and in the
                        // remove branch the local set is changed before the response status is
                        // read.
                        AppController.getInstance().wishlist.add(new String("" + id));
                    } else {
                        s = client.callString("call", sessionID,
                                "wishlist.wremove", callArgs);
                        AppController.getInstance().wishlist.remove(new String("" + id));
                    }

                    Log.d(TAG, "Add to Cart result::" + s);


                } catch (JSONRPCException rpcEx) {
                    rpcEx.printStackTrace();
                    // The exception message takes the place of the response, so onPostExecute
                    // shows it as an error when it does not parse as JSON.
                    s = rpcEx.getMessage();
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog.show();
            }


            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                try {
                    // The response must be a JSON object with an int "status": 1 takes the added
                    // branch and any other value takes the removal branch, whichever method was
                    // called.
                    JSONObject jObj = new JSONObject(s);
                    if (jObj.getInt("status") == 1) {
                        ivLove.setImageResource(R.drawable.love_red);
                        // Appending a boxed Integer keeps the list of ids typed as Integer.
                        loveArray.add(new Integer(id));
                        tinydb.putListInt("love_ids", loveArray, context);

                        if (msg != null) {
                            msg.cancel();
                        }
                        msg = Crouton
                                .makeText(
                                        context,
                                        tvName.getText().toString()
                                                + " "
                                                + "has been added to your Favorites",
                                        style);
                        msg.show();
                    } else {

                        ivLove.setImageResource(R.drawable.love);
                        // Passing an Integer selects remove(Object), which removes the id value
                        // rather than the element at index id.
                        loveArray.remove(new Integer(id));
                        tinydb.putListInt("love_ids", loveArray, context);

                        if (msg != null) {
                            msg.cancel();
                        }
                        msg = Crouton
                                .makeText(
                                        context,
                                        tvName.getText().toString()
                                                + " "
                                                + "has been removed from your Favorites",
                                        style);
                        msg.show();
                    }
                } catch (Exception e) {
                    // A response that is not JSON or has no "status" is passed to the error getter
                    // and shown as text.
                    new ErrorParser(context).showTextError(new MagentoErrorGetter(context).getError(s).message);
                }

                // Dismissed on every path, including the error path.
                pDialog.dismiss();
            }

        }.execute();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Lists the values of one custom option in the popup: checkbox rows for checkbox/multiple
     * types and plain text rows for drop_down/radio. Checkbox rows start checked when the value is
     * already among the chosen ones.
     */
    public class ColorItemsAdapter extends BaseAdapter {

        /**
         * selectedPosition is never changed by this adapter.
         */
        int selectedPosition = 0;
        CustomOption options;
        ArrayList<CustomOptionValue> selectedCheckbox = new ArrayList<CustomOptionValue>();
        Typeface font;
        Typeface font_light;

        public ColorItemsAdapter(CustomOption options) {
            this.options = options;
            font = Typeface
                    .createFromAsset(context.getAssets(),
                            "fonts/HelveticaNeueLTPro-Roman.otf");
            font_light = Typeface
                    .createFromAsset(context.getAssets(),
                            "fonts/HelveticaNeueLTPro-Lt.otf");

            for (CustomOption selected : selectOption) {
                // Titles are compared by reference; stored copies take the option_title reference
                // of the option they were made from, so the same option finds its entry.
                if (selected.option_title == options.option_title) {
                    if (options.option_type.matches("checkbox|multiple")) {
                        // Captures the current chosen list once, when the popup opens, to set the
                        // initial checkbox states.
                        selectedCheckbox = selected.option_data;
                    }
                }

            }
        }

        @Override
        public int getCount() {
            return options.option_data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View v = null;
            if (options.option_type.matches("checkbox|multiple")) {

                View v1 = inflater.inflate(R.layout.single_option_checkbox, null,
                        false);
                ImageView view = (ImageView) v1
                        .findViewById(R.id.ivSingleColor_image);

                final CheckBox chk = (CheckBox) v1.findViewById(R.id.chk);
                // The checked state is set before the listener is attached, so restoring it does
                // not toggle the selection.
                chk.setChecked(selectedCheckbox.contains(options.option_data
                        .get(position)));
                chk.setText(options.option_data.get(position).title);

                chk.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Every change of the box toggles this value in selectOption, whether it
                        // is checked or unchecked.
                        addOptionInSelectedList(options, position);

                    }
                });
                return v1;
            } else if (options.option_type.matches("drop_down|radio")) {
                View view = inflater.inflate(R.layout.single_option_text_item,
                        null,
                        false);
                TextView option_name = (TextView) view.findViewById(R.id.tvSingleColor_color_name);
                option_name.setText(options.option_data.get(position).title);
                return view;
            }

            return v;
        }
    }

    /**
     * Thumbnail strip adapter; the row at selectedItem gets the selector background.
     */
    private class ColorThumbsAdapter extends BaseAdapter {
        Context context;
        ArrayList<ItemImage> imgs = new ArrayList<ItemImage>();
        private int selectedItem;

        public ColorThumbsAdapter(Context c, ArrayList<ItemImage> imgs) {
            context = c;
            this.imgs = imgs;
        }

        /**
         * Callers follow this with notifyDataSetChanged so the highlight moves.
         */
        public void setSelectedItem(int position) {
            this.selectedItem = position;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A fresh view is inflated on each call.
            View v = inflater.inflate(R.layout.single_thumbnail_color_item,
                    null, false);
            ImageView image = (ImageView) v
                    .findViewById(R.id.ivSingleThumbNail_image);

            String image_name = imgs.get(position).image;

            Picasso.with(context).load(image_name).into(image);

            // Highlight the selected thumbnail
            if (position == selectedItem) {
                // No reset for other rows is needed because each row is newly inflated without a
                // background.
                image.setBackgroundResource(R.drawable.list_selector_thumbnail);
            }

            return v;
        }
    }

    /**
     * Review list adapter showing author, date, text and star rating for each review.
     */
    private class CommentsItemsAdapter extends BaseAdapter {

        Context context;
        ArrayList<review_detail> comment = new ArrayList<review_detail>();

        public CommentsItemsAdapter(Context c, ArrayList<review_detail> comment) {
            context = c;
            this.comment = comment;
        }

        @Override
        public int getCount() {
            return comment.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflate = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;
            v = inflate.inflate(R.layout.single_comment_item, null, false);
            TextView tvAuthor = (TextView) v.findViewById(R.id.tvAuthorName);
            tvAuthor.setText(comment.get(position).nick_name);

            TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvDate.setText(comment.get(position).Posted_on);

            TextView tvComment = (TextView) v
                    .findViewById(R.id.tvCommentContent);
            tvComment.setText(comment.get(position).detail);

            // star_rating is stored as text; parseFloat throws NumberFormatException when it is
            // null or not a number.
            float rating = Float.parseFloat(comment.get(position).star_rating);
            RatingBar rbRating = (RatingBar) v
                    .findViewById(R.id.rbCommnetRating);
            rbRating.setRating(rating);
            return v;
        }

    }

    /**
     * Pager adapter with one full-width image page per ItemImage; tapping a page opens the zoom
     * screen with every image.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        ArrayList<ItemImage> images = new ArrayList<ItemImage>();

        public ImagePagerAdapter(ArrayList<ItemImage> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page has changed, so all pages are rebuilt
            // after notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself serves as the key returned by instantiateItem.
            return view.equals(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * Inflates a slide, loads the image into it and adds it to the pager; the returned view is
         * the key matched by isViewFromObject.
         */
        @Override
        public Object instantiateItem(View pager, final int position) {

            View v = null;

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = inflater.inflate(R.layout.intro_single_slide, null, false);

            ImageView image = (ImageView) v.findViewById(R.id.ivImageSlide);
            image.setScaleType(ScaleType.FIT_CENTER);

            String image_name = images.get(position).image;
            Picasso.with(context).load(image_name).into(image);

            // Each ZoomImages entry takes the same URL for both of its fields, and the whole list
            // goes to ZoomInActivity under "imgs".
            image.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, ZoomInActivity.class);
                    ArrayList<ZoomImages> temp = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        temp.add(new ZoomImages(images.get(i).image, images
                                .get(i).image));
                    }
                    intent.putParcelableArrayListExtra("imgs", temp);
                    startActivity(intent);
                }
            });

            ((ViewPager) pager).addView(v, 0);

            return v;
        }

        /**
         * Removes the page view that instantiateItem added, so the pager keeps only the pages it
         * needs.
         */
        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager) pager).removeView((View) view);

        }

        @Override
        public void finishUpdate(View view) {
        }

        @Override
        public void restoreState(Parcelable p, ClassLoader c) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }

    }
}
