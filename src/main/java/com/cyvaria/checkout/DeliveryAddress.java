/*
 * Collects a delivery address and sends it to the shop's JSON-RPC API as the cart's shipping
 * address. The country list comes from the AppController cache or a "directory_country.list" call
 * and fills spCountry. Choosing a country runs "region.list" to fill spState with that country's
 * regions. Save builds a Place from the form, stores it locally with NoSQL, then sends it. A
 * logged-in user's address is first created on the account and then attached to the cart, while a
 * guest's address goes straight to the cart. A reply of "true" returns the Place to the caller
 * with RESULT_OK.
 */
package com.cyvaria.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCException;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.magento.R;
import com.cyvaria.JSONParser.CountryGetter;
import com.cyvaria.JSONParser.ErrorParser;
import com.cyvaria.JSONParser.MagentoErrorGetter;
import com.cyvaria.JSONParser.StatesGetter;
import com.cyvaria.model.Country;
import com.cyvaria.model.Place;
import com.cyvaria.model.States;
import com.cyvaria.volley.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryAddress extends ActionBarActivity implements
		AdapterView.OnItemSelectedListener {

	EditText etFName, etLName, etEmail, etPhoneNumber, etFax, etCompany,
			etAddress1, etAddress2, etCity, etZip;
	Spinner spCountry, spState;
	Button bSave, bCancel;
	String[] countryArray;
	ArrayList<States> states;
	ArrayList<Country> countries;
	/**
	 * Log tag used for every debug line in this activity.
	 */
	static String TAG = DeliveryAddress.class.getSimpleName();
	private SharedPreferences sp;
	/**
	 * Session token read once in onCreate and passed as the first argument of each RPC "call" made
	 * outside the country fetch.
	 */
	private String sessionID;
	private ProgressDialog pDialog;
	private String tag_json_obj = "jobj_req";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "load");
		setContentView(R.layout.checkout);
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView titleView = (TextView) findViewById(titleId);
		if (titleView != null) titleView.setTextColor(Color.parseColor("#4E6A9F"));
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));

		getSupportActionBar().setTitle("Delivery Information");
		sp = getSharedPreferences(
				getResources().getString(R.string.login_Preference),
				Context.MODE_PRIVATE);
		sessionID = sp.getString(getResources().getString(R.string.pre_session), "");

		// initControl must run first because it creates pDialog and loads the cached country list
		// that countrySpinnerInit checks.
		initControl();

		countrySpinnerInit();

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only spCountry is given this listener, in setAdapter, so the country case is the only
		// one that does any work.
		switch (parent.getId()) {
		case R.id.spCheckOut_country:
			// The spinner's positions match the indexes of countries, because setAdapter builds
			// the spinner entries in list order.
			final String countryCode = countries.get(
					spCountry.getSelectedItemPosition()).country_id;
			pDialog.show();
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {

					JSONRPCClient client = JSONRPCClient
							.create("https://shop.example/index.php/api/jsonrpc/",
									JSONRPCParams.Versions.VERSION_2);
					client.setDebug(true);

					try {
						// Generic "call" dispatch with the session token, the "region.list" method
						// and the chosen country code as its argument.
						String response = client.callString("call", sessionID,
								"region.list", countryCode);
						Log.d(TAG, "region Response::" + response);
						// Assigned on the background thread and read by onPostExecute on the UI
						// thread after the task completes.
						states = new StatesGetter(DeliveryAddress.this).getStates(response);

					} catch (JSONRPCException rpcEx) {
						rpcEx.printStackTrace();
						// An empty list clears the state spinner, so spState has no selection
						// (position -1) and doSave sends no region_id.
						states = new ArrayList<States>();
						// A non-null return value marks failure and carries the message that
						// onPostExecute shows.
						return rpcEx.getMessage();
					}
					return null;
				}

				@Override
				protected void onPreExecute() {
					pDialog.show();
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// Region names are kept in the same order as states, so a spState position
						// can index states directly in doSave.
						String[] stateArray = new String[states.size()];
						for (int i = 0; i < states.size(); i++) {
							States s = new States();
							s = states.get(i);
							stateArray[i] = s.name;

						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								DeliveryAddress.this,
								R.layout.textview_for_spinner, stateArray);
						spState.setAdapter(adapter);
					} catch (Exception e) {
					}
					pDialog.dismiss();
					// result is non-null only when the region call threw, and holds that
					// exception's message.
					if (result != null)
						new ErrorParser(DeliveryAddress.this).showTextError(new MagentoErrorGetter(DeliveryAddress.this).getError(result).message);

					super.onPostExecute(result);
				}
			}.execute();

			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Creates the non-cancelable progress dialog shared by every task, binds the form views and
	 * hides the fax field. Takes the cached country list, which is null until one fetch has
	 * succeeded. It also wires Save to doSave and Cancel to a confirmation that finishes without
	 * setting a result.
	 */
	private void initControl() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		etFName = (EditText) findViewById(R.id.etCheckOut_Fname);
		etLName = (EditText) findViewById(R.id.etCheckOut_Lname);
		etEmail = (EditText) findViewById(R.id.etCheckOut_email);
		etPhoneNumber = (EditText) findViewById(R.id.etCheckOut_telphone);
		etFax = (EditText) findViewById(R.id.etCheckOut_fax);
		etFax.setVisibility(View.GONE);
		etCompany = (EditText) findViewById(R.id.etCheckOut_company);
		etAddress1 = (EditText) findViewById(R.id.etCheckOut_address1);
		etAddress2 = (EditText) findViewById(R.id.etCheckOut_address2);
		etCity = (EditText) findViewById(R.id.etCheckOut_city);
		etZip = (EditText) findViewById(R.id.etCheckOut_pin);
		spCountry = (Spinner) findViewById(R.id.spCheckOut_country);
		spState = (Spinner) findViewById(R.id.spCheckOut_State);
		bSave = (Button) findViewById(R.id.bCheckOut_save);
		bCancel = (Button) findViewById(R.id.bCheckOut_cancel);
		// A null value here is what makes countrySpinnerInit fetch the list from the server.
		countries = AppController.getInstance().countries;

		bSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				doSave();
			}
		});

		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(DeliveryAddress.this)
						.setMessage(
								"Are you sure you want to discard an changes?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										finish();
									}
								}).setNegativeButton(android.R.string.no, null)
						.show();

			}
		});
	}

	/**
	 * Fills the country spinner from the cached list if there is one. Otherwise it fetches the
	 * list in the background and caches it before filling the spinner.
	 */
	private void countrySpinnerInit() {
		if (countries == null) {
			Log.d(TAG, "country array null");
			pDialog.show();

			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					// Reads the session token again from preferences into locals that shadow the
					// fields of the same name.
					SharedPreferences sp = getSharedPreferences(
							getResources().getString(R.string.login_Preference),
							Context.MODE_PRIVATE);
					String sessionID = sp.getString(getResources().getString(
							R.string.pre_session), "");
					JSONRPCClient client = JSONRPCClient
							.create("https://shop.example/index.php/api/jsonrpc/",
									JSONRPCParams.Versions.VERSION_2);

					try {
						String response = client.callString("call", sessionID,
								"directory_country.list");
						Log.d(TAG, "Country Response::" + response);
						countries = new CountryGetter(DeliveryAddress.this).getCountry(response);

					} catch (JSONRPCException rpcEx) {
						rpcEx.printStackTrace();
						return rpcEx.getMessage();
					}
					return null;
				}

				@Override
				protected void onPreExecute() {
					pDialog.show();
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(String result) {
					pDialog.dismiss();
					// countries is still null when the fetch threw; result then holds that
					// exception's message. In that case the spinner stays empty and nothing is
					// cached.
					if (countries == null) {
						new ErrorParser(DeliveryAddress.this).showTextError(new MagentoErrorGetter(DeliveryAddress.this).getError(result).message);
						return;
					}
					// Caching the list lets later openings of this screen skip the fetch through
					// the else branch.
					AppController.getInstance().countries = countries;
					setAdapter();

					super.onPostExecute(result);
				}
			}.execute();

		} else {
			Log.d(TAG, "country array not null");
			setAdapter();
		}
	}

	/**
	 * Builds the spinner entries from country names in list order, so position i shows
	 * countries.get(i). Attaching the listener last means region loading starts only after the
	 * adapter is in place.
	 */
	private void setAdapter() {

		countryArray = new String[countries.size()];
		Log.d(TAG, "country size " + countries.size());
		for (int i = 0; i < countries.size(); i++) {
			Country c = new Country();
			c = countries.get(i);
			countryArray[i] = c.name;

		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				DeliveryAddress.this, R.layout.textview_for_spinner,
				countryArray);
		spCountry.setAdapter(adapter);
		spCountry.setSelection(0);
		spCountry.setOnItemSelectedListener(DeliveryAddress.this);
	}

	/**
	 * Builds a Place from the trimmed form fields and the two spinner selections. Saves it locally
	 * under bucket "shipping" with id "Delivery", then sends it by the registered or guest path
	 * depending on AppController.isLogin.
	 */
	private void doSave() {
		if (countries == null) { // the country list failed to load
			new ErrorParser(this).showTextError(new MagentoErrorGetter(this).getError("").message);
			return;
		}
		Place place = new Place();
		place.firstname = etFName.getText().toString().trim();
		place.lastname = etLName.getText().toString().trim();
		// The local copy joins both lines with a newline; for example "12 Main St" and "Flat 4"
		// become "12 Main St\nFlat 4". The RPC requests send the two lines as a JSON array.
		place.street = etAddress1.getText().toString().trim() + "\n"
				+ etAddress2.getText().toString().trim();
		place.postcode = etZip.getText().toString().trim();
		place.city = etCity.getText().toString().trim();
		place.company = etCompany.getText().toString().trim();
		place.telephone = etPhoneNumber.getText().toString().trim();
		place.country_id = countries
				.get(spCountry.getSelectedItemPosition()).country_id;
		// a country without regions (or regions not loaded) has none selected and sends none
		place.region_id = spState.getSelectedItemPosition() < 0 ? null : states
				.get(spState.getSelectedItemPosition()).region_id;
		
		// A fixed bucket and id, so every save writes to the same key.
		NoSQLEntity<Place> entity = new NoSQLEntity<Place>("shipping", "Delivery");
		entity.setData(place);
		NoSQL.with(this).using(Place.class).save(entity);
		if (AppController.getInstance().isLogin) {
			sendShippingAddressRegister(place);
		} else {
			sendShippingAddressGuest(place);
		}
	}

	/**
	 * Runs two calls in order on the background thread. customer_address.create, with the customer
	 * id and the address object, returns the new address id. cart_customer.addresses then attaches
	 * that id to CART_ID in shipping mode. The response field holds only the second reply, and
	 * onPostExecute treats exactly "true" as success.
	 */
	private void sendShippingAddressRegister(final Place place) {
		new AsyncTask<Void, Void, String>() {
			String response = "";

			@Override
			protected String doInBackground(Void... params) {

				JSONRPCClient client = JSONRPCClient
						.create("https://shop.example/index.php/api/jsonrpc/",
								JSONRPCParams.Versions.VERSION_2);
				try {
					client.setDebug(true);

					JSONArray json_street_array = null;

					json_street_array = new JSONArray();
					json_street_array
							.put(etAddress1.getText().toString().trim());
					json_street_array
							.put(etAddress2.getText().toString().trim());

					// The address object for customer_address.create, built from the Place fields,
					// with the street sent as a two-element array.
					JSONObject json_obj_address = new JSONObject();
					json_obj_address.put("mode", "shipping");
					json_obj_address.put("firstname", place.firstname);
					json_obj_address.put("lastname", place.lastname);
					json_obj_address.put("street", json_street_array);
					json_obj_address.put("city", place.city);
					json_obj_address.put("region", place.region);
					json_obj_address.put("region_id", place.region_id);
					json_obj_address.put("postcode", place.postcode);
					json_obj_address.put("country_id", place.country_id);
					json_obj_address.put("telephone", place.telephone);
					json_obj_address.put("company", place.company);
					json_obj_address.put("fax", place.fax);
					// The new account address is marked as both the default billing and the
					// default shipping address.
					json_obj_address.put("is_default_billing", 1);
					json_obj_address.put("is_default_shipping", 1);

					Object[] address_array = { AppController.getInstance().CustomerId,
							json_obj_address };

					String addressId = client.callString("call", sessionID,
							"customer_address.create", address_array);

					Log.d(TAG, "Add Address::" + response);

					// Refers to the address created above, in both address_id and entity_id,
					// instead of resending its fields.
					JSONObject json_obj_address_1 = new JSONObject();
					json_obj_address_1.put("mode", "shipping");
					json_obj_address_1.put("address_id", addressId);
					json_obj_address_1.put("entity_id", addressId);

					JSONArray json_address_array1 = new JSONArray();
					json_address_array1.put(json_obj_address_1);

					Object[] address_array1 = { AppController.getInstance().CART_ID,
							json_address_array1 };

					response = client.callString("call", sessionID,
							"cart_customer.addresses", address_array1);
					Log.d(TAG, "Cart Address::" + response);

				} catch (JSONRPCException rpcEx) {
					rpcEx.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The outcome is carried in the response field, not in this return value.
				return null;
			}

			@Override
			protected void onPreExecute() {
				pDialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {

				pDialog.dismiss();
				// If either call throws, response keeps its initial "" or the first reply, so the
				// error branch runs.
				if (response.equals("true")) {
					Intent returnIntent = new Intent();
					// These fields are cleared on the returned copy only; the copy stored locally
					// in doSave keeps them.
					place.email = null;
					place.telephone = null;
					place.fax = null;
					returnIntent.putExtra("result", place);
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				} else {
					ErrorParser errParser = new ErrorParser(
							DeliveryAddress.this);
					MagentoErrorGetter mErrorGetter = new MagentoErrorGetter(
							DeliveryAddress.this);
					errParser.showTextError(mErrorGetter.getError(response).message);
				}

				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * Guest path: a single cart_customer.addresses call carries the full address object inline,
	 * flagged as default shipping only, because there is no account address to create. Success
	 * handling is the same as in sendShippingAddressRegister.
	 */
	private void sendShippingAddressGuest(final Place place) {
		pDialog.show();
		pDialog.show();
		new AsyncTask<Void, Void, String>() {
			String response = "";

			@Override
			protected String doInBackground(Void... params) {

				JSONRPCClient client = JSONRPCClient
						.create("https://shop.example/index.php/api/jsonrpc/",
								JSONRPCParams.Versions.VERSION_2);
				try {
					client.setDebug(true);
					Log.d(TAG, "Add Address::" + response);
					JSONObject json_obj_address_1 = new JSONObject();

					JSONArray json_street_array = new JSONArray();
					json_street_array
							.put(etAddress1.getText().toString().trim());
					json_street_array
							.put(etAddress2.getText().toString().trim());
					json_obj_address_1.put("mode", "shipping");
					json_obj_address_1.put("firstname", place.firstname);
					json_obj_address_1.put("lastname", place.lastname);
					json_obj_address_1.put("street", json_street_array);
					json_obj_address_1.put("city", place.city);
					json_obj_address_1.put("region", place.region);
					json_obj_address_1.put("region_id", place.region_id);
					json_obj_address_1.put("postcode", place.postcode);
					json_obj_address_1.put("country_id", place.country_id);
					json_obj_address_1.put("telephone", place.telephone);
					json_obj_address_1.put("company", place.company);
					json_obj_address_1.put("fax", place.fax);
					json_obj_address_1.put("is_default_shipping", 1);

					JSONArray json_address_array1 = new JSONArray();
					json_address_array1.put(json_obj_address_1);

					Object[] address_array1 = { AppController.getInstance().CART_ID,
							json_address_array1 };

					response = client.callString("call", sessionID,
							"cart_customer.addresses", address_array1);
					Log.d(TAG, "Cart Address::" + response);

				} catch (JSONRPCException rpcEx) {
					rpcEx.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPreExecute() {
				pDialog.show();

				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {

				pDialog.dismiss();
				// Only an exact "true" reply counts as success; an exception leaves response as ""
				// and leads to the error dialog.
				if (response.equals("true")) {
					Intent returnIntent = new Intent();
					place.email = null;
					place.telephone = null;
					place.fax = null;
					returnIntent.putExtra("result", place);
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				} else {
					ErrorParser errParser = new ErrorParser(
							DeliveryAddress.this);
					MagentoErrorGetter mErrorGetter = new MagentoErrorGetter(
							DeliveryAddress.this);
					errParser.showTextError(mErrorGetter.getError(response).message);
				}

				super.onPostExecute(result);
			}

		}.execute();
	}
}
