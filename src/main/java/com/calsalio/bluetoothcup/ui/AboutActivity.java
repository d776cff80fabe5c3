/*
 * Builds its only view in code: a centred 20 sp TextView with the app label from the manifest and,
 * on a second line, the integer version code from BuildConfig.
 */
package com.calsalio.bluetoothcup.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.calsalio.bluetoothcup.BuildConfig;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		text.setText(getApplicationInfo().loadLabel(getPackageManager()) + "\n版本 " + BuildConfig.VERSION_CODE);
		setContentView(text);
	}
}
