/*
 * Loads the reward ranking of one book, posting a cached list at once and then a fresh one after a
 * network fetch. doInBackground may post GET_REWARD_RANK from the worker thread with the cached
 * list. It then either fetches from the server and returns the list for a second post in
 * onPostExecute, or cancels itself so that no second post happens. The server reply is cached only
 * when it parses to a non-empty list.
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
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.RewardRank;
import com.evrotia.bookv4.cache.CacheUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 打赏排行榜
 * 
 * 
 */
public class RewardRankUtil extends AsyncTask<Void, Void, List<RewardRank>> {

	private CacheUtils cacheutils = CacheUtils.getInstance(); // 缓存
	public static final int GET_REWARD_RANK = 1002; // 获取打赏排行榜
	private Handler handler; // 处理器
	private int bookid; // 书籍id

	public RewardRankUtil(Context context, Handler handler, int bookid) {
		this.bookid = bookid;
		this.handler = handler;
	}

	@Override
	protected List<RewardRank> doInBackground(Void... params) {
		System.out.println("请求榜单进来了");
		List<RewardRank> rank = null;
		String cacheName = "intro_reward_rank_" + bookid; // 缓存名称
		String cache = null;

		cacheutils.getDiskCache(cacheName);
		try {
			cache = cacheutils.getDiskCache(cacheName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cache != null && !cache.equals("")) {
			try {
				Gson gson = new GsonBuilder().create();
				Type t = new TypeToken<List<RewardRank>>() {
				}.getType();
				rank = gson.fromJson(cache, t);
				// Posting early from the worker thread lets the handler show cached data while a
				// fetch runs. An empty list is not posted here.
				if (rank != null && !rank.isEmpty()) {
					handler.obtainMessage(GET_REWARD_RANK, rank).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// When isCacheDataFailure reports true for this key and 10, the server is asked. Otherwise
		// the task is cancelled.
		if (cacheutils.isCacheDataFailure(cacheName, 10)) {
			
			// 请求网络数据
			
			System.out.println("去获取打赏");
			Map<String, Object> params1 = ApiUtil.addRequiredParam();
			// This endpoint takes the book id as book_id, not bookid.
			params1.put("book_id", bookid);
			params1.put("ggid", cacheutils.getDiskCache("ggid"));
			
			Result result=null;
			try {
				result = ApiClient.http_get(ApiUrl.url_get_reward_fans,params1,true);
				if (result == null) { // 服务器没有响应
					// Returning null still runs onPostExecute, so the handler gets null after any
					// cached list it already received.
					return null;
				} else {
					try {
						Gson gson = new GsonBuilder().create();
						Type t = new TypeToken<List<RewardRank>>() {
						}.getType();
						// If this parse throws, rank keeps the cached list, which onPostExecute
						// then posts a second time.
						rank = gson.fromJson(result.Content, t);
					}catch (Exception e1) {
						e1.printStackTrace();
					}
					
					
				}
			} catch (Exception e) {
				// An exception from http_get leaves result null, so nothing is cached and rank is
				// still the cached list.
				e.printStackTrace();
			}
			try {
				
				if (result != null && rank != null && !rank.isEmpty()) {
					cacheutils.setDiskCache(cacheName, result.Content);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else { // 走缓存
			// A cancelled AsyncTask runs onCancelled instead of onPostExecute. The only message is
			// then the cached one sent above, or none if the cache was empty.
			cancel(true);
		}
		return rank;
	}


	@Override
	protected void onPostExecute(List<RewardRank> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_REWARD_RANK, result).sendToTarget();
	}

}
