package com.evrotia.bookv4.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evrotia.bookweb3.R;

/**
 * Facts about the device, the app and the network that go with every request. It reaches the
 * context through ReaderApplication.getInstance(), since nothing hands it one.
 */
public class AppContext {
	private static AppContext instance;

	private AppContext() {
	}

	public static AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	private Context context() {
		return ReaderApplication.getInstance();
	}

	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo ni = activeNetwork(context);
		return ni != null && ni.isConnected();
	}

	public boolean isNetworkConnected() {
		return isNetworkConnected(context());
	}

	/** ConnectivityManager's type of the active network (1 = Wi-Fi), or -1 without one. */
	public int getNetworkType() {
		NetworkInfo ni = activeNetwork(context());
		return ni == null ? -1 : ni.getType();
	}

	public static boolean isExistSD(Context context) {
		return PhotoUtil.isSDCardReady();
	}

	public PackageInfo getPackageInfo() {
		try {
			return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The device id ("mid"): Android's ANDROID_ID, "" when it has none. */
	public String GetAndroidId(int type) {
		String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The IMEI, "" when the phone gives none or refuses it. */
	public String getAndroidIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The phone model ("m_ver"); never null, callers URL-encode it. */
	public String GetMobileVersion() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	/** The Android release ("s_ver"); never null, callers URL-encode it. */
	public String GetAndroidVersion() {
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	/** The platform id ("pid"): R.string.platformid as a number. */
	public int GetPlatformId() {
		return Integer.parseInt(context().getString(R.string.platformid).trim());
	}
}
