/*
 * Stand-in for the 360 pay SDK's pay-app download helper (com.qihoo360pp.demo.download), which
 * can't be had. It holds only the members the app calls and installs no pay app.
 */
package com.qihoo360pp.demo.download;

import android.content.Context;
import android.os.Handler;

/**
 * Checks for the pay app's APK. The stand-in has none to offer: checkUpdate answers the
 * handler with what 4 (error) and a text saying so.
 */
public class DemoApkDownload {
	private final Handler handler;

	public DemoApkDownload(Context context, Handler handler) {
		this.handler = handler;
	}

	public void checkUpdate(String merCode) {
		handler.obtainMessage(4, "360 pay stand-in: no pay app to download").sendToTarget();
	}
}
