/*
 * Lets the user pick one of the signed-in customer's saved addresses, or enter a new one, as the
 * cart's billing or shipping address, and returns the chosen Place to the caller. The caller's
 * "ActivityName" extra, either "BillingAdddress" or "DeliveryAddress", decides both which entry
 * screen the new-address button opens and whether doSave sends mode billing or shipping. onCreate
 * loads customer_address.list in the background into place and binds AddressAdapter. The continue
 * button posts the selected row to cart_customer.addresses and, when the server answers "true",
 * finishes with that Place in the "result" extra. A new address coming back from the child screen
 * is passed straight through onActivityResult under the same key.
 */
package com.cyvaria.checkout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCException;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.magento.R;
import com.cyvaria.JSONParser.ErrorParser;
import com.cyvaria.JSONParser.MagentoErrorGetter;
import com.cyvaria.JSONParser.PlaceGetter;
import com.cyvaria.config.Config;
import com.cyvaria.model.Place;
import com.cyvaria.volley.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectAddress extends Activity implements View.OnClickListener {
	private ProgressDialog pDialog;
	private String sessionID;
	private SharedPreferences sp;
	String TAG = SelectAddress.class.getSimpleName();
	/**
	 * Replaced by the parsed list after loading; doSave and its onPostExecute both index it with
	 * adapter.selectRadio, so it must stay aligned with the adapter's rows.
	 */
	ArrayList<Place> place = new ArrayList<Place>();
	/**
	 * Set by doSave from strActivityName just before the request and sent as the address mode.
	 */
	String paramName = "";
	AddressAdapter adapter;
	String strActivityName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "load");
		setContentView(R.layout.select_address_in_checkout);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		sp = getSharedPreferences(
				getResources().getString(R.string.login_Preference),
				Context.MODE_PRIVATE);
		sessionID = sp.getString(
				getResources().getString(R.string.pre_session), "");
		// Saved addresses are fetched only when AppController reports a login; otherwise the list
		// view gets no adapter.
		if (AppController.getInstance().isLogin)
			loadAddressIFRegister();
		strActivityName = getIntent().getStringExtra("ActivityName");

		findViewById(R.id.btn_use_my_new_address).setOnClickListener(this);
		findViewById(R.id.btn_continue).setOnClickListener(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are handled; a cancelled child screen leaves this screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Config.REQUEST_CODE_SET_BILLING_PLACE:
				Intent BillingIntent = new Intent();
				// The child's Serializable "result" is forwarded unchanged, so the caller receives
				// the same extra as from a saved-address choice in doSave.
				BillingIntent.putExtra("result",
						data.getSerializableExtra("result"));
				setResult(RESULT_OK, BillingIntent);
				finish();
				// finish() does not return at once, so this log still runs after it.
				Log.d(TAG, "AFTER FINISH");
				break;

			case Config.REQUEST_CODE_SET_DELIVERY_PLACE:
				Intent DeliveryIntent = new Intent();
				DeliveryIntent.putExtra("result",
						data.getSerializableExtra("result"));
				setResult(RESULT_OK, DeliveryIntent);
				finish();
				Log.d(TAG, "AFTER FINISH");
				break;

			default:
				break;
			}
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_use_my_new_address) {

			// WHEN YOU PRESS THIS BUTTON YOU ARE USING ACTIVITY RESULT

			if (strActivityName.equals("BillingAdddress")) {
				
				
				// The request code is what tells onActivityResult which entry screen replied.
				startActivityForResult(new Intent(this, BillingAdddress.class), Config.REQUEST_CODE_SET_BILLING_PLACE);
			} else if (strActivityName.equals("DeliveryAddress")) {
				startActivityForResult(new Intent(this, DeliveryAddress.class), Config.REQUEST_CODE_SET_DELIVERY_PLACE);
			}
		} else if (v.getId() == R.id.btn_continue) {
			doSave();
		}

	}

	private void loadAddressIFRegister() {
		pDialog.show();
		new AsyncTask<Void, Void, JSONObject>() {

			protected JSONObject doInBackground(Void... arg0) {
				JSONRPCClient client = JSONRPCClient
						.create("https://"
								+ "store.example/cyvaria/index.php/api/jsonrpc/",
								JSONRPCParams.Versions.VERSION_2);
				try {
					Log.d(TAG,
							"Customer ID::"
									+ AppController.getInstance().CustomerId);
					client.setDebug(true); // now the library will generate some
											// debug output

					String s = client.callString(
							"call",
							new Object[] { sessionID, "customer_address.list",
									AppController.getInstance().CustomerId });

					Log.d("Response:: Login", s.toString());
					// If the call or the parsing throws, place keeps its previous value, so
					// onPostExecute still binds whatever list was there before, empty on the first
					// load.
					place = new PlaceGetter().getPlace(s);
					return new JSONObject();
				} catch (JSONRPCException rpcEx) {
					rpcEx.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected void onPostExecute(JSONObject jobj) {
				// The adapter is built whether or not the load succeeded; jobj is never checked.
				pDialog.hide();
				ListView lvAddress = (ListView) findViewById(R.id.lv_address_list);
				adapter = new AddressAdapter(SelectAddress.this, place);
				lvAddress.setAdapter(adapter);

				super.onPostExecute(jobj);
			}
		}.execute();
	}

	private class AddressAdapter extends BaseAdapter {
		Context context;
		ArrayList<Place> items;
		/**
		 * Starts at 0, so the first address is preselected; doSave reads this field directly to
		 * pick the Place.
		 */
		int selectRadio = 0;

		public AddressAdapter(Context context, ArrayList<Place> ar_list) {
			this.context = context;
			this.items = ar_list;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.single_address_cell1, null,
					false);
			RadioButton rdioAddress = (RadioButton) v
					.findViewById(R.id.radio_address);
			// Each row is inflated anew and only the selected one is explicitly checked, which
			// keeps a single checked radio across the list.
			if (selectRadio == position) {
				Log.d(TAG, "cindition true position :: " + position);
				rdioAddress.setChecked(true);
			}
			TextView tvName = (TextView) v.findViewById(R.id.tv_Name);
			TextView tvCompany = (TextView) v.findViewById(R.id.tv_Company);
			TextView tvAddress1 = (TextView) v.findViewById(R.id.tv_Address1);
			TextView tvCity = (TextView) v.findViewById(R.id.tv_City);
			TextView tvZone = (TextView) v.findViewById(R.id.tv_Zone);
			tvName.setText(items.get(position).firstname + " "
					+ items.get(position).lastname);
			tvCompany.setText(items.get(position).company);
			tvAddress1.setText(items.get(position).street);
			tvCity.setText(items.get(position).city + " - "
					+ items.get(position).postcode);
			tvZone.setText(items.get(position).region + ", "
					+ items.get(position).country_title);

			// The listener is attached after setChecked, so marking the selected row while binding
			// does not fire it.
			rdioAddress
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							selectRadio = position;
							// Invalidating rebuilds every row, so the previously checked radio is
							// redrawn unchecked; tapping row 3 sets selectRadio to 3 and leaves
							// only row 3 checked.
							notifyDataSetInvalidated();
							Log.d(TAG, "selectRadio :: " + selectRadio);

						}
					});
			return v;
		}
	}

	private void doSave() {
		// Maps the caller's screen name to the address mode the server expects: billing for
		// "BillingAdddress", shipping for "DeliveryAddress".
		if (strActivityName.equals("BillingAdddress")) {
			paramName = "billing";
		} else if (strActivityName.equals("DeliveryAddress")) {
			paramName = "shipping";
		}

		new AsyncTask<Void, Void, String>() {
			String response = "";

			protected String doInBackground(Void... arg0) {
				JSONRPCClient client = JSONRPCClient
						.create("https://"
								+ "store.example/cyvaria/index.php/api/jsonrpc/",
								JSONRPCParams.Versions.VERSION_2);
				try {
					// The selected Place is read on the background thread and the same index is
					// used again in onPostExecute to return it.
					Place temp = place.get(adapter.selectRadio);
					client.setDebug(true);
					JSONObject json_obj_address = new JSONObject();
					// The address entry carries the mode plus customer_address_id as both
					// address_id and entity_id, and is wrapped in an array after the cart id,
					// giving [sessionID, "cart_customer.addresses", [CART_ID, [{mode, address_id,
					// entity_id}]]].
					json_obj_address.put("mode", paramName);
					json_obj_address.put("address_id",
							temp.customer_address_id);
					json_obj_address.put("entity_id",
							temp.customer_address_id);

					JSONArray json_address_array = new JSONArray();
					json_address_array.put(json_obj_address);

					Object[] address_array = new Object[] {
							AppController.getInstance().CART_ID,
							json_address_array };
					response = client.callString(
							"call",
							new Object[] { sessionID,
									"cart_customer.addresses", address_array });
					Log.d(TAG, "Cart Address::" + response);
				} catch (JSONRPCException rpcEx) {
					rpcEx.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The task result is always null; the server reply is carried to onPostExecute
				// through the response field instead.
				return null;
			}

			@Override
			protected void onPreExecute() {
				pDialog.show();
				super.onPreExecute();
			}

			protected void onPostExecute(String result) {
				pDialog.dismiss();
				// Success is recognised only when the raw reply is the string "true"; any other
				// reply is handed to MagentoErrorGetter for a message to show.
				if (response.equals("true")) {
					Intent intent = new Intent();
					intent.putExtra("result", place.get(adapter.selectRadio));
					setResult(RESULT_OK, intent);
					finish();
				} else
					new ErrorParser(SelectAddress.this).showTextError(new MagentoErrorGetter(SelectAddress.this).getError(response).message);

				super.onPostExecute(result);
			};
		}.execute();
	}
}
