package com.evrotia.bookv4.broadcastreceiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.service.AppService;

/**
 * On DownloadManager.ACTION_DOWNLOAD_COMPLETE, hands a finished APK to the package installer
 * when it is the text-reader plug-in (id under pref "txt_plug_id") or a cooperation app
 * (AppService.downloadIdList). Other downloads and failed ones are left alone.
 */
public class CompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (id != SharePreferenceUtils.getLong(context, "txt_plug_id", "txt_plug_id")
				&& !AppService.downloadIdList.containsKey(id))
			return;
		DownloadManager manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// Null unless the download succeeded.
		Uri apk = manager.getUriForDownloadedFile(id);
		if (apk == null)
			return;
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(apk, "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(install);
	}
}
