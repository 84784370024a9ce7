/*
 * Loads one page of the user's consumption records in the background. getList sends the required
 * parameters plus the page values and the cached ggid. It posts the total from ErrorMsg when that
 * parses as an integer, turns Content into ConsumerRecords and caches the raw Content.
 * onPostExecute then posts the list, possibly null, under USE_CONSUMER_LIST.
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
import com.evrotia.bookv4.been.ConsumerRecords;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ConsumerRecordsUtil extends AsyncTask<String, Void, List<ConsumerRecords>> {

    private CacheUtils cacheutils = CacheUtils.getInstance();
    private Handler handler;
    /**
     * Sent unchanged as the pn and ps request parameters; no range is checked here.
     */
    private int pageNow;
    private int pageSize;

    public ConsumerRecordsUtil(Context context, Handler handler, int pageNow, int pageSize) {
        this.handler = handler;
        this.pageNow = pageNow;
        this.pageSize = pageSize;
    }

    public static final int USE_CONSUMER_LIST = 1001;
    public static final int USER_CONSUMER_LIST_TOTAL = 1002;

    private List<ConsumerRecords> getList() {
        String code = "consumer_list";

        Map<String, Object> map = ApiUtil.addRequiredParam();
        map.put("pn", pageNow);
        map.put("ps", pageSize);

        String ggid = cacheutils.getDiskCache("ggid");
        map.put("ggid", ggid);

        Result result = ApiUtil.getResult(ApiUrl.url_user_consumer_record, map, false, code);
        // With a null result no total is posted, and the handler only receives a null list.
        if (result == null) {
            return null;
        }

        // ErrorMsg carries the total record count
        if (result.ErrorMsg != null && !result.ErrorMsg.equals("")) {
            // A non-numeric ErrorMsg is not a total, so no total is posted for it. The
            // total is posted from the background thread, so the handler receives it before
            // USE_CONSUMER_LIST.
            try {
                handler.obtainMessage(USER_CONSUMER_LIST_TOTAL, Integer.parseInt(result.ErrorMsg))
                        .sendToTarget();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        List<ConsumerRecords> list = null;
        try {
            Gson gson = new GsonBuilder().create();
            // If Content does not parse, list stays null, but the raw Content is still cached
            // below.
            list = gson.fromJson(result.Content, new TypeToken<List<ConsumerRecords>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("解析消费记录json错误-->" + e.getMessage());
        }

        try {
            // Overwrites the single consumer_list entry, so only the most recently fetched page is
            // kept.
            cacheutils.setDiskCache(code, result.Content);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return list;
    }

    @Override
    protected List<ConsumerRecords> doInBackground(String... params) {
        return getList();
    }

    @Override
    protected void onPostExecute(List<ConsumerRecords> result) {
        super.onPostExecute(result);
        handler.obtainMessage(USE_CONSUMER_LIST, result).sendToTarget();
    }

}
