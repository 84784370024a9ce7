/*
 * Fetches the download cooperation list with the delcache parameter set to 1. It parses the
 * response Content into DownLoadCooperation objects and posts the list, or null, to a Handler
 * under GET_DOWNLOAD_LIST.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.DownLoadCooperation;
import com.evrotia.bookv4.been.Result;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 获取下载渠道列表
 */
public class DownloadCPListUtil extends AsyncTask<Void, Void, List<DownLoadCooperation>> {
    public static final int GET_DOWNLOAD_LIST = 1001;
    private Handler handler;
    /**
     * One Gson instance per task, used for the single parse in doInBackground.
     */
    private Gson gson = new GsonBuilder().create();

    public DownloadCPListUtil(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected List<DownLoadCooperation> doInBackground(Void... params) {
        // Starts as null, so a failed request and a failed parse both reach the handler as null.
        List<DownLoadCooperation> list = null;
        Map<String, Object> map = ApiUtil.addRequiredParam();
        map.put("delcache", "1");
        Result result = ApiUtil.getResult(ApiUrl.url_get_cooperation_list, map, false, null);
        if (result == null) {
            return null;
        }
        try {
            Type type = new TypeToken<List<DownLoadCooperation>>() {
            }.getType();
            list = gson.fromJson(result.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    protected void onPostExecute(List<DownLoadCooperation> result) {
        super.onPostExecute(result);
        // The list is posted as parsed, with no caching and no filtering.
        handler.obtainMessage(GET_DOWNLOAD_LIST, result).sendToTarget();
    }

}
