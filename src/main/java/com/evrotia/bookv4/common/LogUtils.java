package com.evrotia.bookv4.common;

import android.util.Log;

/**
 * Debug logging under the caller's tag.
 */
public class LogUtils {
	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
