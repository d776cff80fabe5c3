/*
 * Downloads a URL completely into memory through HttpUtils, then writes it with
 * FileUtils.saveFile.
 */
package com.calsalio.bluetoothcup.utils;

import android.content.Context;

import java.io.File;

public class HttpDownFile {

	/** Downloads url into localPath (replacing it); true only when the whole file was written. */
	public static boolean loadFile(String url, String localPath, Context context) {
		try {
			byte[] data = HttpUtils.getForBytes(context, url, null);
			File file = new File(localPath);
			// Null data returns false without writing; any exception from the download or the
			// write gives false through the catch.
			return data != null && FileUtils.saveFile(file.getParent(), file.getName(), data, true);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
