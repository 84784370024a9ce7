/*
 * Removes the id of each given book from the native book store on a background thread. It then
 * sends a DELETE_NATIVE message to the caller's Handler once the work is done.
 */
package com.evrotia.bookv4.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.BookUtil;

import java.util.List;

public class BookNativeDeleteUtil extends AsyncTask<Void, Void, Void> {

	private List<BookInfo> datas;

	private Handler handler;
	
	public static final int DELETE_NATIVE = 17;

	public BookNativeDeleteUtil(List<BookInfo> datas, Handler handler) {
		
		this.datas = datas;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		// A null or empty list skips the removal, but onPostExecute still sends the message, so
		// the caller is told the task ended either way.
		if (datas != null && !datas.isEmpty()) {
			for (BookInfo bookInfo : datas) {

				BookUtil.RemoveBookId(bookInfo.BookId, BookNativeUtil.filepath, BookNativeUtil.filename);
			}
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		super.onPostExecute(result);
		
		// This runs on the main thread after doInBackground returns, and the message carries only
		// the what code with no payload.
		Message message = handler.obtainMessage(DELETE_NATIVE);
		message.sendToTarget();
	}

}
