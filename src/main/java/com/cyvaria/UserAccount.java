/*
 * Hosts the signed-in user's account screens: a side drawer lists five rows, and tapping one
 * highlights it through changeBackground and swaps the matching fragment into frame_container
 * through displayView. Each fragment is built with the session ID read from login preferences in
 * onCreate. The options menu is kept in a field when it is built, and getCartItems later uses that
 * field to set the cart icon from the stored cart. Rebuilding the menu, through
 * invalidateOptionsMenu in onRestart or when the drawer closes, refreshes the login title, the
 * user name and the cart icon.
 */
package com.cyvaria;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.colintmiller.simplenosql.RetrievalCallback;
import com.magento.R;
import com.cyvaria.config.Config;
import com.cyvaria.Fragment.ChangeAccountInformation;
import com.cyvaria.Fragment.ChangePassword;
import com.cyvaria.Fragment.ChangeWishlist;
import com.cyvaria.Fragment.ListAddressEntries;
import com.cyvaria.Fragment.OrderHistory;
import com.cyvaria.model.Cart;
import com.cyvaria.model.UserOperation;
import com.cyvaria.volley.AppController;

import java.util.List;

/**
 * The activity is the click listener for all five drawer rows, and onClick tells them apart by
 * view id.
 */
public class UserAccount extends ActionBarActivity implements View.OnClickListener {
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	LinearLayout lvMenu;
	FrameLayout flLayout;
	LinearLayout rlAccountInfo, rlChangePass, rlAddressBook, rlWishList,
			rlOrderHistory;
	/**
	 * This instance's highlighted row; onCreate sets it to the first row before any background
	 * change reads it.
	 */
	public LinearLayout currentSelectedLLayout;
	String TAG=UserAccount.class.getSimpleName();
	/**
	 * Set once in onCreate; it is an empty string when no session is stored, and it is handed to
	 * every fragment displayView creates.
	 */
	private String sessionID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_menu_sliding);
		// The preference file name and the session key both come from string resources, so the
		// login code must use the same resources for the value to be found.
		SharedPreferences sp = getSharedPreferences(
				getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
		sessionID = sp.getString(getResources().getString(R.string.pre_session),
				"");
		// Both titles start as the activity title; the drawer callbacks switch between
		// mDrawerTitle while open and mTitle, the current fragment's title, when closed.
		mTitle = mDrawerTitle = getTitle();
		rlAccountInfo = (LinearLayout) findViewById(R.id.relview_edit_Accout_info);
		rlChangePass = (LinearLayout) findViewById(R.id.relview_change_pass);
		rlAddressBook = (LinearLayout) findViewById(R.id.relview_modify_addressbook);
		rlWishList = (LinearLayout) findViewById(R.id.relview_modify_wishlist);
		rlOrderHistory = (LinearLayout) findViewById(R.id.relview_order_history);
		currentSelectedLLayout = rlAccountInfo;
		rlAccountInfo.setOnClickListener(this);
		rlChangePass.setOnClickListener(this);
		rlAddressBook.setOnClickListener(this);
		rlWishList.setOnClickListener(this);
		rlOrderHistory.setOnClickListener(this);
		lvMenu = (LinearLayout) findViewById(R.id.lv_menu);
		flLayout = (FrameLayout) findViewById(R.id.frame_container);

		// The content frame takes 80% of the screen width, e.g. 1080 px wide gives 864 px.
		int frameWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
		// The cast works only while frame_container is a direct child of the DrawerLayout; the
		// changed params are applied again with setLayoutParams below so the new width takes
		// effect.
		DrawerLayout.LayoutParams params = (android.support.v4.widget.DrawerLayout.LayoutParams) flLayout
				.getLayoutParams();
		params.width = frameWidth;

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// A transparent scrim leaves the content behind the open drawer undimmed.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);

		flLayout.setLayoutParams(params);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Finds the platform's action bar title view by resource name; the lookup can yield no
		// view, so the colour is set only when one is found.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView titleView = (TextView) findViewById(titleId);
		if (titleView != null) titleView.setTextColor(Color.parseColor("#4E6A9F"));
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		// Uses app_name as both the open and the close description.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {

			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				// Rebuilding the menu calls onCreateOptionsMenu again, which re-reads the login
				// state and the cart count.
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Runs only on a fresh start. displayView closes the drawer, so opening it afterwards
		// leaves the menu visible on first launch.
		if (savedInstanceState == null) {
			changeBackground(rlAccountInfo);
			displayView(0, "Account Information");
			mDrawerLayout.openDrawer(lvMenu);
		}
	}

	/**
	 * Keeps mTitle in step with the shown fragment so that onDrawerClosed restores it.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	/**
	 * Maps positions 0 to 4 to a new fragment, replaces the frame's contents without adding to the
	 * back stack, sets the title and closes the drawer. For example, position 2 shows
	 * ListAddressEntries; any other position only logs an error and leaves the screen unchanged.
	 */
	private void displayView(int position, String title) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new ChangeAccountInformation(sessionID);
			break;
		case 1:
			fragment = new ChangePassword(sessionID);
			break;
		case 2:
			fragment = new ListAddressEntries(sessionID);
			break;
		case 3:
			fragment = new ChangeWishlist(sessionID);
			break;
		case 4:
			fragment = new OrderHistory(sessionID);
			break;
		default:
			break;
		}

		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();
			setTitle(title);
			mDrawerLayout.closeDrawer(lvMenu);
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	@Override
	public void onClick(View v) {
		// The position passed for each row must match the order of the switch in displayView.
		switch (v.getId()) {
		case R.id.relview_edit_Accout_info:
			changeBackground(rlAccountInfo);
			displayView(0,
					getResources().getString(R.string.account_information));
			break;
		case R.id.relview_change_pass:
			changeBackground(rlChangePass);
			displayView(1, getResources().getString(R.string.change_password));
			break;
		case R.id.relview_modify_addressbook:
			changeBackground(rlAddressBook);
			displayView(2, getResources().getString(R.string.address_book));
			break;
		case R.id.relview_modify_wishlist:
			changeBackground(rlWishList);
			displayView(3, getResources().getString(R.string.wishlist));
			break;
		case R.id.relview_order_history:
			changeBackground(rlOrderHistory);
			displayView(4, getResources().getString(R.string.order_history));
			break;
		default:
			break;
		}
	}

	/**
	 * Clearing the old row with resource 0 before colouring the new one keeps exactly one row
	 * highlighted; clicking the already selected row clears it and then recolours it.
	 */
	private void changeBackground(LinearLayout layout) {
		currentSelectedLLayout.setBackgroundResource(0);
		layout.setBackgroundColor(Color.parseColor("#55c892"));
		currentSelectedLLayout = layout;
	}
	/**
	 * Null until onCreateOptionsMenu runs; the cart callback checks it before touching any item.
	 */
	Menu menu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "oncreateMEnu");
		getMenuInflater().inflate(R.menu.menu_shopping, menu);
		this.menu=menu;
		SearchManager searchManager=(SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView=(SearchView) menu.findItem(R.id.mnSearch).getActionView();
		// Links the search field to this activity's searchable configuration.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		
		// When logged in, the login item is relabelled Logout and the user item shows the stored
		// name; otherwise both keep their inflated state.
		if (AppController.getInstance().isLogin) {
			menu.findItem(R.id.mnLogIn).setTitle("Logout");
			MenuItem mnUser=menu.findItem(R.id.mnUser);
			mnUser.setTitle(AppController.getInstance().UNAME);
			mnUser.setVisible(true);
		}
		// Called after this.menu is set, because the asynchronous callback writes its icon into
		// that field.
		getCartItems();
		return true;
	}
	@Override
	protected void onRestart() {
		Log.d(TAG, "restart");
		// Asks for a menu rebuild before the activity returns to view, so login changes made
		// elsewhere and cart changes show up.
		invalidateOptionsMenu();
		super.onRestart();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rval;
		// The drawer toggle consumes the home button first; every other item is checked against
		// each id below, and the superclass result is returned.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			rval = true;
		} else {
			
		if (item.getItemId() == R.id.mnCart) {
			Intent intent =new Intent(this,NavigationDrawer.class);
			intent.putExtra("ACTIVITY_CODE", Config.REQUEST_CODE_CART_ACTIVITY);
			startActivity(intent);
		}
		if (item.getItemId() == R.id.mnUser) {
			// The user item starts another instance of this same activity.
			startActivity(new Intent(getBaseContext(), UserAccount.class));
		}
		if (item.getItemId() == R.id.mnAbout) {
			startActivity(new Intent(getBaseContext(), AboutActivity.class));
		}
		if (item.getItemId() == R.id.mnContactUs) {
			startActivity(new Intent(getBaseContext(), ContactUsActivity.class));
		}
		if (item.getItemId() == R.id.mnLogIn) {
				// The same item signs in when logged out and signs out through UserOperation when
				// logged in.
				if (!AppController.getInstance().isLogin) {
					startActivity(new Intent(getBaseContext(), Login.class));
				} else {
					new UserOperation(UserAccount.this).doLogout();
				}
		}
		
		rval = super.onOptionsItemSelected(item);
		}
		return rval;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem searchViewMenuItem = menu.findItem(R.id.mnSearch);
		SearchView mSearchView = (SearchView) searchViewMenuItem
				.getActionView();
		// Looks up the platform search button by its full resource name and gives it the app's own
		// search icon each time the menu is prepared.
		int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
		ImageView v = (ImageView) mSearchView.findViewById(searchImgId);
		v.setImageResource(R.drawable.search);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Reads the Cart entities in bucket "c" and, in the callback, uses only the first result's
	 * product count to pick a cart icon.
	 */
	public void getCartItems() {
		
		NoSQL.with(this).using(Cart.class).bucketId("c")
				.retrieve(new RetrievalCallback<Cart>() {
					@Override
					public void retrievedResults(List<NoSQLEntity<Cart>> results) {

						if (menu != null) {
							// Stays an empty cart with a count of 0 when nothing is stored or the
							// products list is null.
							Cart mycart = new Cart();
							int value = 0;
						if (results.size() > 0) {
								
									 mycart= results.get(0).getData();
									if(mycart.products!=null)
									value=mycart.products.size();
								
						}
						MenuItem mnCart=menu.findItem(R.id.mnCart);
						
						if(value==0)
							mnCart.setIcon(R.drawable.cart0);
						if(value==1)
							mnCart.setIcon(R.drawable.cart1);
						if(value==2)
							mnCart.setIcon(R.drawable.cart2);
						if(value==3)
							mnCart.setIcon(R.drawable.cart3);
						if(value==4)
							mnCart.setIcon(R.drawable.cart4);					
						if(value==5)
							mnCart.setIcon(R.drawable.cart5);	
						// The checks run in order, so a later match replaces the icon: 7 products
						// give cart5plus, and 12 first match above 5 and then above 10, ending
						// with cart10plus.
						if(value>5)
							mnCart.setIcon(R.drawable.cart5plus);	
						if(value>10)
							mnCart.setIcon(R.drawable.cart10plus);	
					}
					}
				});
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

}
