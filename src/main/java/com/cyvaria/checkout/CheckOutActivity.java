/*
 * Runs a step-by-step checkout screen. The user first chooses to log in or check out as a guest.
 * Then they set a billing address, a delivery address and a delivery method (only when shipping
 * applies), then a payment method, and finally a confirmation list of cart lines and totals. Each
 * step opens a child activity with startActivityForResult, and onActivityResult fills in that
 * step's summary, shows the next step's arrow and click listener, and often launches the next step
 * directly. Login, cart setup and payment run JSON-RPC "call" requests in AsyncTasks, all sharing
 * sessionID from the login preferences and the cart id kept on AppController. Cash on delivery is
 * ordered here, while any other payment method is passed to the cc_checkout activity.
 */
package com.cyvaria.checkout;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCException;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.magento.R;
import com.cyvaria.ForgetPassword;
import com.cyvaria.JSONParser.ErrorParser;
import com.cyvaria.JSONParser.MagentoErrorGetter;
import com.cyvaria.JSONParser.UserDetailsGetter;
import com.cyvaria.NavigationDrawer;
import com.cyvaria.SignUp;
import com.cyvaria.config.Config;
import com.cyvaria.model.Cart;
import com.cyvaria.model.CartItems;
import com.cyvaria.model.CartTotal;
import com.cyvaria.model.Place;
import com.cyvaria.model.wishlist;
import com.cyvaria.volley.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckOutActivity extends ActionBarActivity implements View.OnClickListener
{
	static String TAG = CheckOutActivity.class.getSimpleName();
	Place place;
	boolean check_img = false;
	private String sessionID;
	private static boolean needPayment = false;
	/**
	 * Arrow icons for steps 2 to 6. img_step3 to img_step6 are only looked up in the billing
	 * branch of onActivityResult, so the later result branches depend on a billing result having
	 * arrived first.
	 */
	ImageView img_step2, img_step3, img_step4, img_step5, img_step6;
	TextView tv_step2, tv_step3;
	LinearLayout lv_step6_body;
	/**
	 * Step header layouts. A header is reachable only while it has this activity (or another
	 * listener) as its click listener, and each step's result clears the listeners of the steps
	 * after it.
	 */
	LinearLayout lv_step2, lv_step3, lv_step4, lv_step5, lv_step6;
	/**
	 * Current Shipping Status (isShippingMethodAvailable)
	 */
	private static boolean shipping_status = true;// if false the delivery steps are skipped

	RadioGroup rgUser;
	/**
	 * A single progress dialog shared by PAY, doLogin and GetCart.
	 */
	private ProgressDialog pDialog;
	/**
	 * Login preferences: read for the session id and the password, and written with the email,
	 * password and new cart id.
	 */
	private SharedPreferences sp;
	JSONObject jobj;

	/**
	 * Login dialog, created only when the Register option is checked; onClick's sign-in and cancel
	 * cases and doLogin's success path read it, so those paths need it to exist.
	 */
	Dialog dialog;

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.payment_info);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		final TextView step2Header = (TextView) findViewById(R.id.tv_step2_header);
		// Static, so the value persists across instances until the next onCreate; the billing
		// branch of onActivityResult reads it to choose between step 3 and step 5.
		shipping_status = getIntent().getBooleanExtra("shipping_status", true);

		rgUser = (RadioGroup) findViewById(R.id.rg_userType);
		img_step2 = (ImageView) findViewById(R.id.img_step2_header);

		lv_step2 = (LinearLayout) findViewById(R.id.step2_header);
		lv_step3 = (LinearLayout) findViewById(R.id.step3_header);
		lv_step4 = (LinearLayout) findViewById(R.id.step4_header);
		lv_step5 = (LinearLayout) findViewById(R.id.step5_header);
		lv_step6 = (LinearLayout) findViewById(R.id.step6_header);

		svMain = (ScrollView) findViewById(R.id.sv_main);

		sp = getSharedPreferences(getResources().getString(R.string.login_Preference), MODE_PRIVATE);
		// Falls back to an empty string when no session is stored; the value is sent as the first
		// argument of every RPC call in this class.
		sessionID = sp.getString(getResources().getString(R.string.pre_session), "");

		if (AppController.getInstance().isLogin == true)
		{
			rgUser.setVisibility(View.GONE);
			step2Header.setText(getResources().getString(R.string.checkout_step2));
			guestStep2();
			Intent intent = new Intent(CheckOutActivity.this, SelectAddress.class);
			intent.putExtra("ActivityName", "BillingAdddress");
			startActivityForResult(intent, Config.REQUEST_CODE_SET_BILLING_PLACE);
		}
		rgUser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				Log.d(TAG, "onCheckdChange");
				switch (checkedId)
				{
				// Register keeps the billing step locked (no arrow, no listener) until doLogin
				// succeeds, and opens the login dialog.
				case R.id.rb_Register:
					step2Header.setText(getResources().getString(R.string.checkout_step2));
					img_step2.setVisibility(View.GONE);
					lv_step2.setOnClickListener(null);

					// custom dialog
					dialog = new Dialog(CheckOutActivity.this, R.style.FullHeightDialog);
					// Gives the dialog a fully transparent window background so only the login
					// layout shows.
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
					dialog.setContentView(R.layout.login);
					dialog.setTitle("Animation Dialog");
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					dialog.setCanceledOnTouchOutside(false);

					// All four dialog controls send their clicks to this activity's onClick.
					dialog.findViewById(R.id.btnSingIn).setOnClickListener(CheckOutActivity.this);
					dialog.findViewById(R.id.img_cancel).setOnClickListener(CheckOutActivity.this);
					dialog.findViewById(R.id.tv_forget_pass).setOnClickListener(CheckOutActivity.this);
					dialog.findViewById(R.id.tv_sign_up).setOnClickListener(CheckOutActivity.this);
					dialog.show();

					break;
				// A guest can go straight to the billing step.
				case R.id.rb_Guest:
					step2Header.setText(getResources().getString(R.string.checkout_step2_guest));
					guestStep2();
					break;

				default:
					break;
				}
			}
		});
		// Looks up the platform action bar title view by resource name. It may not exist, so the
		// null check stops the colour change from crashing.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		final TextView titleView = (TextView) findViewById(titleId);
		if (titleView != null) titleView.setTextColor(Color.parseColor("#4E6A9F"));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		getSupportActionBar().setTitle("Checkout");
	}

	/**
	 * Shows the step 2 arrow and makes its header clickable; called for guests, for already
	 * logged-in users and after a successful login.
	 */
	private void guestStep2()
	{
		img_step2.setVisibility(View.VISIBLE);
		lv_step2.setOnClickListener(this);
	}

	/**
	 * Shows or hides the delivery address and delivery method steps
	 */
	private void IsSetShippingStatus()
	{
		if (shipping_status)
		{
			lv_step3.setVisibility(View.VISIBLE);
			lv_step4.setVisibility(View.VISIBLE);
			findViewById(R.id.step3_body).setVisibility(View.VISIBLE);
			findViewById(R.id.step4_body).setVisibility(View.VISIBLE);
		}
		else
		{
			lv_step3.setVisibility(View.GONE);
			lv_step4.setVisibility(View.GONE);
			findViewById(R.id.step3_body).setVisibility(View.GONE);
			findViewById(R.id.step4_body).setVisibility(View.GONE);
		}
	}

	ScrollView svMain;

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.img_cancel:
			dialog.dismiss();
			break;
		case R.id.tv_forget_pass:
			startActivity(new Intent(CheckOutActivity.this, ForgetPassword.class));

			break;

		case R.id.btnSingIn:
			EditText ev_email = (EditText) dialog.findViewById(R.id.etEmail);
			EditText ev_pass = (EditText) dialog.findViewById(R.id.etPass);

			String mail = ev_email.getText().toString();
			String pass = ev_pass.getText().toString();

			// An empty email or password stops the login before any network call, and an error
			// text is shown instead.
			if (mail.equals("") || pass.equals(""))
			{
				new ErrorParser(CheckOutActivity.this)
						.showTextError("" + " Warning: Your account has exceeded allowed number of login attempts. Please try again in 1 hour");
			}
			else
			{
				doLogin(mail, pass);
			}

			break;
		case R.id.tv_sign_up:
			startActivity(new Intent(CheckOutActivity.this, SignUp.class));
			break;
		// Logged-in users pick a saved address through SelectAddress, marked with the
		// "BillingAdddress" extra, while guests fill in the BillingAdddress form; both return
		// under the same request code.
		case R.id.step2_header:
			if (AppController.getInstance().isLogin == true)
			{
				intent = new Intent(CheckOutActivity.this, SelectAddress.class);
				intent.putExtra("ActivityName", "BillingAdddress");
			}
			else
				intent = new Intent(CheckOutActivity.this, BillingAdddress.class);

			startActivityForResult(intent, Config.REQUEST_CODE_SET_BILLING_PLACE);
			break;
		// Same split as billing: saved-address selection for logged-in users, the DeliveryAddress
		// form for guests.
		case R.id.step3_header:
			if (AppController.getInstance().isLogin == true){
				intent = new Intent(CheckOutActivity.this, SelectAddress.class);
				intent.putExtra("ActivityName", "DeliveryAddress");
				startActivityForResult(intent, Config.REQUEST_CODE_SET_DELIVERY_PLACE);
			}
			else{
				intent = new Intent(CheckOutActivity.this, DeliveryAddress.class);
				startActivityForResult(intent, Config.REQUEST_CODE_SET_DELIVERY_PLACE);
			}
			
			
			break;
		case R.id.step4_header:
			intent = new Intent(CheckOutActivity.this, DeliveryMethod.class);
			startActivityForResult(intent, Config.REQUEST_CODE_SET_DELIVERY_METHOD);
			break;
		case R.id.step5_header:
			intent = new Intent(CheckOutActivity.this, PaymentMethod.class);
			startActivityForResult(intent, Config.REQUEST_CODE_SET_PAYMENT_METHOD);
			break;
		case R.id.btn_confirm:

			// Looks up the selected payment method by its index in CART's method list. Only the
			// code "cashondelivery" orders directly; a RESULT_OK from cc_checkout arrives as
			// REQUEST_CODE_SET_PAYMENT_STEP.
			if (CART.getInstance().getPayment_methods().get(CART.getInstance().getSelected_payment_method()).code.equals("cashondelivery"))
			{
				PAY();
			}
			else
			{
				intent = new Intent(CheckOutActivity.this, cc_checkout.class);
				startActivityForResult(intent, Config.REQUEST_CODE_SET_PAYMENT_STEP);
			}
			break;
		default:
			break;
		}
	}

	public void PAY()
	{
		new AsyncTask<Void, Void, String>()
		{
			// Holds the last reply or exception message, so onPostExecute receives either "true"
			// or an error text.
			String s = "";

			@Override
			protected String doInBackground(Void... params)
			{
				JSONRPCClient client = JSONRPCClient.create("https://shop.example/magento/index.php/api/jsonrpc/",
						JSONRPCParams.Versions.VERSION_2);
				try
				{
					JSONObject jobj = new JSONObject();
					// PAY is only reached through the cash-on-delivery branch, so every card field
					// is sent empty.
					jobj.put("po_number", null);
					jobj.put("method", CART.getInstance().getPayment_methods().get(CART.getInstance().getSelected_payment_method()).code);
					jobj.put("cc_cid", "");
					jobj.put("cc_owner", "");
					jobj.put("cc_number", "");
					jobj.put("cc_type", "");
					jobj.put("cc_exp_year", "");
					jobj.put("cc_exp_month", "");
					// Argument order expected by cart_payment.method: the cart id, then the
					// payment object.
					Object[] callArgs =
					{ AppController.getInstance().CART_ID, jobj };
					client.setDebug(true);
					s = client.callString("call", new Object[]
					{ sessionID, "cart_payment.method", callArgs });
					if (s.equals("true"))
					{ 
						// The order call's reply is not checked. If it throws, the catch
						// overwrites s with the exception message, and the user sees an error even
						// though the payment method was already set.
						client.callString("call", new Object[]
								{ sessionID, "cart.order", AppController.getInstance().CART_ID });
						// Creates a fresh cart so later cart calls do not target the ordered one,
						// and stores its id under pre_cart.
						int newCartId = client.callInt("call", new Object[]
								{ sessionID, "cart.create" }); AppController.getInstance().CART_ID = newCartId; AppController.getInstance().cartItem = 0; SharedPreferences.Editor ed = sp.edit(); ed.putInt(getResources().getString(R.string.pre_cart), newCartId); ed.commit();
					}
					return s;
				}
				catch (JSONRPCException rpcEx)
				{
					// JSONRPCException will be thrown when server side return
					// an error object
					rpcEx.printStackTrace();
					s = rpcEx.getMessage();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					s = e.getMessage();
				}
				return s;
			}

			@Override
			protected void onPreExecute()
			{
				pDialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result)
			{
				pDialog.dismiss();
				// Compares with "true".equals because s can be null when an exception has no
				// message.
				if ("true".equals(result))
				{
					Intent intent = new Intent(CheckOutActivity.this, NavigationDrawer.class);
					startActivity(intent);
					finish();

				}
				else
					new ErrorParser(CheckOutActivity.this).showTextError(new MagentoErrorGetter(CheckOutActivity.this).getError(result).message);
				super.onPostExecute(result);
			}

		}.execute();

	}

	private void SUCCESS()
	{

	}

	private void CONFIRM()
	{
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		confirm_Click(CART.getInstance().getCart());
		lv_step6.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				confirm_Click(CART.getInstance().getCart());
			}
		});
	}

	private static void getListViewSize(ListView myListView, int size)
	{
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter != null)
		{
			int totalHeight = 0;
			View listItem;
			for (int i = 0; i < size; i++)
			{
				listItem = myListAdapter.getView(i, null, myListView);
				// calculate child view width height
				listItem.measure(0, 0);
				Log.d("view " + i + " size", "" + listItem.getMeasuredHeight());
				totalHeight += listItem.getMeasuredHeight();
			}

			Log.d("height of listItem:", "" + totalHeight);

			// reset listview height
			ViewGroup.LayoutParams params = myListView.getLayoutParams();
			params.height = totalHeight;
			myListView.setLayoutParams(params);
		}
	}

	private void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null)
		{
			// Uses the list's current width as an AT_MOST bound; before the list is laid out this
			// width is 0.
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
			int totalHeight = 0;
			View view = null;
			for (int i = 0; i < listAdapter.getCount(); i++)
			{
				// Passes the previous row as convertView, but CartItemsAdapter ignores it and
				// inflates a new row each time.
				view = listAdapter.getView(i, view, listView);

				if (i == 0)
				{
					view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				// calculate child view width height
				view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
				Log.d("view " + i + " size", "" + view.getMeasuredHeight());
				totalHeight += view.getMeasuredHeight();
			}
			// reset listview height
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			Log.d("height of listItem:", totalHeight + "");
			params.height = totalHeight;
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	private void confirm_Click(Cart citems)
	{
		lv_step6_body.setVisibility(View.VISIBLE);

		ListView lvCartItems = (ListView) findViewById(R.id.lvcart);
		cartItemAdapter = new CartItemsAdapter(CheckOutActivity.this, citems);
		lvCartItems.setAdapter(cartItemAdapter);
		setListViewHeightBasedOnChildren(lvCartItems);

		// The scroll is posted so it runs after the new list height has been laid out; fullScroll
		// then reaches the real bottom.
		svMain.post(new Runnable()
		{
			public void run()
			{
				svMain.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

	}

	CartItemsAdapter cartItemAdapter;

	/**
	 * Shows the cart's products followed by its totals as one list. Positions 0 to n-1 are
	 * products and later positions are totals. With 2 products and 3 totals, getCount is 5 and
	 * position 3 shows totals index 1.
	 */
	public static class CartItemsAdapter extends BaseAdapter
	{
		ArrayList<CartItems> cartItems;
		ArrayList<CartTotal> cartTotal;
		Context context;

		public CartItemsAdapter(Context c, Cart cItems)
		{
			context = c;
			cartItems = cItems.products;
			cartTotal = cItems.totals;
		}

		@Override
		public int getCount()
		{
			return cartItems.size() + cartTotal.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;
			if (position < cartItems.size())
			{
				v = inflater.inflate(R.layout.single_cart, null, false);

				TextView tvName = (TextView) v.findViewById(R.id.tvCartItem_name);
				TextView tvModel = (TextView) v.findViewById(R.id.tvCartItem_model);
				TextView tvOptions = (TextView) v.findViewById(R.id.tvCartItem_Options);
				TextView view = (TextView) v.findViewById(R.id.tvCartItem_Price);
				TextView tvUnitPrice = (TextView) v.findViewById(R.id.tvCartItem_unitPrice);
				TextView tvQty = (TextView) v.findViewById(R.id.tvCartItem_Qty);

				tvModel.setText(cartItems.get(position).sku);
				tvName.setText(cartItems.get(position).name.trim());

				// Builds the options text from two sources: custom options from "optionsdata" as
				// "name : Size", then configurable attributes from "attributes_info" as "label :
				// value", one per line. For example, {label:"Color",value:"Red"} adds "Color :
				// Red\n".
				String temp = "";
				try
				{
					Log.d(TAG, cartItems.get(position).config_options.toString());
					JSONArray Configoption = cartItems.get(position).custom_options.getJSONArray("optionsdata");
					JSONObject jobj;
					for (int i = 0; i < Configoption.length(); i++)
					{
						jobj = Configoption.getJSONObject(i);
						temp += jobj.getString("name") + " : " + jobj.getString("Size") + "\n";
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				try
				{
					JSONArray Configoption = cartItems.get(position).config_options.getJSONArray("attributes_info");
					JSONObject jobj;
					for (int i = 0; i < Configoption.length(); i++)
					{
						jobj = Configoption.getJSONObject(i);

						temp += jobj.getString("label") + " : " + jobj.getString("value") + "\n";
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				tvOptions.setText(temp);

				tvUnitPrice.setText(cartItems.get(position).price);
				tvQty.setText(String.valueOf(cartItems.get(position).qty));

			}
			else
			{
				// Shifts the position into the totals list; with 2 products, position 2 maps to
				// totals index 0.
				int temp_pos = position - cartItems.size();
				v = inflater.inflate(R.layout.single_total_view, null, false);
				TextView tvName = (TextView) v.findViewById(R.id.tvLabel);
				TextView tvValue = (TextView) v.findViewById(R.id.tvLabel_value);
				tvValue.setText(cartTotal.get(temp_pos).amount + "");
				tvName.setText(cartTotal.get(temp_pos).title.trim());

			}

			return v;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "return Result");
		if (resultCode == RESULT_OK){
			switch (requestCode){
			case Config.REQUEST_CODE_SET_BILLING_PLACE:
				Log.d(TAG, "Request Code" + requestCode);
				// Each address screen returns a serializable Place under the "result" extra.
				place = (Place) data.getSerializableExtra("result");
				tv_step2 = (TextView) findViewById(R.id.tv_step2_body);
				String billing = "";
				billing += place.firstname + " " + place.lastname + ", ";
				billing += "\n";
				billing += place.street + ", ";
				billing += "\n";
				billing += place.city + " - " + place.postcode + ", ";
				billing += "\n";
				// Email, telephone and fax are appended only when the email is non-empty.
				if (place.email != null && !place.email.equals(""))
				{

					billing += place.email + " " + place.telephone + ", ";
					billing += "\n";
					billing += place.fax;
				}
				tv_step2.setText(billing);

				img_step4 = (ImageView) findViewById(R.id.img_step4_header);
				img_step5 = (ImageView) findViewById(R.id.img_step5_header);

				// With shipping, the delivery address step opens and steps 4 and 5 are locked.
				// Without it, the flow jumps straight to payment. In both cases step 6 is reset,
				// because a changed billing address invalidates the confirmation.
				if (shipping_status){
					img_step3 = (ImageView) findViewById(R.id.img_step3_header);
					img_step3.setVisibility(View.VISIBLE);
					lv_step3.setOnClickListener(this);
					lv_step4.setOnClickListener(null);

					img_step4.setVisibility(View.GONE);
					img_step5.setVisibility(View.GONE);
					lv_step5.setOnClickListener(null);
				}
				else{
					img_step5.setVisibility(View.VISIBLE);
					lv_step5.setOnClickListener(this);
				}

				img_step6 = (ImageView) findViewById(R.id.img_step6_header);
				lv_step6_body = (LinearLayout) findViewById(R.id.step6_body);

				img_step6.setVisibility(View.GONE);
				lv_step6_body.setVisibility(View.GONE);
				lv_step6.setOnClickListener(null);

				break;
				// Shows the delivery summary, unlocks the delivery method step, locks payment and
				// confirmation, and opens DeliveryMethod directly.
				case Config.REQUEST_CODE_SET_DELIVERY_PLACE:
					place = (Place) data.getSerializableExtra("result");
					tv_step3 = (TextView) findViewById(R.id.tv_step3_body);

					String Delivery = "";
					Delivery += place.firstname + " " + place.lastname + ", ";
					Delivery += "\n";
					Delivery += place.street + ", ";
					Delivery += "\n";
					Delivery += place.city + " - " + place.postcode + "";
					tv_step3.setText(Delivery);

					img_step4.setVisibility(View.VISIBLE);
					img_step5.setVisibility(View.GONE);

					img_step6.setVisibility(View.GONE);
					lv_step6_body.setVisibility(View.GONE);
					// Next Click Listener
					lv_step4.setOnClickListener(this);

					lv_step5.setOnClickListener(null);
					lv_step6.setOnClickListener(null);

					startActivityForResult(new Intent(CheckOutActivity.this, DeliveryMethod.class), Config.REQUEST_CODE_SET_DELIVERY_METHOD);
					break;
				// No data from the delivery method result is read here; it only unlocks the
				// payment step and opens PaymentMethod.
				case Config.REQUEST_CODE_SET_DELIVERY_METHOD:
					img_step5.setVisibility(View.VISIBLE);
					img_step6.setVisibility(View.GONE);
					lv_step6_body.setVisibility(View.GONE);
					lv_step5.setOnClickListener(this);
					lv_step6.setOnClickListener(null);
					// Next
					Intent intent = new Intent(CheckOutActivity.this, PaymentMethod.class);
					startActivityForResult(intent, Config.REQUEST_CODE_SET_PAYMENT_METHOD);
					break;
				case Config.REQUEST_CODE_SET_PAYMENT_METHOD:
					img_step6.setVisibility(View.VISIBLE);
					CONFIRM();
					break;
				// Card checkout reported success, so the screen returns to the main screen and
				// finishes.
				case Config.REQUEST_CODE_SET_PAYMENT_STEP:
					Toast.makeText(this, "PAY SUCCESSFULLY", 2000).show();
					intent = new Intent(CheckOutActivity.this, NavigationDrawer.class);
					startActivity(intent);
					finish();
					
					break;
				default:
					break;
			}
		}
	}

	private void doLogin(final String email, final String password)
	{
		showProgressDialog();
		new AsyncTask<Void, Void, JSONObject>()
		{
			// Keeps the raw reply, so a reply that fails to parse is shown as the error text; if
			// the call itself throws, it stays empty.
			String s="";
			@Override
			protected JSONObject doInBackground(Void... params)
			{
				JSONRPCClient client = JSONRPCClient.create("https://shop.example/magento/index.php/api/jsonrpc/",
						JSONRPCParams.Versions.VERSION_2);
				try
				{
				
					String[] param =
					{ email, password };
					client.setDebug(false);
					s = client.callString("call", new Object[]
					{ sessionID, "customerlogin.byuser", param });
					Log.d("Response:: Login", s.toString());
					JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
					AppController.getInstance().isLogin = true;
					AppController.getInstance().CustomerId = jsonObject.getInt("entity_id");
					AppController.getInstance().UNAME = jsonObject.getString("firstname");
					SharedPreferences.Editor ed = sp.edit();
					ed.putString(getResources().getString(R.string.pre_email), email);
					ed.putString(getResources().getString(R.string.pre_pass), password);
					ed.commit();
					NoSQLEntity<JSONObject> entity = new NoSQLEntity<JSONObject>("User",
							jsonObject.getString("entity_id"));
					entity.setData(jsonObject);
					NoSQL.with(CheckOutActivity.this).using(JSONObject.class)
							.save(entity);
					return jsonObject;
				}
				catch (JSONRPCException rpcEx)
				{
					// JSONRPCException will be thrown when server side return
					// an error object
					rpcEx.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();

			}

			@Override
			protected void onPostExecute(JSONObject jobj)
			{
				// On success the progress dialog is left showing, because GetCart hides it when
				// its calls finish. On failure it is hidden here.
				if (jobj != null)
				{
					GetCart(jobj, password);
					guestStep2();
					Intent intent = new Intent(CheckOutActivity.this, SelectAddress.class);
					intent.putExtra("ActivityName", "BillingAdddress");
					startActivityForResult(intent, Config.REQUEST_CODE_SET_BILLING_PLACE);
					dialog.dismiss();

				}
				else
				{
					hideProgressDialog();
					new ErrorParser(CheckOutActivity.this).showTextError(s);
				}
				super.onPostExecute(jobj);
			}

		}.execute();

	}

	/**
	 * For Showing Dialog
	 */
	private void showProgressDialog()
	{
		if (!pDialog.isShowing())
			pDialog.show();
	}

	/**
	 * For Hiding Dialog
	 */
	private void hideProgressDialog()
	{
		if (pDialog.isShowing())
			pDialog.hide();
	}

	private void GetCart(final JSONObject jobj, final String password)
	{
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				JSONRPCClient client = JSONRPCClient.create("https://shop.example/magento/index.php/api/jsonrpc/",
						JSONRPCParams.Versions.VERSION_2);
				try
				{
					String response;
					client.setDebug(true);
					JSONObject json_obj_address = new JSONObject();
					json_obj_address.put("mode", "billing");
					json_obj_address.put("firstname", "Test");
					json_obj_address.put("lastname", "TestLasname");
					json_obj_address.put("street", "street 24");
					json_obj_address.put("city", "Amsterdam");
					json_obj_address.put("postcode", "3454 BM");
					json_obj_address.put("region_id", "10");
					json_obj_address.put("country_id", "US");
					json_obj_address.put("telephone", "565765765765");
					JSONArray json_address_array = new JSONArray();
					json_address_array.put(json_obj_address);
					Object[] address_array =
					{ AppController.getInstance().CART_ID, json_address_array };
					response = client.callString("call", new Object[]
					{ sessionID, "cart_customer.addresses", address_array });
					Log.d(TAG, "Cart Address::" + response);
				}
				catch (JSONRPCException rpcEx)
				{
					// JSONRPCException will be thrown when server side return
					// an error object
					rpcEx.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					String s;
					String[] param =
					{ AppController.getInstance().CustomerId + "" };
					client.setDebug(true);
					s = client.callString("call", new Object[]
					{ sessionID, "wishlist.wlist", param });
					System.out.println("Response Wishlist::" + s);

					UserDetailsGetter userObject = new UserDetailsGetter();
					ArrayList<wishlist> wishlist = userObject.getWishList(s);
					// The wishlist is cleared only after the reply has parsed, so a failed call
					// keeps the previous ids.
					AppController.getInstance().wishlist.clear();
					for (wishlist w : wishlist)
					{
						AppController.getInstance().wishlist.add(w.product_id);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					JSONArray json_customer_array = new JSONArray();
					JSONObject json_customer_object = new JSONObject();
					json_customer_object.put("email", jobj.get("email").toString());
					json_customer_object.put("firstname", jobj.get("firstname").toString());
					json_customer_object.put("lastname", jobj.get("lastname").toString());
					// Reads the password that doLogin wrote to preferences before starting this
					// task; that order is what makes the value available here.
					json_customer_object.put("password",
							sp.getString(getResources().getString(R.string.pre_pass), ""));
					json_customer_object.put("website_id", "1");
					json_customer_object.put("store_id", "1");
					json_customer_object.put("group_id", 1);
					json_customer_object.put("mode", "customer");
					// Both ids use the CustomerId that doLogin set from the login reply's
					// entity_id.
					json_customer_object.put("customer_id", AppController.getInstance().CustomerId);
					json_customer_object.put("entity_id", AppController.getInstance().CustomerId);
					json_customer_array.put(json_customer_object);
					client.setDebug(false);
					Object[] callArgs =
					{ AppController.getInstance().CART_ID, json_customer_object };
					String s = client.callString("call", new Object[]
					{ sessionID, "cart_customer.set", callArgs });
					System.out.println("Response Set Customer::" + s.toString());
				}
				catch (JSONRPCException rpcEx)
				{
					// JSONRPCException will be thrown when server side return
					// an error object
					rpcEx.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result)
			{
				hideProgressDialog();
				super.onPostExecute(result);
			}
		}.execute();
	}

}
