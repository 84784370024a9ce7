/*
 * Registers a user name and password in the background. It posts USER_REGIST_SUCCESS with the
 * returned ggid, or USER_REGIST_FAILED with the server's message. regist sets the succeed and
 * errorStr fields on the worker thread, and onPostExecute reads them on the main thread to choose
 * the message. On success it also stores ggid_code in the disk cache under "ggid", the key other
 * tasks send as the user id.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.RegistResult;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;

import java.util.Map;

public class RegistUtil extends AsyncTask<String, Void, String>{
	private final String PARSE_JSON = "parse_json";
	public static final int USER_REGIST_SUCCESS = 1002;
	public static final int USER_REGIST_FAILED = 1003;
	
	private CacheUtils cacheutils = CacheUtils.getInstance();
	/**
	 * Starts true and is only cleared by regist. An AsyncTask runs once, so it is never reset.
	 */
	private boolean succeed = true;
	private Handler handler;
	/**
	 * Stays null when the request returned nothing or the reply had no ErrorMsg, so the failure
	 * message can carry a null obj.
	 */
	private String errorStr;
	
	public RegistUtil(Context context ,Handler handler) {
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// The user name comes first and the password second. Fewer than two strings throw
		// ArrayIndexOutOfBoundsException.
		String ggid = regist(params[0],params[1]);
		return ggid;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Failure also covers a successful reply with no ggid: succeed stays true, but result is
		// null or empty.
		if(!succeed || result==null || TextUtils.isEmpty(result)) {
			System.out.println("注册失败信息-->"+errorStr);
			handler.obtainMessage(USER_REGIST_FAILED, errorStr).sendToTarget() ;
		} else {
			handler.obtainMessage(USER_REGIST_SUCCESS, result).sendToTarget() ;
		}
	}
	
	/**
	 * 注册
	 * @param username 
	 * @param password
	 * @return	获得的ggid
	 */
	private String regist(String username,String password) {
		String ggid = null;
		String cacheName = "ggid";
		
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("login_name", username);
		params.put("login_pwd", password);
		
		Result result = ApiUtil.getResult2(ApiUrl.url_user_regist, params, false, cacheName); //这里是注册，不用查缓存
		if(result == null) {
			succeed = false;
		} else {
			if(result.Success && result.Content != null && !result.Content.equals("")) {
				RegistResult  registResult = null;
				try {
					registResult = new GsonBuilder().create().fromJson(result.Content, RegistResult.class);
					// The cache stores ggid_code, while the caller receives ggid; these are two
					// separate fields of RegistResult.
					if(registResult!=null && !TextUtils.isEmpty(registResult.ggid_code)) {
						cacheutils.setDiskCache(cacheName, registResult.ggid_code);
					}
					
					if(registResult!=null && !TextUtils.isEmpty(registResult.ggid)) {
						ggid = registResult.ggid;
					}
				} catch (Exception e) {
					// The cache write comes before ggid is assigned. If either parsing or the
					// write throws, ggid stays null and onPostExecute reports failure with
					// errorStr still null.
					e.printStackTrace();
					Log.e(PARSE_JSON, "regist-->"+e.toString());
				}
				return ggid;
			} else {
				succeed = false;
				if(!TextUtils.isEmpty(result.ErrorMsg)) {
					errorStr = result.ErrorMsg;
				}
			}
		}
		
		return ggid;
	}
}
