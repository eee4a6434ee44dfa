/*
 * Collects card details for the payment method chosen on the previous screen, submits them as the
 * cart's payment, and on success places the order and starts a fresh cart. onCreate looks up the
 * selected PaymentMethodModel through CART's stored list and index and fills the card-type spinner
 * with each type's value. The pay button runs a background task that sends cart_payment.method,
 * and only if that returns "true" calls cart.order and then cart.create, storing the new cart id
 * in AppController and the login preferences. onPostExecute finishes with RESULT_OK on "true" and
 * otherwise shows the parsed server error.
 */
package com.cyvaria.checkout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCException;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.magento.R;
import com.cyvaria.JSONParser.ErrorParser;
import com.cyvaria.JSONParser.MagentoErrorGetter;
import com.cyvaria.model.CC_Types;
import com.cyvaria.model.Errors;
import com.cyvaria.model.PaymentMethodModel;
import com.cyvaria.volley.AppController;

import java.util.ArrayList;

import org.json.JSONObject;

public class cc_checkout extends Activity {

	/**
	 * Display labels kept in the same order as cc_types, so spinner position i corresponds to
	 * cc_types.get(i), which the pay task relies on.
	 */
	ArrayList<String> cc_types_array = new ArrayList<String>();
	Spinner spn_cc_type;
	Spinner spn_cc_exp_month;
	Spinner spn_cc_exp_year;
	private SharedPreferences sp;
	private String sessionID;
	private ProgressDialog pDialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_checkout);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		sp = getSharedPreferences(
				getResources().getString(R.string.login_Preference),
				Context.MODE_PRIVATE);
		sessionID = sp.getString(getResources().getString(R.string.pre_session),
				"");
		spn_cc_type = (Spinner) findViewById(R.id.spn_cc_type);
		spn_cc_exp_month = (Spinner) findViewById(R.id.spn_exp_month);
		spn_cc_exp_year = (Spinner) findViewById(R.id.spn_exp_year);

		// Depends on PaymentMethod having stored both the method list and the selected index on
		// CART before this screen starts.
		PaymentMethodModel payment_method = CART
				.getInstance()
				.getPayment_methods()
				.get(CART.getInstance().getSelected_payment_method());
		final ArrayList<CC_Types> cc_types = payment_method.cc_types_ar;
		for (int i = 0; i < cc_types.size(); i++) {
			cc_types_array.add(cc_types.get(i).value);
		}
		ArrayAdapter<String> aa = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.spinner_item, cc_types_array);
		spn_cc_type.setAdapter(aa);

		((Button) findViewById(R.id.btn_pay)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AsyncTask<Void, Void, String>() {
					String s = "";

					@Override
					protected String doInBackground(Void... params) {
						JSONRPCClient client = JSONRPCClient.create("https://"
								+ "store.example/cyvaria/index.php/api/jsonrpc/",
								JSONRPCParams.Versions.VERSION_2);
						try {
							JSONObject jobj = new JSONObject();
							// org.json drops a key whose value is null, so po_number is left out
							// of the object actually sent.
							jobj.put("po_number", null);
							jobj.put("method", CART.getInstance().getPayment_methods().get(CART.getInstance().getSelected_payment_method()).code);
							jobj.put("cc_cid", "");
							jobj.put("cc_owner", ((EditText)findViewById(R.id.edt_cc_name)).getText().toString());
							jobj.put("cc_number", ((EditText)findViewById(R.id.edt_cc_number)).getText().toString());
							// ArrayAdapter item ids equal positions, so the cast id indexes
							// cc_types; choosing the third label sends cc_types.get(2).key, the
							// type code rather than its display value.
							jobj.put("cc_type", cc_types.get((int)spn_cc_type.getSelectedItemId()).key);
							jobj.put("cc_exp_year", spn_cc_exp_year.getSelectedItem().toString());
							jobj.put("cc_exp_month", spn_cc_exp_month.getSelectedItem().toString());
							
							Object[] callArgs = new Object[] {
									AppController.getInstance().CART_ID,
									jobj};
							// card data must not end up in the debug log
							client.setDebug(false);
							s = client.callString(
									"call",
									new Object[] {
											sessionID,
											"cart_payment.method", callArgs });
							// The order is placed only after the server accepts the payment data,
							// and the new cart is created only after the order call returns.
							if(s.equals("true")){
							client.callString(
									"call",
									new Object[] { sessionID,
											"cart.order",
											AppController.getInstance().CART_ID });
							// The new cart replaces the ordered one: the item count is reset to 0
							// and the id is saved under pre_cart so it is reused on later
							// launches.
							int newCartId = client.callInt("call",
									new Object[] { sessionID, "cart.create", });
							AppController.getInstance().CART_ID = newCartId;
							AppController.getInstance().cartItem = 0;
							SharedPreferences.Editor ed = cc_checkout.this.sp.edit();
							ed.putInt(getResources().getString(R.string.pre_cart), newCartId);
							ed.commit();}
							return s;
						} catch (JSONRPCException rpcEx) {
							rpcEx.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Any exception yields null, which onPostExecute treats as a failure
						// because "true".equals(null) is false.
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

						// The reply is returned even when it is not "true", so the server's error
						// text reaches MagentoErrorGetter; errors thrown while parsing or showing
						// it are caught and ignored.
						if ("true".equals(result)) {
							Intent returnIntent = new Intent();
							setResult(RESULT_OK, returnIntent);
							finish();

						} else {

							try {
								com.cyvaria.model.Errors error = new MagentoErrorGetter(
										cc_checkout.this).getError(result);
								new ErrorParser(cc_checkout.this)
										.showTextError(error.message);
							} catch (Exception e) {
							}
						}
						super.onPostExecute(result);
					}
				}.execute();
			}
		});
	}
}
