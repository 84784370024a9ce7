/*
 * Sends a reward, an amount of guli for a book, to the server and reports the outcome to a
 * Handler. The constructor reads the version code, mid and pid from AppContext once.
 * doInBackground passes them to insReward, which signs the request with an MD5 digest and sends it
 * only when the device is online. A no_money reply is reported from the worker thread, and
 * returning null then suppresses the final message.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 打赏
 *
 */
public class RewardUtil extends AsyncTask<Void, Void, Boolean>{
	/**
	 * USER_REWARD_NO_MONEY is posted from the background thread with no obj. USER_REWARD is posted
	 * with true on success and false on any other failure.
	 */
	public static final int USER_REWARD = 1003;//打赏
	public static final int USER_REWARD_NO_MONEY = 1004;//点赞金额不足
	
	private AppContext appContext;
	private int versionCode;
	private String mid ; //机器唯一标识
	private int pid;

	private Handler handler;
	
	//参数
	private int bookid;   
	private int guli;
	private String ggid;
	
	public RewardUtil(Context context ,Handler handler , int bookid , int guli , String ggid) {
		this.handler = handler;
		
		appContext = AppContext.getInstance();
		// These values are read on the caller's thread at construction, so they stay fixed for the
		// task.
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		pid = appContext.GetPlatformId();
		
		this.bookid = bookid;
		this.guli = guli;
		this.ggid = ggid;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		
		//请求网络数据
		Result result = insReward(versionCode,bookid, mid, pid, ggid, guli);
		
		if(result == null) {
			// Covers both the offline case, where insReward sends nothing, and an AppException
			// from http_get.
			return false; //数据获取失败
		} else {

			if(result.Success) {
				return true; //打赏成功
			} else {
				
				// Content must be exactly no_money. Any other failure text returns false.
				if(result!=null && !result.Success && result.Content != null && result.Content.equals("no_money"))
				{
					//打赏谷粒不足
					handler.obtainMessage(USER_REWARD_NO_MONEY).sendToTarget() ;
					// Returning null makes onPostExecute skip USER_REWARD, so only
					// USER_REWARD_NO_MONEY reaches the handler.
					return null;
				}
				
				return false;
			}
			
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if(result != null)
			handler.obtainMessage(USER_REWARD, result).sendToTarget() ;
	}
	
	/**
	 * Returns null when offline or when http_get throws AppException. Otherwise it returns the
	 * server's Result unchanged.
	 */
	public Result insReward(int clientcode,int bookid , String mid ,int pid ,  String ggid, int guli) {
		Result result = null;
		EncryptUtils encryputils = new EncryptUtils();
		//md5验证
		StringBuilder md5Builder=new StringBuilder();
		// Signed text is bookid, mid, pid, guli and md5key joined with no separators, in this
		// order. With bookid 12, pid 3 and guli 50 it is "12", then mid, then "350", then md5key.
		// Changing the order or a value changes the digest sent as pass.
		md5Builder.append(bookid).append(mid).append(Integer.toString(pid)).append(guli)
		.append(ApiUrl.md5key);
		String md5pass=encryputils.getMD5Str(md5Builder.toString());
		// The digest is computed before this check, but it is sent only when online.
		if(!AppContext.isNetworkConnected(ReaderApplication.getInstance())) { //没网络
			
		} else { //有网络
			Map<String,Object> params=new HashMap<String, Object>();
			params.put(ApiUrl.bookid, bookid);
			params.put(ApiUrl.mid, mid);
			params.put(ApiUrl.pid, pid);
			params.put("guli", guli);
			params.put(ApiUrl.pass, md5pass);
			params.put(ApiUrl.ggid, ggid);
			params.put(ApiUrl.VersionCode, clientcode);
			try {
				result = ApiClient.http_get(ApiUrl.url_reward, params,false);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}
		return result;
	}
	
}
