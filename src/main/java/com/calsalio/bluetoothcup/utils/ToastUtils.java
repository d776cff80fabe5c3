/*
 * Shows short toasts from any thread.
 */
package com.calsalio.bluetoothcup.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

	/** Short toast; from a worker thread it is posted to the main looper. Null context or text: nothing. */
	public static void showShort(final Context context, final String text) {
		if (context == null || text == null) {
			return;
		}
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		};
		// On the main thread the toast is shown at once, keeping order with the caller's other UI
		// calls.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			// From any other thread it is posted to the main thread, so it appears after the
			// caller has moved on.
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
