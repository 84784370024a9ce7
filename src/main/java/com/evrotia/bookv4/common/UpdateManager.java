package com.evrotia.bookv4.common;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.evrotia.bookv4.been.UpdateApp;
import com.evrotia.bookv4.widget.ReaderDialog;
import com.evrotia.bookweb3.R;

/**
 * The self-update prompt around UpdateApp.get: offers a newer version for download through the
 * DownloadManager, whose finished-download notification opens the installer.
 */
public class UpdateManager {

	private static UpdateManager updateManager;
	/** The screen of the back-press prompt, set by checkApp. */
	private Activity activity;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * Asks the server on a thread; offers the download when its versionCode is above the installed
	 * one, else (with showMsg) says the app is up to date. The request names the device by its id
	 * ("mid"), as UserCenterView's does; m_ver and the view are not used.
	 */
	public void checkAppUpdate(final Context context, final boolean showMsg, final int bookid,
			final String m_ver, final int pid, View v) {
		final PackageInfo installed = AppContext.getInstance().getPackageInfo();
		final String readType = AppConfig.getAppConfig(context).getPref("rdreadspecialeffects", "0");
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final UpdateApp update = UpdateApp.get(bookid, AppContext.getInstance().GetAndroidId(0), pid, installed.versionName,
						installed.versionCode, readType);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (update != null && update.getVersionCode() > installed.versionCode) {
							offer(context, update.getDownloadUrl(), update.getUpdateLog(),
									update.getVersionCode(), false);
						} else if (showMsg) {
							Toast.makeText(context, R.string.about_new_version, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}
		}.start();
	}

	/** Keeps the screen that setApkUrl's prompt is shown on. The view is not used. */
	public void checkApp(Activity activity, View v) {
		this.activity = activity;
	}

	/**
	 * Offers the known newer version (ReaderApplication.APK_READ_INSTALL_*) on checkApp's screen.
	 * With exitOnCancel (the back-press path, which shows this instead of the exit dialog)
	 * declining exits the app.
	 */
	public void setApkUrl(String url, String msg, int versionCode, int bookid, boolean exitOnCancel) {
		offer(activity, url, msg, versionCode, exitOnCancel);
	}

	private void offer(final Context context, final String url, String log, final int versionCode,
			final boolean exitOnCancel) {
		new ReaderDialog(context, R.style.readerDialog, 4, context.getString(R.string.new_version_tip),
				log, context.getString(R.string.downapp_02_str), context.getString(exitOnCancel
						? R.string.downapp_04_str : R.string.downapp_03_str),
				new ReaderDialog.OnDialogClickListener() {
					@Override
					public void onDialogClick(int state) {
						if (state == ReaderDialog.CONFIRM) {
							download(context, url, versionCode);
						} else if (exitOnCancel) {
							AppManager.getAppManager().App_Exit();
						}
					}
				}).show();
	}

	/** Queues the APK to the public Downloads folder with a notification that stays when done. */
	private void download(Context context, String url, int versionCode) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				"update_" + versionCode + ".apk");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setTitle(context.getString(R.string.app_name));
		request.setMimeType("application/vnd.android.package-archive");
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
