/*
 * Shows the customer's saved addresses as a read-only list. onCreateView starts a background
 * customer_address.list call for the customer id held by AppController, and PlaceGetter turns the
 * reply into Place objects. When the task ends, the list gets an AddressAdapter over that result.
 * The session id comes from the fragment arguments set by the one-argument constructor.
 */
package com.cyvaria.Fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCException;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.magento.R;
import com.cyvaria.JSONParser.PlaceGetter;
import com.cyvaria.model.Place;
import com.cyvaria.volley.AppController;

import java.util.ArrayList;

public class ListAddressEntries extends Fragment {
	String TAG = ListAddressEntries.class.getSimpleName();
	/**
	 * Starts empty, so an RPC failure leaves no rows and the list shows its empty view.
	 */
	ArrayList<Place> place = new ArrayList<Place>();
	private ProgressDialog pDialog;

	public ListAddressEntries() {
	}

	public ListAddressEntries(String sessionID) {
		Bundle b = new Bundle();
		b.putString("sessionID", sessionID);
		setArguments(b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		final ListView lvAddress = (ListView) v.findViewById(R.id.lv_account_list);
		lvAddress.setEmptyView(v.findViewById(R.id.tv_list_empty));
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		final String sessionID = getArguments().getString("sessionID");

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				JSONRPCClient client = JSONRPCClient.create(
						"https://shop.example/index.php/api/jsonrpc/", JSONRPCParams.Versions.VERSION_2);
				try {
					String s = client.callString("call", sessionID, "customer_address.list",
							AppController.getInstance().CustomerId);
					Log.d(TAG, "Addresses::" + s);
					// Written on the background thread and read in onPostExecute, which runs after
					// doInBackground has returned.
					place = new PlaceGetter().getPlace(s);
				} catch (JSONRPCException rpcEx) {
					rpcEx.printStackTrace();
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
				// The adapter gets the list as it stands at this point.
				lvAddress.setAdapter(new AddressAdapter(getActivity(), place));
				super.onPostExecute(result);
			}
		}.execute();
		return v;
	}

	/**
	 * Keeps the list it was built with instead of reading the fragment's field.
	 */
	private class AddressAdapter extends BaseAdapter {
		Context context;
		ArrayList<Place> items;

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

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(R.layout.single_address_cell1, null, false);
			// The row is shared with the checkout's address choice; here nothing is chosen.
			v.findViewById(R.id.radio_address).setVisibility(View.GONE);
			// Each row shows the name, company, street, "city - postcode" and "region, country".
			// For example, city Paris with postcode 75001 gives "Paris - 75001".
			Place p = items.get(position);
			((TextView) v.findViewById(R.id.tv_Name)).setText(p.firstname + " " + p.lastname);
			((TextView) v.findViewById(R.id.tv_Company)).setText(p.company);
			((TextView) v.findViewById(R.id.tv_Address1)).setText(p.street);
			((TextView) v.findViewById(R.id.tv_City)).setText(p.city + " - " + p.postcode);
			((TextView) v.findViewById(R.id.tv_Zone)).setText(p.region + ", " + p.country_title);
			return v;
		}
	}
}
