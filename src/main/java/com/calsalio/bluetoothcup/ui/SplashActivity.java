/*
 * Splash screen that waits 1.5 seconds and then opens the guide page on first run or the main
 * sliding activity otherwise. An empty "is_first" preference is set to "yes" at creation. Once the
 * guide is launched the value becomes "no", so every later launch goes straight to the main
 * screen.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;

public class SplashActivity extends BaseActivity {

	private final int SPLASH_DISPLAY_LENGHT = 1500;
	private String is_first;
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		is_first = AppPreferencesUtils
				.getString(this, "is_first");
		if (TextUtils.isEmpty(is_first)) {
			// Writing "yes" here means the preference is set before the delayed check reads it
			// again.
			AppPreferencesUtils.putString(this,
					"is_first", "yes");
		}

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				is_first = AppPreferencesUtils.getString(
						SplashActivity.this, "is_first");
				if (is_first.equals("yes")) {
					Intent intent = new Intent(SplashActivity.this,
							GuidePageActivity.class);
					intent.putExtra("flag", "first");
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
					// Set after the guide is launched, so only the first run ever sees the guide
					// from here.
					AppPreferencesUtils.putString(
							SplashActivity.this, "is_first", "no");
				} else {
					Intent mainIntent = new Intent(SplashActivity.this,
							SlidingActivity.class);
					SplashActivity.this.startActivity(mainIntent);
					SplashActivity.this.finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left early (back) opens nothing afterwards.
		mHandler.removeCallbacksAndMessages(null);
	}

}
