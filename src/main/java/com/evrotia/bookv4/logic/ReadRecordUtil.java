/*
 * Reports a read position (book id and menu id) to the server in the background, then marks the
 * bookrack for refresh. The server's answer is only logged. onPostExecute sets both preference
 * flags whatever the server replied.
 */
package com.evrotia.bookv4.logic;

import android.os.AsyncTask;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class ReadRecordUtil extends AsyncTask<String, Void, Void>{
	private static final String TAG = ReadRecordUtil.class.getSimpleName() ;
	
	private CacheUtils cacheutils = CacheUtils.getInstance();
	
	public ReadRecordUtil() {
		
	}

	@Override
	protected Void doInBackground(String... params) {
		// The caller passes the book id, then the menu id. Fewer than two strings throw
		// ArrayIndexOutOfBoundsException.
		String bookid = params[0];
		String maxmenuid = params[1];
		
		Map<String , Object> requrstparams = new HashMap<String, Object>();
		// ggid is read from the disk cache key "ggid", which RegistUtil fills after registration.
		requrstparams.put("ggid", cacheutils.getDiskCache("ggid"));
		requrstparams.put("bookid", bookid);
		requrstparams.put("menuid", maxmenuid);
		Result result = ApiUtil.getResult(ApiUrl.url_readrecord, requrstparams, false ,null);
		if(result == null) {
			
		} else {
			// A null result is ignored. A failed or empty answer only writes ErrorMsg to the debug
			// log.
			if(!result.Success || result.Content == null || result.Content.equals("")) {
				LogUtils.debug(TAG , result.ErrorMsg);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		LogUtils.debug(TAG, "阅读记录");
		// doInBackground always returns null, so these flags are set after every run that is not
		// cancelled, failed requests included.
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_record_with_net", true);
	}

}
