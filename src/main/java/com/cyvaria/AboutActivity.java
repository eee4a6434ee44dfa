/*
 * Shows the static about screen from its layout, with no other state or behaviour.
 */
package com.cyvaria;

import android.app.Activity;
import android.os.Bundle;

import com.magento.R;

public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
