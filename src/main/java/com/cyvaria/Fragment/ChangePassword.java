/*
 * Lets the signed-in customer set a new password, typed twice. The save handler checks the two
 * trimmed entries, then update runs a background customer.update carrying only a password field,
 * for the customer id held by AppController. The session id comes from the fragment arguments. A
 * reply of "true" stores the new password in the login preferences and clears both fields; any
 * other reply shows the parsed error.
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

public class ChangePassword extends Fragment {
	String TAG = ChangePassword.class.getSimpleName();
	EditText etPass1, etPass2;
	private ProgressDialog pDialog;

	public ChangePassword() {
	}

	/**
	 * Puts the session id in the arguments, where update reads it.
	 */
	public ChangePassword(String sessionID) {
		Bundle b = new Bundle();
		b.putString("sessionID", sessionID);
		setArguments(b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_change_password, container, false);
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		etPass1 = (EditText) v.findViewById(R.id.et_new_pass1);
		etPass2 = (EditText) v.findViewById(R.id.et_new_pass2);
		v.findViewById(R.id.btn_pass_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String PASSWORD1 = etPass1.getText().toString().trim();
				String PASSWORD2 = etPass2.getText().toString().trim();
				// Empty entries are reported before a mismatch. So "" and "abc" give the
				// required-field error, "abc" and "abd" give the mismatch error, and only equal
				// non-empty entries reach update.
				if (PASSWORD1.equals("") || PASSWORD2.equals(""))
					new ErrorParser(getActivity()).showTextError("* A required field was not filled ! ");
				else if (!PASSWORD1.equals(PASSWORD2))
					new ErrorParser(getActivity()).showTextError("Password confirmation does not match password!");
				else
					update(PASSWORD1);
			}
		});
		return v;
	}

	private void update(final String password) {
		final String sessionID = getArguments().getString("sessionID");
		new AsyncTask<Void, Void, String>() {
			// Holds the raw reply. It stays empty when the call or the JSON building fails, which
			// falls through to the error branch.
			String s = "";

			@Override
			protected String doInBackground(Void... params) {
				JSONRPCClient client = JSONRPCClient.create(
						"https://shop.example/index.php/api/jsonrpc/", JSONRPCParams.Versions.VERSION_2);
				try {
					JSONObject data = new JSONObject();
					data.put("password", password);
					s = client.callString("call", sessionID, "customer.update",
							new Object[] { AppController.getInstance().CustomerId, data });
					Log.d(TAG, "Password::" + s);
				} catch (JSONRPCException rpcEx) {
					rpcEx.printStackTrace();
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
				if (s.equals("true")) {
					// The start logs back in with the saved password.
					getActivity().getSharedPreferences(getString(R.string.login_Preference), Context.MODE_PRIVATE).edit()
							.putString(getString(R.string.pre_pass), password).commit();
					// Both entries are cleared only on success, so a failed attempt keeps them for
					// another try.
					etPass1.setText("");
					etPass2.setText("");
					Toast.makeText(getActivity(), R.string.acc_password_changed, Toast.LENGTH_LONG).show();
				} else {
					new ErrorParser(getActivity()).showTextError(new MagentoErrorGetter(getActivity()).getError(s).message);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
}
