package com.evrotia.bookv4.common;
import android.app.Activity;
import android.content.Context;
import android.view.View;
/* SKELETON: compile-only, to be replaced with the real class. */
public class UpdateManager {
	public static UpdateManager getUpdateManager() { return new UpdateManager(); }
	public void checkAppUpdate(Context c, boolean showMsg, int bookid, String m_ver, int pid, View v) {}
	public void checkApp(Activity a, View v) {}
	public void setApkUrl(String url, String msg, int code, int bookid, boolean b) {}
}
