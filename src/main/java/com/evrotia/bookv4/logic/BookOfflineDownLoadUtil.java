/*
 * Downloads a range of chapters of one book for offline reading on a background thread, and for
 * download type 2 first orders the rest of the book. Each chapter is fetched by getDown, written
 * to path/bookid/menuid.t, and posted to the Handler with the chapter number as what. After the
 * loop a cancel code or a finish code is sent. On finish, the book id is prepended to the offline
 * id file, preference flags are set, and onPostExecute posts the finish Result with
 * RESULT_SUCCESS.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class BookOfflineDownLoadUtil extends AsyncTask<String, Void, Result> {

	private Gson gson;

	public static int RESULT_SUCCESS = -1;

	/**
	 * This is the root folder for downloaded chapters; BookOfflineDeleteUtil deletes path plus a
	 * book id.
	 */
	public static final String path = AppConfig.SDPATH + "bookcon/";

	private Handler handler;

	private AppContext appContext;
	
	private String mid;
	private int pid;

	public BookOfflineDownLoadUtil(Context context, Handler handler) {
		gson = new GsonBuilder().create();

		this.handler = handler;
		appContext = AppContext.getInstance();
		// The device id and platform id are read once here and go into the pass hash of every
		// chapter request.
		mid = appContext.GetAndroidId(0);
		pid = appContext.GetPlatformId();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(RESULT_SUCCESS, result).sendToTarget();
	}

	@Override
	protected Result doInBackground(String... args) {

		// The id list is read before downloading, and the check after the loop uses this snapshot.
		String bookids = BookUtil.getBookids(BookOfflineUtil.filepath, BookOfflineUtil.filesname);
		
		Result result = null;
		// args must hold, in order: first chapter, last chapter (inclusive), ggid, book id and
		// download type. Any number that fails to parse throws.
		int start = Integer.parseInt(args[0]);
		int end = Integer.parseInt(args[1]);
		String ggid = args[2];
		int bookid = Integer.parseInt(args[3]);
		int downtype = Integer.parseInt(args[4]);

		// 先购买全本
		if (downtype == 2) {
			buyall(ggid, bookid, start);
		}

		// Cancellation is checked before each chapter, so a request already in progress finishes
		// and the chapters after it are skipped.
		for (int i = start; i <= end; i++) {
			if (!this.isCancelled()) {
				Message msg = new Message();
				msg.what = i;
				// msg.obj is null when the request threw or returned nothing.
				msg.obj = getDown(ggid, bookid, i);
				handler.sendMessage(msg);
			} else {
				break;
			}
		}

		if (this.isCancelled()) {
			Message msg = new Message();
			msg.what = (downtype == 1) ? -2 : -3;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = (downtype == 1) ? -4 : -5;
			handler.sendMessage(msg);

			result = new Result();
			result.Content = "finish";
			result.ErrorMsg = "";
			result.Success = true;
			
			//因为首次离线下载完成，需要提示用户可去阅读。所以针对该提示定义一个布尔型，并默认存入“书架”首选项
			boolean isFirst = SharePreferenceUtils.getBoolean(ReaderApplication.getInstance(), "bookrack", "first_3_2");
			if(!isFirst) {
				SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "first_3_2", true);
				SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_lead_tips", true);
			}
			
			// Wrapping the list in commas matches whole ids only: 7 is found in "5,7,9" but not in
			// "5,17".
			if(bookids == null || !("," + bookids + ",").contains("," + bookid + ",")){
				// 存入离线缓存id
				
				boolean HasDelete = false;
	
				if (StringUtils.isEmpty(bookids)) {
					bookids = "";
					HasDelete = true;
				}

				// With book 7 and the list "5,9" this gives "7,5,9". With an empty list it gives
				// "7,", and the trailing comma is then cut to leave "7".
				bookids = bookid + "," + bookids;
				if (HasDelete) {
					int index = bookids.lastIndexOf(",");
					bookids = bookids.substring(0, index);
				}
	
				BookUtil.saveBookids(BookOfflineUtil.filepath, BookOfflineUtil.filesname, bookids);
			}
			
			SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
			SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_offline_with_net", true);
		}

		return result;
	}

	/**
	 * 下载一章
	 * 
	 * @param ggid
	 * @param bookid
	 * @param menuid
	 * @return
	 */
	public Result getDown(String ggid, int bookid, int menuid) {

		Result result = null;
		// The pass is the digest of book id, chapter id, device id, platform id and a fixed
		// suffix, joined with no separator.
		String str = bookid + "" + menuid + "" + mid + "" + pid + "" + "3gbook";
		EncryptUtils encryptUtils = new EncryptUtils();
		String md5pass = encryptUtils.getMD5Str(str);

		Map<String, Object> params = ApiUtil.addRequiredParam();

		params.put("ggid", ggid);
		params.put("bookid", bookid);
		params.put("menuid", menuid);
		params.put(ApiUrl.pass, md5pass);

		try {
			// A thrown AppException is only logged, which leaves result null so the caller
			// receives null.
			result = ApiClient.http_get(ApiUrl.url_get_menu_down, params, true);
		} catch (AppException e) {
			e.printStackTrace();
		}

		if (result == null) {
			return null;
		}

		// A chapter is written only when the call succeeded with content. An unsuccessful Result
		// is still returned to the loop.
		if (result.Success && !StringUtils.isEmpty(result.Content)) {
			String strMenuPath = path + bookid + "/";
			FileUtils.WriterTxtFile(strMenuPath, menuid + ".t", result.Content, false);
		}

		return result;
	}

	/**
	 * 剩余未购买的自动购买全本
	 * 
	 * @param ggid
	 * @param bookid
	 * @param menuid
	 */
	private void buyall(String ggid, int bookid, int menuid) {

		// Orders the rest of the book from chapter menuid. The response is not inspected, so the
		// download loop runs whatever the outcome.
		com.evrotia.bookv4.been.Result result = null;

		Map<String, Object> params = ApiUtil.addRequiredParam();
		
		try {
			// ggid is URL-encoded here, while getDown puts it into the request as is.
			params.put("ggid", URLEncoder.encode(ggid, "utf-8"));
			params.put("book_id", bookid);
			params.put("menu_id", menuid);
			params.put("type", "all");
			params.put("doudou", "1");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			result = ApiClient.http_get(ApiUrl.url_get_order_menu_pay, params, true);
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
}
