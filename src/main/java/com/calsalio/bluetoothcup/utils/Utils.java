/*
 * Device helpers: choose a cache directory, find a local IPv4 address, and convert dp to pixels.
 */
package com.calsalio.bluetoothcup.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Utils {

	/** uniqueName under the external cache dir when storage is mounted, else under the internal one. */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// getExternalCacheDir can still return null while storage is mounted, and the internal
		// cache is then used; the returned File is not created.
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? context.getExternalCacheDir() : null;
		return new File(dir != null ? dir : context.getCacheDir(), uniqueName);
	}

	/** The first non-loopback IPv4 address of the device, or null. */
	public static String getLocalIpAddress() {
		try {
			// Interfaces come in the order the platform lists them; if the list is null, the
			// exception is caught and null is returned.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncation rounds positive values to the nearest pixel; for example 3
		// dp at density 1.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
