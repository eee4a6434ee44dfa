/*
 * Runs a customer sign-up form against a store's JSON-RPC API, using a session id read from shared
 * preferences for every call. Countries come from the AppController cache, or from a
 * "directory_country.list" call whose result is then cached, and they fill the country spinner.
 * Each country selection runs a "region.list" lookup that rebuilds the states list and the state
 * spinner together. Submitting checks the required fields and then calls "customer.create",
 * followed by "customer_address.create" with the id that the first call returns. The countries and
 * states lists and the single progress dialog are shared across these background tasks, and list
 * positions are matched to spinner positions.
 */
package com.cyvaria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCException;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.magento.R;
import com.cyvaria.JSONParser.CountryGetter;
import com.cyvaria.JSONParser.ErrorParser;
import com.cyvaria.JSONParser.MagentoErrorGetter;
import com.cyvaria.JSONParser.StatesGetter;
import com.cyvaria.model.Country;
import com.cyvaria.model.States;
import com.cyvaria.volley.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends Activity implements View.OnClickListener {
	String TAG = SignUp.class.getSimpleName();
	TextView label1, label2, label3;
	Button btnCancel, btnSubmit;
	LinearLayout lv_address, lv_pass;
	EditText editTextFname, editTextLName, editTextEmail, editTextTelphone, editTextFax, editTextCompany, editTextAdd1,
			editTextAdd2, editTextCity, editTextPinCode, editTextpass1, editTextpass2;
	Spinner spCountry, spState;
	Switch swNewsLetter;
	/**
	 * Spinner positions index this list, because setAdapter builds the country names in the same
	 * order; it is also stored back into the AppController cache.
	 */
	ArrayList<Country> countries;
	/**
	 * Replaced on each region lookup, or set to null when it fails, so its positions match the
	 * state spinner's current adapter.
	 */
	ArrayList<States> states;
	/**
	 * One dialog is shared by all three background tasks: it is shown before each network call and
	 * dismissed in onPostExecute.
	 */
	private ProgressDialog pDialog;
	String[] countryArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);

		doInitControl();

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		// A list cached by an earlier fetch is reused, which skips the network call and the
		// loading dialog.
		countries = AppController.getInstance().countries;
		if (countries == null) {
			Log.d(TAG, "country array null");
			new AsyncTask<Void, Void, String>() {
				// Holds the RPC exception message, so onPostExecute can show the server error when
				// no countries arrived.
				String s = "";

				@Override
				protected String doInBackground(Void... params) {
					SharedPreferences sp = getSharedPreferences(
							getResources().getString(R.string.login_Preference), MODE_PRIVATE);
					// An empty string is used when no session has been stored; it is still sent as
					// the first argument.
					String sessionID = sp.getString(
							getResources().getString(R.string.pre_session), ""
							);
					JSONRPCClient client = JSONRPCClient
							.create("https://store.example/magento/index.php/api/jsonrpc/",
									JSONRPCParams.Versions.VERSION_2);
					try {
						// The generic "call" method takes the session id and the API resource name
						// as its parameters.
						String response = client.callString("call", new Object[] { sessionID, "directory_country.list" });
						Log.d(TAG, "Country Response::" + response);
						countries = new CountryGetter(SignUp.this).getCountry(response);

					} catch (JSONRPCException rpcEx) {
						rpcEx.printStackTrace();
						s = rpcEx.getMessage();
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
					// A null list here means the call threw, because countries was null on entry
					// and stays null.
					if (countries == null) {
						new ErrorParser(SignUp.this).showTextError(new MagentoErrorGetter(SignUp.this).getError(s).message);
						return;
					}
					AppController.getInstance().countries = countries;
					// The list is cached before the spinner is filled, so reopening this screen
					// uses the cached list.
					setAdapter();
					super.onPostExecute(result);
				}
			}.execute();
		}else{
			Log.d(TAG, "country array not null");
			setAdapter();
		}
		
		
	}//onCreate
	
	/**
	 * Requires countries to be non-null. Name i in the array belongs to country i, which keeps
	 * spinner positions and list indexes aligned. With an empty list no item can be selected, and
	 * doRegistration rejects that case.
	 */
	public void setAdapter(){
		countryArray = new String[countries.size()];

		for (int i = 0; i < countries.size(); i++) {
			countryArray[i] = countries.get(i).name;

		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.textview_for_spinner, countryArray);

		spCountry.setAdapter(adapter);
		spCountry.setSelection(0);
	}//setAdapter

	@Override
	public void onClick(View v) {
		// The three labels each show or hide their own form section; the two buttons close the
		// screen or submit it.
		switch (v.getId()) {
		case R.id.tv_label1:
			LinearLayout lv_Personal = (LinearLayout) findViewById(R.id.lv_personal);
			if (lv_Personal.isShown()) {
				lv_Personal.setVisibility(View.GONE);
			} else {
				lv_Personal.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_label2:

			if (lv_address.isShown()) {
				lv_address.setVisibility(View.GONE);
			} else {
				lv_address.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_label3:
			if (lv_pass.isShown()) {
				lv_pass.setVisibility(View.GONE);
			} else {
				lv_pass.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_cancel:
			finish();
		
			break;
		case R.id.btn_signup:
			doRegistration();
			break;

		default:
			break;
		}
	}

	/**
	 * Values are trimmed, so a field holding only spaces counts as empty. Fax, company and the
	 * second address line are optional. Every empty required field is checked, not just the first,
	 * so all of them are marked at once. Address and password sections are made visible when one
	 * of their fields fails.
	 */
	private void doRegistration() {
		boolean validation_flag = true;
		final String FNAME = editTextFname.getText().toString().trim();
		final String LNAME = editTextLName.getText().toString().trim();
		final String EMAIL = editTextEmail.getText().toString().trim();
		final String TELEPHONE = editTextTelphone.getText().toString().trim();
		final String FAX = editTextFax.getText().toString().trim();
		final String PASSWORD1 = editTextpass1.getText().toString().trim();
		final String PASSWORD2 = editTextpass2.getText().toString().trim();

		final String ADDRESS1 = editTextAdd1.getText().toString().trim();
		final String ADDRESS2 = editTextAdd2.getText().toString().trim();
		final String CITY = editTextCity.getText().toString().trim();
		final String POSTAL_CODE = editTextPinCode.getText().toString().trim();
		final String COMPANY = editTextCompany.getText().toString().trim();

		if (FNAME.equals("")) {
			applyValidation(editTextFname);
			validation_flag = false;

		}
		if (LNAME.equals("")) {
			applyValidation(editTextLName);
			validation_flag = false;

		}
		if (EMAIL.equals("")) {
			applyValidation(editTextEmail);
			validation_flag = false;

		}

		if (TELEPHONE.equals("")) {
			applyValidation(editTextTelphone);
			validation_flag = false;

		}

		if (ADDRESS1.equals("")) {
			lv_address.setVisibility(View.VISIBLE);
			applyValidation(editTextAdd1);
			validation_flag = false;

		}
		if (CITY.equals("")) {
			lv_address.setVisibility(View.VISIBLE);
			applyValidation(editTextCity);
			validation_flag = false;

		}
		if (POSTAL_CODE.equals("")) {
			lv_address.setVisibility(View.VISIBLE);
			applyValidation(editTextPinCode);
			validation_flag = false;

		}
		if (PASSWORD1.equals("")) {
			lv_pass.setVisibility(View.VISIBLE);
			applyValidation(editTextpass1);
			validation_flag = false;

		}
		if (PASSWORD2.equals("")) {
			lv_pass.setVisibility(View.VISIBLE);
			applyValidation(editTextpass2);
			validation_flag = false;

		}
		// No country is selected when the country list could not be loaded.
		if (spCountry.getSelectedItemPosition() < 0)
			validation_flag = false;

		// Passwords are compared only when every required field is filled. For example, "abc " and
		// "abc" match after trimming.
		if (validation_flag)
			if (!PASSWORD1.equals(PASSWORD2)) {
				new ErrorParser(SignUp.this).showTextError("Password confirmation does not match password!");
				return;
			}
		if (!validation_flag) {
			new ErrorParser(SignUp.this).showTextError("* A required field was not filled ! ");
		} else if (validation_flag) {
			// Shown here and again in onPreExecute; both calls target the same dialog.
			pDialog.show();
			// Send data to server
			new AsyncTask<Void, Void, String>() {
				String s = "";
				boolean created = false;

				@Override
				protected String doInBackground(Void... params) {
					SharedPreferences sp = getSharedPreferences(
							getResources().getString(R.string.login_Preference), MODE_PRIVATE);
					String sessionID = sp.getString(
							getResources().getString(R.string.pre_session), ""
							);
					JSONRPCClient client = JSONRPCClient
							.create("https://store.example/magento/index.php/api/jsonrpc/",
									JSONRPCParams.Versions.VERSION_2);
					// Customer create
					try {
						JSONArray json_customer_array = new JSONArray();
						JSONObject json_customer_object = new JSONObject();
						json_customer_object.put("email", EMAIL);
						json_customer_object.put("firstname", FNAME);
						json_customer_object.put("lastname", LNAME);
						// This equals PASSWORD1, because a mismatch returned earlier.
						json_customer_object.put("password", PASSWORD2);
						// Website, store and group ids are sent as the fixed value 1.
						json_customer_object.put("website_id", 1);
						json_customer_object.put("store_id", 1);
						json_customer_object.put("group_id", 1);
						json_customer_array.put(json_customer_object);
						// The returned string is the new customer's id, or an error result. The id
						// is the first argument of the address call below.
						String response = client.callString("call",
								new Object[] { sessionID, "customer.create", json_customer_array });
						Log.d(TAG, "Customer ID::"+ response);
						s = response;
						// Only an all-digit reply such as "42" counts as a customer id. Anything
						// else ends the task with s holding the reply, which onPostExecute parses
						// into an error message.
						if (!response.matches("\\d+"))
							return null;
						
						
						//address create
						JSONArray json_address_main_array = new JSONArray();
						
						JSONArray json_street_array = new JSONArray();
						// The street is sent as a two-line array; the second line may be an empty
						// string.
						json_street_array.put(ADDRESS1);
						json_street_array.put(ADDRESS2);

						JSONArray json_address_array = new JSONArray();
						JSONObject json_address_object = new JSONObject();
						json_address_object.put("city", CITY);
						json_address_object.put("company", COMPANY);
						// The spinner position indexes countries, since both share the order built
						// in setAdapter; a position below zero was rejected before this task
						// started.
						json_address_object.put("country_id", countries.get(spCountry.getSelectedItemPosition()).country_id);
						json_address_object.put("fax", FAX);
						json_address_object.put("firstname", FNAME);
						json_address_object.put("lastname", LNAME);
						json_address_object.put("postcode", POSTAL_CODE);
						// The state position indexes states, which the last region lookup rebuilt
						// together with the state spinner. A country without regions leaves no
						// position, and the region is sent empty.
						int region = spState.getSelectedItemPosition();
						json_address_object.put("region_id", region < 0 ? "" : states.get(region).region_id);
						json_address_object.put("region", region < 0 ? "" : states.get(region).name);
						json_address_object.put("street", json_street_array);
						json_address_object.put("telephone", TELEPHONE);
						json_address_object.put("is_default_billing", true);
						json_address_object.put("is_default_shipping", true);
						json_address_array.put(json_address_object);

						JSONObject json_address_main_object = new JSONObject();
						// The id is put as a string, exactly as the server returned it.
						json_address_main_object.put("customerId", response);
						JSONObject json_address_main_object_1 = new JSONObject();
						json_address_main_object_1.put("addressdata", json_address_array);
						json_address_main_array.put(json_address_main_object);
						json_address_main_array.put(json_address_main_object_1);
						
						// The address call receives the customer id first and the address object
						// second, matching the order customer_address.create takes.
						Object[] callArgs = new Object[] { response, json_address_object };
						
						String str_address = client.callString("call",
								new Object[] { sessionID, "customer_address.create", callArgs });
						Log.d(TAG, "Address::"+ str_address);
						s = str_address;
						// Success requires an all-digit address id as well; otherwise s keeps the
						// reply for error display.
						created = str_address.matches("\\d+");
					} catch (JSONRPCException rpcEx) {
						rpcEx.printStackTrace();
						s = rpcEx.getMessage();
					} catch (JSONException e) {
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
					// The screen closes only when both calls succeeded; every other outcome shows
					// the parsed server message and keeps the form open.
					if (created)
						finish();
					else
						new ErrorParser(SignUp.this).showTextError(new MagentoErrorGetter(SignUp.this).getError(s).message);
					super.onPostExecute(result);
				}
			}.execute();
		}// validation_flag
	}//doRegistration

	/**
	 * The text is cleared so the hint shows in red on the empty field.
	 */
	private void applyValidation(EditText editText) {
		editText.setText("");
		editText.setHintTextColor(Color.RED);
		editText.setFocusable(true);
	}

	/**
	 * Must run right after setContentView, because the views are looked up in that layout, and
	 * before setAdapter, which uses spCountry.
	 */
	private void doInitControl() {
		lv_address = (LinearLayout) findViewById(R.id.lv_address);
		lv_pass = (LinearLayout) findViewById(R.id.lv_password);
		label1 = (TextView) findViewById(R.id.tv_label1);
		label1.setOnClickListener(this);
		label2 = (TextView) findViewById(R.id.tv_label2);
		label2.setOnClickListener(this);
		label3 = (TextView) findViewById(R.id.tv_label3);
		label3.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSubmit = (Button) findViewById(R.id.btn_signup);
		btnCancel.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		editTextFname = (EditText) findViewById(R.id.et_fname);
		editTextLName = (EditText) findViewById(R.id.et_lname);
		editTextEmail = (EditText) findViewById(R.id.et_Email);
		editTextTelphone = (EditText) findViewById(R.id.et_tel);
		editTextFax = (EditText) findViewById(R.id.et_fax);
		editTextCompany = (EditText) findViewById(R.id.et_company);
		editTextAdd1 = (EditText) findViewById(R.id.et_address1);
		editTextAdd2 = (EditText) findViewById(R.id.et_Address2);
		editTextCity = (EditText) findViewById(R.id.et_city);
		editTextPinCode = (EditText) findViewById(R.id.et_pin);
		editTextpass1 = (EditText) findViewById(R.id.et_pass1);
		editTextpass2 = (EditText) findViewById(R.id.et_pass2);
		spCountry = (Spinner) findViewById(R.id.sp_country);
		spState = (Spinner) findViewById(R.id.sp_State);
		swNewsLetter = (Switch) findViewById(R.id.switch_newsLetter);

		// Each country selection, including the first one after setAdapter fills the spinner,
		// starts a new region lookup.
		spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				// The ISO3 code is read on the UI thread and captured as final, so the background
				// call uses the country selected at this moment.
				final String countryCode = countries.get(spCountry.getSelectedItemPosition()).iso3_code;
				Log.d(TAG, "country" + countryCode);

				pDialog.show();
				new AsyncTask<Void, Void, String>() {
					String s = "";

					@Override
					protected String doInBackground(Void... params) {
						SharedPreferences sp = getSharedPreferences(
								getResources().getString(R.string.login_Preference), MODE_PRIVATE);
						String sessionID = sp.getString(
								getResources().getString(R.string.pre_session), ""
								);
						JSONRPCClient client = JSONRPCClient
								.create("https://store.example/magento/index.php/api/jsonrpc/",
										JSONRPCParams.Versions.VERSION_2);
						try {
							String response = client.callString("call", new Object[] { sessionID, "region.list",
									countryCode });
							Log.d(TAG, "region Response::" + response);
							states = new StatesGetter(SignUp.this).getStates(response);

						} catch (JSONRPCException rpcEx) {
							rpcEx.printStackTrace();
							// No regions of an earlier country stay behind the selected one.
							states = null;
							s = rpcEx.getMessage();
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
						// Clearing the adapter leaves the state spinner with no position, so
						// doRegistration sends an empty region instead of indexing a null list.
						if (states == null) {
							pDialog.dismiss();
							spState.setAdapter(null);
							new ErrorParser(SignUp.this).showTextError(new MagentoErrorGetter(SignUp.this).getError(s).message);
							return;
						}
						// The names are built in list order, so state spinner position i maps to
						// states entry i when the address is sent.
						String[] stateArray = new String[states.size()];
						for (int i = 0; i < states.size(); i++) {
							stateArray[i] = states.get(i).name;

						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(SignUp.this,
								R.layout.textview_for_spinner, stateArray);
						spState.setAdapter(adapter);
						pDialog.dismiss();
						super.onPostExecute(result);
					}
				}.execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});

	}//doInitControl
}//SignUp
