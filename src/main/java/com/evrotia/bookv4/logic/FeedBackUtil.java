/*
 * Sends user feedback to the server on a background thread and reports the outcome to the caller's
 * Handler as a USER_FEEDBACK message. doInBackground builds the request from the common required
 * parameters plus the suggestion, mobile value, optional log and cached ggid, and onPostExecute
 * forwards the Boolean it returns. When a log was sent and the server accepted it, the crash file
 * under AppException's path is deleted and the app exit routine runs.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.AppManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class FeedBackUtil extends AsyncTask<String, Void, Boolean> {

    private Handler handler;
    private Context mcContext;
    /**
     * Message code read by the Handler; the object carries true, false or null.
     */
    public static final int USER_FEEDBACK = 1001;
    private CacheUtils cacheutils=CacheUtils.getInstance();
    public FeedBackUtil(Context context, Handler handler){
        this.handler = handler;
        this.mcContext = context;
    }

    @Override
    protected Boolean doInBackground(String... param) {
        // Stays null when getResult returns null, so the Handler then receives a null object
        // rather than false.
        Boolean Success = null;
        Map<String, Object> params = ApiUtil.addRequiredParam();
        try {
            // param[0] and param[1] are required, and fewer than two arguments throws. An encoding
            // failure is only printed, which leaves "suggest" out of the request.
            params.put("suggest", URLEncoder.encode(param[0], "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        params.put("mobile", param[1]);
        // A third argument is optional and is sent URL-encoded as "log".
        if(param.length>2){
            try {
                params.put("log", URLEncoder.encode(param[2], "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        params.put("ggid", cacheutils.getDiskCache("ggid"));
        com.evrotia.bookv4.been.Result result = ApiUtil.getResult(ApiUrl.url_user_feed_back,params,false,null);
        if(result!=null){
            if(result.Success){
                try {
                    // The crash file is removed only when a non-null log was sent and the server
                    // reported success, so a failed upload keeps the file on disk.
                    if(param.length>2&&param[2]!=null){
                        File direct_avoid_crash = new File(AppException.filepath);
                        if(direct_avoid_crash.exists()){
                            File avoid_crash = new File(AppException.filepath+AppException.filename);
                            if(avoid_crash.exists()){
                                avoid_crash.delete();
                            }
                        }
                        // App_Exit runs after the deletion. Any exception here is only printed,
                        // and Success is still set to true.
                        AppManager.getAppManager().App_Exit();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                Success = true;
            }else{
                Success = false;
            }
        }
        return Success;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        handler.obtainMessage(USER_FEEDBACK,result).sendToTarget();
    }
}
