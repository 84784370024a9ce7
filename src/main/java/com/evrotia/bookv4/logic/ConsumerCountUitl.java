/*
 * Fetches the logged-in user's consumption figure for the last three months in the background. It
 * caches the raw response Content on disk under consumer_count and sends it to a Handler under
 * USE_CONSUMER_COUNT.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 获取当前登陆用户三个月内的消费数据
 */
public class ConsumerCountUitl extends AsyncTask<Void, Void, String> {
    private CacheUtils cacheutils = CacheUtils.getInstance();
    private Handler handler;

    public ConsumerCountUitl(Context context, Handler handler) {
        this.handler = handler;
    }

    public static final int USE_CONSUMER_COUNT = 1000;

    private String getCount() {
        String code = "consumer_count";
        Map<String, Object> map = ApiUtil.addRequiredParam();

        // The ggid read from the disk cache identifies the user and is added to the request even
        // when it is null.
        String ggid = cacheutils.getDiskCache("ggid");
        map.put("ggid", ggid);

        Result result = ApiUtil.getResult(ApiUrl.url_user_3_month_consumer, map, true, code);
        // A null result returns before the cache write, so the previously cached value stays and
        // the handler gets null.
        if (result == null) {
            return null;
        }

        try {
            cacheutils.setDiskCache(code, result.Content);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result.Content;
    }

    @Override
    protected String doInBackground(Void... params) {
        return getCount();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The message carries the raw Content string, not a parsed value.
        handler.obtainMessage(USE_CONSUMER_COUNT, result).sendToTarget();
    }

}
