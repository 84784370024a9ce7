/*
 * Holds a version code, version name, download URL and update log, and fetches one through a
 * static request. get builds an MD5 over the book id, mid, pid and ApiUrl.md5key, URL-encodes the
 * version name and mid, and sends all of them with readType through ApiClient.http_get to
 * ApiUrl.url_updateapp. It then uses Gson to parse the Content of a successful Result as JSON into
 * a new instance. Any failure leaves the result null, so callers must handle a null return.
 */
package com.evrotia.bookv4.been;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * APP更新
 * 
 */
public class UpdateApp implements Serializable {
    private static final long serialVersionUID = -1932598399864546800L;

    private int versionCode;
    private String versionName;
    private String downloadUrl;
    private String updateLog;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public static UpdateApp get(int bid, String mid, int pid, String curVersionName,
            int curVersionCode, String readType) {

        Result res = null;
        // The hash is taken over the raw mid, before it is URL-encoded below, so this step must
        // come first. For example, bid 5, mid "m" and pid 2 give the string "5m2" followed by the
        // key.
        String md5pass = new EncryptUtils()
                .getMD5Str(bid + mid + Integer.toString(pid) + ApiUrl.md5key);
        UpdateApp model = null;

        /* 对http请求的数据进行编码 */
        try {
            // Any exception here, including one from a null argument, is printed, and the request
            // still goes out with whatever values the parameters hold at that point.
            curVersionName = URLEncoder.encode(curVersionName, "UTF-8");
            mid = URLEncoder.encode(mid, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put(ApiUrl.bookid, bid);
        params.put(ApiUrl.mid, mid);
        params.put(ApiUrl.pid, pid);
        params.put(ApiUrl.pass, md5pass);
        params.put(ApiUrl.VersionName, curVersionName);
        params.put(ApiUrl.VersionCode, curVersionCode);
        params.put("readType", readType);

        try {
            // The false argument is passed through to ApiClient as is. An AppException is printed
            // and leaves res null, so get then returns null.
            res = ApiClient.http_get(ApiUrl.url_updateapp, params, false);
        } catch (AppException e) {
            e.printStackTrace();
        }
        // Only a successful Result with non-null, non-empty Content is parsed; in every other case
        // model stays null.
        if (res != null && res.Success && res.Content != null && !res.Content.equals("")) {
            // Gson fills the private fields by matching JSON keys to field names, so renaming a
            // field changes which key it reads.
            Type listType = new TypeToken<UpdateApp>() {
            }.getType();
            Gson gson = new Gson();
            model = (UpdateApp) gson.fromJson(res.Content, listType);
        }

        return model;
    }
}
