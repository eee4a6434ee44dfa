/*
 * Shows a category's products, or its subcategories when it has none, in a list whose rows hold
 * one or two entries depending on the shared Config.VIEW_TYPE. onCreateView reads the session id
 * from preferences, restores the category from the arguments when the system rebuilt the fragment,
 * then starts getItems and get_sorting_params; both call a JSON-RPC endpoint on background
 * threads, but only getItems posts view changes back to the UI thread, while get_sorting_params
 * just stores the sort options in a field. The sort header opens a dialog of those options that
 * reloads through getItems_by_sorting. The filter header fetches filter data once, opens
 * FilterGroupActivity, and on an OK result reloads through the same method with the filters kept
 * in AppController. ShopItemsAdapter renders items or categories, and tapping a category runs
 * getItems again for it.
 */
package com.cyvaria;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCException;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.magento.R;
import com.cyvaria.JSONParser.ErrorParser;
import com.cyvaria.JSONParser.ItemsDetailsGetter;
import com.cyvaria.JSONParser.MagentoErrorGetter;
import com.cyvaria.JSONParser.SortGetter;
import com.cyvaria.config.Config;
import com.cyvaria.listener.EndlessScrollListener;
import com.cyvaria.model.Category;
import com.cyvaria.model.Item;
import com.cyvaria.model.filter;
import com.cyvaria.model.option;
import com.cyvaria.model.sort;
import com.cyvaria.volley.AppController;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

