package com.evrotia.bookv4;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host's part of the TXT reader plug-in (stubs/txt-plugin): installs package com.evrotia.txt
 * signed like the app, so that checkSignatures matches. Robolectric's createPackageContext then
 * gives a context whose class loader is the test class path's, where the plug-in's ReadActivity is.
 */
public final class TxtPlugin {
	public static void install() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		Signature[] signatures = { new Signature("3082") };
		pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
		PackageInfo txt = new PackageInfo();
		txt.packageName = "com.evrotia.txt";
		txt.signatures = signatures;
		pm.installPackage(txt);
	}
}
