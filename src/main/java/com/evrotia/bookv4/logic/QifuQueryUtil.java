/*
 * Queries the status of an order on a background thread, using a ggid and an out_order_id with the
 * common required parameters. The response content is parsed with Gson into QifuQueryResult and
 * sent to a Handler as QIFU_RESULT. A null result means either no response or a parse failure.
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
import com.evrotia.bookv4.been.QifuQueryResult;

import java.util.Map;

public class QifuQueryUtil extends AsyncTask<String, Void, QifuQueryResult> {

    private Handler handler;
    public static final int QIFU_RESULT = 1001;
    private Gson gson = new GsonBuilder().create();
    public QifuQueryUtil(Context context, Handler handler){
        this.handler = handler;
    }
    @Override
    protected QifuQueryResult doInBackground(String... param) {
        QifuQueryResult result = null;
        // The argument order is ggid first, then out_order_id.
        String ggid = param[0];
        String out_order_id = param[1];
        Map<String, Object>  map = ApiUtil.addRequiredParam();
        map.put("out_order_id", out_order_id);
        map.put("ggid", ggid);
        com.evrotia.bookv4.been.Result res = ApiUtil.getResult(ApiUrl.url_360pay_order_status,map,false,null);
        if(res!=null){
            try {
                // A parse failure is logged and leaves result null, the same as a null response,
                // so the receiver cannot tell the two cases apart.
                result = gson.fromJson(res.Content,QifuQueryResult.class );
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("------", "regist-->"+e.toString());
            }
        }
        return result;
    }
    @Override
    protected void onPostExecute(QifuQueryResult result) {
        super.onPostExecute(result);
        // Shares the value 1001 with other tasks' codes, so the Handler must know which task it
        // started.
        handler.obtainMessage(QIFU_RESULT,result).sendToTarget();
    }
}
