/*
 * Fetches a server Result over HTTP through ApiClient, falling back to a disk-cached body when the
 * device is offline, and builds the common signed parameter map sent with requests. Each fetch
 * checks connectivity first: offline with a cache key, it returns the cached string wrapped in a
 * new Result; online, it calls ApiClient and either filters or passes through the reply.
 * Exceptions are only printed and end in a null return, so callers must check for null. Network
 * state is read twice, so a change between the two checks can skip both branches and yield null.
 */
package com.evrotia.bookv4.api;

import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口层
 */
public class ApiUtil {
    private static final String TAG = ApiUtil.class.getSimpleName();

    /**
     * @param url
     * @param param
     * @param hasCacheInsteadof 无网络时是否使用缓存
     * @param fileName2         缓存的键
     * @return
     */
    public static Result getResult(String url, Map<String, Object> param,
                                   boolean hasCacheInsteadof, String fileName2) {
        // Stays null unless a branch below assigns it, which gives null for offline without a
        // cache hit, failed requests and rejected replies.
        Result allBooks = null;
        if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            // The cache is read only when offline; online calls never fall back to it, even if the
            // request then fails.
            if (hasCacheInsteadof && !StringUtils.isEmpty(fileName2)) {
                String re = CacheUtils.getInstance().getDiskCache(fileName2);
                if (!StringUtils.isEmpty(re)) {
                    // On a cache hit only Content is set here; Success keeps whatever Result's
                    // constructor gives it.
                    allBooks = new Result();
                    allBooks.Content = re;
                    return allBooks;
                }
            }
        }
        if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            Result result = null;

            try {
                result = ApiClient.http_get(url, param, true);
            } catch (AppException e) {
                e.printStackTrace();
            }
            //结果有效则返回数据
            if (result != null && result.Success && result.Content != null && !result.Content.equals( "")) {
                // Only a reply with Success true and non-empty Content is returned; a successful
                // reply with empty Content gives null, the same as a failure.
                allBooks = result;
            }
        }


        return allBooks;
    }

    /**
     * Same offline cache fallback as getResult, but online it returns any non-null reply,
     * including ones with Success false or empty Content, leaving checks to the caller.
     */
    public static Result getResult2(String url, Map<String, Object> param,
                                   boolean hasCacheInsteadof, String fileName2) {
        Result allBooks = null;

        if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            if (hasCacheInsteadof && !StringUtils.isEmpty(fileName2)) {
                String re = CacheUtils.getInstance().getDiskCache(fileName2);
                if (!StringUtils.isEmpty(re)) {
                    allBooks = new Result();
                    allBooks.Content = re;
                    return allBooks;
                }
            }
        }

        if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            Result result = null;
            try {
                result = ApiClient.http_get(url, param, true);
            } catch (AppException e) {
                e.printStackTrace();
            }
            if (result != null) {
                allBooks = result;
            }
        }

        return allBooks;
    }

    /**
     * POST form of getResult: sends params and files through ApiClient._post, after the same
     * offline cache lookup, and keeps the same Success and non-empty Content check.
     */
    public static Result getResultByPost(String uri, Map<String, Object> params,Map<String, File> files, boolean hasCacheInsteadof, String fileName2){
        Result allBooks = null;
        if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            if (hasCacheInsteadof && !StringUtils.isEmpty(fileName2)) {
                String re = CacheUtils.getInstance().getDiskCache(fileName2);
                if (!StringUtils.isEmpty(re)) {
                    allBooks = new Result();
                    allBooks.Content = re;
                    return allBooks;
                }
            }
        }
        if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            Result result = null;
            try {
                result = ApiClient._post(uri,params,files);
            } catch (AppException e) {
                e.printStackTrace();
            }
            //结果有效则返回数据
            if (result != null && result.Success && result.Content != null && !result.Content.equals( "")) {
                allBooks = result;
            }
        }

        return allBooks;
    }


    /***
     * 返回公用请求参数
     */
    public static Map<String, Object> addRequiredParam() {
        // A new map is built per call, so callers can add their own entries without affecting
        // other requests.
        Map<String, Object> params = new HashMap<String, Object>();
        AppContext app = AppContext.getInstance();
        int m_version = app.getPackageInfo().versionCode;
        String mid = app.GetAndroidId(0);// deviceId
        String imei = app.getAndroidIMEI();// imei
        String m_ver = app.GetMobileVersion();//源机型
        int pid = app.GetPlatformId();// 平台标识
        String s_ver = app.GetAndroidVersion();//系统版本
        String versionName = app.getPackageInfo().versionName;//版本名
        try {
            // mid+pid+imei+m_ver+md5key
            EncryptUtils encryptUtils = new EncryptUtils();
            StringBuilder md5Param = new StringBuilder();
            // Signature input is mid, pid, imei, raw m_ver and md5key joined with no separators;
            // pid is an int and is appended as its decimal digits.
            md5Param.append(mid).append(pid).append(imei).append(m_ver)
                    .append(ApiUrl.md5key);
            String md5param = encryptUtils.getMD5Str(md5Param.toString());

            params.put(ApiUrl.pass, md5param);
            params.put(ApiUrl.pid, pid);
            params.put(ApiUrl.mid, mid);
            params.put(ApiUrl.imei, imei);
            params.put(ApiUrl.VersionCode, m_version);
            params.put(ApiUrl.VersionName, versionName);
            // m_ver and s_ver are URL-encoded only as sent values, after hashing, so a model name
            // with a space is hashed with the space but sent with a plus sign.
            params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
            params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every Java platform, so this catch is not expected to
            // run; if it did, the map would lack m_ver and s_ver.
            e.printStackTrace();
        }

        return params;
    }

    /**
     * 返回公用请求参数，签名前先做urlencode
     */
    public static Map<String, Object> addRequiredParamByPost() {
        Map<String, Object> params = new HashMap<String, Object>();
        AppContext app = AppContext.getInstance();
        int m_version = app.getPackageInfo().versionCode;
        String mid = app.GetAndroidId(0);// deviceId
        String imei = app.getAndroidIMEI();// imei
        String m_ver = app.GetMobileVersion();//源机型
        int pid = app.GetPlatformId();// 平台标识
        String s_ver = app.GetAndroidVersion();//系统版本
        String versionName = app.getPackageInfo().versionName;//版本名

        // These entries go in before the try, so they are present even if encoding fails.
        params.put(ApiUrl.pid, pid);
        params.put(ApiUrl.mid, mid);
        params.put(ApiUrl.imei, imei);
        params.put(ApiUrl.VersionCode, m_version);
        params.put(ApiUrl.VersionName, versionName);
        try {
            // mid+pid+imei+m_ver+md5key
            StringBuilder md5Param = new StringBuilder();
            md5Param.append(mid).append(pid).append(imei).append(m_ver)
                    .append(ApiUrl.md5key);
            // Unlike addRequiredParam, the whole concatenation is URL-encoded before hashing; when
            // every part holds only letters, digits and the characters . - * _, encoding changes
            // nothing and both helpers give the same pass value.
            md5Param = new StringBuilder(URLEncoder.encode(md5Param.toString(), "utf-8"));
            EncryptUtils encryptUtils = new EncryptUtils();
            String md5param = encryptUtils.getMD5Str(md5Param.toString());

            params.put(ApiUrl.pass, md5param);
            params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
            params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return params;
    }

}
