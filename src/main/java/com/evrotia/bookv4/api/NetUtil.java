/*
 * Base for background network tasks: the constructor snapshots device and app identity from
 * AppContext on the creating thread, and the background step builds the signed common parameters
 * into an internal map. doInBackground fills that map and returns null, and onPostExecute only
 * tests the result type, so subclasses supply any request and delivery by overriding these steps.
 */
package com.evrotia.bookv4.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.EncryptUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Description:网络访问异步任务基类
 * 对应的url链接，所在的上下文请在实例化时传递，
 * 参数为键值对。
 */
public abstract class NetUtil extends AsyncTask<Void, Void, Object> {

    private Gson gson = new GsonBuilder().create();
    private Map<String, Object> params;

    private String url;
    private Object object;
    private AppContext appContext;
    private int pid,versionCode;
    private String imei,mid,m_ver,s_ver;
    private boolean isnetworkconnected;
    private Context context;
    private Handler handler;

    /**
     * All identity values are read once here, so a task built before a change in network state or
     * device info keeps the old values.
     */
    public NetUtil(Context context,String url,Object object) {
        params = new HashMap<String, Object>();
        this.context = context;
        this.url = url;
        this.object = object;
        appContext = AppContext.getInstance();
        versionCode = appContext.getPackageInfo().versionCode;
        mid = appContext.GetAndroidId(0);
        imei = appContext.getAndroidIMEI();
        m_ver = appContext.GetMobileVersion();//源机型
        pid = appContext.GetPlatformId();
        s_ver = appContext.GetAndroidVersion();//系统版本
        isnetworkconnected = appContext.isNetworkConnected();

    }


    @Override
    protected Object doInBackground(Void... arg0) {
        // Fills params on the worker thread and returns null, so onPostExecute receives null
        // unless a subclass overrides this step.
        setParam(params);
        return null;

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected void onPostExecute(Object returnVal) {
        super.onPostExecute(returnVal);
        if (!(object instanceof Boolean)) {
            boolean isResult = returnVal instanceof Result;
        }
    }


    @Override
    protected void onProgressUpdate(Void... value) {
        super.onProgressUpdate(value);
    }

    /**
     * Same signature rule as ApiUtil.addRequiredParam: MD5 over mid, pid, imei, raw m_ver and
     * md5key, with m_ver and s_ver encoded only as sent values; unlike that helper, no VersionName
     * entry is added.
     */
    protected void setParam(Map<String, Object> params) {
        EncryptUtils encryptUtils = new EncryptUtils();
        StringBuilder md5Param = new StringBuilder();
        md5Param.append(mid).append(pid).append(imei).append(m_ver)
                .append(ApiUrl.md5key);
        String md5param = encryptUtils.getMD5Str(md5Param.toString());
        params.put(ApiUrl.pass, md5param);
        params.put(ApiUrl.pid, pid);
        params.put(ApiUrl.mid, mid);
        params.put(ApiUrl.imei, imei);
        params.put(ApiUrl.VersionCode, versionCode);
        try {
            params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
            params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
