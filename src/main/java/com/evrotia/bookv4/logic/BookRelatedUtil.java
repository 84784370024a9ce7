/*
 * Loads the list of books related to one book id on a background thread, preferring a per-book
 * disk cache entry. Cached JSON that parses and is still fresh is returned straight away; stale
 * cached data is posted to the handler at once and then refreshed from the network. A network
 * reply is parsed with Gson and written back to the cache only when it yields at least one book.
 * The final list, or null when the request gives no result, is posted from onPostExecute, so one
 * task can deliver GET_BOOK_RELATED_LIST twice.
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
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookRelatedUtil extends AsyncTask<Void, Void, List<BookInfo>> {
	public static final int GET_BOOK_RELATED_LIST = 1001;
	private Handler handler;
	private int bookId;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	
	public BookRelatedUtil(Context context, Handler h, int bookid) {
		this.bookId = bookid;
		this.handler = h;
	}

	@Override
	protected List<BookInfo> doInBackground(Void... params) {
		// The id is part of the key so each book has its own cache entry, e.g. bookId 42 gives
		// "book_related_list_42".
		String key = "book_related_list_" + bookId;
		String json = cacheutils.getDiskCache(key);
		List<BookInfo> listResult = new ArrayList<BookInfo>();
		if (!StringUtils.isEmpty(json)) {
			try {
				Type listType = new TypeToken<List<BookInfo>>() {
				}.getType();
				listResult = gson.<List<BookInfo>> fromJson(json, listType);
				
				// The staleness limit passed is 2 * 60 = 120, in whatever unit isCacheDataFailure
				// uses.
				boolean isFailure = cacheutils.isCacheDataFailure(key, 2 * 60);
				if (!isFailure) {
					return listResult;
				} else {
					// Stale data is shown immediately while the request below fetches fresh data,
					// so the handler must accept a second message for the same task.
					handler.obtainMessage(GET_BOOK_RELATED_LIST,
							listResult).sendToTarget();
				}
			} catch (Exception e) {
				// A cached entry that fails to parse falls through to the network request.
				e.printStackTrace();
			}
		}
		
		
		
		Map<String, Object> params1 = ApiUtil.addRequiredParam();
		params1.put("bookid", bookId);

		com.evrotia.bookv4.been.Result result = ApiUtil.getResult(ApiUrl.url_book_related, params1, true, key);
		// Returning null makes onPostExecute post a null obj, which the handler must handle.
		if(result == null){
			return null;
		}
		
		Type listType = null;
		try {
			listType = new TypeToken<List<BookInfo>>(){}.getType();
			listResult = gson.fromJson(result.Content, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// An empty or unparsed reply is not cached, so it never replaces earlier cached data.
			if(listResult!=null&&!listResult.isEmpty()){
				cacheutils.setDiskCache(key, result.Content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listResult;
	}

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_BOOK_RELATED_LIST,
				result).sendToTarget();
	}

}
