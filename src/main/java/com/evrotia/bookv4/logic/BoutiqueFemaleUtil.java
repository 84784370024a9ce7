/*
 * Fetches the female boutique book list on a background task and hands it to a Handler under the
 * code BOUTIQUE_FEMALE. The constructor takes a snapshot of the device identifiers and the
 * connection state. doInBackground tries the disk cache first, then the server, and falls back to
 * getCache. onPostExecute posts whatever doInBackground returned. When the cache is stale, the
 * handler can get two messages with the same code in one run: the stale list early, then the final
 * result.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 精品女生
 * 
 */
public class BoutiqueFemaleUtil extends ReaderAsyncTask<Void, Void, List<BookInfo>> {

    /**
     * Target of both the early stale-cache message sent from doInBackground and the final message
     * sent from onPostExecute.
     */
    private Handler handler;
    /**
     * Message "what" code that the handler uses to tell this task's list apart from the other
     * boutique tasks, which use 1001 to 1003.
     */
    public static final int BOUTIQUE_FEMALE = 1004;
    private CacheUtils cacheutils = CacheUtils.getInstance();
    private Gson gson = new GsonBuilder().create();
    private int versionCode;
	private String mid;
	private String imei;
	private String m_ver;
	private int pid;
	private String s_ver;
	/**
	 * Read once in the constructor, so both doInBackground and getCache act on the state at
	 * construction, not at execution.
	 */
	private boolean isnetworkconnected;
	private AppContext appContext;

    public BoutiqueFemaleUtil(Context context, Handler handler) {
        this.handler = handler;
        appContext = AppContext.getInstance();
        versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();
		s_ver = appContext.GetAndroidVersion();
		isnetworkconnected=appContext.isNetworkConnected();
    }

    @Override
    protected List<BookInfo> doInBackground(Void... params) {
        // The same key is read at the start, read again by getCache, and written after a
        // successful fetch. Renaming it leaves existing entries unread.
        String cacheName = "boutique_female_3.2";
        String cache = cacheutils.getDiskCache(cacheName);
        List<BookInfo> resList = null;
        if (!StringUtils.isEmpty(cache)) {
            try {
                Type typeOfT = new TypeToken<List<BookInfo>>() {
                }.getType();
                resList = gson.fromJson(cache, typeOfT);
                // A fresh entry ends the run here without a request, and onPostExecute posts it. A
                // stale entry is posted at once so the screen has data while the request runs. A
                // parse exception skips both the check and the early post.
                if (!cacheutils.isCacheDataFailure(cacheName, 120)) {
                    return resList;
                }
                handler.obtainMessage(BOUTIQUE_FEMALE, resList).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
		if(!isnetworkconnected){
			// getCache reads the disk again here because the flag is false.
			resList=getCache(cacheName);
		}else{
			// The hash covers mid, pid, imei, m_ver and the literal in that order. For example,
			// mid "a1", pid 3, imei "x" and m_ver "M" hash the string "a13xM3gbook".
			String md5pass=new EncryptUtils().getMD5Str(mid+pid+imei+m_ver+"3gbook");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(ApiUrl.pass,md5pass);//手机密码
			map.put(ApiUrl.pid,pid);//平台id
			map.put(ApiUrl.mid,mid);//id
			map.put(ApiUrl.imei,imei);//IMEI
			map.put(ApiUrl.VersionCode,versionCode);//版本号
			try {
				// Model and system version are percent-encoded, so "Pixel 7" is sent as "Pixel+7".
				// If the first encode throws, neither key is added.
				map.put(ApiUrl.m_ver,URLEncoder.encode(m_ver,"utf-8"));//手机型号
				map.put(ApiUrl.s_ver,URLEncoder.encode(s_ver,"utf-8"));//手机版本号
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			
			Result res=null;
			try {
				res = ApiClient.http_get(ApiUrl.url_boutipue_female, map,true);
			} catch (AppException e) {
				e.printStackTrace();
			}

			// A null result means http_get threw AppException. getCache returns null on this path
			// because the network flag is true and it skips the disk read.
			if (res == null) {
				resList=getCache(cacheName);
			} else if (res.Success&&res.Content!=null&&!res.Content.equals("")) {
				try {
					Type typeOfT = new TypeToken<List<BookInfo>>() {
					}.getType();
					resList = gson.fromJson(res.Content, typeOfT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The raw response text, not the parsed list, is stored, so the next run
					// parses it the same way.
					cacheutils.setDiskCache(cacheName, res.Content);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				// A successful response with empty content skips the log but still falls back to
				// getCache.
				if(!res.Success){
					System.out.println("首页女生-->"+res.ErrorMsg);
				}
				resList=getCache(cacheName);
			}
		}
        return resList;

    }
	/**
	 * Reads the disk only when the constructor saw no connection. Otherwise the string stays empty
	 * and the method returns null. Parse errors are printed and also yield null.
	 */
	private List<BookInfo> getCache(String cacheName) {
		List<BookInfo> resList = null;

		String cache = "";
		try {
			if (!isnetworkconnected) {
				cache = cacheutils.getDiskCache(cacheName);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (!StringUtils.isEmpty(cache)) {
			try {
				Type typeOfT = new TypeToken<List<BookInfo>>() {
				}.getType();
				resList = gson.fromJson(cache, typeOfT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resList;
	}
    @Override
    protected void onPostExecute(List<BookInfo> result) {
        super.onPostExecute(result);
        // The final list is posted under the same code as any early stale message, and it may be
        // null.
        handler.obtainMessage(BOUTIQUE_FEMALE, result).sendToTarget();
    }
}
