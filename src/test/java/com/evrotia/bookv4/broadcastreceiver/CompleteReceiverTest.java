package com.evrotia.bookv4.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrotia.bookv4.common.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompleteReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

	/** Queues a download and marks it finished. */
	private long finished() {
		long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/a.apk")));
		shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		return id;
	}

	private void complete(long id) {
		new CompleteReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}

	@Test
	public void thePlugInDownloadGoesToTheInstallerOthersDoNot() {
		long other = finished();
		long plug = finished();
		SharePreferenceUtils.putLong(app, "txt_plug_id", "txt_plug_id", plug);

		complete(other);
		assertNull(shadowOf(app).getNextStartedActivity());
		complete(plug);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
