/*
 * Runs once for each start intent, on the IntentService worker thread. It streams the response for
 * the URL in extra "url" into update.apk in the app's external files directory, and a
 * notification's progress bar advances as bytes arrive. When the stream ends it removes the
 * notification and asks the system to open the file as an APK. An IOException while connecting,
 * reading or writing replaces the progress with a failure notification, and nothing is opened.
 */
package com.calsalio.bluetoothcup.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the APK at extra "url" on its worker thread with the progress in a notification, then
 * opens it with the package installer. Stops itself when done.
 */
public class UpdateService extends IntentService {
	/**
	 * One id serves the progress and the failure notifications, so each post replaces the previous
	 * one instead of stacking.
	 */
	private static final int NOTIFY_ID = 1;

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder nb = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("正在下载更新");
		File file = new File(getExternalFilesDir(null), "update.apk");
		try {
			URLConnection conn = new URL(intent.getStringExtra("url")).openConnection();
			// getContentLength gives -1 when the server sends no length; total then stays
			// non-positive, the bar is shown as indeterminate and the percent stays 0.
			long total = conn.getContentLength(), done = 0;
			int last = -1, n;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				// Long arithmetic keeps done * 100 from overflowing on large files; for example
				// total 2,000,000 and done 1,000,000 give 50.
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				// Posting only when the whole percent changes caps updates at about 101 per
				// download instead of one per 8 KB buffer.
				if (percent != last) {
					last = percent;
					nm.notify(NOTIFY_ID, nb.setProgress(100, percent, total <= 0).setContentText(percent + "%").build());
				}
			}
			out.close();
			in.close();
			nm.cancel(NOTIFY_ID);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// NEW_TASK is required because the activity is started from a service context, which
			// has no task of its own.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (IOException e) {
			nm.notify(NOTIFY_ID, nb.setProgress(0, 0, false).setContentText("下载失败").build());
		}
	}
}
