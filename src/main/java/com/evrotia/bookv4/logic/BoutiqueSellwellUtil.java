/*
 * Loads the boutique best-seller list as BookInfo objects in the background and reports it to a
 * Handler under BOUTIQUE_SELLWELL. The constructor records device identifiers and the network
 * state. doInBackground returns the disk-cached list while it is fresh. An expired list is posted
 * early, and then a new list is fetched, cached as raw text and returned. onPostExecute posts the
 * final result, so an expired cache hit produces two messages with the same what value.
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
 * 精品馆 - - > 畅销书
 */
public class BoutiqueSellwellUtil extends ReaderAsyncTask<Void, Void, List<BookInfo>> {
    private int versionCode;
    private String mid;
    private String imei;
    private String m_ver;
    private String s_ver;
    private int pid;
    /**
     * Set once in the constructor, so the offline check in doInBackground uses the state at
     * construction time.
     */
    private boolean isnetworkconnected;

    private AppContext appContext;
    private CacheUtils cacheutils = CacheUtils.getInstance();
    private Gson gson = new GsonBuilder().create();
    private Handler handler;
    /**
     * The what value used for both the early expired-cache message and the final message.
     */
    public static final int BOUTIQUE_SELLWELL = 1005;

    public BoutiqueSellwellUtil(Context context, Handler handler) {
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
        // Read here and rewritten after each successful fetch, so it holds the raw Content of the
        // last successful response.
        String key = "boutique_sellwell_3.2";
        String cache = cacheutils.getDiskCache(key);
        List<BookInfo> bookList = null;
        if (!StringUtils.isEmpty(cache)) {
            try {
                Type type = new TypeToken<List<BookInfo>>() {
                }.getType();
                bookList = gson.fromJson(cache, type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For a fresh entry under the limit 120, the cached list, null if it failed to parse,
            // is the final result and no request is sent.
            if (!cacheutils.isCacheDataFailure(key, 120)) {
                return bookList;
            } else {
                // Posted from the background thread so expired data can be shown while the refresh
                // below runs.
                handler.obtainMessage(BOUTIQUE_SELLWELL, bookList).sendToTarget();
            }
        }

        // Offline with an expired cache, the handler receives the expired list and then null.
        if (!isnetworkconnected) {
            return null;
        }
        // MD5 of mid, pid, imei and m_ver joined in that order plus a fixed suffix; the server's
        // check depends on this exact order.
        String pass = new EncryptUtils().getMD5Str(mid + pid + imei + m_ver
                + "3gbook");
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put(ApiUrl.pass, pass);
        maps.put(ApiUrl.pid, pid);
        maps.put(ApiUrl.mid, mid);
        maps.put(ApiUrl.imei, imei);
        maps.put(ApiUrl.VersionCode, versionCode);
        // If encoding throws, the version keys are omitted and the request still goes out.
        try {
            maps.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
            maps.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        Result result = null;
        try {
            result = ApiClient.http_get(ApiUrl.url_boutipue_sellwell, maps, true);
        } catch (AppException e) {
            e.printStackTrace();
        }
        if (result == null) {
            return null;
        } else {
            // A failed response or one with empty Content returns null; ErrorMsg is printed only
            // when Success is false.
            if (result.Success && result.Content != null && !result.Content.equals("")) {
                try {
                    Type type = new TypeToken<List<BookInfo>>() {
                    }.getType();
                    // On a parse failure bookList keeps the list read from the expired cache, so
                    // that list is returned instead of null.
                    bookList = gson.fromJson(result.Content, type);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                try {
                    // The raw Content is stored even if parsing failed.
                    cacheutils.setDiskCache(key, result.Content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bookList;
            } else {
                if (!result.Success) {
                    System.out.println("首页畅销书-->" + result.ErrorMsg);
                }
                return null;
            }
        }
    }

    @Override
    protected void onPostExecute(List<BookInfo> result) {
        super.onPostExecute(result);
        // The final list may be null when there was no network, the request failed or the response
        // was empty.
        handler.obtainMessage(BOUTIQUE_SELLWELL, result).sendToTarget();
    }

}
