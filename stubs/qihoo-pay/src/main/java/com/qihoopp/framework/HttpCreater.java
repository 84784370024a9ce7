/*
 * Stand-in for the 360 pay SDK (com.qihoopp.framework), which can't be had. Billing is not
 * rebuilt: this holds only the members the app calls, and every order answers unpaid.
 */
package com.qihoopp.framework;

import android.content.Context;

import java.util.LinkedHashMap;

/** Makes the SDK's request tasks. */
public class HttpCreater {
	public HttpLoadThread create(Context context, HttpRequestMode mode, String url,
			LinkedHashMap<String, String> params, Object headers, HttpLoaderCallback callback) {
		return new HttpLoadThread(callback);
	}
}
