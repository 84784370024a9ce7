/*
 * Stand-in for the 360 pay SDK's pay-app download helper (com.qihoo360pp.demo.download), which
 * can't be had. It holds only the members the app calls and installs no pay app.
 */
package com.qihoo360pp.demo.download;

/** Where the pay app's APK would be kept. */
public class DemoConfig {
	public static String APKPATH;
}
