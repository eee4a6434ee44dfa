/*
 * Sends a password-reset request over JSON-RPC for the typed email and closes the screen on
 * success. The click handler passes the trimmed email to sendRequest. Its background task calls
 * customerlogin.forgotpassword with the session id stored in the login preferences and keeps the
 * reply in a field. The UI step shows a toast and finishes only when that reply is the text
 * "true"; otherwise it shows the parsed error message.
 */
package com.cyvaria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCException;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.magento.R;
import com.cyvaria.JSONParser.ErrorParser;
import com.cyvaria.JSONParser.MagentoErrorGetter;

public class ForgetPassword extends Activity {
	String TAG = ForgetPassword.class.getSimpleName();
	EditText etEmail;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		etEmail = (EditText) findViewById(R.id.et_forget_email);
		findViewById(R.id.btn_forget_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRequest(etEmail.getText().toString().trim());
			}
		});
	}

	private void sendRequest(final String email) {
		new AsyncTask<Void, Void, String>() {
			String s = "";

			@Override
			protected String doInBackground(Void... params) {
				// With no stored session the id is an empty string, and the call is still made.
				SharedPreferences sp = getSharedPreferences(
						getResources().getString(R.string.login_Preference), MODE_PRIVATE);
				String sessionID = sp.getString(getResources().getString(R.string.pre_session), "");
				JSONRPCClient client = JSONRPCClient.create(
						"https://shop.example/index.php/api/jsonrpc/", JSONRPCParams.Versions.VERSION_2);
				try {
					// The reply is kept in s instead of being returned; on an RPC error s stays
					// empty, which leads to the error branch.
					s = client.callString("call", sessionID, "customerlogin.forgotpassword", email);
					Log.d(TAG, "Forgot password::" + s);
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
				if (s.equals("true")) {
					Toast.makeText(ForgetPassword.this, R.string.acc_forget_pass_sent, Toast.LENGTH_LONG).show();
					finish();
				} else {
					new ErrorParser(ForgetPassword.this).showTextError(new MagentoErrorGetter(ForgetPassword.this).getError(s).message);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
}
