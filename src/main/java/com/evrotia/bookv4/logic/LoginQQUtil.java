/*
 * Logs in with an open_id on a background thread, stores the returned content on disk under
 * "ggid", and sends the outcome to a Handler. login returns true whenever getResult gives a
 * non-null result, even if writing the cache fails. onPostExecute always uses
 * USER_LOGIN_QQ_SUCCESS as the code with the Boolean as the object, so the receiver reads the
 * Boolean to tell success from failure.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.cache.CacheUtils;

import java.io.IOException;
import java.util.Map;

/**
 * QQ登录
 */
public class LoginQQUtil extends AsyncTask<String, Void, Boolean> {
	public static final int USER_LOGIN_QQ_SUCCESS = 1001;
	public static final int USER_LOGIN_QQ_FAILED = 1002;

    private Handler handler;
    private CacheUtils cacheutils=CacheUtils.getInstance();
    public LoginQQUtil(Context context, Handler handler){
        this.handler = handler;
    }
    /**
     * QQ登录
     */
    private boolean login(String openid){
    	boolean result = false;
    	String key = "ggid";
    	Map<String, Object>  map = ApiUtil.addRequiredParam();
    	map.put("open_id", openid);
    	com.evrotia.bookv4.been.Result res = ApiUtil.getResult(ApiUrl.url_QQ_user_login,map,false,key);
    	if(res!=null){
    		try {
    			// res.Content is stored as is, replacing any earlier ggid that the feedback and
    			// guess tasks read from the same cache key.
    			cacheutils.setDiskCache(key, res.Content);
    			Log.i("qqlogin", "ggid-->"+res.Content);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		result = true;
    	}
    	return result;
    }
    @Override
    protected Boolean doInBackground(String... param) {
        // param[0] is required and is the open_id.
        return login(param[0].toString());
    }
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        handler.obtainMessage(USER_LOGIN_QQ_SUCCESS,result).sendToTarget();
    }
}
