/*
 * Imports files picked from a file search: for each selected entry it builds a BookInfo for the
 * local file, writes it as JSON into a per-user backup folder, and flags the bookrack for refresh.
 * The constructor fixes the backup folder, doInBackground does all file writing, and onPostExecute
 * tells the handler the import finished.
 */
package com.evrotia.bookv4.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.SearchFile;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;

import java.util.List;
import java.util.Map;

public class BookImportUtil extends AsyncTask<Void, Void, Void> {
	private static final String TAG = BookImportUtil.class.getSimpleName(); 
	
	private Handler mHandler;
	
	/**
	 * Selection by position in datas; index i is imported only when its value is true.
	 */
	private Map<Integer, Boolean> map;
	
	private List<SearchFile> datas;
	
	private String filePath = "";
	
	public BookImportUtil(Handler mHandler, Map<Integer, Boolean> map, List<SearchFile> datas) {
		this.mHandler = mHandler;
		this.map = map;
		this.datas = datas;
		filePath = getFilePath();
	}
	
	public static String getFilePath() {
		// The folder is SDPATH + "bookbackup/" + the cached ggid, or "tourist" when that is empty,
		// + "/".
		String filePath = AppConfig.SDPATH + "bookbackup/" 
				+ (CacheUtils.getInstance().getDiskCache("ggid").equals("") ? "tourist" : CacheUtils.getInstance().getDiskCache("ggid")) + "/";	
		return filePath;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				if (map.get(i) != null && map.get(i)) {
					SearchFile searchFile = datas.get(i);
					BookInfo bookInfo = new BookInfo();
					String bookName = searchFile.getFileName();
					// The file name must contain a dot: lastIndexOf returns -1 otherwise and
					// substring(0, -1) throws.
					bookInfo.BookName = bookName.substring(0, bookName.lastIndexOf("."));
					// Math.random is in [0, 1), so the id lies between -1 and -Integer.MAX_VALUE
					// and is always negative; for example 0.5 gives int 1073741823 and id
					// -1073741824.
					bookInfo.BookId = -1 - (int)(Math.random() * Integer.MAX_VALUE);
					bookInfo.nativeFilePath = searchFile.getFilePath();
					bookInfo.Status = -1;
					Gson gson = new GsonBuilder().create();
					String content = gson.toJson(bookInfo);
					
					String pathString = datas.get(i).getFilePath();
					LogUtils.debug(TAG, "filepath:" + pathString);
					// The full path without its extension, plus ".dat", with slashes turned into
					// underscores; for example "/sdcard/a/b.txt" becomes "_sdcard_a_b.dat".
					String fileName = (pathString.substring(0, pathString.lastIndexOf(".")) + suffix).replace("/", "_");
					FileUtils.WriterTxtFileReturn(filePath, fileName, content, false);
					
					SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
				}
			}			
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Sent even when no file was selected.
		Message message = mHandler.obtainMessage(IMPORT_BOOK_STRING);
		message.sendToTarget();
	}
	
	public static final int IMPORT_BOOK_STRING = 1;
	
	public static final String suffix = ".dat";
}
