/*
 * Loads two book lists for a user, one under "history" and one under "collect", from a disk cache
 * or the server, and delivers them to a Handler as GUESS_LIKE messages. doInBackground picks a
 * cache key from the user id and returns a usable cache entry without a request. Otherwise it asks
 * the server and falls back to the cache when the request fails or returns no lists. getGuessInfo
 * parses the JSON into GuessInfo. When online with a stale cache entry, the old copy is sent first
 * and onPostExecute sends the final one, so one run can produce two messages.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.GuessInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GuessNewUtil extends AsyncTask<String, Void, GuessInfo> {

    private Handler handler;
    /**
     * Used for both the early cached message and the final message, so the receiver cannot tell
     * them apart by code.
     */
    public static final int GUESS_LIKE = 1001;
    private CacheUtils cacheutils = CacheUtils.getInstance();
    private static final String TAG = GuessNewUtil.class.getSimpleName();
    private Gson gson = new GsonBuilder().create();
    /**
     * The context argument is not kept; only the handler is stored.
     */
    public GuessNewUtil(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected GuessInfo doInBackground(String... params) {
        // The key is this prefix plus params[0], or "tourist" when no id is given; for example, id
        // "42" gives "boutique_guess_like_3_2_42".
        String key = "boutique_guess_like_3_2_";
        if((params!=null)&&(params.length>0)&&(!StringUtils.isEmpty(params[0]))){
            key +=params[0];
        }else{
            key +="tourist";
        }
        String cacheContent =cacheutils.getDiskCache(key);
        LogUtils.debug(TAG, "cacheContent:"+cacheContent);
        GuessInfo res = null;
        // A request is made only when isCacheDataFailure reports the entry as failed or the entry
        // is empty. Otherwise the cached text is parsed directly.
        if((cacheutils.isCacheDataFailure(key, 10))||StringUtils.isEmpty(cacheContent)){
            // When offline, the cached copy is returned without a request. When online, a stale
            // cached copy is sent first, and onPostExecute sends the answer.
            if(!AppContext.isNetworkConnected(ReaderApplication.getInstance())){
                // With nothing cached, getGuessInfo returns null, so an offline run without a
                // cache ends with a null result.
                return getGuessInfo(cacheContent);
            }
            if(!StringUtils.isEmpty(cacheContent)){
                LogUtils.debug(TAG, "联网前缓存   cacheContent:"+cacheContent);
                handler.obtainMessage(GUESS_LIKE,getGuessInfo(cacheContent)).sendToTarget();
            }

            Map<String, Object>  map = ApiUtil.addRequiredParam();
            try{
                // params[1] is the book id. If it is missing, the exception is caught before ggid
                // is added, so both values are left out.
                map.put("bookid", params[1]);
                // If the cached ggid is null, encode throws and ggid is left out of the request.
                map.put("ggid", URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8"));
            }catch (Exception e) {
                e.printStackTrace();
            }
            com.evrotia.bookv4.been.Result result = null;
            try {
                // An AppException leaves result null, which takes the cache fallback below.
                result = ApiClient.http_get(ApiUrl.url_guess_you_like,map,true);
            } catch (AppException e) {
                e.printStackTrace();
            }


            if(result==null){
                res = getCacheGuess(key);
            }else{
                // An unsuccessful or empty response falls back to whatever is cached under key,
                // which may itself be null.
                if((!result.Success)||(result.Content==null)||result.Content.equals("")){
                    res = getCacheGuess(key);
                }else{
                    try{
                        res = getGuessInfo(result.Content);

                        //如果返回的content为空 则读取缓存信息
                        if(res!=null&&((res.record_like!=null&&!res.record_like.isEmpty())||(res.collect_like!=null&&!res.collect_like.isEmpty()))){
                            try {
                                // The cache is overwritten only when at least one list is
                                // non-empty, so an answer with no lists never replaces earlier
                                // cached lists.
                                cacheutils.setDiskCache(key, result.Content);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }else{
                            Log.i("guess", "报错依然执行错误");
                            // Otherwise the disk copy is read and parsed again, and that becomes
                            // the result.
                            res = getGuessInfo(cacheutils.getDiskCache(key));
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }else{
            LogUtils.debug(TAG, "缓存    cacheContent:"+cacheContent);
            // A usable cache entry is returned without any network call.
            res = getGuessInfo(cacheContent);
        }

        return res;
    }
    private GuessInfo getCacheGuess(String key){
        String cacheContent =cacheutils.getDiskCache(key);
        return getGuessInfo(cacheContent);
    }
    /**
     * Returns null for null or empty content or invalid JSON. Otherwise it returns a GuessInfo
     * whose lists stay null when a key is missing, holds the string "no_data", or fails to parse.
     * Each key has its own try, so a bad "history" still lets "collect" load.
     */
    private GuessInfo getGuessInfo(String content){
        if(content!=null&&!content.equals("")){
            try {
                JSONObject json = new JSONObject(content);
                GuessInfo guiinfo = new GuessInfo();
                Type listType1 = new TypeToken<List<BookInfo>>(){}.getType();
                if(json.has("history")){
                    try {
                        String historyobj = json.getString("history").toString();
                        if(!"no_data".equals(historyobj)){
                            guiinfo.record_like =gson.fromJson(historyobj, listType1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Type listType2 = new TypeToken<List<BookInfo>>(){}.getType();
                if(json.has("collect")){
                    try {
                        String collectobj = json.getString("collect").toString();
                        if(!"no_data".equals(collectobj)){
                            guiinfo.collect_like =gson.fromJson(collectobj, listType2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return guiinfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(GuessInfo result) {
        super.onPostExecute(result);
        LogUtils.debug(TAG, "onPostExecute  result:"+result);
        // Runs on the UI thread after doInBackground, and result may be null when neither the
        // server nor the cache gave parsable content.
        handler.obtainMessage(GUESS_LIKE,result).sendToTarget();
    }
}
