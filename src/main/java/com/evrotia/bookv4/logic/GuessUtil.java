/*
 * Loads a single "hot" book and a list of "like" books for a user and sends them to a Handler as
 * GUESS_LIKE messages. The constructor reads device, version and network values from AppContext
 * once. doInBackground uses them to build a request signed with an MD5 hash. When offline it
 * returns the cached copy. When online it sends any cached copy first, then requests the server,
 * caches any response that parses, and falls back to the cache on failure. getGuessInfo turns the
 * JSON into GuessInfo, and onPostExecute sends the final result.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.GuessInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GuessUtil  extends ReaderAsyncTask<String, Void, GuessInfo>{

    private Handler handler;
    private AppContext appContext;
    private int versionCode;
    private String mid;
    private String imei;
    private String m_ver;
    private int pid;
    private String s_ver;
    private boolean isnetworkconnected;
    public static final int GUESS_LIKE = 1001;
    private CacheUtils cacheutils=CacheUtils.getInstance();
    private Gson gson = new GsonBuilder().create();
    /**
     * The network state is sampled here, not in doInBackground, so a task created offline stays on
     * the offline path even if it runs later. The context argument is unused.
     */
    public GuessUtil(Context context, Handler handler){
        this.handler = handler;
        appContext = AppContext.getInstance();
        versionCode = appContext.getPackageInfo().versionCode;
        mid = appContext.GetAndroidId(0);
        imei = appContext.getAndroidIMEI();
        m_ver = appContext.GetMobileVersion();
        pid = appContext.GetPlatformId();
        s_ver = appContext.GetAndroidVersion();
        isnetworkconnected = appContext.isNetworkConnected();
    }

    @Override
    protected GuessInfo doInBackground(String... params) {
        // The key is the prefix plus the user id, or "tourist"; for example, params {"7","100"}
        // give "boutique_guess_like_7". No freshness check is made, so every online run issues a
        // request.
        String key = "boutique_guess_like_"+"";
        if((params!=null)&&(params.length>0)&&(!StringUtils.isEmpty(params[0]))){
            key +=params[0];
        }else{
            key +="tourist";
        }
        String cacheContent =cacheutils.getDiskCache(key);
        GuessInfo res = null;
        // When offline, the cached copy is returned without a request. When online, any cached
        // copy is sent first and a request is made afterwards.
        if(!isnetworkconnected){
            return getGuessInfo(cacheContent);
        }
        // getGuessInfo may return null for bad cached text, so this early message can carry null.
        if(!StringUtils.isEmpty(cacheContent)){
            handler.obtainMessage(GUESS_LIKE,getGuessInfo(cacheContent)).sendToTarget();
        }
        EncryptUtils localEncryptUtils = new EncryptUtils();

        // The hash covers mid, pid, imei, m_ver and a fixed suffix, joined in that order;
        // reordering them changes the value sent as pass.
        String md5pass = localEncryptUtils.getMD5Str(mid+pid+imei+m_ver+"3gbook");
        Map<String, Object>  map = new HashMap<String, Object>();
        map.put(ApiUrl.pass, md5pass);
        map.put(ApiUrl.pid, pid);
        map.put(ApiUrl.mid, mid);
        map.put(ApiUrl.imei, imei);
        map.put(ApiUrl.VersionCode, versionCode);
        try{
            // params[1] is the book id. If it is missing, the exception skips the encoded m_ver,
            // s_ver and ggid that follow.
            map.put("bookid", params[1]);
            map.put(ApiUrl.m_ver, URLEncoder.encode(m_ver,"utf-8"));
            map.put(ApiUrl.s_ver, URLEncoder.encode(s_ver,"utf-8"));
            map.put("ggid", URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8"));
        }catch (Exception e) {
            e.printStackTrace();
        }
        com.evrotia.bookv4.been.Result result = null;
        try {
            // An AppException leaves result null, which takes the cache fallback below.
            result = ApiClient.http_get(ApiUrl.url_guess_like,map,true);
        } catch (AppException e) {
            e.printStackTrace();
        }
        if(result==null){
            res = getCacheGuess(key);
        }else{
            if((!result.Success)||(result.Content==null)||result.Content.equals("")){
                res = getCacheGuess(key);
            }else{
                try{
                    res = getGuessInfo(result.Content);

                    // Any response that parses is cached, including one with isNew 1 and no books.
                    if(res!=null){
                        try {
                            cacheutils.setDiskCache(key, result.Content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Log.i("guess", "报错依然执行错误");
                        res = getGuessInfo(cacheutils.getDiskCache(key));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }


        return res;
    }
    private GuessInfo getCacheGuess(String key){
        String cacheContent =cacheutils.getDiskCache(key);
        return getGuessInfo(cacheContent);
    }
    private GuessInfo getGuessInfo(String content){
        if(content!=null&&!content.equals("")){
            try {
                JSONObject json = new JSONObject(content);
                GuessInfo guiinfo = new GuessInfo();
                // getInt throws when "isNew" is missing, so such content yields null. When isNew
                // is 1 the method returns early with hot and like unset. Otherwise both "hot" (one
                // BookInfo) and "like" (a list) must parse, or the whole result is null.
                guiinfo.isNew = json.getInt("isNew");
                if(guiinfo.isNew ==1){
                    return guiinfo;
                }
                Type listType1 = new TypeToken<BookInfo>(){}.getType();
                guiinfo.hot =gson.fromJson(json.getString("hot").toString(), listType1);
                Type listType2 = new TypeToken<List<BookInfo>>(){}.getType();
                guiinfo.like =gson.fromJson(json.getString("like").toString(), listType2);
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
        // Sends the final result, possibly null, after any early cached message.
        handler.obtainMessage(GUESS_LIKE,result).sendToTarget();
    }
}
