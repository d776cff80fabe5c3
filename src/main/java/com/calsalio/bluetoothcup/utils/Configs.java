/*
 * Directory paths built from Constants.
 */
package com.calsalio.bluetoothcup.utils;

public class Configs {

	public static class Dir {
		/** Avatar cache, no trailing separator. */
		public static final String AVATAR_DIR = Constants.CACHE_DIR + "avatar";
	}
}
