/*
 * Requests the big-picture size from the server with only the required params. It posts the
 * unparsed Result, or null, to the Handler as GET_BIG_PIC_SIZE.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;

import java.util.Map;

public class BigPicSizeUtil extends AsyncTask<Void, Void, Result> {

	/**
	 * 获取BigPic
	 */
	public static final int GET_BIG_PIC_SIZE = 1006;

	private Context context;
	private Handler handler;
	public BigPicSizeUtil(Context context,Handler handler)
	{
		this.context = context;
		this.handler = handler;
	}
	@Override
	protected Result doInBackground(Void[] params) {
		Map<String, Object> map=ApiUtil.addRequiredParam();	
		Result result = ApiUtil.getResult(ApiUrl.url_get_big_pic_size, map, false, null);
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		
		handler.obtainMessage(GET_BIG_PIC_SIZE,result).sendToTarget();
	}

}