public class ShopActivity extends Fragment implements
		android.view.View.OnClickListener {
	/**
	 * Header controls: the view-type toggle, sort and filter; LLHeaderOption is also handed to
	 * each EndlessScrollListener and made visible when subcategories are listed.
	 */
	private LinearLayout LLViewType, LLHeaderOption, LLSort, LLFilter;
	private ImageView IVViewType;
	/**
	 * Host activity, set by the constructor and again from getActivity() in onCreateView.
	 */
	private NavigationDrawer context;
	private static String TAG = ShopActivity.class.getSimpleName();
	private ShopItemsAdapter shopItemsAdapter;
	private ArrayList<Item> items;
	/**
	 * Sort options from get_sorting_params, null until that call stores them; onClick checks for
	 * null before building the sort dialog, and getItems_by_sorting reads the entry at
	 * SelectedSort.
	 */
	private ArrayList<sort> sort;
	private ProgressDialog pDialog;
	/**
	 * Index into sort chosen in the sort dialog; starting at 0 means a filter result that arrives
	 * before any sort choice sorts by the first option.
	 */
	private int SelectedSort = 0;
	private String Current_CategoryID;
	/**
	 * True only while a product list is shown; the sort dialog ignores a selection while it is
	 * false.
	 */
	private boolean IsCategoryHaveProduct = false;
	private String sortUrl = "";
	private ArrayList<Category> categories;
	private ListView lvShopItems;
	/**
	 * Session id from the login preferences, or an empty string if none is stored; it is the first
	 * argument of every RPC "call".
	 */
	private String sessionID = "";
	/**
	 * Raw response of filterlist.byfilter, cached so later taps on the filter header open
	 * FilterGroupActivity without another request.
	 */
	private String StringFilterObject;
	private final static int limit = 10;

	/** For the system, which rebuilds the fragment from its arguments. */
	public ShopActivity() {
	}

	/**
	 * Used when code opens a category: sets the activity title, then stores the id, the resulting
	 * title and the categories (as Jackson JSON) in the arguments so onCreateView can restore them
	 * after the system rebuilds the fragment through the empty constructor.
	 */
	public ShopActivity(NavigationDrawer context, String CategoryID,
			ArrayList<Category> categories, String category_name) {
		this.context = context;
		this.Current_CategoryID = CategoryID;
		this.categories = categories;
		if (category_name != null)
			context.setTitle(category_name);
		else
			context.setTitle(context.getResources().getString(R.string.app_name));
		Bundle args = new Bundle();
		args.putString("category_id", CategoryID);
		args.putCharSequence("title", context.getTitle());
		// A serialization failure is only logged, leaving the "categories" argument absent.
		try {
			args.putString("categories", new ObjectMapper().writeValueAsString(categories));
		} catch (IOException e) {
			Log.d(TAG, "Exception :: " + e.toString());
		}
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.shop, container, false);
		// Taken again here because a fragment rebuilt by the system never ran the constructor that
		// sets it.
		context = (NavigationDrawer) getActivity();

		SharedPreferences sp = this.context.getSharedPreferences(
				getResources().getString(R.string.login_Preference),
				Context.MODE_PRIVATE);
		sessionID = sp.getString(getResources().getString(R.string.pre_session),
				"");
		// One non-cancelable progress dialog is shared by the load methods, which show it before
		// and hide it after each request.
		pDialog = new ProgressDialog(this.context);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		lvShopItems = (ListView) v.findViewById(R.id.lvShopItems);
		// The empty view appears when the adapter has no rows, for example after setAdapter(null)
		// for a category with neither products nor children.
		lvShopItems.setEmptyView(v.findViewById(R.id.empty));
		LLViewType = (LinearLayout) v.findViewById(R.id.ll_view_type);
		LLHeaderOption = (LinearLayout) v.findViewById(R.id.ll_header_option);
		LLSort = (LinearLayout) v.findViewById(R.id.ll_sort);
		LLFilter = (LinearLayout) v.findViewById(R.id.ll_filter);
		IVViewType = (ImageView) v.findViewById(R.id.iv_view_type);

		// The icon shows the mode a tap would switch to: grid mode shows the list icon and list
		// mode the grid icon.
		if (Config.VIEW_TYPE == Config.GRIDVIEW)
			IVViewType.setImageResource(R.drawable.listview);
		else if (Config.VIEW_TYPE == Config.LISTVIEW)
			IVViewType.setImageResource(R.drawable.gridview);

		// the list below is reloaded without a filter
		AppController.getInstance().SelectedFilter = new ArrayList<filter>();
		// Any failure here, such as a missing or unparsable "categories" argument, is only logged,
		// so no load starts and the list stays empty.
		try {
			if (Current_CategoryID == null) { // rebuilt by the system
				Current_CategoryID = getArguments().getString("category_id");
				categories = new ObjectMapper().readValue(getArguments().getString("categories"),
						new TypeReference<ArrayList<Category>>() {
						});
				context.setTitle(getArguments().getCharSequence("title"));
			}
			// Both requests run concurrently; until get_sorting_params stores its result, the sort
			// header does nothing.
			getItems(Current_CategoryID, categories);
			get_sorting_params(Current_CategoryID);

		} catch (Exception e) {
			Log.d(TAG, "Exception :: " + e.toString());
		}

		// Config.VIEW_TYPE is static, so the toggle holds for every list that reads it;
		// notifyDataSetChanged makes the list call getCount and getView again, so the row count
		// halves or doubles with the mode.
		LLViewType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Config.VIEW_TYPE == Config.GRIDVIEW) {
					Config.VIEW_TYPE = Config.LISTVIEW;
					IVViewType.setImageResource(R.drawable.gridview);
				} else {
					Config.VIEW_TYPE = Config.GRIDVIEW;
					IVViewType.setImageResource(R.drawable.listview);
				}
				shopItemsAdapter.notifyDataSetChanged();
			}
		});
		LLSort.setOnClickListener(this);
		LLFilter.setOnClickListener(this);
		return v;
	}

	/**
	 * Lists subcategories in place of products: the header shows, sort and filter hide because
	 * they only act on products, and the adapter is built in category mode.
	 */
	private void setCategoryIfProductNull(final ArrayList<Category> cat) {
		LLHeaderOption.setVisibility(View.VISIBLE);
		LLFilter.setVisibility(View.GONE);
		LLSort.setVisibility(View.GONE);
		shopItemsAdapter = new ShopItemsAdapter(this.context, cat);
		lvShopItems.setAdapter(shopItemsAdapter);
	}

	/**
	 * Loads a category's products through productlist.bycategory. Current_CategoryID is updated
	 * first so later sort and filter requests target this category. With no products, Tempcat (the
	 * category's children) is listed if given, otherwise the list is cleared so its empty view
	 * shows. All view changes go through runOnUiThread because doInBackground runs off the UI
	 * thread.
	 */
	private void getItems(final String Category_id,
			final ArrayList<Category> Tempcat) {
		Current_CategoryID = Category_id;
		pDialog.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				JSONRPCClient client = JSONRPCClient
						.create("https://shop.example/demo/magento/cyvaria/index.php/api/jsonrpc/",
								JSONRPCParams.Versions.VERSION_2);

				try {

					// The endpoint's generic "call" method takes the session id, a method path and
					// that method's arguments.
					String s = client.callString(
							"call",
							new Object[] { sessionID, "productlist.bycategory",
									Category_id });

					System.out.println("Response::" + s.toString());
					ItemsDetailsGetter itemInit = new ItemsDetailsGetter();
					items = itemInit.getItems(s);
					if (items.size() == 0) {
						if (Tempcat != null) {
							context.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									setCategoryIfProductNull(Tempcat);
								}
							});
						} else {
							context.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									lvShopItems.setAdapter(null);
								}
							});
						}
						IsCategoryHaveProduct = false;
					} else {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								IsCategoryHaveProduct = true;
								LLFilter.setVisibility(View.VISIBLE);
								LLSort.setVisibility(View.VISIBLE);
								shopItemsAdapter = new ShopItemsAdapter(
										ShopActivity.this.context, items, false);
								lvShopItems.setAdapter(shopItemsAdapter);
								// onLoadMore only logs the page and count, so no further pages are
								// requested.
								lvShopItems
										.setOnScrollListener(new EndlessScrollListener(
												LLHeaderOption) {
											@Override
											public void onLoadMore(int page,
													int totalItemsCount) {
												Log.d(TAG, "Page :: " + page
														+ " totalItemsCount : "
														+ totalItemsCount);
											}
										});
							}
						});
					}

				} catch (JSONRPCException rpcEx) {
					rpcEx.printStackTrace();
					// The RPC error message is turned into display text and returned;
					// onPostExecute shows any non-null result through ErrorParser.
					return new MagentoErrorGetter(context).getError(rpcEx.getMessage()).message;
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// hide rather than dismiss keeps the shared dialog usable for the next request.
				pDialog.hide();
				if (result != null)
					new ErrorParser(context).showTextError(result);
				super.onPostExecute(result);
			}
		}.execute();

	}

	/**
	 * Reloads the current category sorted by sort[SelectedSort] and filtered by AppController's
	 * SelectedFilter, through sortinglist.bysortvalue, then shows the result like getItems does,
	 * minus the subcategory fallback.
	 */
	private void getItems_by_sorting(final String Category_id) {
		pDialog.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				JSONRPCClient client = JSONRPCClient
						.create("https://shop.example/demo/magento/cyvaria/index.php/api/jsonrpc/",
								JSONRPCParams.Versions.VERSION_2);
				try {

					// Filters become one JSON object keyed by attribute code; put replaces an
					// existing key, so a group with several chosen options keeps only the last
					// one, e.g. color options 3 then 5 give {"color":5}.
					JSONObject jobjFilter = new JSONObject();

					for (filter filterGroup : AppController.getInstance().SelectedFilter)
						for (option filter : filterGroup.option) {
							jobjFilter.put(filterGroup.attribute_code,
									filter.option_id);
						}

					String attribute_id = sort.get(SelectedSort).attribute_id;

					// sort labels look like "<label>-<attribute>"
					String attribute_name = sort.get(SelectedSort)
							.attribute_code.split("-")[1];
					attribute_name = attribute_name.replace(" ", "");

					// Arguments in order: attribute id, attribute name, category id, the fixed
					// string "1" and the filter object.
					Object[] callArgs = new Object[] { attribute_id,
							attribute_name, Category_id, "1", jobjFilter };

					client.setDebug(true);
					String s = client.callString("call",
							new Object[] { sessionID,
									"sortinglist.bysortvalue", callArgs });

					ItemsDetailsGetter itemInit = new ItemsDetailsGetter();
					items = new ArrayList<Item>();
					items = itemInit.getItemsforFilter(s);
					if (items.size() == 0) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								lvShopItems.setAdapter(null);
							}
						});
						IsCategoryHaveProduct = false;
					} else {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								IsCategoryHaveProduct = true;
								LLFilter.setVisibility(View.VISIBLE);
								LLSort.setVisibility(View.VISIBLE);
								shopItemsAdapter = new ShopItemsAdapter(
										ShopActivity.this.context, items, false);
								lvShopItems.setAdapter(shopItemsAdapter);
								lvShopItems
										.setOnScrollListener(new EndlessScrollListener(
												LLHeaderOption) {
											@Override
											public void onLoadMore(int page,
													int totalItemsCount) {
												Log.d(TAG, "Page :: " + page
														+ " totalItemsCount : "
														+ totalItemsCount);
											}
										});
							}
						});
					}

				} catch (Exception rpcEx) {
					rpcEx.printStackTrace();
					return new MagentoErrorGetter(context).getError(rpcEx.getMessage()).message;
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				pDialog.hide();
				if (result != null)
					new ErrorParser(context).showTextError(result);
				super.onPostExecute(result);
			}
		}.execute();

	}

	/**
	 * Fetches the sort options through sortinglist.bysort into the sort field, with no progress
	 * dialog and no view changes; an RPC failure is only printed, so sort keeps its old value and
	 * stays null on the first load.
	 */
	private void get_sorting_params(final String Category_id) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				JSONRPCClient client = JSONRPCClient
						.create("https://shop.example/demo/magento/cyvaria/index.php/api/jsonrpc/",
								JSONRPCParams.Versions.VERSION_2);

				try {

					String s = client.callString(
							"call",
							new Object[] { sessionID, "sortinglist.bysort",
									Category_id });
					System.out.println("Sorting Response::" + s.toString());
					sort = new ArrayList<sort>();
					sort = new SortGetter(context).getSort(s);
					Log.d(TAG, "Sort size::" + sort.size());

				} catch (JSONRPCException rpcEx) {
					rpcEx.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Fetches filter definitions through filterlist.byfilter, caches the raw response in
	 * StringFilterObject and, on success, opens FilterGroupActivity with it for a result. Connect
	 * and read timeouts are each 60 × 1000 = 60000 ms.
	 */
	private void get_filter_params(final String Category_id) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				JSONRPCClient client = JSONRPCClient
						.create("https://shop.example/demo/magento/cyvaria/index.php/api/jsonrpc/",
								JSONRPCParams.Versions.VERSION_2);
				client.setSoTimeout(60 * 1000);
				client.setConnectionTimeout(60 * 1000);
				try {
					String[] param = new String[] { Category_id, "1" };
					String s = client.callString(
							"call",
							new Object[] { sessionID, "filterlist.byfilter",
									param });
					Log.d(TAG, s);
					StringFilterObject = s;

				} catch (JSONRPCException rpcEx) {
					rpcEx.printStackTrace();
					return new MagentoErrorGetter(context).getError(rpcEx.getMessage()).message;
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the UI thread, so the dialog shows before the request
				// starts.
				pDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pDialog.hide();
				if (result != null) {
					new ErrorParser(context).showTextError(result);
					// On error the activity does not open and the cache stays null, so the next
					// tap on the filter header requests again.
					return;
				}
				Intent filterIntent = new Intent(ShopActivity.this.context,
						FilterGroupActivity.class);
				filterIntent.putExtra("filters", StringFilterObject);
				startActivityForResult(filterIntent, Config.REQUEST_CODE_FILTER_ACTIVITY);
			}
		}.execute();

	}

	/**
	 * Backs the list in one of two modes picked by the constructor: products from items or
	 * subcategories from category_items. In grid mode row n shows entries 2n and 2n+1; in list
	 * mode it shows entry n. Each getView call inflates a new row, and the per-column click
	 * listeners do the navigation.
	 */
	public class ShopItemsAdapter extends BaseAdapter {

		Context context;
		ArrayList<Item> items;
		ArrayList<Category> category_items;
		/**
		 * Length of the backing list at construction, used by getGridView to tell whether a row
		 * has a second entry.
		 */
		int size;
		boolean isCategory = false;
		Typeface font = null;
		Typeface font_light = null;

		/**
		 * Product mode; both fonts are loaded from the assets for every new adapter.
		 */
		public ShopItemsAdapter(Context c, ArrayList<Item> items,
				boolean isCategory) {
			context = c;
			this.isCategory = false;
			this.items = items;
			this.size = items.size();
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Roman.otf");
			font_light = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Lt.otf");

		}

		/**
		 * Category mode, used by setCategoryIfProductNull.
		 */
		public ShopItemsAdapter(Context c, ArrayList<Category> category_items) {
			context = c;
			this.isCategory = true;
			this.category_items = category_items;
			this.size = category_items.size();
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Roman.otf");
			font_light = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Lt.otf");
		}

		@Override
		public boolean isEmpty() {
			return super.isEmpty();
		}

		/**
		 * Grid rows are the entry count divided by two, rounded up: 5 entries give 5/2 + 1 = 3
		 * rows, 4 give 2.
		 */
		@Override
		public int getCount() {
			// in view type 0 each row holds two entries
			if (Config.VIEW_TYPE == Config.GRIDVIEW)
				return isCategory ? (category_items.size() % 2 == 1) ? (category_items
						.size() / 2) + 1
						: category_items.size() / 2
						: (items.size() % 2 == 1) ? (items.size() / 2) + 1
								: items.size() / 2;
			else if (Config.VIEW_TYPE == Config.LISTVIEW)
				return isCategory ? category_items.size() : items.size();
			else {
				// Any other view type shows no rows.
				return 0;
			}
		}

		/**
		 * Changes only the stored size that getGridView checks, not the lists or getCount.
		 */
		public void updateSize(int Size) {
			this.size = Size;
		}

		/**
		 * No item object or id is exposed; clicks are handled by the listeners set in getGridView
		 * and getListView.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The first row gets 90 px of top and 10 px of bottom padding in either mode.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = null;
			if (Config.VIEW_TYPE == Config.GRIDVIEW) {
				v = getGridView(position, convertView, parent);
				if (position == 0)
					v.setPadding(0, 90, 0, 10);
			} else if (Config.VIEW_TYPE == Config.LISTVIEW) {
				v = getListView(position, convertView, parent);
				if (position == 0)
					v.setPadding(0, 90, 0, 10);
			}
			return v;
		}

		/**
		 * Builds one grid row with two columns, fills the first from entry position*2 and the
		 * second from position*2+1 when it exists.
		 */
		private View getGridView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.shop_single_item_gridview, null,
					false);
			LinearLayout llSingleItemCol1 = (LinearLayout) v
					.findViewById(R.id.llsingle_item_col1);
			ImageView ivImage1 = (ImageView) v
					.findViewById(R.id.ivshop_single_image1);
			TextView tvName1 = (TextView) v.findViewById(R.id.tvshop_single_name1);
			TextView tvBrand1 = (TextView) v
					.findViewById(R.id.tvshop_single_brand1);
			TextView tvPrice1 = (TextView) v
					.findViewById(R.id.tvshop_single_price1);
			TextView tvPrice1Special = (TextView) v
					.findViewById(R.id.tvshop_single_price1_special);
			TextView tvStock1 = (TextView) v
					.findViewById(R.id.tvshop_single_stock1);

			LinearLayout llSingleItemCol2 = (LinearLayout) v
					.findViewById(R.id.llsingle_item_col2);
			ImageView ivImage2 = (ImageView) v
					.findViewById(R.id.ivshop_single_image2);
			TextView tvName2 = (TextView) v.findViewById(R.id.tvshop_single_name2);
			TextView tvBrand2 = (TextView) v
					.findViewById(R.id.tvshop_single_brand2);
			TextView tvPrice2 = (TextView) v
					.findViewById(R.id.tvshop_single_price2);
			TextView tvPrice2Special = (TextView) v
					.findViewById(R.id.tvshop_single_price2_special);
			TextView tvStock2 = (TextView) v
					.findViewById(R.id.tvshop_single_stock2);

			tvName1.setTypeface(font);
			tvName2.setTypeface(font);
			tvBrand1.setTypeface(font_light);
			tvBrand2.setTypeface(font_light);
			tvPrice1.setTypeface(font);
			tvPrice2.setTypeface(font);

			// A product opens SingleProductDrawerActivity with its id and name; a category reloads
			// through getItems with its children, which become the listing if it has no products.
			llSingleItemCol1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!isCategory) {
						Intent intent = new Intent(context,
								SingleProductDrawerActivity.class);
						intent.putExtra("item_id",
								items.get(position * 2).product_id);
						intent.putExtra("item_name", items.get(position * 2)
								.name);
						startActivity(intent);
					} else {
						getItems(category_items.get(position * 2)
								.category_id + "",
								category_items.get(position * 2).children);
					}
				}
			});
			String item_image;
			if (!isCategory) {
				tvName1.setText(items.get(position * 2).name);
				tvBrand1.setText(items.get(position * 2).name);
				tvStock1.setText(items.get(position * 2).special_price);
				tvPrice1.setText(items.get(position * 2).price);
				item_image = items.get(position * 2).image;

				// With a special price, the regular price shows struck through in the special view
				// and the main price view shows the special price instead.
				if (items.get(position * 2).special_price != null) {
					tvPrice1Special.setPaintFlags(tvPrice1Special
							.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tvPrice1Special.setVisibility(View.VISIBLE);
					tvPrice1Special
							.setText(items.get(position * 2).price);
					tvPrice1.setText(items.get(position * 2).special_price);
				}
			} else {
				tvName1.setText(category_items.get(position * 2).name);
				item_image = category_items.get(position * 2).image;
				// Category entries only show name and image, so brand, stock and price views of
				// both columns are hidden.
				tvBrand1.setVisibility(View.GONE);
				tvBrand2.setVisibility(View.GONE);
				tvStock1.setVisibility(View.GONE);
				tvStock2.setVisibility(View.GONE);
				tvPrice1.setVisibility(View.GONE);
				tvPrice2.setVisibility(View.GONE);
			}

			if (item_image != null) {
				Picasso.with(context).load(item_image).into(ivImage1);
			}

			// With an odd size the last row has no second entry: for size 5, row 2 gives 2*2+1 =
			// 5, so the second column is neither filled nor clickable.
			if ((position * 2 + 1) != size) {

				Log.d(TAG, "size :" + size);
				if (!isCategory) {
					tvName2.setText(items.get(position * 2 + 1).name);
					tvBrand2.setText(items.get(position * 2 + 1).name);
					tvStock2.setText(items.get(position * 2 + 1).special_price);
					tvPrice2.setText(items.get(position * 2 + 1).price);
					item_image = items.get(position * 2 + 1).image;

					if (items.get(position * 2 + 1).special_price != null) {
						tvPrice2Special.setPaintFlags(tvPrice2Special
								.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
						tvPrice2Special.setVisibility(View.VISIBLE);
						tvPrice2Special.setText(items.get(position * 2 + 1)
								.price);
						tvPrice2.setText(items.get(position * 2 + 1)
								.special_price);
					}

				} else {
					tvName2.setText(category_items.get(position * 2 + 1).name);
					item_image = category_items.get(position * 2 + 1)
							.image;
				}
				if (item_image != null) {
					Picasso.with(context).load(item_image).into(ivImage2);
				}
				llSingleItemCol2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (!isCategory) {
							Intent intent = new Intent(context,
									SingleProductDrawerActivity.class);
							intent.putExtra("item_id", items.get(
									position * 2 + 1).product_id);
							intent.putExtra("item_name",
									items.get(position * 2 + 1).name);
							startActivity(intent);
						} else {
							getItems(category_items.get(position * 2 + 1)
									.category_id + "",
									category_items.get(position * 2 + 1).children);
						}
					}
				});
			}

			// This is that last row of an odd list, e.g. 5/2 = 2; INVISIBLE keeps the column's
			// space, so the first column keeps its width.
			if (position == size / 2 && (size % 2 == 1)) {
				llSingleItemCol2.setVisibility(View.INVISIBLE);
			}

			return v;
		}

		/**
		 * Builds one list row from entry position, with the same click, price and category rules
		 * as the first grid column.
		 */
		private View getListView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.shop_single_item_listview, null,
					false);
			LinearLayout llSingleItemCol1 = (LinearLayout) v
					.findViewById(R.id.llsingle_item_col1);
			ImageView ivImage1 = (ImageView) v
					.findViewById(R.id.ivshop_single_image1);
			TextView tvName1 = (TextView) v.findViewById(R.id.tvshop_single_name1);
			TextView tvBrand1 = (TextView) v
					.findViewById(R.id.tvshop_single_brand1);
			TextView tvPrice1 = (TextView) v
					.findViewById(R.id.tvshop_single_price1);
			TextView tvPrice1Special = (TextView) v
					.findViewById(R.id.tvshop_single_price1_special);
			TextView tvStock1 = (TextView) v
					.findViewById(R.id.tvshop_single_stock1);
			tvName1.setTypeface(font);
			tvBrand1.setTypeface(font_light);
			tvPrice1.setTypeface(font);

			llSingleItemCol1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!isCategory) {
						Intent intent = new Intent(context,
								SingleProductDrawerActivity.class);
						intent.putExtra("item_id",
								items.get(position).product_id);
						intent.putExtra("item_name", items.get(position)
								.name);
						startActivity(intent);
					} else {
						getItems(category_items.get(position).category_id
								+ "",
								category_items.get(position).children);
					}
				}
			});
			String item_image;
			if (!isCategory) {
				tvName1.setText(items.get(position).name);
				tvBrand1.setText(items.get(position).name);
				tvStock1.setText(items.get(position).special_price);
				tvPrice1.setText(items.get(position).price);
				item_image = items.get(position).image;
				if (items.get(position).special_price != null) {
					tvPrice1Special.setPaintFlags(tvPrice1Special
							.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tvPrice1Special.setVisibility(View.VISIBLE);
					tvPrice1Special
							.setText(items.get(position).price);
					tvPrice1.setText(items.get(position).special_price);
				}
			} else {
				tvName1.setText(category_items.get(position).name);
				item_image = category_items.get(position).image;
				tvBrand1.setVisibility(View.GONE);
				tvStock1.setVisibility(View.GONE);
				tvPrice1.setVisibility(View.GONE);
			}

			if (item_image != null) {
				Picasso.with(context).load(item_image).into(ivImage1);
			}

			return v;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_sort:
			// Returns without a dialog until get_sorting_params has stored the options.
			if (sort == null) // the sort options have not come
				break;
			final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.view_product_color_popup);
			ListView lvSort = (ListView) dialog
					.findViewById(R.id.lvColorPopup_color);
			// The dialog lists each option's attribute_code, which getItems_by_sorting later
			// splits at its hyphen.
			String Sort_type[] = new String[sort.size()];
			for (int i = 0; i < sort.size(); i++)
				Sort_type[i] = sort.get(i).attribute_code;
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_1, Sort_type);

			lvSort.setAdapter(adapter);
			lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {

					// A choice only reloads while products are shown; with subcategories listed
					// the dialog just closes.
					if (IsCategoryHaveProduct) {
						SelectedSort = pos;
						getItems_by_sorting(Current_CategoryID);
					}
					dialog.dismiss();

				}
			});
			dialog.show();
			break;
		case R.id.ll_filter:

			// The first tap fetches the filter data, which opens the activity when it arrives;
			// later taps reuse the cache.
			if (StringFilterObject == null)
				get_filter_params(Current_CategoryID);
			else {
				Intent filterIntent = new Intent(context,
						FilterGroupActivity.class);
				filterIntent.putExtra("filters", StringFilterObject);
				startActivityForResult(filterIntent, Config.REQUEST_CODE_FILTER_ACTIVITY);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here removes the dialog's window along with the fragment's view.
		pDialog.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult called");
		// An OK result from FilterGroupActivity reloads the list, using AppController's
		// SelectedFilter and the sort option at SelectedSort.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Config.REQUEST_CODE_FILTER_ACTIVITY:

				getItems_by_sorting(Current_CategoryID);

				break;
			}

		}
	}
}
