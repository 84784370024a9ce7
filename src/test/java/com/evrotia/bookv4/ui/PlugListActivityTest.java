/*
 * Checks the plug-in list screen. A package installed through the shadow package manager makes the
 * first row read installed. Without it, the first row's action starts a DownloadManager download
 * after a confirm dialog, and its id is kept in preferences. CompleteReceiver opens the package
 * installer only when the finished download is that id.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.broadcastreceiver.CompleteReceiver;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookweb3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlugListActivityTest {

	@Test
	public void anInstalledTxtPluginShowsAsInstalled() {
		// A PackageInfo with only a package name is enough for the shadow package manager to
		// report it installed.
		PackageInfo txt = new PackageInfo();
		txt.packageName = "com.evrotia.txt";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(txt);
		PlugListActivity activity = Robolectric.buildActivity(PlugListActivity.class).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.plug_list);
		// Five rows are listed; only row 0, the TXT plug-in, depends on the installed package.
		assertEquals(5, list.getAdapter().getCount());
		TextView action = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.plug_action);
		assertEquals(activity.getString(R.string.plug_installed), action.getText().toString());
	}

	@Test
	public void aMissingTxtPluginIsDownloadedAndHandedToTheInstaller() {
		PlugListActivity activity = Robolectric.buildActivity(PlugListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.plug_list);
		TextView other = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.plug_action);
		// Row 1 shows the expect text instead of an install action.
		assertEquals(activity.getString(R.string.expect), other.getText().toString());
		TextView action = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.plug_action);
		assertEquals(activity.getString(R.string.plug_install), action.getText().toString());
		action.performClick();
		// The install action first shows a confirm dialog; the download starts only after its
		// confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog3_confirm).performClick();

		// The download id is stored under txt_plug_id as both file and key, which is how the
		// receiver can tell the plug-in's download from others.
		long id = SharePreferenceUtils.getLong(activity, "txt_plug_id", "txt_plug_id");
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(manager).getRequest(id);
		// The file goes to 3GBOOK/download/textreader.apk on external storage, fetched over https.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("3GBOOK/download/textreader.apk"));
		assertEquals("https", shadowOf(request).getUri().getScheme());
		// Another download's end starts nothing; the plug-in's opens the installer.
		complete(manager, manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/a.apk"))));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		complete(manager, id);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** Marks download id finished and tells the app's receiver, as the system does. */
	private static void complete(DownloadManager manager, long id) {
		// Marks the request's status in the shadow DownloadManager as successful, so a query for
		// the id reports a finished download; the receiver is then called directly.
		shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		new CompleteReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}
}
