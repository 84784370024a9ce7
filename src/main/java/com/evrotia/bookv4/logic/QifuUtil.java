/*
 * Requests Qifu payment parameters for an amount and a ggid on a background thread. The response
 * content is parsed with Gson into QifuParams and sent to a Handler as QIFU_RESULT, with null when
 * there is no response or the parse fails.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.QifuParams;

import java.util.Map;

public class QifuUtil extends AsyncTask<String, Void, QifuParams> {

    private Handler handler;
    public static final int QIFU_RESULT = 10005;
    public QifuUtil(Context context, Handler handler){
        this.handler = handler;
    }
    @Override
    protected QifuParams doInBackground(String... param) {
        QifuParams result = null;
        // Arguments are ggid at index 0 and money at index 1, the reverse of the order the map is
        // filled in. The amount is sent unchanged as a string.
        String money = param[1];
        String ggid = param[0];
        Map<String, Object>  map = ApiUtil.addRequiredParam();
        map.put("money", money);
        map.put("ggid", ggid);
        com.evrotia.bookv4.been.Result res = ApiUtil.getResult(ApiUrl.url_360pay_qifuReq,map,false,null);
        if(res!=null){
            try {
                Gson gson = new GsonBuilder().create();
                // A Gson instance is built on each call here rather than kept in a field.
                result = gson.fromJson(res.Content,QifuParams.class );
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("------", "regist-->"+e.toString());
            }
        }
        return result;
    }
    @Override
    protected void onPostExecute(QifuParams result) {
        super.onPostExecute(result);
        // Code 10005 differs from the 1001 used by QifuQueryUtil, so one Handler can receive both.
        handler.obtainMessage(QIFU_RESULT,result).sendToTarget();
    }
}
