package com.cyvaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.magento.R;
import com.cyvaria.JSONParser.ErrorParser;
import com.cyvaria.interfaces.BackPressListener;
import com.cyvaria.model.UserOperation;

public class Login extends Activity implements View.OnClickListener {
	EditText etEmail, etPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		etEmail = (EditText) findViewById(R.id.etEmail);
		etPass = (EditText) findViewById(R.id.etPass);
		findViewById(R.id.btnSingIn).setOnClickListener(this);
		findViewById(R.id.img_cancel).setOnClickListener(this);
		findViewById(R.id.tv_forget_pass).setOnClickListener(this);
		findViewById(R.id.tv_sign_up).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_cancel:
			finish();
			break;
		case R.id.tv_forget_pass:
			startActivity(new Intent(Login.this, ForgetPassword.class));
			break;
		case R.id.tv_sign_up:
			startActivity(new Intent(Login.this, SignUp.class));
			break;
		case R.id.btnSingIn:
			String mail = etEmail.getText().toString();
			String pass = etPass.getText().toString();

			if (mail.equals("") || pass.equals("")) {
				new ErrorParser(Login.this)
						.showTextError(" Warning: Your account has exceeded allowed number of login attempts. Please try again in 1 hour");
			} else {
				new UserOperation(Login.this).doLogin(mail, pass, new BackPressListener() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void onComplete(Boolean val) {
						if (val) {
							setResult(RESULT_OK);
							finish();
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}
}
