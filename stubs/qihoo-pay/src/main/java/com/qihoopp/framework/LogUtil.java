/*
 * Stand-in for the 360 pay SDK (com.qihoopp.framework), which can't be had. Billing is not
 * rebuilt: this holds only the members the app calls, and every order answers unpaid.
 */
package com.qihoopp.framework;

import android.util.Log;

/** The SDK's logging. */
public class LogUtil {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
