package com.evrotia.bookv4.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in named preference files: (context, file, key[, value]). Unset values read as
 * false, 0 and null.
 */
public class SharePreferenceUtils {

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String file, String key) {
		return prefs(context, file).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String file, String key, boolean value) {
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String file, String key) {
		return prefs(context, file).getInt(key, 0);
	}

	public static void putInt(Context context, String file, String key, int value) {
		prefs(context, file).edit().putInt(key, value).commit();
	}

	public static void putLong(Context context, String file, String key, long value) {
		prefs(context, file).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String file, String key) {
		return prefs(context, file).getLong(key, 0);
	}

	public static String getString(Context context, String file, String key) {
		return prefs(context, file).getString(key, null);
	}

	public static void putString(Context context, String file, String key, String value) {
		prefs(context, file).edit().putString(key, value).commit();
	}

	/**
	 * A single value kept under its own name: the file and the key are both {@code key}.
	 * getString(context, key, defValue, true) reads it back.
	 */
	public static void putString(Context context, String key, String value) {
		putString(context, key, key, value);
	}

	/**
	 * Reads a value written by putString(context, key, value). When nothing is stored, gives
	 * defValue if useDefault is set, else null.
	 */
	public static String getString(Context context, String key, String defValue, boolean useDefault) {
		return prefs(context, key).getString(key, useDefault ? defValue : null);
	}
}
