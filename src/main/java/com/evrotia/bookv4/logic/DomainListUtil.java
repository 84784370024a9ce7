/*
 * Fetches the domain list from the server in the background, parses the response Content into
 * Domain objects and posts the list to a Handler under GET_DOMAIN_LIST.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Domain;
import com.evrotia.bookv4.been.Result;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取域名列表
 */
public class DomainListUtil extends AsyncTask<Void, Void, List<Domain>> {
    public static final int GET_DOMAIN_LIST = 1001;
    private Handler handler;

    public DomainListUtil(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected List<Domain> doInBackground(Void... params) {
        // Starts as an empty list, so a parse failure posts an empty list, while a null Result
        // posts null.
        List<Domain> list = new ArrayList<Domain>();
        Map<String, Object> map = ApiUtil.addRequiredParam();

        // No cache code is passed, and this task does not store the response.
        Result result = ApiUtil.getResult(ApiUrl.url_get_domain_list, map, false, null);
        if (result == null) {
            return null;
        }
        try {
            Type type = new TypeToken<List<Domain>>() {
            }.getType();
            list = new GsonBuilder().create().fromJson(result.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    protected void onPostExecute(List<Domain> result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_DOMAIN_LIST, result).sendToTarget();
    }

}
