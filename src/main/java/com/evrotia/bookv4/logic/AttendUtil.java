/*
 * Submits a check-in for the date given in params[0] on a background thread. It posts the raw
 * Result, possibly null, to the Handler as USER_ATTEND for the caller to inspect.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;

import java.util.Map;

/**
 * 完成用户签到
 */
public class AttendUtil extends AsyncTask<String, Void, Result> {

	/**
	 * 用户签到
	 */
	public static final int USER_ATTEND = 1001;
	
	
	private Handler handler;
	private CacheUtils cacheutils=CacheUtils.getInstance();
	public AttendUtil(Context context,Handler handler)
	{
		this.handler = handler;
	}

	@Override
	protected Result doInBackground(String... params) {

		Map<String, Object> map=ApiUtil.addRequiredParam();		
		map.put("date", params[0]);
		// The user id comes from the disk cache rather than from the caller, so it must be cached
		// before this task runs.
		map.put("ggid", cacheutils.getDiskCache("ggid"));

		Result result = ApiUtil.getResult2(ApiUrl.url_user_attend, map, false, null);

		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		handler.obtainMessage(USER_ATTEND, result).sendToTarget();
	}

}
