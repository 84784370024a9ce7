/*
 * Checks that confirming UpdateManager's update prompt queues exactly one DownloadManager request,
 * for the URL given to setApkUrl. A bare Activity hosts the dialog, so no server is involved.
 */
package com.evrotia.bookv4.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;

import com.evrotia.bookweb3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	@Test
	public void theBackPressPromptDownloadsTheNewVersionOnConfirm() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UpdateManager manager = UpdateManager.getUpdateManager();
		manager.checkApp(activity, null);
		manager.setApkUrl("http://127.0.0.1/new.apk", "log", 5, 10000000, true);

		// The prompt is the two-button ReaderDialog, so its confirm button reports CONFIRM.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog3_confirm).performClick();
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("http://127.0.0.1/new.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}
}
