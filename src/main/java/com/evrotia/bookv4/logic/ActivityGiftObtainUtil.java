/*
 * Claims one activity's gift for a user in the background and reports the outcome through a
 * Handler. doInBackground sends the activity id and ggid to the gift endpoint and returns true
 * only for a successful Result with non-empty Content. For a failed Result whose ErrorMsg is "0"
 * or "1", it also posts OBTAIN_ACTIVITY_GIFT_FAILED from the worker thread, with that code in
 * arg1.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;

import java.util.Map;

/**
 * 获取活动里面的礼物
 *
 */
public class ActivityGiftObtainUtil  extends AsyncTask<Void, Void, Boolean>{

	/**
	 * 领取活动礼物
	 */
	public static final int OBTAIN_ACTIVITY_GIFT_SUCCESS = 1004;
	
	/**
	 * 领取活动礼物失败
	 */
	public static final int OBTAIN_ACTIVITY_GIFT_FAILED = 1005;
	private Handler handler;
	private String ggid;
	private String activityId;
	public ActivityGiftObtainUtil(Context context,Handler handler,String ggid,String activity_id)
	{
		this.handler = handler;
		this.ggid=ggid;
		this.activityId=activity_id;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		
		Map<String, Object> map=ApiUtil.addRequiredParam();	
		map.put("id", activityId);
		map.put("ggid", ggid);

		Result result = ApiUtil.getResult2(ApiUrl.url_get_activity_gift, map, false, null);

		if (result == null) {
			return false;
		}
		else
		{
			// A success with null or empty Content still counts as a failure: it falls through to
			// return false without posting a FAILED message.
			if(result.Success&&result.Content!=null&&!result.Content.equals(""))
			{
				return result.Success ? true : false;
			}
			else
			{
				if(!result.Success)
				{
					if(result.ErrorMsg.equals("0"))
					{
						handler.obtainMessage(OBTAIN_ACTIVITY_GIFT_FAILED,0,0, false).sendToTarget();
					}
					else if(result.ErrorMsg.equals("1"))
					{
						handler.obtainMessage(OBTAIN_ACTIVITY_GIFT_FAILED,1,0, false).sendToTarget();
					}
				}
				return false;
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		
		// Posted in every case, carrying false on failure. A failure with ErrorMsg "0" or "1"
		// therefore produces two messages: FAILED, sent earlier from doInBackground, and then this
		// one.
		handler.obtainMessage(OBTAIN_ACTIVITY_GIFT_SUCCESS, result).sendToTarget();
	}

}
