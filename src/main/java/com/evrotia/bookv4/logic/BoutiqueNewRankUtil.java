/*
 * Loads the boutique new-book ranking as a list of BookInfo in the background and reports it to a
 * Handler under BOUTIQUE_NEWRANK. The constructor records device identifiers and the network
 * state. doInBackground first reads the disk cache under a fixed key and returns that list
 * directly while it is fresh. Otherwise it posts the expired list early, then fetches from the
 * server, caches the raw response and returns the parsed list. onPostExecute delivers the final
 * result, so an expired cache hit makes the handler receive two messages with the same what value.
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
 * 精品馆 -- > 新书排行
 */
public class BoutiqueNewRankUtil extends ReaderAsyncTask<Void, Void, List<BookInfo>> {
    private int versionCode;
    private String mid;
    private String imei;
    private String m_ver;
    private String s_ver;
    private int pid;
    /**
     * Set once in the constructor, so doInBackground acts on the network state at construction
     * time, not at execution time.
     */
    private boolean isnetworkconnected;

    private AppContext appContext;
    private CacheUtils cacheutils = CacheUtils.getInstance();
    private Gson gson = new GsonBuilder().create();
    private Handler handler;
    /**
     * The what value of both the early expired-cache message and the final result message posted
     * by this task.
     */
    public static final int BOUTIQUE_NEWRANK = 1006;

    /**
     * The context argument is not stored; every device value comes from the AppContext singleton.
     */
    public BoutiqueNewRankUtil(Context context, Handler handler) {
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
    protected List<BookInfo> doInBackground(Void... params) {
        // The same key is read here and written after a successful fetch, so the cache holds the
        // raw Content of the last successful response.
        String key = "boutique_new_rank";
        String cache = cacheutils.getDiskCache(key);
        List<BookInfo> bookList = null;
        if (!StringUtils.isEmpty(cache)) {
            try {
                Type type = new TypeToken<List<BookInfo>>() {
                }.getType();
                // A parse failure is only printed and leaves bookList null, which is then returned
                // or posted as it is.
                bookList = gson.fromJson(cache, type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When isCacheDataFailure reports the entry as not expired for the limit 120, the
            // cached list is the final result and no request is made.
            if (!cacheutils.isCacheDataFailure(key, 120)) {
                return bookList;
            } else {
                // Expired data is posted straight from the background thread so it can be shown
                // while the refresh runs; the request below decides the second message.
                handler.obtainMessage(BOUTIQUE_NEWRANK, bookList).sendToTarget();
            }
        }

        // With no network, an expired cache hit ends here, so the handler gets the expired list
        // and then null.
        if (!isnetworkconnected) {
            return null;
        }
        // pass is the MD5 of mid, pid, imei and m_ver joined in that order with a fixed suffix;
        // changing the order or any part changes the hash sent to the server.
        String pass = new EncryptUtils().getMD5Str(mid + pid + imei + m_ver
                + "3gbook");
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put(ApiUrl.pass, pass);
        maps.put(ApiUrl.pid, pid);
        maps.put(ApiUrl.mid, mid);
        maps.put(ApiUrl.imei, imei);
        maps.put(ApiUrl.VersionCode, versionCode);
        maps.put("type", 0);
        maps.put("sort", 3);
        maps.put("pn", 1);
        maps.put("ps", 10);
        // If encoding throws, both version keys are left out and the request is still sent.
        try {
            maps.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
            maps.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        Result result = null;
        try {
            // An AppException leaves result null, which makes the task return null.
            result = ApiClient.http_get(ApiUrl.url_boutipue_newrank, maps, true);
        } catch (AppException e) {
            e.printStackTrace();
        }
        if (result == null) {
            return null;
        } else {
            // A successful response with null or empty Content goes to the else branch and yields
            // null without printing anything.
            if (result.Success && result.Content != null && !result.Content.equals("")) {
                try {
                    Type type = new TypeToken<List<BookInfo>>() {
                    }.getType();
                    // If this parse throws, bookList keeps the list parsed from the expired cache,
                    // so that older list is returned while the new Content is still cached.
                    bookList = gson.fromJson(result.Content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The raw Content is cached even when parsing failed, so the next run reads
                    // the same text.
                    cacheutils.setDiskCache(key, result.Content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bookList;
            } else {
                if (!result.Success) {
                    System.out.println("首页畅排行-->" + result.ErrorMsg);
                }
                return null;
            }
        }
    }

    /**
     * Reads the disk cache only when the network was down at construction; with a connection, or
     * with JSON that does not parse, it returns null.
     */
    private List<BookInfo> getCache(String key) {
        String json = "";
        try {
            if (!isnetworkconnected) {
                json = cacheutils.getDiskCache(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtils.isEmpty(json)) {
            try {
                Type type = new TypeToken<List<BookInfo>>() {
                }.getType();
                List<BookInfo> bookList = gson.fromJson(json, type);
                return bookList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<BookInfo> result) {
        super.onPostExecute(result);
        // Sends the final list, which may be null, under the same what value as the early
        // expired-cache message.
        handler.obtainMessage(BOUTIQUE_NEWRANK, result).sendToTarget();
    }
}
