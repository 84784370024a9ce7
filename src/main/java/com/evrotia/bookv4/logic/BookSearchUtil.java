/*
 * Runs one page of a keyword book search off the main thread. The constructor captures the page
 * number, page size, keyword and device identifiers; doInBackground builds an MD5-signed parameter
 * map, calls ApiUtil.getResult under the "search_list" key, parses the reply into BookSearch items
 * with Gson and caches the raw reply. This task writes the cache but does not read it before
 * requesting. onPostExecute posts GET_SEARCH_LIST with the list, or null when getResult returns
 * null.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookSearch;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.EncryptUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookSearchUtil extends AsyncTask<Void, Void, List<BookSearch>> {

	private Handler handler;
	public static final int GET_SEARCH_LIST = 1002;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	
	private AppContext appContext ;
	private int versionCode ;
	private String mid  ;
	private int pid ;
	
	private int pagenow;
	private int pagesize;
	private String searchkey;

	/**
	 * count is the page number sent as ApiUrl.pagenow.
	 */
	public BookSearchUtil(Context context, Handler h, int count, int pagesize, String key) {
		this.handler = h;
		this.pagenow = count;
		this.pagesize = pagesize;
		this.searchkey = key;
		this.handler = h;
		
		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid  = appContext.GetAndroidId(0);
		pid = appContext.GetPlatformId();
	}
	


	@Override
	protected List<BookSearch> doInBackground(Void... arg0) {
		
		// One fixed key serves every keyword and page, so each search overwrites the previous
		// search's cached entry.
		String key = "search_list";

		List<BookSearch> listResult = new ArrayList<BookSearch>();
		
		Gson gson = new GsonBuilder().create();
		
		String TYPESTR = "0";
		
		// The signature covers "0", page, page size, mid, pid and md5key, not the keyword; e.g.
		// page 2 with size 20 starts the string "0220".
		String md5Str = TYPESTR + pagenow + Integer.toString(pagesize) + mid + Integer.toString(pid) + ApiUrl.md5key;
		
		EncryptUtils tEncryptUtils = new EncryptUtils();
		
		md5Str = tEncryptUtils.getMD5Str(md5Str);

		Map<String, Object> params = new HashMap<String, Object>();
		String strKey = "";
		try {
			// The keyword is percent-encoded as UTF-8; if encoding throws, including for a null
			// keyword, an empty key is sent.
			strKey = URLEncoder.encode(searchkey, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		params.put("key", strKey);
		params.put("type", 0);
		params.put(ApiUrl.pagenow, pagenow);
		params.put(ApiUrl.pagesize, pagesize);
		params.put(ApiUrl.pass, md5Str);
		params.put(ApiUrl.pid, pid);
		params.put(ApiUrl.mid, mid);
		params.put(ApiUrl.VersionCode, versionCode);

		
		com.evrotia.bookv4.been.Result result = ApiUtil.getResult(ApiUrl.url_get_search, params, true, key);
		if(result == null){
			return null;
		}
		
		try {
			Type listType = new TypeToken<List<BookSearch>>(){}.getType();
			// If parsing throws, listResult stays the empty list created above, so the handler
			// gets an empty list rather than null.
			listResult = gson.fromJson(result.Content, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			cacheutils.setDiskCache(key,
					result.Content);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return listResult;
	}

	@Override
	protected void onPostExecute(List<BookSearch> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_SEARCH_LIST, result).sendToTarget();
	}

}
