/*
 * Stand-in for the 360 pay SDK (com.qihoopp.framework), which can't be had. Billing is not
 * rebuilt: this holds only the members the app calls, and every order answers unpaid.
 */
package com.qihoopp.framework;

import org.json.JSONObject;

/** Told the outcome of a request on the main thread: stateCode 1 means a reply came. */
public abstract class HttpLoaderCallback {
	public abstract void callback(int stateCode, JSONObject json);
}
