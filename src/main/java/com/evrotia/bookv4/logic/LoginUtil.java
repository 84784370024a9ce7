/*
 * Logs in with a name and password on a background thread, caches the returned content under
 * "ggid", and posts a Boolean to a Handler with code USER_LOGIN. The result is true whenever
 * getResult returns non-null, whether or not the cache write succeeds.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.cache.CacheUtils;

import java.io.IOException;
import java.util.Map;

public class LoginUtil extends AsyncTask<String, Void, Boolean> {
    public static final int USER_LOGIN = 1000;

    private Handler handler;
    private CacheUtils cacheutils=CacheUtils.getInstance();
    public LoginUtil(Context context, Handler handler){
        this.handler = handler;
    }
    private boolean login(String loginname,String loginpwd){
        boolean result = false;
        String key = "ggid";
        Map<String, Object>  map = ApiUtil.addRequiredParam();
        map.put("login_name", loginname);
        map.put("login_pwd", loginpwd);
        com.evrotia.bookv4.been.Result res = ApiUtil.getResult(ApiUrl.url_user_login,map,false,key);
        if(res!=null){
        	try {
				// Overwrites any earlier ggid that the feedback and guess tasks later read from
				// the same key.
				cacheutils.setDiskCache(key, res.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
            result = true;
        }
        return result;
    }
    @Override
    protected Boolean doInBackground(String... param) {
        // Both param[0] (name) and param[1] (password) are required; fewer arguments throws.
        return login(param[0].toString(), param[1].toString());
    }
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The object is true only when getResult returned non-null.
        handler.obtainMessage(USER_LOGIN,result).sendToTarget();
    }
}
