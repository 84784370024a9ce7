/*
 * Loads check-in page data (banner, month and a day-by-day calendar) for the key in params[0] and
 * posts the parsed AttendanceInfo to a Handler as USER_ATTENDANCE. doInBackground first picks the
 * JSON text. Offline it always reads the disk cache; online it reads the cache unless the entry
 * has expired or mustRefresh is set. If no text is found and the device is connected, it fetches
 * fresh JSON. It then parses the text with org.json and writes it back to the cache.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.AttendanceCalendar;
import com.evrotia.bookv4.been.AttendanceInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取signback页面的信息
 */
public class AttendanceInfoUtil extends AsyncTask<String, Void, AttendanceInfo> {

	/**
	 * When true, a connected device ignores any cached entry and always requests fresh data.
	 */
	private boolean mustRefresh=false;
	
	/**
	 * 获取签到信息
	 */
	public static final int USER_ATTENDANCE = 1000;
	
	
	private Handler handler;
	private CacheUtils cacheutils=CacheUtils.getInstance();
	
	public AttendanceInfoUtil(Context context,Handler handler,boolean mustRefresh)
	{
		this.mustRefresh=mustRefresh;
		this.handler = handler;
	}

	@Override
	protected AttendanceInfo doInBackground(String... params) {

		String cacache_type="attend_info_";
		
		AttendanceInfo info=null;
		
		// A missing or empty params[0] returns null at once, because the cache key is built from
		// it; for example, key "abc" gives attend_info_abc.
		if(params!=null&&params.length>0&&params[0].length()>0)
		{
			cacache_type+=params[0];
		}
		else
		{
			return null;
		}

		String cache="";
		try {
			if(!AppContext.isNetworkConnected(ReaderApplication.getInstance()))
			{
				cache=cacheutils.getDiskCache(cacache_type);
				
			}
			else
			{
				// 缓存过期或要求强制刷新时重新请求
				if(cacheutils.isCacheDataFailure(cacache_type, 10)||mustRefresh)
				{
					cache="";
				}
				else
				{
					cache=cacheutils.getDiskCache(cacache_type);
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Offline with nothing cached, the request is skipped and the method ends up returning
		// null.
		if(cache==null||cache.equals(""))
		{
			if(AppContext.isNetworkConnected(ReaderApplication.getInstance()))
			{
				Map<String, Object> map=ApiUtil.addRequiredParam();
				
				map.put("delcache", "1");
				
				map.put("ggid", cacheutils.getDiskCache("ggid"));
				
				Result result = null;
				try {
					result = ApiClient.http_get(ApiUrl.url_user_attendance_info, map, true);
				} catch (AppException e1) {
					e1.printStackTrace();
				}
		
				// A missing Result, or one that lacks successful non-empty Content, returns null
				// without touching the cache.
				if (result == null) {
					return null;
				}
				else
				{
					if(result.Success&&result.Content!=null&&!result.Content.equals(""))
					{
						cache=result.Content;
					}
					else
					{
						return null;
					}
				}
			}
		}
		
		
		if(cache!=null&&!cache.equals(""))
		{
			Log.i("attendance", "拿到缓存了");
		
			// A missing key or a malformed field throws JSONException, which is only logged. info
			// can then come back partly filled, for example with banner set but
			// attendanceCalendars still null.
			try {
				JSONObject jo=new JSONObject(cache);
				
				info=new AttendanceInfo();
				
				info.banner=jo.get("banner").toString();
				info.month=jo.get("month").toString();
				
				List<AttendanceCalendar> attendanceCalendars=new ArrayList<AttendanceCalendar>();
				
				JSONArray ja= new JSONArray(jo.get("calendar").toString());
				
				for (int i = 0; i < ja.length(); i++) {
					AttendanceCalendar attendanceCalendar=new AttendanceCalendar();
					
					attendanceCalendar.date=ja.getJSONObject(i).getString("date");
					
					attendanceCalendar.weekday=ja.getJSONObject(i).getString("weekday");
					// get().toString() turns a numeric or boolean is_sign or is_gift into its
					// string form.
					attendanceCalendar.is_sign=ja.getJSONObject(i).get("is_sign").toString();
					attendanceCalendar.is_gift=ja.getJSONObject(i).get("is_gift").toString();
					
					attendanceCalendar.visiable=true;
					
					attendanceCalendars.add(attendanceCalendar);
				}
				
				
				info.attendanceCalendars=attendanceCalendars;
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			try {
				// The text is written back whenever it was non-empty. This includes text just read
				// from the cache and text that failed to parse.
				cacheutils.setDiskCache(cacache_type, cache);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			info=null;
		}

		return info;
	}

	@Override
	protected void onPostExecute(AttendanceInfo result) {
		super.onPostExecute(result);

		
		handler.obtainMessage(USER_ATTENDANCE, result).sendToTarget();
	}

}
