/*
 * Fetches launch image data from the server on a background thread and reports to a Handler either
 * the raw response text or a failure code. get builds a request signed with an MD5 hash. It
 * returns the content only when the first "data" entry has a non-empty "pid" and "imgurl" inside
 * "hvalue". onPostExecute maps a null return to GET_SPLUSH_URL_fAILED and anything else to
 * GET_SPLUSH_URL_SUCESS.
 */
package com.evrotia.bookv4.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchSplushUtil extends AsyncTask<Void, Void, String> {
	public static final int GET_SPLUSH_URL_SUCESS = 3000;
	public static final int GET_SPLUSH_URL_fAILED = 4000;
	private int versionCode;
	private boolean isnetworkconnected;
	private String mid;
	private int pid;
	private Handler handler;
	/**
	 * Every input comes from the caller, so the network state used is the one passed in, not one
	 * checked at run time.
	 */
	public LaunchSplushUtil(int versionCode, boolean isnetworkconnected,
			String mid, int pid,Handler handler) {
		this.versionCode = versionCode;
		this.isnetworkconnected = isnetworkconnected;
		this.mid = mid;
		this.pid = pid;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = get(versionCode, isnetworkconnected, mid, pid);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			handler.obtainMessage(GET_SPLUSH_URL_SUCESS, result).sendToTarget();
		} else {
			handler.sendEmptyMessage(GET_SPLUSH_URL_fAILED);
		}
	}

	/**
	 * Returns null when offline, on AppException, on an unsuccessful or empty response, on a JSON
	 * error, or when the first entry lacks imgurl or pid. Otherwise it returns the whole content
	 * string rather than just the URL.
	 */
	public String get(int versionCode, boolean isnetworkconnected,
			String mid, int pid) {
		com.evrotia.bookv4.been.Result result;
		if (!isnetworkconnected) {
			return null;
		} else {
			String lid = "0-3-1896-1898-1900";
			String password;
			EncryptUtils localEncryptUtils = new EncryptUtils();
			// The password is the MD5 of lid, mid, pid and ApiUrl.md5key concatenated; for
			// example, pid 5 contributes the text "5".
			password = localEncryptUtils.getMD5Str(lid + mid + pid + ApiUrl.md5key);
			// 参数
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(ApiUrl.pass, password);
			params.put(ApiUrl.pid, pid);
			params.put(ApiUrl.mid, mid); 
			params.put(ApiUrl.lid, lid); 
			result = null;
			try {
				result = ApiClient.http_get(ApiUrl.url_luanch_splush, params,
						true);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (result == null) {
				return null;
			} else {
				if (result.Success && result.Content != null && !result.Content.equals("")) {
					JSONObject json;
					try {
						json = new JSONObject(result.Content);
						// "data" is re-parsed from its string form. An empty array makes
						// getJSONObject(0) throw a JSONException, which is caught and ends in
						// null.
						JSONArray array = new JSONArray(json.get("data").toString());
						
						String imageId = array.getJSONObject(0).getJSONObject("hvalue").getString("pid");
						String imgurl = array.getJSONObject(0).getJSONObject("hvalue").getString("imgurl");
						if (!TextUtils.isEmpty(imgurl) && !TextUtils.isEmpty(imageId))
						return result.Content;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}
	
}
