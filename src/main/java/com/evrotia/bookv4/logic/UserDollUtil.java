/*
 * Background task that asks the server for the current user's sign-in doll list, sending the
 * stored ggid with the required parameters. The parsed List<Doll> is handed to the caller's
 * Handler as message GET_DOLL. The context argument is not kept.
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
import com.evrotia.bookv4.been.Doll;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;

import java.util.List;
import java.util.Map;

public class UserDollUtil extends AsyncTask<String, Void, List<Doll>> {
	public static final int GET_DOLL = 1000;
	private Handler handler;
	private CacheUtils cacheutils;

	public UserDollUtil(Context context, Handler handler) {
		this.cacheutils = CacheUtils.getInstance();
		this.handler = handler;
	}

	@Override
	protected List<Doll> doInBackground(String... arg0) {

		Map<String, Object> map = ApiUtil.addRequiredParam();
		map.put("ggid", cacheutils.getDiskCache("ggid"));
		Result result = ApiUtil.getResult(ApiUrl.url_user_attend_doll, map, false, null);
		// 调用解析方法
		List<Doll> dollList = null;
		// A null result or unparsable Content leaves dollList null, and that null is still posted
		// to the handler, so receivers must check for it.
		if (result != null) {
			try {
				Gson gson = new GsonBuilder().create();
				dollList = gson.fromJson(result.Content, new TypeToken<List<Doll>>() {
				}.getType());
			} catch (Exception e) {
				try {
					e.printStackTrace();
					System.out.println("解析获取签到公仔json错误-->" + e.getMessage());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return dollList;

	}

	protected void onPostExecute(List<Doll> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_DOLL, result).sendToTarget();
	}

}
