/*
 * Sends a purchase request with the first execute argument as the month value, together with the
 * cached ggid. It posts the raw Result, or null, to the Handler under BUY_DOLL.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;

import java.util.Map;

public class DollBuyUtil extends AsyncTask<String, Void, Result> {
    private CacheUtils cacheutils = CacheUtils.getInstance();
    public static final int BUY_DOLL = 1001;
    private Handler handler;

    public DollBuyUtil(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Result doInBackground(String... param) {
        Map<String, Object> map = ApiUtil.addRequiredParam();
        // execute must receive at least one argument, otherwise reading param[0] throws.
        map.put("month", param[0]);

        String ggid = cacheutils.getDiskCache("ggid");
        map.put("ggid", ggid);

        // The Result is returned without parsing or caching; the handler inspects it itself.
        return ApiUtil.getResult2(ApiUrl.url_user_bug_doll, map, false, null);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        handler.obtainMessage(BUY_DOLL, result).sendToTarget();
    }

}
