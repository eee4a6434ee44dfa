/*
 * Fetches the payment methods available for the current cart over JSON-RPC, shows them as a
 * single-choice radio list, and returns RESULT_OK from the next button only when the terms
 * checkbox is ticked. onCreate reads the stored session id, shows a blocking progress dialog and
 * starts a background call to cart_payment.list with AppController's CART_ID. The parsed list is
 * bound to MethodAdapter and stored on CART in onPostExecute. The next button gets its listener
 * only after a successful load, so onClick can rely on adapter being set. The chosen row index,
 * not the model itself, is saved through setSelected_payment_method.
 */
package com.cyvaria.checkout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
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
import com.cyvaria.JSONParser.PaymentMethodGetter;
import com.cyvaria.model.PaymentMethodModel;
import com.cyvaria.volley.AppController;

import java.util.ArrayList;

import org.json.JSONObject;

public class PaymentMethod extends ActionBarActivity implements View.OnClickListener {
	private ProgressDialog pDialog;
	ListView lv_method;
	/**
	 * Typed as Checkable because onClick only needs isChecked; it holds the terms CheckBox whose
	 * row onCreate makes visible.
	 */
	Checkable ck_agree;
	static String TAG = DeliveryMethod.class.getSimpleName();
	private String sessionID;
	private SharedPreferences sp;
	/**
	 * Written on the background thread and read in onPostExecute; it stays null when the call or
	 * the parsing throws, and that null is what signals failure.
	 */
	ArrayList<PaymentMethodModel> methods;
	MethodAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "load");
		setContentView(R.layout.delivery_method);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		// The delivery_method layout is reused here, so the terms row is switched on and the
		// header retitled for payment.
		findViewById(R.id.ll_term_condition).setVisibility(View.VISIBLE);
		ck_agree = (CheckBox) findViewById(R.id.check_term);
		TextView tv_header=(TextView)findViewById(R.id.tv_commentHeader);
		tv_header.setText(getResources().getString(R.string.select_payment_method__));
		sp = getSharedPreferences(
				getResources().getString(R.string.login_Preference),
				Context.MODE_PRIVATE);
		sessionID = sp.getString(getResources().getString(R.string.pre_session), "");
		pDialog.show();
		
		new AsyncTask<Void, Void, JSONObject>() {
			// Holds the raw server reply, or the exception message on a JSONRPCException, so
			// onPostExecute can pass it to MagentoErrorGetter.
			String s = "";

			protected JSONObject doInBackground(Void... arg0) {
				JSONRPCClient client = JSONRPCClient
						.create("https://"
								+ "store.example/cyvaria/index.php/api/jsonrpc/",
								JSONRPCParams.Versions.VERSION_2);
				try {
					Log.d(TAG, "Customer ID::"
							+ AppController.getInstance().CART_ID);
					client.setDebug(true); // now the library will generate some debug output

					s = client.callString(
							"call",
							new Object[] { sessionID, "cart_payment.list",
									AppController.getInstance().CART_ID });
					methods =new PaymentMethodGetter().getPaymentmethod(s);
					// The empty object is only a success marker; onPostExecute checks methods
					// rather than this value.
					return new JSONObject();
				} catch (JSONRPCException rpcEx) {
					rpcEx.printStackTrace();
					s = rpcEx.getMessage();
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
				pDialog.hide();
				// Any failure in doInBackground leaves methods null, so this branch shows the
				// parsed server error and skips binding the list and the next button.
				if (methods == null) {
					new ErrorParser(PaymentMethod.this).showTextError(new MagentoErrorGetter(PaymentMethod.this).getError(s).message);
					return;
				}
				lv_method = (ListView) findViewById(R.id.listview_deliveryMethod);
				adapter=new MethodAdapter(PaymentMethod.this, methods);
				lv_method.setAdapter(adapter);
				// The next listener is attached only here, after the adapter exists, so a failed
				// load leaves the button inert.
				findViewById(R.id.next).setOnClickListener(PaymentMethod.this);
				CART.getInstance().setPayment_methods(methods);
				super.onPostExecute(jobj);
			}
		}.execute();

	}

	public class MethodAdapter extends BaseAdapter {
		Context context;
		ArrayList<PaymentMethodModel> methods;
		/**
		 * Starts at 0, so the first method is preselected and is what gets saved if the user never
		 * taps a row.
		 */
		int selectposition=0;
		public MethodAdapter(Context context, ArrayList<PaymentMethodModel> methods) {
			this.context = context;
			this.methods = methods;
		}

		public int getCount() {
			return methods.size();
		}
		public int getSelection() {
			return selectposition;
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.single_delivery_method, null,
					false);
			RadioButton rbutton = (RadioButton) v.findViewById(R.id.rdo_method);
			// Rows are inflated fresh on every call and each one's checked state comes only from
			// selectposition, so the separate RadioButtons act as one group; tapping row 2 sets
			// selectposition to 2 and the redraw leaves only row 2 checked.
			rbutton.setChecked(position==selectposition);
			rbutton.setText(methods.get(position).title);
			// The listener is attached after setChecked, so setting the initial state while
			// binding does not fire it.
			rbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					selectposition=position;
					notifyDataSetChanged();					
				}
			});
			
			return v;
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.next) {
			// The terms checkbox gates leaving the screen; without it only the warning is shown
			// and nothing is stored.
			if (!ck_agree.isChecked())
				new ErrorParser(PaymentMethod.this)
						.showTextError("Warning: You must agree to the Terms & Conditions!");
			else {
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				finish();
				// Stores the index into the methods list that was also saved on CART; cc_checkout
				// reads it back to pick the chosen PaymentMethodModel.
				CART.getInstance().setSelected_payment_method(adapter.getSelection());
			}
		}
	}

}
