/*
 * Lets the user pick a shipping method for the current cart. On start it fetches the available
 * methods with "cart_shipping.list" for CART_ID and lists them as radio rows through
 * MethodAdapter. The adapter's selected position is shared with onClick through getSelection. Next
 * sends the chosen method's code with "cart_shipping.method" and returns RESULT_OK when the reply
 * is "true"; any other reply shows an error.
 */
package com.cyvaria.checkout;

import android.app.Activity;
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
import com.cyvaria.JSONParser.ShippingMethodGetter;
import com.cyvaria.model.ShippingMethod;
import com.cyvaria.volley.AppController;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DeliveryMethod extends ActionBarActivity implements View.OnClickListener {

	ListView lv_method;
	MethodAdapter adapter;
	ArrayList<ShippingMethod> methods;
	// Progress Dialog
	private ProgressDialog pDialog;

	private SharedPreferences sp;
	private String sessionID;
	static String TAG = DeliveryMethod.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d(TAG, "load");
		setContentView(R.layout.delivery_method);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		sp = getSharedPreferences(
				getResources().getString(R.string.login_Preference),
				Context.MODE_PRIVATE);
		sessionID = sp.getString(getResources().getString(R.string.pre_session), "");

		pDialog.show();
		new AsyncTask<Void, Void, JSONObject>() {
			// Holds the raw reply, or the exception message on failure, for the error dialog.
			String s = "";

			@Override
			protected JSONObject doInBackground(Void... params) {

				JSONRPCClient client = JSONRPCClient
						.create("https://shop.example/index.php/api/jsonrpc/",
								JSONRPCParams.Versions.VERSION_2);
				try {

					Log.d(TAG, "Customer ID::" + AppController.getInstance().CART_ID);
					client.setDebug(true);
					s = client.callString("call", sessionID,
							"cart_shipping.list",AppController.getInstance().CART_ID );
					// methods stays null when the call or parsing throws, and onPostExecute uses
					// that as its failure check.
					methods = new ShippingMethodGetter().getShippingmethod(s);
					// Any non-null object marks success here; its content is never read.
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

			@Override
			protected void onPostExecute(JSONObject jobj) {
				pDialog.hide();
				if (methods == null) {
					new ErrorParser(DeliveryMethod.this).showTextError(new MagentoErrorGetter(DeliveryMethod.this).getError(s).message);
					return;
				}
				// The Next listener is attached only after the list loads, so nothing can be sent
				// before methods exist.
				lv_method = (ListView) findViewById(R.id.listview_deliveryMethod);
				adapter = new MethodAdapter(DeliveryMethod.this, methods);
				lv_method.setAdapter(adapter);
				findViewById(R.id.next).setOnClickListener(
						DeliveryMethod.this);
				super.onPostExecute(jobj);

			}
		}.execute();

	}

	/**
	 * Single-choice list backed by selectposition, which starts at 0 so the first method is
	 * preselected. Selection is read through getSelection, not through getItem or getItemId.
	 */
	public class MethodAdapter extends BaseAdapter {

		Context context;
		ArrayList<ShippingMethod> methods;
		int selectposition = 0;

		public MethodAdapter(Context context, ArrayList<ShippingMethod> methods) {
			this.context = context;
			this.methods = methods;

		}

		@Override
		public int getCount() {
			return methods.size();
		}

		public int getSelection() {
			return selectposition;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on each call, and its checked state is recomputed from
			// selectposition.
			View v = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.single_delivery_method, null, false);
			TextView mname = (TextView) v.findViewById(R.id.tv_methodName);
			mname.setVisibility(View.VISIBLE);

			RadioButton rbutton = (RadioButton) v.findViewById(R.id.rdo_method);
			rbutton.setChecked(position == selectposition);
			mname.setText(methods.get(position).carrier_title);
			rbutton.setText(methods.get(position).carrier_title+" - "+methods.get(position).price);
			// The listener is attached after setChecked, so the initial check above does not fire
			// it. Any change stores this row's position and redraws every row. For example,
			// tapping row 2 sets selectposition to 2 and row 0 redraws unchecked.
			rbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					selectposition = position;
					notifyDataSetChanged();
				}
			});
			return v;

		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next) {
			pDialog.show();
			new AsyncTask<Void, Void, JSONObject>() {
				String s = "";

				@Override
				protected JSONObject doInBackground(Void... params) {

					JSONRPCClient client = JSONRPCClient
							.create("https://shop.example/index.php/api/jsonrpc/",
									JSONRPCParams.Versions.VERSION_2);
					try {

						Log.d(TAG, "Customer ID::" + AppController.getInstance().CART_ID);
						client.setDebug(true);
						// Arguments are the cart id and the code of the method at the adapter's
						// current selection.
						Object[] address_array = {AppController.getInstance().CART_ID, methods.get(adapter.getSelection()).code };
						s = client.callString("call", sessionID,
								"cart_shipping.method", address_array);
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

				@Override
				protected void onPostExecute(JSONObject jobj) {
					pDialog.dismiss();

					// "true".equals(s) is also false for a null reply, which then goes to the
					// error dialog.
					if ("true".equals(s)) {
						Intent returnIntent = new Intent();
						setResult(Activity.RESULT_OK, returnIntent);
						finish();
					} else
						new ErrorParser(DeliveryMethod.this).showTextError(new MagentoErrorGetter(DeliveryMethod.this).getError(s).message);
					super.onPostExecute(jobj);
				}
			}.execute();

		}

	}

}
