/*
 * Static helpers for whole-file text and byte I/O; ReadTxtFile is built on readFile, and the
 * writers create missing directories first. Failures come back as false, null or "", or are
 * printed and swallowed, so none of these methods throws.
 */
package com.calsalio.bluetoothcup.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/** Appends content and a line break to dirPath + fileName, making both when missing. */
	public static void writeTxtToFile(String content, String dirPath, String fileName) {
		try {
			// The mkdirs result is ignored; if the directory cannot be made, the open below fails
			// and is caught.
			new File(dirPath).mkdirs();
			// The second argument opens in append mode, so repeated calls add lines instead of
			// replacing the file.
			FileOutputStream out = new FileOutputStream(new File(dirPath, fileName), true);
			out.write((content + "\n").getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The whole file as text, "" when it cannot be read. */
	public static String ReadTxtFile(String path) {
		byte[] data = readFile(new File(path));
		if (data == null) {
			return "";
		}
		try {
			// UnsupportedEncodingException is an IOException, which is why the catch below covers
			// decoding.
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/** Writes data to dirPath/fileName, making dirPath; an existing file is kept unless overwrite. */
	public static boolean saveFile(String dirPath, String fileName, byte[] data, boolean overwrite) {
		File file = new File(dirPath, fileName);
		// An existing file with overwrite false returns false without being touched, the same
		// result as a failed write.
		if (file.exists() && !overwrite) {
			return false;
		}
		try {
			new File(dirPath).mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				// The stream is closed even when write throws, and the catch then reports false.
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The whole file, null when it cannot be read. */
	public static byte[] readFile(File file) {
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			try {
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			// A missing file fails at open and gives null; an empty file gives a zero-length
			// array, not null.
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}
