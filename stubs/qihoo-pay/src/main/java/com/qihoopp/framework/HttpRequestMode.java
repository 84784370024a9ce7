/*
 * Stand-in for the 360 pay SDK (com.qihoopp.framework), which can't be had. Billing is not
 * rebuilt: this holds only the members the app calls, and every order answers unpaid.
 */
package com.qihoopp.framework;

/** How the SDK sends a request. */
public enum HttpRequestMode {
	POST
}
