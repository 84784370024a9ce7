/*
 * Fetches the activity gift list for one user id in the background and hands it to a Handler.
 * doInBackground adds ggid from params[0] to the required request params, calls the activity-list
 * endpoint and parses Result.Content with Gson into a List<ActivityGift>. onPostExecute then posts
 * that list on the UI thread as message GET_ACTIVITY_LIST.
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
import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookv4.been.Result;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ActivityGiftListUtil extends AsyncTask<String, Void, List<ActivityGift>> {
	/**
	 *获取活动列表
	 */
	public static final int GET_ACTIVITY_LIST = 1003;	
	private Handler handler;
	
	public ActivityGiftListUtil(Context context,Handler handler)
	{
		this.handler = handler;
	}

	@Override
	protected List<ActivityGift> doInBackground(String... params) {

		
		// Stays null when no Result comes back or the JSON fails to parse, so the handler must
		// accept a null obj.
		List<ActivityGift> msgs=null;
		
		Map<String, Object> map=ApiUtil.addRequiredParam();	
		map.put("ggid", params[0]);

		Result result = ApiUtil.getResult(ApiUrl.url_get_activity_list, map, false, null);

		if (result != null) {
			try
			{
				Type listType = new TypeToken<List<ActivityGift>>(){}.getType();
	        	GsonBuilder gsonb = new GsonBuilder(); 
				Gson gson = gsonb.create(); 
				msgs = gson.fromJson(result.Content, listType);
		    } 
		    catch(Exception e){
		        e.printStackTrace();            
		    }
		}

		return msgs;
	}

	@Override
	protected void onPostExecute(List<ActivityGift> result) {
		super.onPostExecute(result);
		
		handler.obtainMessage(GET_ACTIVITY_LIST, result).sendToTarget();
	}

}
