/*
 * Takes a Context and keeps nothing, so constructing it has no effect.
 */
package com.calsalio.bluetoothcup.application;

import android.content.Context;

/** The login session holder the application creates; nothing reads it yet. */
public class Session {

	public Session(Context context) {
	}
}
