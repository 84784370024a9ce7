/*
 * Fetches reward information for one book in the background, parses it into a RewardInfo and posts
 * it to the Handler as GET_INTRO_REWARD_INFO. The raw reply is also stored on disk under a key per
 * book.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.RewardInfo;
import com.evrotia.bookv4.cache.CacheUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 简介
 *
 */
public class RewardInfoUtil extends AsyncTask<Integer, Void, RewardInfo>{
	/**
	 * Same value as GET_REWARD_RANK and USER_REGIST_SUCCESS, so a handler serving more than one of
	 * these tasks cannot tell their messages apart by what.
	 */
	public static final int GET_INTRO_REWARD_INFO = 1002;

	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();	//缓存

	public RewardInfoUtil(Context context ,Handler handler) {
		this.handler = handler;
	}

	/**
	 * @param params bookid
	 */
	@Override
	protected RewardInfo doInBackground(Integer... params) {
		RewardInfo book = null;
		// Book id 42 gives the key "intro_reward_info_42". execute must get at least one Integer.
		String diskCacheName = "intro_reward_info_" + params[0];//缓存

		
		Map<String , Object> requestparams = ApiUtil.addRequiredParam();
		requestparams.put("bookid", params[0]);
		requestparams.put("ggid", cacheutils.getDiskCache("ggid"));
		Result result = ApiUtil.getResult(ApiUrl.url_bookinfo_reward, requestparams, true, diskCacheName);
		
		if(result == null) {

		} else {
			// Success is not checked. Any non-null result is parsed and its Content cached, even
			// if parsing threw and book stays null.
			try {
				Type type = new TypeToken<RewardInfo>(){}.getType();
				book = new GsonBuilder().create().fromJson(result.Content, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				cacheutils.setDiskCache(diskCacheName, result.Content);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return book;
	}
	
	@Override
	protected void onPostExecute(RewardInfo result) {
		super.onPostExecute(result);
		
		// result is null when the request gave nothing or parsing failed.
		handler.obtainMessage(GET_INTRO_REWARD_INFO, result).sendToTarget() ;
	}
}
