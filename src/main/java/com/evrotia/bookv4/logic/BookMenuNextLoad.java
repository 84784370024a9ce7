/*
 * Prefetches the chapters that follow the current one so they are already on local storage when
 * the reader reaches them. Each load call queues one job on a single-thread pool, so jobs run one
 * at a time in submission order. A job reads the look-ahead count from preferences, then for each
 * chapter not yet recorded in menuLoadCache it tries to copy the chapter from assets and otherwise
 * downloads it through BookMenuUtil. Successful chapters are recorded under "bookid_menuid" so
 * later jobs skip them.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.util.Log;

import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookMenuNextLoad {
	private Context mContext;
	/** 预加载章节数量 */
	public static final int DEFAULT_LOAD_CHAPTER_COUNT = 5;
	/**
	 * With one worker, two jobs never fetch at the same time. A static pool is shared by every
	 * instance.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(1);
	/**
	 * Static and public, so it lasts for the process and is shared by all instances. Only the
	 * key's presence is checked, and the stored value is the book id.
	 */
	public static HashMap<String, Integer> menuLoadCache = new HashMap<String, Integer>();//存放 已下载的图书章节
	
	public BookMenuNextLoad(Context context){
		this.mContext = context;
	}
	
	public void load(int bookid, int menuid,int versionCode, boolean isnetcon, String mid, int pid, String imei, String m_ver){
		this.queueJob(bookid, menuid,versionCode, isnetcon, mid, pid, imei, m_ver);
	}
	
	public void queueJob(final int bookid,final int menuid,final int versionCode, 
			final boolean isnetcon, final String mid, final int pid, final String imei, final String m_ver){
		
		pool.submit(new Runnable() {
			
			@Override
			public void run() {
				String advanced = SharePreferenceUtils.getString(mContext,"USER_CONFIG", "ADVACNED_READ");
				int chapters;
				// An unset or empty preference falls back to DEFAULT_LOAD_CHAPTER_COUNT, and a
				// value of 0 or less turns prefetching off.
				if(advanced!=null && !advanced.equals("")){
					chapters = Integer.parseInt(advanced);
				}else{
					chapters = DEFAULT_LOAD_CHAPTER_COUNT;
				}
				Log.i("loadNextMenueCount", "chapters:"+chapters);
				if(chapters>0){
					// The range starts at the current chapter itself. Example: menuid 10 with 5
					// chapters tries ids 10 through 14, skipping any already in the cache.
					for (int i = menuid; i < (menuid + chapters); i++) {
						if (!menuLoadCache.containsKey(bookid+"_"+i)) {
							Log.i("3GBook", bookid+"_"+i);
							initLoadFile(bookid, i, versionCode,isnetcon, mid, pid, imei, m_ver);
						}
					}
				}
			}
		});
	}
	
	/**
	 * A chapter is recorded only when the copy or the download succeeds, so a failed one is
	 * retried by the next job that covers it.
	 */
	private void initLoadFile(int bookid, int menuid,int versionCode, boolean isnetcon, String mid, int pid, String imei, String m_ver) {
		// 读取sd卡
		boolean bfilecopy = new BookMenuUtil().Copy(mContext,bookid, menuid);
		if (bfilecopy) {
			menuLoadCache.put(bookid+"_"+menuid, bookid);
		} else {
			// 读取网络
			String ggid = "";
			try {
				ggid = URLEncoder.encode(CacheUtils.getInstance().getDiskCache("ggid"),"utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String is_auto_buy = SharePreferenceUtils.getString(mContext,"USER_CONFIG", "IS_AUTO_BUY"+bookid);
			String is_use_doudou = SharePreferenceUtils.getString(mContext,"USER_CONFIG", "IS_USE_DOUDOU"+bookid);
			// Defaults used when the user never set per-book options; they are passed to the
			// server as isautobuy and isusedoudou.
			if(StringUtils.isEmpty(is_auto_buy)){
				is_auto_buy = "2";
			}
			if(StringUtils.isEmpty(is_use_doudou)){
				is_use_doudou = "0";
			}
			
			Result result = new BookMenuUtil().getNetMenuCon(versionCode,bookid, menuid,isnetcon, mid, pid, ggid, is_auto_buy, is_use_doudou);
			// A successful fetch may have been a purchase, so the cached chapter list is updated
			// to mark this chapter as ordered.
			if (result != null && result.Success) {
				menuLoadCache.put(bookid+"_"+menuid, bookid);
				new BookMenuUtil().upd_menu_buyflag(mContext,bookid, menuid);
				
			}
		}
	}

}
