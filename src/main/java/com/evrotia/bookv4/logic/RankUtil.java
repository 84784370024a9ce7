/*
 * Loads a ranking list of BookInfo on a background thread and posts it to the Handler as
 * GET_RANK_LIST. doInBackground tries the disk cache first, then the server, then getCache as a
 * fallback. The server's raw JSON is written back to the cache under the same key. The caller must
 * pass four Integers to execute.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RankUtil extends AsyncTask<Integer, Void, List<BookInfo>>{
	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	
	public static final int GET_RANK_LIST = 1001;//排行榜
	
	public RankUtil(Context context ,Handler handler) {
		this.handler = handler;
	}

	@Override
	protected List<BookInfo> doInBackground(Integer... params) {
		// The key covers all four request values in the order type, sort, pn, ps, so execute(3, 1,
		// 2, 20) reads and writes "rank_3_1_2_20". Fewer than four arguments throw
		// ArrayIndexOutOfBoundsException here.
		String cacheKey = "rank_" + params[0] + "_" + params[1] + "_" + params[2] + "_" + params[3];
		
		String json = null;
		try {
			if(!AppContext.isNetworkConnected(ReaderApplication.getInstance())) { //没网络读取缓存
				json = cacheutils.getDiskCache(cacheKey);
			} else { //有网络
				// While online, the cache is used only when isCacheDataFailure reports false for
				// this key and 1440. Otherwise json stays null and the server is asked.
				if(!cacheutils.isCacheDataFailure(cacheKey, 1440)) { //走缓存
					json = cacheutils.getDiskCache(cacheKey);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		List<BookInfo> rankList = null;
		// A non-empty cached string that parses is returned at once. A parse exception falls
		// through to the network path below.
		if(!StringUtils.isEmpty(json)){
			try {
				Type type = new TypeToken<List<BookInfo>>(){}.getType();
				rankList = gson .fromJson(json, type);
				return rankList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(!AppContext.isNetworkConnected(ReaderApplication.getInstance())) { //没网络读取缓存
			rankList = getCache(cacheKey);
		} else { //有网络
			
			Map<String ,Object > requseturlparams = ApiUtil.addRequiredParam();
			requseturlparams.put("type" , params[0]);
			requseturlparams.put("sort" , params[1]);
			requseturlparams.put("pn" , params[2]);
			requseturlparams.put("ps" , params[3]);
			
			Result result = null;
			try {
				// An AppException leaves result null, which leads to the getCache fallback.
				result = ApiClient.http_get(ApiUrl.url_rank_list, requseturlparams , true);
			} catch (AppException e) {
				e.printStackTrace();
			}
			
			if(result == null) {
				rankList = getCache(cacheKey);
			} else {
				
				// Only a successful, non-empty Content is parsed. It is written to the cache even
				// if the parse threw, in which case rankList stays null for this call.
				if(result.Success && result.Content != null && !result.Content.equals("")){
					try {
						Type type = new TypeToken<List<BookInfo>>(){}.getType();
						rankList = gson .fromJson(result.Content, type);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						cacheutils.setDiskCache(cacheKey, result.Content);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} else {
					if(!result.Success) {
						System.out.println("排行榜数据错误-->"+result.ErrorMsg);
					}
					rankList = getCache(cacheKey);
				}
			}
		}
		return rankList;
	}
	
	/**
	 * This fallback reads the disk cache only if the device is offline at the moment of the call,
	 * so while online it returns null. An empty or unparsable cache also gives null.
	 */
	private List<BookInfo> getCache(String key) {
		String json = "";
		try {
			if(!AppContext.isNetworkConnected(ReaderApplication.getInstance())) { //没网络读取缓存
				json = cacheutils.getDiskCache(key);;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!StringUtils.isEmpty(json)){
			try {
				Type type = new TypeToken<List<BookInfo>>(){}.getType();
				List<BookInfo> rankList = gson .fromJson(json, type);
				return rankList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		// The list may be null, so receivers must treat a null obj as no data.
		handler.obtainMessage(GET_RANK_LIST, result).sendToTarget() ;
	}
}
