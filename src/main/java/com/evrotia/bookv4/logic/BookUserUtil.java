/*
 * Loads the profile of the user whose ggid is the first argument to execute. A profile cached
 * under the fixed "user_info" key is parsed and posted first, then getInfo requests the user-info
 * endpoint, caches the raw reply and the profile's ggid_code, and returns the parsed profile.
 * onPostExecute posts that result, null on failure, under USER_INFO_SUCCESS as well, so
 * USER_INFO_FAILED is never sent by this class.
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
import com.evrotia.bookv4.been.BookUser;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class BookUserUtil extends AsyncTask<String, Void, BookUser> {
	public static final int USER_INFO_SUCCESS = 1001;
	public static final int USER_INFO_FAILED = 1002;

	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	/**
	 * The key does not include the ggid, so one cached profile is kept whichever user is
	 * requested.
	 */
	String key = "user_info";
	private BookUser bookUser;
	public BookUserUtil(Context context, Handler h, boolean bo) {
		this.handler = h;
	}

	@Override
	protected void onPostExecute(BookUser result) {
		super.onPostExecute(result);
		// Also sent when result is null, so the handler must check obj before use.
		handler.obtainMessage(USER_INFO_SUCCESS,
				result).sendToTarget();
	}
	
	@Override
	protected BookUser doInBackground(String... params) {
		if (!StringUtils.isEmpty(key)) {
			String data = CacheUtils.getInstance().getDiskCache(key);
			if (!StringUtils.isEmpty(data)) {


				try {
				Type listType = new TypeToken<BookUser>() {
				}.getType();
				bookUser = gson.<BookUser> fromJson(data, listType);
				
				
				
        		// The cached profile is posted from the background thread through the handler and
        		// may be followed by a second message once the network result arrives.
        		handler.obtainMessage(BookUserUtil.USER_INFO_SUCCESS,
						bookUser ).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
			 
		}
		// execute must be given at least one argument; with none, params[0] throws.
		return getInfo(params[0].toString());
	}
	
	
	
	/**
	 * Requests the profile for ggid; returns null when getResult returns null.
	 */
	private BookUser getInfo(String ggid) {
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("ggid", ggid);
		com.evrotia.bookv4.been.Result result = ApiUtil.getResult(ApiUrl.url_user_info, params, true, key);
		if(result==null){
			return null;
		}
		
		try {
			Type listType = new TypeToken<BookUser>() {
			}.getType();
			// If parsing throws, bookUser keeps the value parsed from the cache earlier, if any,
			// and that is returned.
			bookUser = gson.<BookUser> fromJson(result.Content, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			cacheutils.setDiskCache(key, result.Content);
			if (bookUser != null) {
				// The profile's ggid_code is cached under its own "ggid" key alongside the full
				// reply.
				cacheutils.setDiskCache("ggid", bookUser.ggid_code);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bookUser;
	}

}
