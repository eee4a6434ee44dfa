/*
 * Collects a billing address for checkout, sends it to the shop's JSON-RPC API and hands the
 * address back to the caller. Countries come from the AppController cache or, if that is null,
 * from a background directory_country.list call. setAdapter then fills the country spinner and
 * calls loadAddress to restore the last locally saved address. Picking a country loads its regions
 * into states, and both spinners map positions straight onto the countries and states lists.
 * Saving stores the address locally, then links it to the cart; a response of exactly "true"
 * finishes with RESULT_OK.
 */
package com.cyvaria.checkout;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.colintmiller.simplenosql.RetrievalCallback;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered only on the country spinner in setAdapter, so onItemSelected runs for country changes
 * and starts the region request; the region spinner has no listener.
 */
public class BillingAdddress extends ActionBarActivity implements
		 AdapterView.OnItemSelectedListener {

	/**
	 * Form inputs read by doSave and filled by loadAddress; every one is read and sent even when
	 * hidden.
	 */
	EditText etFName, etLName, etEmail, etPhoneNumber, etFax, etCompany,
			etAddress1, etAddress2, etCity, etZip;
	Spinner spCountry, spState;
	Button bSave, bCancel;
	private ProgressDialog pDialog;
	private SharedPreferences sp;
	private String sessionID;
	private String tag_json_obj = "jobj_req";
	static String TAG = BillingAdddress.class.getSimpleName();
	/**
	 * Replaced in onCreate by the shared AppController list, so it can be null until the fetch
	 * succeeds; doSave relies on that null as its signal that no country list exists.
	 */
	ArrayList<Country> countries = new ArrayList<Country>();
	/**
	 * Country names in the same order as countries, so spinner position i names countries.get(i).
	 */
	String countryArray[];
	/**
	 * Regions of the country last chosen, replaced on each region load; spState positions index
	 * into it, so it must be replaced together with the spinner adapter.
	 */
	ArrayList<States> states = new ArrayList<States>();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.checkout);

		/*** for show action bar header ***/

		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView titleView = (TextView) findViewById(titleId);
		if (titleView != null) titleView.setTextColor(Color.parseColor("#4E6A9F"));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

		getSupportActionBar().setTitle("Billing Address");

		// One non-cancellable dialog is shared by every background request in this activity,
		// blocking input while a call runs.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		etFName = (EditText) findViewById(R.id.etCheckOut_Fname);
		etLName = (EditText) findViewById(R.id.etCheckOut_Lname);
		etEmail = (EditText) findViewById(R.id.etCheckOut_email);
		etPhoneNumber = (EditText) findViewById(R.id.etCheckOut_telphone);
		etFax = (EditText) findViewById(R.id.etCheckOut_fax);
		sp = getSharedPreferences(
				getResources().getString(R.string.login_Preference), MODE_PRIVATE);
		// An empty string is used when no session was stored; the calls are still sent with it.
		sessionID = sp.getString(
				getResources().getString(R.string.pre_session), "");
		if (AppController.getInstance().isLogin) {
			etEmail.setVisibility(View.GONE);
			etFax.setVisibility(View.GONE);
		}
		// Fax is hidden for every user, and for logged-in users email is hidden as well, yet both
		// values are still read and sent on save.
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


		// The list is shared across screens; a successful fetch below stores it back on
		// AppController so later visits skip the request.
		countries = AppController.getInstance().countries;

		if (countries == null) {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {

					SharedPreferences sp = getSharedPreferences(getResources()
							.getString(R.string.login_Preference), MODE_PRIVATE);
					String sessionID = sp.getString(getResources().getString(
							R.string.pre_session), "");
					JSONRPCClient client = JSONRPCClient
							.create("https://shop.example/demo/magento/index.php/api/jsonrpc/",
									JSONRPCParams.Versions.VERSION_2);
					try {
						 String response = client.callString(
								"call",
								new Object[] { sessionID,
										"directory_country.list" });
						 Log.d(TAG, "Country Response::" + response);
						 // If the call throws, countries keeps its null value and the exception
						 // message is returned for the error dialog.
						 countries=new CountryGetter(BillingAdddress.this).getCountry(response);
					} catch (JSONRPCException e) {
						e.printStackTrace();
						return e.getMessage();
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
					// Failure is judged by countries still being null, not by result, so a parse
					// that yields null also lands here.
					if (countries == null) {
						new ErrorParser(BillingAdddress.this).showTextError(new MagentoErrorGetter(BillingAdddress.this).getError(result).message);
						return;
					}
					AppController.getInstance().countries=countries;
					// The spinner is only built once a country list exists, since setAdapter and
					// loadAddress both index into countries.
					setAdapter();
					super.onPostExecute(result);
				}

			}.execute();
		} else {

			Log.d(TAG, "country array not null");
			setAdapter();
		}

		bSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				doSave();
			}
		});

		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Confirming finishes without calling setResult, so the caller receives
				// RESULT_CANCELED; declining leaves the form as it is.
				new AlertDialog.Builder(BillingAdddress.this)
						.setMessage("Are you sure you want to discard an changes?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		});

	}

	/**
	 * Builds the country spinner from countries in list order and then restores any saved address.
	 * It must run only after countries is non-null.
	 */
	private void setAdapter() {

		countryArray = new String[countries.size()];

		for(int i=0;i<countries.size();i++)
		{	
			Country c= new Country();
			c=countries.get(i);
			countryArray[i]=c.name;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				BillingAdddress.this, R.layout.textview_for_spinner,
				countryArray);
		spCountry.setAdapter(adapter);

		// Position 0 is the default; loadAddress may move the selection to the saved country
		// afterwards.
		spCountry.setSelection(0);
		spCountry
				.setOnItemSelectedListener(BillingAdddress.this);
		// Called last because it searches countries and sets a spinner selection, both of which
		// need the adapter in place.
		loadAddress();
	}

	/**
	 * Switches on the spinner's view id, so only the country spinner starts a request. The ISO3
	 * code at the selected position is sent to region.list; choosing position 2, for example,
	 * sends countries.get(2).iso3_code.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

		switch (arg0.getId()) {
		case R.id.spCheckOut_country:

			Log.d(TAG, "Country Selected position::"
					+ spCountry.getSelectedItemPosition());

			String countryCode = countries.get(spCountry.getSelectedItemPosition()).iso3_code;

			Log.d(TAG, "country" + countryCode);

			pDialog.show();
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {

					SharedPreferences sp = getSharedPreferences(getResources()
							.getString(R.string.login_Preference), MODE_PRIVATE);
					String sessionID = sp.getString(getResources().getString(
							R.string.pre_session), "");
					JSONRPCClient client = JSONRPCClient
							.create("https://shop.example/demo/magento/index.php/api/jsonrpc/",
									JSONRPCParams.Versions.VERSION_2);
					client.setDebug(true);
					try {
						String response = client.callString("call",
								new Object[] { sessionID, "region.list",countryCode });
						Log.d(TAG, "region Response::" + response);
						states=new StatesGetter(BillingAdddress.this).getStates(response);
					} catch (JSONRPCException e) {
						e.printStackTrace();
						// the last country's regions must not stay listed
						states=new ArrayList<States>();
						return e.getMessage();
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
					// Names are copied in states order so that region spinner position i maps to
					// states.get(i). An empty list gives an empty adapter, leaving the spinner
					// with position -1.
					try {
						String[] stateArray =  new String[states.size()];
						for(int i=0;i<states.size();i++)
						{	
							States s= new States();
							s=states.get(i);
							stateArray[i]=s.name;
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								BillingAdddress.this, R.layout.textview_for_spinner ,
								stateArray);
						spState.setAdapter(adapter);
					} catch (Exception e) {
					}
					pDialog.dismiss();
					// result is non-null only when the call threw, so an error is shown only then.
					if (result != null)
						new ErrorParser(BillingAdddress.this).showTextError(new MagentoErrorGetter(BillingAdddress.this).getError(result).message);

					super.onPostExecute(result);
				}

			}.execute();
			break;

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Stops early if no country list was loaded, since a country id is needed. Otherwise it builds
	 * a Place from the trimmed fields, saves it locally and sends it by the route matching the
	 * login state.
	 */
	private void doSave() {
		if (countries == null) { // the country list failed to load
			new ErrorParser(this).showTextError(new MagentoErrorGetter(this).getError("").message);
			return;
		}

		Place place = new Place();
		place.firstname = etFName.getText().toString().trim();
		place.lastname = etLName.getText().toString().trim();
		place.email = etEmail.getText().toString().trim();
		place.telephone = etPhoneNumber.getText().toString().trim();
		place.fax = etFax.getText().toString().trim();
		// Locally the two address lines are joined by a newline; the network calls instead send
		// them as a two-element street array read again from the fields.
		place.street = etAddress1.getText().toString().trim() + "\n"
				+ etAddress2.getText().toString().trim();
		place.postcode = etZip.getText().toString().trim();
		place.city = etCity.getText().toString().trim();
		place.company = etCompany.getText().toString().trim();
		// Both ids are looked up by spinner position, which relies on the adapters keeping list
		// order. A country without regions has no region selected and sends none.
		place.country_id=countries.get(spCountry.getSelectedItemPosition()).country_id;
		place.region_id=spState.getSelectedItemPosition() < 0 ? null : states.get(spState.getSelectedItemPosition()).region_id;
		

		// Bucket "shipping" and entity "Billing" must match the keys loadAddress reads, or the
		// saved form will not come back.
		NoSQLEntity<Place> entity = new NoSQLEntity<Place>("shipping",
				"Billing");
		entity.setData(place);
		// Saved before any network call, so the form can be restored next time even if sending
		// fails.
		NoSQL.with(this).using(Place.class).save(entity);

		if (AppController.getInstance().isLogin)
			sendPaymentAddressRegister(place);
		else
			sendPaymentAddressGuest(place);

	}
	
	/**
	 * Reads the single saved billing entry and, if one exists, fills the fields and moves the
	 * country spinner to the first country whose country_id equals the saved one. Changing that
	 * selection fires onItemSelected, so the regions follow.
	 */
	private void loadAddress(){
				
		NoSQL.with(this).using(Place.class).bucketId("shipping").entityId("Billing").retrieve(new RetrievalCallback<Place>() {
			
			@Override
			public void retrievedResults(List<NoSQLEntity<Place>> entities) {
				if(entities.size()>0)
				{	
				Place tplace=entities.get(0).getData();
				
				etFName.setText(tplace.firstname);
				etLName.setText(tplace.lastname);
				etEmail.setText(tplace.email);
				etPhoneNumber.setText(tplace.telephone);
				etFax.setText(tplace.fax);
				etCompany.setText(tplace.company);
				// The whole stored street, newline included, goes into the first address field.
				etAddress1.setText(tplace.street);
				etZip.setText(tplace.postcode);
				etCity.setText(tplace.city);			
				
				// select the saved country in the spinner
				int j=0;
				for(j=0;j<countries.size();j++)
				{
					if(countries.get(j).country_id.equals(tplace.country_id))
						break;
				}
				spCountry.setSelection(j);
				}
			}
		});
		
	}
	

	/**
	 * Makes two calls for a logged-in customer. customer_address.create takes the customer id and
	 * the address and returns the new address id. cart_customer.addresses then attaches that id to
	 * the cart as the billing address. Only the second call's reply decides success.
	 */
	private void sendPaymentAddressRegister(final Place place) {
		new AsyncTask<Void, Void, String>() {
			// Written on the background thread and read in onPostExecute; it stays "" if any step
			// throws, which then takes the error path.
			String response = "";

			@Override
			protected String doInBackground(Void... params) {
				JSONRPCClient client = JSONRPCClient
						.create("https://shop.example/demo/magento/index.php/api/jsonrpc/",
								JSONRPCParams.Versions.VERSION_2);

				try {
					client.setDebug(true);
					JSONArray json_street_array = new JSONArray();
					json_street_array.put(etAddress1.getText().toString()
							.trim());
					json_street_array.put(etAddress2.getText().toString()
							.trim());

					JSONObject json_obj_address = new JSONObject();
					json_obj_address.put("mode", "billing");
					json_obj_address.put("firstname",
							place.firstname);
					json_obj_address.put("lastname", place.lastname);
					json_obj_address.put("street", json_street_array);
					json_obj_address.put("city", place.city);
					json_obj_address.put("region",
							place.region);
					json_obj_address.put("region_id",
							place.region_id);
					json_obj_address.put("postcode", place.postcode);
					json_obj_address.put("country_id",
							place.country_id);
					json_obj_address.put("telephone", place.telephone);
					json_obj_address.put("company", place.company);
					json_obj_address.put("fax",place.fax);
					json_obj_address.put("is_default_billing", 1);
					json_obj_address.put("is_default_billing", 1);

					// Parameters go in the order customer id, then the address object.
					Object address_array[] = {
							AppController.getInstance().CustomerId,
							json_obj_address };
					String addressId = client.callString("call", new Object[] {
							sessionID, "customer_address.create", address_array});
					Log.d(TAG, "Add Address::" + addressId);

					// Add Address By cart

					JSONObject json_obj_address_1 = new JSONObject();

					json_obj_address_1.put("mode", "billing");
					// The same new address id is sent as both address_id and entity_id.
					json_obj_address_1.put("address_id", addressId);
					json_obj_address_1.put("entity_id", addressId);

					JSONArray json_address_array1 = new JSONArray();
					json_address_array1.put(json_obj_address_1);

					Object address_array1[] = { AppController.getInstance().CART_ID,
							json_address_array1 };
					response = client.callString(
							"call",
							new Object[] { sessionID,
									"cart_customer.addresses",
									address_array1 });
					Log.d(TAG, "Cart Address::" + response);

				} catch (JSONRPCException e) {
					e.printStackTrace();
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

				// Success means the reply is exactly the string "true"; anything else, including
				// "" after an exception, is passed to the error parser.
				if (response.equals("true")) {
					
					Intent returnIntent = new Intent();
					// Email, telephone and fax are cleared only on the returned Place; the copy
					// saved locally in doSave keeps them.
					place.email=null;
					place.telephone=null;
					place.fax=null;
					returnIntent.putExtra("result",place);
					setResult(RESULT_OK, returnIntent);
					finish();
				} else {
					new ErrorParser(BillingAdddress.this)
							.showTextError(new MagentoErrorGetter(BillingAdddress.this)
									.getError(response).message);
				}
				super.onPostExecute(result);
			}

		}.execute();

	}

	/**
	 * Guests get no stored customer address, so the full address is sent inline in one
	 * cart_customer.addresses call under the cart id. Success and error handling match the
	 * registered path.
	 */
	private void sendPaymentAddressGuest(final Place place) {
		pDialog.show();
		new AsyncTask<Void, Void, String>() {
			String response = "";

			@Override
			protected String doInBackground(Void... params) {
				JSONRPCClient client = JSONRPCClient
						.create("https://shop.example/demo/magento/index.php/api/jsonrpc/",
								JSONRPCParams.Versions.VERSION_2);
				try {
					client.setDebug(true);
					Log.d(TAG, "Add Address::" + response);
					// Add Address By cart

					JSONObject json_obj_address_1 = new JSONObject();
					JSONArray json_street_array = new JSONArray();
					json_street_array.put(etAddress1.getText().toString()
							.trim());
					json_street_array.put(etAddress2.getText().toString()
							.trim());
					json_obj_address_1.put("mode", "billing");
					json_obj_address_1.put("firstname",
							place.firstname);
					json_obj_address_1.put("lastname", place.lastname);
					json_obj_address_1.put("street", json_street_array);
					json_obj_address_1.put("city", place.city);
					json_obj_address_1.put("region",
							place.region);
					json_obj_address_1.put("region_id",
							place.region_id);
					json_obj_address_1.put("postcode", place.postcode);
					json_obj_address_1.put("country_id",
							place.country_id);
					json_obj_address_1.put("telephone", place.telephone);
					json_obj_address_1.put("company", place.company);
					json_obj_address_1.put("fax",place.fax);
					json_obj_address_1.put("is_default_billing", 1);
					JSONArray json_address_array1 = new JSONArray();
					json_address_array1.put(json_obj_address_1);

					Object address_array1[] = { AppController.getInstance().CART_ID,
							json_address_array1 };
					response = client.callString(
							"call",
							new Object[] { sessionID,
									"cart_customer.addresses",
									address_array1 });
					Log.d(TAG, "Cart Address::" + response);
				} catch (JSONRPCException e) {
					e.printStackTrace();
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

				if (response.equals("true")) {
					
					Intent returnIntent = new Intent();
					place.email=null;
					place.telephone=null;
					place.fax=null;
					returnIntent.putExtra("result",place);
					setResult(RESULT_OK, returnIntent);
					finish();
				} else {
					new ErrorParser(BillingAdddress.this)
							.showTextError(new MagentoErrorGetter(BillingAdddress.this)
									.getError(response).message);
				}
				super.onPostExecute(result);
			}

		}.execute();

	}

}
