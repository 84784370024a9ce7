/*
 * Fetches the time-limited boutique book list on a background task and sends it to a Handler as
 * BOUTIQUE_LIMITED. The identifiers and connection flag are captured at construction.
 * doInBackground returns a fresh disk cache without a request; a stale one is posted early, then
 * the server is asked. onPostExecute posts the final list, or null when offline or when the fetch
 * gives nothing usable. Progress is logged under the tag "fast".
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 精品限时
 * 
 */
public class BoutiqueLimitedUtil extends ReaderAsyncTask<Void, Void, List<BookInfo>> {

	private Handler handler;
	/**
	 * Handler code for both the early stale post and the final post.
	 */
	public static final int BOUTIQUE_LIMITED = 1002;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	private int versionCode;
	private String mid;
	private String imei;
	private String m_ver;
	private int pid;
	private String s_ver;
	/**
	 * Snapshot from construction time, used to decide whether to send the request at all.
	 */
	private boolean isnetworkconnected;
	private AppContext appContext;

	public BoutiqueLimitedUtil(Context context, Handler handler) {

		this.handler = handler;
		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();
		s_ver = appContext.GetAndroidVersion();
		isnetworkconnected = appContext.isNetworkConnected();
	}

	@Override
	protected List<BookInfo> doInBackground(Void... params) {
		Log.i("fast", "限时读物开始执行请求");
		String cacheName = "boutique_limited_3.2";
		String cache = cacheutils.getDiskCache(cacheName);
		List<BookInfo> resList = null;

		// Parsing has its own try here, so a corrupt entry still reaches the freshness check. A
		// fresh but corrupt entry returns null, and a stale one posts null early.
		if (!StringUtils.isEmpty(cache)) {
			try {
				Type typeOfT = new TypeToken<List<BookInfo>>() {
				}.getType();
				resList = gson.fromJson(cache, typeOfT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!cacheutils.isCacheDataFailure(cacheName, 120)) {// 缓存未失效，直接返回
				return resList;
			} else {
				handler.obtainMessage(BOUTIQUE_LIMITED, resList).sendToTarget();
			}
		}

		if (!isnetworkconnected) {
			// Offline runs return null even if the stale cache was posted above.
			resList = null;
		} else {
			Log.i("fast", "限时读物开始获取网络数据");
			// Concatenation order is mid, pid, imei, m_ver, then the literal. For example, "a1",
			// 3, "x" and "M" give "a13xM3gbook" before hashing.
			String md5pass = new EncryptUtils().getMD5Str(mid + pid + imei
					+ m_ver + "3gbook");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(ApiUrl.pass, md5pass);// 手机密码
			map.put(ApiUrl.pid, pid);// 平台id
			map.put(ApiUrl.mid, mid);// id
			map.put(ApiUrl.imei, imei);// IMEI
			map.put(ApiUrl.VersionCode, versionCode);// 版本号
			try {
				// URL-encoding turns spaces into plus signs, for example "Pixel 7" becomes
				// "Pixel+7".
				map.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
				// 手机型号
				map.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));// 手机版本号
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			Result res = null;
			try {
				res = ApiClient.http_get(ApiUrl.url_boutipue_limited, map, true);
				Log.i("fast", "限时读物获取到了网络读物");
			} catch (AppException e) {
				e.printStackTrace();
			}

			// A null result comes only from the caught AppException.
			if (res == null) {
				resList = null;
			} else if (res.Success && res.Content != null
					&& !res.Content.equals("")) {
				try {
					Type typeOfT = new TypeToken<List<BookInfo>>() {
					}.getType();
					resList = gson.fromJson(res.Content, typeOfT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A parse failure or an empty array both end as null, and the cache is left
				// untouched.
				if (resList == null || resList.isEmpty()) {
					resList = null;
				} else {
					try {
						// The raw JSON text is cached, so the next freshness check covers this
						// fetch.
						cacheutils.setDiskCache(cacheName, res.Content);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else {
				// The log line only explains explicit failures. A successful but empty response
				// returns null silently.
				if (!res.Success) {
					System.out.println("首页限时-->" + res.ErrorMsg);
				}
				resList = null;
			}
		}
		return resList;
	}

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		// Sent on every path, so the handler gets at least one message per run, and two when a
		// stale cache was posted first.
		handler.obtainMessage(BOUTIQUE_LIMITED, result).sendToTarget();
	}
}
