/*
 * Deletes offline books on a background thread and then posts DELETE_OFFLINE to the caller's
 * Handler. An entry with Status -1 only has its metadata file under the import folder removed. Any
 * other entry has its chapter folder under BookOfflineDownLoadUtil.path cleared, its record
 * dropped from the offline list file, and its id removed from the comma-separated id file that
 * BookOfflineDownLoadUtil prepends to.
 */
package com.evrotia.bookv4.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.BookUtil;

import java.io.File;
import java.util.List;

public class BookOfflineDeleteUtil extends AsyncTask<Void, Void, Void> {

	private List<BookInfo> datas;

	private Handler handler;
	
	public static final int DELETE_OFFLINE = 6;

	public BookOfflineDeleteUtil(List<BookInfo> datas, Handler handler) {
		super();
		this.datas = datas;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {

		for (BookInfo bookInfo : datas) {
			
			if (bookInfo.Status == -1) {
				
				String pathString = bookInfo.nativeFilePath;
				// The metadata name is the native path without its extension, plus .dat, with
				// every '/' turned into '_'. For example, /sd/a/b.txt becomes /sd/a/b, then
				// /sd/a/b.dat, then _sd_a_b.dat.
				String fileName = pathString.substring(0, pathString.lastIndexOf("."));
				fileName = fileName + ".dat";
				fileName = fileName.replace("/", "_");
				
				new File(BookImportUtil.getFilePath() + fileName).delete();
				continue;
			}
			
			// The downloaded chapters of a book sit in a folder named after its id, under the same
			// root that BookOfflineDownLoadUtil writes to.
			File file = new File(BookOfflineDownLoadUtil.path + bookInfo.BookId);
			if (file.isDirectory()) {
				deleteFile(file);
			} else {
				file.delete();
			}
			
			// Both stores must change together: the record list in filename and the id string in
			// filesname, which BookOfflineUtil uses to query the server.
			BookUtil.RemoveBookId(bookInfo.BookId, BookOfflineUtil.filepath, BookOfflineUtil.filename);
			
			String	bookids = BookUtil.getBookids(BookOfflineUtil.filepath, BookOfflineUtil.filesname);
			
			// Removes the whole id: 7 out of "5,17,7,9" leaves "5,17,9".
			bookids = ("," + bookids + ",").replace("," + bookInfo.BookId + ",", ",").replaceAll("^,|,$", "");
			BookUtil.saveBookids(BookOfflineUtil.filepath, BookOfflineUtil.filesname, bookids);
			
		}
		
		return null;
	}

	/**
	 * 清空文件夹
	 * 
	 * @param filePath
	 */
	private void deleteFile(File filePath) {
		
		// Works depth-first. A folder that has children only loses those children in this pass,
		// and the folder passed in is deleted only when it is listed as empty.
		File[] files = filePath.listFiles();
		
		if (files != null && files.length > 0) {
			for (File f : files) {
				if (f.isDirectory()) {
					if (f.list().length > 0) {
						deleteFile(f);
					} else {
						f.delete();
					}
				} else {
					f.delete();
				}
			}
		} else {
			filePath.delete();
		}
	}

	@Override
	protected void onPostExecute(Void result) {

		super.onPostExecute(result);
		
		// This is sent once, after every entry has been handled.
		Message message = handler.obtainMessage(DELETE_OFFLINE);
		message.sendToTarget();
	}

}
