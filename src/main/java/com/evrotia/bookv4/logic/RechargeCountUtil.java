/*
 * Fetches a recharge summary as a raw string in the background and posts it to the Handler as
 * USE_RECHARGE_COUNT. getCount does not parse the string. It stores it on disk under
 * "recharge_count" and returns it.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;

import java.io.IOException;
import java.util.Map;

public class RechargeCountUtil extends AsyncTask<Void, Void, String>{
	public static final int USE_RECHARGE_COUNT = 2000 ;//消费记录
	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	
	public RechargeCountUtil(Context context ,Handler handler) {
		this.handler = handler;
	}
	
	private String getCount() {
		String details = null;
		String cacheName = "recharge_count";
		
		Map<String, Object> params = ApiUtil.addRequiredParam();
		// The user is identified by the ggid that registration stored in the disk cache.
		params.put("ggid", cacheutils.getDiskCache("ggid"));
		
		Result result = ApiUtil.getResult(ApiUrl.url_user_3_month_recharge, params, true , cacheName);
		// A null result leaves details null, so the handler receives null. Any non-null result is
		// cached and returned without checking Success, so the Content of an error reply is passed
		// on too.
		if(result == null) {
			
		} else {
			try {
				cacheutils.setDiskCache(cacheName, result.Content);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			details = result.Content;
		}
		return details;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		handler.obtainMessage(USE_RECHARGE_COUNT, result).sendToTarget() ;
	}

	@Override
	protected String doInBackground(Void... params) {
		return getCount();
	}
}
