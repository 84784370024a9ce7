/*
 * Background task that calls BookUtil.deleUpdate for one book on each of the four list files named
 * by the collection, subscribe, offline and native utilities, then sets the bookrack refresh flag.
 * When the first execute argument is 1, the stored update_books_count is lowered by one.
 */
package com.evrotia.bookv4.logic;

import android.os.AsyncTask;

import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;

/**
 * 更新本地缓存有更新图书的状态
 */
public class UpdateBookUpdateState extends AsyncTask<Integer, Void, Void> {

	private static String filepath = AppConfig.SDPATH + "/user/";
	private int boodId;
	private String filename;
	
	public UpdateBookUpdateState(int bookId) {
		boodId = bookId;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		// The filename field is reused for each list in turn, while filepath is the same user
		// folder for all four calls.
		filename = BookCollectionUtil.filename;
		BookUtil.deleUpdate(boodId, filepath, filename);
		filename = BookSubscribeUtil.filename;
		BookUtil.deleUpdate(boodId, filepath, filename);
		filename = BookOfflineUtil.filename;
		BookUtil.deleUpdate(boodId, filepath, filename);
		filename = BookNativeUtil.filename;
		BookUtil.deleUpdate(boodId, filepath, filename);
		
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack",
				true); // 书架刷新标识  true
		
		// params[0] must be supplied; with 1, a stored count of 3 becomes 2, and any other value
		// leaves the count alone.
		if(params[0] == 1){ 	//1更新书籍
			
			int count = SharePreferenceUtils.getInt(ReaderApplication.getInstance(), "bookrack", "update_books_count");
			SharePreferenceUtils.putInt(ReaderApplication.getInstance(), "bookrack", "update_books_count", count - 1);
		}
		return null;
	}
	
}
