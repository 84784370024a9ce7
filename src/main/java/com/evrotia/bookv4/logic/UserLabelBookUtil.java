/*
 * Background task that loads the guess-by-label book list, caching the server's JSON on disk under
 * one fixed key. A fresh cache is simply parsed and returned. A cache that is stale, empty or
 * bypassed by refresh is posted at once if present, then replaced by a network fetch when online.
 * Both paths reach the Handler as BOUTIQUE_GUESS_LABEL, so one run may post two messages: the
 * cached list first, then the fetched one.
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
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLabelBookUtil extends AsyncTask<String, Void, List<BookInfo>> {

	public static final int BOUTIQUE_GUESS_LABEL = 1002;
	private Gson gson;
	private Handler handler;
	private CacheUtils cacheutils;
	private boolean refresh;

	public UserLabelBookUtil(Context context, Handler handler, boolean refresh) {
		this.gson = new GsonBuilder().create();
		this.cacheutils = CacheUtils.getInstance();
		this.handler = handler;
		this.refresh = refresh;
	}

	@Override
	protected List<BookInfo> doInBackground(String... arg0) {
		String key = "boutique_label_like_3.2";
		List<BookInfo> labelBookList = null;

		String cacheContent = cacheutils.getDiskCache(key);
		// isCacheDataFailure with 10 decides staleness; any one of the three conditions sends the
		// task down the network path.
		if (cacheutils.isCacheDataFailure(key, 10) || StringUtils.isEmpty(cacheContent) || refresh) {
			if (!StringUtils.isEmpty(cacheContent)) { 
				// Posting from the background thread lets the screen show old data while the
				// request runs; onPostExecute posts again once the task ends.
				handler.obtainMessage(BOUTIQUE_GUESS_LABEL, getGuessInfo(cacheContent)).sendToTarget();
			}
			if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) { 
				Result result = null;
				Map<String, Object> params = new HashMap<String, Object>();
				if (arg0 != null && arg0.length > 0) {
					params.put("stype_id", arg0[0]);
				}
				// Arguments are stype_id, page size and page number in that order; ps and pn are
				// read from positions 1 and 2 outside the length check.
				params.put("ps", arg0[1]);
				params.put("pn", arg0[2]);

				try {
					result = ApiClient.http_get(ApiUrl.url_guess_label_style, params, true);
				} catch (AppException e) {
					e.printStackTrace();
				}
				// When offline or when the request fails or returns empty content, labelBookList
				// stays null and onPostExecute posts null after the cached message.
				if (result != null && result.Success && result.Content != null && !result.Content.equals("")) {
					try {
						List<BookInfo> newList = getGuessInfo(result.Content);
						// The cache is overwritten only when the new JSON parses to a non-empty
						// list; otherwise the stored copy is parsed again and returned.
						if (newList != null && newList.size() > 0) {
							cacheutils.setDiskCache(key, result.Content);
							labelBookList = newList;
						} else {
							labelBookList = getGuessInfo(cacheutils.getDiskCache(key));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} else {
			labelBookList = getGuessInfo(cacheutils.getDiskCache(key));
		}
		return labelBookList;
	}

	private List<BookInfo> getGuessInfo(String content) {
		List<BookInfo> labelBookList = null;
		try {
			Type type = new TypeToken<List<BookInfo>>() {
			}.getType();
			labelBookList = (List<BookInfo>) gson.fromJson(content, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return labelBookList;
	}

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		handler.obtainMessage(BOUTIQUE_GUESS_LABEL, result).sendToTarget();
	}

}
