/*
 * Runs one of two VIP chapter requests in the background, chosen by params[0]. "vipinfo" fetches
 * order info for ggid, book_id and menu_id and parses it into a BooVipOrder. "order" submits a
 * purchase, adding type and a doudou flag, and returns the raw Result. Any other action returns
 * null. onPostExecute sets two shared-preference flags that ask the bookrack and the order list to
 * refresh, then posts the result under the code chosen for that action.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BooVipOrder;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * VIP章节的订购信息与订购
 */
public class BooVipOrderUtil extends AsyncTask<String, Void, Object> {

	/**
	 * 获取Bo_Vip_Order
	 */
	public static  int BOOKVIPORDER_INFO_SUCCESS = 1003;
	
	
	private Handler handler;
	private BookInfo book_info;
	private BooVipOrder book_vip_order;
	private final String PARSE_JSON = "parse_json";
	private Gson gson = new GsonBuilder().create();
	private int messageCode;
	
	public BooVipOrderUtil(Context context,Handler handler,BookInfo book_info)
	{
		this.book_info=book_info;
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(String... params) {		
		// The params layout is [action, ggid, book_id, menu_id] for vipinfo; order adds type at
		// [4] and the doudou flag at [5]. A shorter array throws ArrayIndexOutOfBoundsException.
		if(params[0].equals("vipinfo")){
			// The message code is a static shared by every instance: 1003 for vipinfo, 1004 for
			// order; each task keeps its own copy for onPostExecute.
			messageCode = BOOKVIPORDER_INFO_SUCCESS = 1003;
			return getVipInfo(params[1],params[2],params[3]);
		}else if(params[0].equals("order")){
			messageCode = BOOKVIPORDER_INFO_SUCCESS = 1004;
			return getOrder(params[1],params[2],params[3],params[4],params[5]);
		}
		return null;
	}
	

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// These refresh flags are set on every completion, even when the result is null or the
		// action was not recognized.
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(),"bookrack", "refresh_bookrack", true);
		//刷新订单列表
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(),"bookrack", "refresh_order_with_net", true);
		// For an unrecognized action messageCode keeps its default 0, so the message goes out with
		// what 0 and a null obj.
		handler.obtainMessage(messageCode, result).sendToTarget();
	}
	
	
	public BooVipOrder getVipInfo(String ggid,String book_id,String menu_id){
		BooVipOrder order = null;
		Map<String, Object> map=ApiUtil.addRequiredParam();	
		map.put("ggid", ggid);
		map.put("book_id", book_id);
		map.put("menu_id", menu_id);
		Result result = ApiUtil.getResult(ApiUrl.url_get_order_menu_info, map, false, null);

		if (result != null) {
			Log.i("order", result.Content);
			try
			{
				Type listType = new TypeToken<BooVipOrder>(){}.getType();
				// book_vip_order is an instance field, so a parse failure leaves it at its
				// previous value, which is null for a fresh task.
				book_vip_order = gson.fromJson(result.Content, listType);
		    } 
			catch(Exception e){
		        e.printStackTrace();            
		        Log.e(PARSE_JSON,"获取信息 -->"+e.toString());
		    }
			order = book_vip_order;
		}
		
		return order;
	}
	
	public Result getOrder(String ggid,String book_id,String menu_id,String type,String isusedoudou){
		Map<String, Object> map=ApiUtil.addRequiredParam();	
		map.put("ggid", ggid);
		map.put("book_id", book_id);
		map.put("menu_id", menu_id);
		map.put("type", type);
		map.put("doudou", isusedoudou);
		// Unlike getVipInfo, the Result is returned unparsed, so the handler receives a Result for
		// order and a BooVipOrder for vipinfo.
		Result result = ApiUtil.getResult2(ApiUrl.url_get_order_menu_pay, map, false, null);
		return result;
	}

}
