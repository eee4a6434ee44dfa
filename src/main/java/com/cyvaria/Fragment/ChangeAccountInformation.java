/*
 * Shows and edits the signed-in customer's first name, last name and email. The session id travels
 * in the fragment arguments. onCreateView wires the save button and then loads the current values
 * with call(false); call(true) sends the edited fields. Both paths share one background task that
 * keeps the raw reply in a field, and its UI step either fills the fields or reports the save
 * result.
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
import android.widget.EditText;
import android.widget.Toast;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCException;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.magento.R;
import com.cyvaria.JSONParser.ErrorParser;
import com.cyvaria.JSONParser.MagentoErrorGetter;
import com.cyvaria.volley.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAccountInformation extends Fragment {
	String TAG = ChangeAccountInformation.class.getSimpleName();
	EditText etFname, etLname, etEmail;
	private ProgressDialog pDialog;

	public ChangeAccountInformation() {
	}

	/**
	 * Stores the session id in the arguments, where call reads it back on every request and where
	 * it survives the fragment being recreated.
	 */
	public ChangeAccountInformation(String sessionID) {
		Bundle b = new Bundle();
		b.putString("sessionID", sessionID);
		setArguments(b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_account_info, container, false);
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		etFname = (EditText) v.findViewById(R.id.et_info_fname);
		etLname = (EditText) v.findViewById(R.id.et_info_lname);
		etEmail = (EditText) v.findViewById(R.id.et_info_email);
		v.findViewById(R.id.btn_info_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(true);
			}
		});
		call(false);
		return v;
	}

	/** Loads customer.info into the fields, or sends the fields with customer.update when save is true. */
	private void call(final boolean save) {
		final String sessionID = getArguments().getString("sessionID");
		// The fields are read on the calling thread before the task starts. For the first load
		// they are still empty, and the object is not sent.
		final JSONObject data = new JSONObject();
		try {
			data.put("firstname", etFname.getText().toString().trim());
			data.put("lastname", etLname.getText().toString().trim());
			data.put("email", etEmail.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new AsyncTask<Void, Void, String>() {
			String s = "";

			@Override
			protected String doInBackground(Void... params) {
				JSONRPCClient client = JSONRPCClient.create(
						"https://shop.example/index.php/api/jsonrpc/", JSONRPCParams.Versions.VERSION_2);
				try {
					// The customer id comes from the shared AppController. customer.update takes
					// the id with the field object as a two-element parameter array, while
					// customer.info takes the id alone.
					int id = AppController.getInstance().CustomerId;
					if (save)
						s = client.callString("call", sessionID, "customer.update", new Object[] { id, data });
					else
						s = client.callString("call", sessionID, "customer.info", id);
					Log.d(TAG, "Customer::" + s);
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
				// A save counts as done only when the reply is the text "true". Then the shared
				// display name and the stored email are set to the values that were sent.
				if (save && s.equals("true")) {
					AppController.getInstance().UNAME = data.optString("firstname");
					getActivity().getSharedPreferences(getString(R.string.login_Preference), Context.MODE_PRIVATE).edit()
							.putString(getString(R.string.pre_email), data.optString("email")).commit();
					Toast.makeText(getActivity(), R.string.acc_info_saved, Toast.LENGTH_LONG).show();
				} else if (save) {
					new ErrorParser(getActivity()).showTextError(new MagentoErrorGetter(getActivity()).getError(s).message);
				} else {
					try {
						JSONObject jobj = new JSONObject(s);
						etFname.setText(jobj.getString("firstname"));
						etLname.setText(jobj.getString("lastname"));
						etEmail.setText(jobj.getString("email"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
}
