/*
 * Loads one page of recharge records in the background and posts them to the Handler as
 * USE_RECHARGE_LIST. While loading, it posts a total count from the reply as
 * USER_RECHARGE_LIST_TOTAL from the worker thread. The list is posted only after doInBackground
 * returns, so the handler gets the total first. The raw JSON is also written to disk.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.RechargeRecords;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RechargeRecordUtil extends AsyncTask<String, Void, List<RechargeRecords>>{
	public static final int USE_RECHARGE_LIST = 2001 ;//消费记录列表
	public static final int USER_RECHARGE_LIST_TOTAL = 2002 ;//消费的条数

	private Handler handler;
	/**
	 * pageNow and pageSize are sent as pn and ps. They are fixed for the life of the task, so each
	 * page needs a new instance.
	 */
	private int pageNow;
	private int pageSize;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	
	public RechargeRecordUtil(Context context, Handler handler,int pageNow ,int pageSize) {
		this.handler = handler;
		this.pageNow = pageNow;
		this.pageSize = pageSize;
	}
	
	private List<RechargeRecords> getList() {
		List<RechargeRecords> rechargelist = null ;
		// One cache key serves every page, so each fetched page replaces the one stored before it.
		String cacheName = "recharge_list";
		
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("pn", pageNow);
		params.put("ps", pageSize);
		params.put("ggid", cacheutils.getDiskCache("ggid"));
		
		Result result = ApiUtil.getResult(ApiUrl.url_user_recharge_record, params, false , cacheName);
		if(result == null) {
			
		} else {
			// Here ErrorMsg carries the total record count, not an error text. It must hold a
			// decimal integer. Other text is skipped and no total is sent.
			if(result.ErrorMsg != null && !result.ErrorMsg.equals("")) { //输送总条数
				try {
					// For example, ErrorMsg "37" posts the Integer 37 as obj.
					handler.obtainMessage(USER_RECHARGE_LIST_TOTAL, Integer.parseInt(result.ErrorMsg)).sendToTarget() ;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			// Content is parsed and cached without checking Success. A parse failure leaves the
			// list null, but the text is still stored.
			try{
				Type type = new TypeToken<List<RechargeRecords>>(){}.getType();
				rechargelist = new GsonBuilder().create().fromJson(result.Content, type);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("解析消费记录json错误-->"+e.getMessage());
			}
			try {
				cacheutils.setDiskCache(cacheName, result.Content);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return rechargelist;
	}

	@Override
	protected List<RechargeRecords> doInBackground(String... params) {
		return getList();
	}
	
	@Override
	protected void onPostExecute(List<RechargeRecords> result) {
		super.onPostExecute(result);
		// The list is null when the request returned nothing or the JSON did not parse.
		handler.obtainMessage(USE_RECHARGE_LIST, result).sendToTarget() ;
	}
}
