/*
 * Follows a partner-app download from the user centre's notice to DownLoadCPActivity and through
 * AppService into DownloadManager. A tap on a row's button starts AppService. The test runs that
 * service by hand, then checks that DownloadManager holds one request for the server's dict.apk
 * and that the button offers cancel. A second tap must remove the request and restore the start
 * label. The same button view is clicked both times, so its label shows each step.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.service.AppService;
import com.evrotia.bookweb3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownLoadCPActivityTest {
	@Rule
	public TestServer server = new TestServer();

	@Test
	public void aTapEnqueuesThePartnerAppThroughAppServiceAndASecondTapCancelsIt() {
		// The user centre's "down" notice opens the list.
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.menu_click).performClick();
		final ViewGroup notices = (ViewGroup) home.findViewById(R.id.vf_user_advice);
		// Two notices are expected; the second, index 1, is the one that opens the partner list.
		TestServer.until(() -> notices.getChildCount() == 2);
		notices.getChildAt(1).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		DownLoadCPActivity activity = Robolectric.buildActivity(DownLoadCPActivity.class, open).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gv_download_cp);
		TestServer.await(() -> grid.getAdapter() != null);
		// The row is built straight from the adapter, so its name and button can be read and
		// clicked without a layout pass.
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("字典助手", ((TextView) row.findViewById(R.id.tv_download_name)).getText().toString());
		Button button = (Button) row.findViewById(R.id.bt_cooperation_download);

		// External storage is reported as mounted before the tap.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Without this, getNextStartedService would return the AppService start made when the app
		// launched, not the one the tap makes.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's own start
		button.performClick();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric only records startService, so the service is created and handed the start
		// intent by hand for the enqueue to take place.
		Robolectric.buildService(AppService.class, start).create().startCommand(0, 1);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		// downloadIdList is a static map keyed by download id; its first key finds the queued
		// request, whose URI must be the server URL plus download/dict.apk.
		assertEquals(server.server.url() + "download/dict.apk",
				shadowOf(downloads.getRequest(AppService.downloadIdList.keySet().iterator().next())).getUri().toString());
		assertEquals(activity.getString(R.string.download_cancel), button.getText().toString());

		button.performClick();
		// The second tap removes the request without the test running AppService again.
		assertEquals(0, downloads.getRequestCount());
		assertEquals(activity.getString(R.string.download_start), button.getText().toString());
	}
}
