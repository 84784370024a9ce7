/*
 * Holds app-wide constants: list-view data states and load actions, page size, and the
 * external-storage root folder that other classes build paths from. A lazily created singleton
 * wraps the Context from its first call. It reads and writes String, boolean and int values in
 * private SharedPreferences named after the package, and each setter commits before returning.
 */
package com.evrotia.bookv4.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class AppConfig {
	/**
	 * Data states and action codes reuse the values 1 to 4 but are separate sets, so a bare number
	 * does not say which kind it is.
	 */
	public static final int  LISTVIEW_DATA_MORE=1;//有更多数据
	public static final int  LISTVIEW_DATA_LOADING=2;//数据加载中...
	public static final int  LISTVIEW_DATA_FULL=3;//数据载入完毕
	public static final int  LISTVIEW_DATA_EMPTY=4;//没有数据
	public static final int  LISTVIEW_ACTION_INIT=1;//加载初始化listview
	public static final int  LISTVIEW_ACTION_REFRESH=2;//加载刷新listview
	public static final int  LISTVIEW_ACTION_SCROLL=3;//加载滚动listview
	public static final int  LISTVIEW_ACTION_CHANGE_CATALOG=4;//加载点击tab切换listview
	
	/**
	 * Computed once when the class loads and ends with a slash, so callers append relative names
	 * such as cache/; it is not final and can be reassigned at run time.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK/";//sd根目录
	
	public static final int PAGE_SIZE =20;//一页的数量
	
	/**** 实例化 ****/
	private static AppConfig appConfig;
	private Context mContext;
	/**
	 * Only the first caller's Context is kept; later calls return the same object and ignore their
	 * argument.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}
	
	
	
	/***
	 * 获取String类型preference
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getPref(String key, String defaultValue) {
		// Every getter and setter reopens the one preference file named after the package, so all
		// types share one key space. Reading a key with another type's getter throws
		// ClassCastException.
		String packagename = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(packagename, Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}

	/***
	 * 设置String类型preference
	 * @param key
	 * @param value
	 */
	public void setPref(String key, String value) {
		String packagename = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(packagename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes to storage before returning, so a getPref right after sees the new value.
		editor.commit();
	}
	
	
	/***
	 * 设置boolean类型preference
	 * @param key
	 * @param value
	 */
	public void setBooleanPref(String key, boolean value) {
		String packagename = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(packagename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	
	/***
	 * 获取boolean类型preference
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public boolean getBooleanPref(String key, boolean defaultValue) {
		String packagename = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(packagename, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}
	
	/***
	 * 设置int类型preference
	 * @param key
	 * @param value
	 */
	public void setIntPref(String key, int value) {
		String packagename = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(packagename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/***
	 * 获取int类型preference
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public int getIntPref(String key, int defaultValue) {
		String packagename = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(packagename, Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}

}
