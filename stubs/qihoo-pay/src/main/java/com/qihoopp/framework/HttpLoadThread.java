/*
 * Stand-in for the 360 pay SDK (com.qihoopp.framework), which can't be had. Billing is not
 * rebuilt: this holds only the members the app calls, and every order answers unpaid.
 */
package com.qihoopp.framework;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order request of the stand-in. start() sends nothing: it answers on the main thread that
 * no order was made (result_code "9999"), so nothing is ever paid.
 */
public class HttpLoadThread {
	private final HttpLoaderCallback callback;

	HttpLoadThread(HttpLoaderCallback callback) {
		this.callback = callback;
	}

	public void start() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject reply = new JSONObject();
				try {
					reply.put("result_code", "9999");
					reply.put("result_msg", "360 pay stand-in: no order is made, nothing is paid");
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				callback.callback(1, reply);
			}
		});
	}
}
