/*
 * Fetches the advice message list in the background, sending only the required params, and
 * delivers it to a Handler as GET_ADVICE_LIST. Gson parses Result.Content into a List<Advice>.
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
import com.evrotia.bookv4.been.Advice;
import com.evrotia.bookv4.been.Result;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 云端返回的msg信息
 */
public class AdviceUtil extends AsyncTask<Void, Void, List<Advice>> {

	/**
	 * 获取messagelist
	 */
	public static final int GET_ADVICE_LIST = 1002;
	
	
	private Handler handler;
	
	public AdviceUtil(Context context,Handler handler)
	{
		this.handler = handler;
	}

	@Override
	protected List<Advice> doInBackground(Void... params) {

		List<Advice> msgs=null;
		
		// Starts as an empty list. A non-null Result whose Content throws during parsing therefore
		// yields an empty list, while a null Result leaves msgs null.
		List<Advice> abs=new ArrayList<Advice>();
		Map<String, Object> map=ApiUtil.addRequiredParam();		

		Result result = ApiUtil.getResult(ApiUrl.url_get_advice_list, map, false, null);

		if (result != null) {
			try
			{
				Type listType = new TypeToken<List<Advice>>(){}.getType();
	        	GsonBuilder gsonb = new GsonBuilder(); 
				Gson gson = gsonb.create(); 
				abs = gson.fromJson(result.Content, listType);
		    } 
		    catch(Exception e){
		        e.printStackTrace();           
		    }
			msgs=abs;
		}

		return msgs;
	}

	@Override
	protected void onPostExecute(List<Advice> result) {
		super.onPostExecute(result);
		
		handler.obtainMessage(GET_ADVICE_LIST, result).sendToTarget();
	}

}
