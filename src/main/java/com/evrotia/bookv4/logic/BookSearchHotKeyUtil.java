/*
 * Produces a list of hot search book names. doInBackground first posts whatever names the disk
 * cache holds, then calls get, which reads the same entry again (used even if stale when offline,
 * only if fresh when online). Otherwise get requests the hot-key endpoint with an MD5-signed lid,
 * parses data[i].hvalue.BookName from the reply and caches the raw reply. onPostExecute posts
 * GET_HOT_KEY_SUCESS with a non-empty list, or GET_HOT_KEY_fAILED when the list is null or empty.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSearchHotKeyUtil extends AsyncTask<Void, Void, List<String>> {

	private Handler handler;
	public static final int GET_HOT_KEY_SUCESS = 1000;
	/**
	 * These fields are filled when the task is constructed, so the device values and the
	 * connectivity flag are a snapshot from that moment, not from when the task runs.
	 */
	private AppContext appContext = AppContext.getInstance();
	private int versionCode = appContext.getPackageInfo().versionCode;
	private String mid = appContext.GetAndroidId(0);
	private int pid = appContext.GetPlatformId();
	private boolean isnetworkconnected = appContext.isNetworkConnected();
	//用来显示失败提示
	public static final int GET_HOT_KEY_fAILED = 2000;
	
	public BookSearchHotKeyUtil(Context context, Handler h) {
		this.handler = h;
	}

	@Override
	protected List<String> doInBackground(Void... params) {
		List<String> listResult = new ArrayList<String>();
		String key = "BookSearchHotKey";
		String strJSON = null;
		CacheUtils cacheutils = CacheUtils.getInstance();
		try {
			strJSON = cacheutils.getDiskCache(key);
		}catch (Exception e) {
			e.printStackTrace();
		}
		if (!StringUtils.isEmpty(strJSON)) {
			// 如果从磁盘上取出的字符串不空.
			try {
				// The cached JSON is expected as {"data":[{"hvalue":{"BookName":...}},...]}; any
				// entry missing these keys throws JSONException and nothing is posted.
				JSONObject jsonObject = new JSONObject(strJSON);
				JSONArray jsonArray_Data = new JSONArray(
						jsonObject.get("data").toString());
				for (int i = 0; i < jsonArray_Data.length(); i++) {
					String bookname = jsonArray_Data.getJSONObject(i).getJSONObject("hvalue")
							.getString("BookName");
					listResult.add(bookname);
					
				}

				// listResult was created non-null above, so the cached names are posted whenever
				// parsing succeeds, even for an empty array.
				if (listResult != null) {
					handler.obtainMessage(GET_HOT_KEY_SUCESS, listResult)
							.sendToTarget();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		// get may return the same cached names just posted, so the handler can receive them twice.
		List<String> tempList = get(versionCode, isnetworkconnected, mid, pid);
		
		return tempList;
	}

	@Override
	protected void onPostExecute(List<String> result) {
		super.onPostExecute(result);
		if (result != null && !result.isEmpty()) {
			handler.obtainMessage(GET_HOT_KEY_SUCESS, result).sendToTarget();
		}else{
			handler.sendEmptyMessage(GET_HOT_KEY_fAILED);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Returns names from the cache or the network, or null when offline with no usable cache or
	 * when the request yields no usable reply; the parameters shadow the fields of the same names.
	 */
	public List<String> get(int versionCode, boolean isnetworkconnected, String mid, int pid){
		List<String> listResult = new ArrayList<String>();
		String key = "BookSearchHotKey";


		String strJSON = null;
		CacheUtils cacheutils = CacheUtils.getInstance();
		try {
			// Offline, the cache is read regardless of age; online, it is read only while
			// isCacheDataFailure reports it fresh against the limit 120.
			if(!isnetworkconnected){
				strJSON = cacheutils.getDiskCache(key);
			}else if(!cacheutils.isCacheDataFailure(key, 2 * 60)){
				strJSON = cacheutils.getDiskCache(key);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		if (!StringUtils.isEmpty(strJSON)) {
			// 如果从磁盘上取出的字符串不空.
			try {
				JSONObject jsonObject = new JSONObject(strJSON);
				JSONArray jsonArray_Data = new JSONArray(
						jsonObject.get("data").toString());
				for (int i = 0; i < jsonArray_Data.length(); i++) {
					String bookname = jsonArray_Data.getJSONObject(i).getJSONObject("hvalue")
							.getString("BookName");
					listResult.add(bookname);
					
				}

				// A successful parse always returns here, even with no names; only a JSONException
				// continues to the network request.
				if (listResult != null) {
					return listResult;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		// Connectivity is checked live here, unlike the snapshot passed in as isnetworkconnected.
		if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			return null;
		}
		com.evrotia.bookv4.been.Result result = null;
		String TYPESTR = "0";
		String p = "3";
		String value = "1439";
		String l1 = "1880";
		String l2 = "1884";
		
		// The five segments are joined with hyphens, giving "0-3-1439-1880-1884".
		String lid = TYPESTR+ "-"+ p + "-" +value+"-" + l1 + "-" + l2;
		
		// The signature input is lid, mid, pid and ApiUrl.md5key concatenated without separators,
		// then MD5-hashed and sent as the ApiUrl.pass parameter.
		String md5Str = lid + mid + Integer.toString(pid) + ApiUrl.md5key;
		EncryptUtils tEncryptUtils = new EncryptUtils();
		md5Str = tEncryptUtils.getMD5Str(md5Str);
		

		Map<String, Object> params = new HashMap<String, Object>();

		params.put(ApiUrl.pass, md5Str);
		params.put(ApiUrl.pid, pid);
		params.put(ApiUrl.mid, mid);
		params.put(ApiUrl.lid, lid);

		boolean secure = true;
		try {
			// An AppException leaves result null, which makes get return null.
			result = ApiClient.http_get(ApiUrl.url_hot_key_search, params, secure);
		} catch (AppException e1) {
			e1.printStackTrace();
		}
		
		// No reply, an unsuccessful reply or empty content all give a null return, which
		// onPostExecute turns into GET_HOT_KEY_fAILED.
		if (result == null) {
			listResult = null;
		}else if (!result.Success || result.Content == null
				|| result.Content.equals("")) {
			// 取得的数据不对
			listResult = null;
		}else {
			try {
				
				try {
					JSONObject jsonObject = new JSONObject(result.Content);
					JSONArray jsonArray_Data = new JSONArray(jsonObject
							.get("data").toString());
					for (int i = 0; i < jsonArray_Data.length(); i++) {
						String bookname = jsonArray_Data.getJSONObject(i).getJSONObject("hvalue")
								.getString("BookName");
						listResult.add(bookname);
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				// The raw reply is cached even when the parse above threw.
				cacheutils.setDiskCache(key,
						result.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return listResult;
	}
	

}
