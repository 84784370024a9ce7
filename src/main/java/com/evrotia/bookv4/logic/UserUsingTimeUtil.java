/*
 * Background task that reports the usage time held in min, with the stored ggid, to the server and
 * then ends the app process. getResponse maps a successful result to true and a null or failed
 * result to false.
 */
package com.evrotia.bookv4.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Process;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;

import java.util.Map;

public class UserUsingTimeUtil extends AsyncTask<Void, Void, Boolean> {
	public static final int SUBMIT_USER_USING_TIME = 1001;
	private String min;
	private Handler handler;

	public UserUsingTimeUtil(String min,Handler handler) {
		this.min = min;
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		System.out.println("<<<<<<<<<<<<exit doInBackground");
		boolean result = getResponse();
		// The kill follows getResponse, so the report is attempted before the process ends,
		// whatever its outcome.
		Process.killProcess(Process.myPid()); // 能立即杀掉该activity所在的进程，
		System.exit(0); // 退出系统
		return result;
	}

	private boolean getResponse() {
		Map<String, Object> map = ApiUtil.addRequiredParam();
		map.put("time", min);
		map.put("ggid", CacheUtils.getInstance().getDiskCache("ggid"));
		Result result = ApiUtil.getResult(ApiUrl.url_user_using_time, map, false, null);
		if (result == null)
			return false;
		if (result.Success)
			return true;
		else
			return false;
	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		handler.sendEmptyMessage(SUBMIT_USER_USING_TIME);
	}

}
