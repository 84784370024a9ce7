package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.DateUtil;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookweb3.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Run with SAVE (7) or GET (8); any other value returns null. onPostExecute posts message 1001
 * with the result.
 */
public class BookSubscribeUtil extends AsyncTask<Integer, Void, List<BookInfo>> {
	public static final int SAVE = 7;
	public static final int GET = 8;
	private static final String TAG = BookSubscribeUtil.class.getSimpleName();
	/**
	 * Uses the same directory as BookCollectionUtil.
	 */
	private static String filepath = BookCollectionUtil.filepath;
	public static String filename = "book_subscribe.dat";
	private Context context = ReaderApplication.getInstance();
	private Handler handler;
	private BookInfo bookInfo;
	private boolean mustRefresh;

	/**
	 * 从书架中获取数据
	 * 
	 * @param h
	 * @param bool
	 *            是否每次刷新，不取缓存数据
	 */
	public BookSubscribeUtil(Handler h, boolean bool) {
		this.handler = h;
		this.mustRefresh = bool;
	}

	/**
	 * 用于保存书架、保存到文件中
	 * 
	 * @param bookInfo
	 */
	public BookSubscribeUtil(BookInfo bookInfo) {
		this.bookInfo = bookInfo;
	}

	@Override
	protected List<BookInfo> doInBackground(Integer... param) {
		if (param[0] == SAVE) {
			save();
		}else if(param[0] == GET){
			return getList();
		}

		return null;
	}

	/**
	 * Ignores a null book or a BookId of 0. Prefers the stored entry over the given one, stamps
	 * addTime with now, clears isDelete, and saves it to the top.
	 */
	public void save() {
		if (bookInfo == null || bookInfo.BookId == 0) {
			return;
		}
		
		BookInfo bookinfo = BookUtil.getBookInfo(filepath, filename, bookInfo.BookId + "");
		if(bookinfo == null){
			bookinfo = bookInfo;
		}
		
		if (bookinfo != null) {
			// 置为最新
			bookinfo.addTime = DateUtil.getTime(new Date());
			bookinfo.isDelete = false;//设为未删除
			
			BookHistoryUtil bookHistoryUtil = new BookHistoryUtil();
			BookHistory bookHistory1 = bookHistoryUtil.GetBookId(bookInfo.BookId);
			if(null != bookHistory1){
				//次序里保存当前记录
				
				bookInfo.currentMenu = context.getResources().getString(R.string.label) + bookHistory1.menu_name;
				// Example: MaxMenuId 120 with last read menu_id 100 gives "20" followed by the
				// unread text.
				int remain_Count = bookInfo.MaxMenuId - bookHistory1.menu_id;
				if(remain_Count == 0){
					bookInfo.unReadInfo = context.getResources().getString(R.string.no_unread);
				}else{
					bookInfo.unReadInfo = remain_Count + context.getResources().getString(R.string.unread);
				}
			}else{
				bookInfo.unReadInfo = bookInfo.MaxMenuId + context.getResources().getString(R.string.unread);
			}
			
			BookUtil.saveTop(bookinfo, filepath, filename);
		}
	}

	
	/**
	 * Refreshes from the server when mustRefresh is set or the cache is empty or stale (2 * 60).
	 * Non-empty stale data is posted first as 1001, so the handler can see 1001 twice.
	 */
	private List<BookInfo> getList() {
		LogUtils.debug(TAG, "getList");
		// 先从缓存中取
		List<BookInfo> list = BookUtil.getBookListCacheBySort(filepath,
				filename);
		
		boolean isFailure = BookUtil.isCacheDataFailure(filepath, filename, 2 * 60);// 缓存结果是否失效
		LogUtils.debug(TAG, "缓存list:" + list);
		if(mustRefresh || list == null || list.isEmpty() || isFailure){
			if (list != null && list.size() > 0) {
				LogUtils.debug(TAG, "缓存size:" + list.size());
				handler.obtainMessage(1001, new ArrayList<BookInfo>(list))
						.sendToTarget();
			}

			Map<String, Object> params = ApiUtil.addRequiredParam();
			params.put("pn", 1);
			// Page 1 with size 1000 fetches the whole shelf, up to 1000 books, in one call.
			params.put("ps", 1000);
			// ggid is read from the disk cache, where BookUserUtil writes it after loading user
			// info.
			params.put(ApiUrl.ggid, CacheUtils.getInstance().getDiskCache("ggid"));
			// When the result is null, the cached list is returned unchanged.
			com.evrotia.bookv4.been.Result result = ApiUtil.getResult(ApiUrl.url_order_bookrack, params, false, null);

			if(result != null){
				try {
					Type listType = null;
					listType = new TypeToken<List<BookInfo>>(){}.getType();
					Gson gson = new GsonBuilder().create();
					List<BookInfo> listufen = gson.fromJson(result.Content, listType);

					if (listufen != null && !listufen.isEmpty()) {
						// 把书架下载的书保存到文件中
						if (list == null) {
							list = new ArrayList<BookInfo>();
						}
						// 清空本来保存的内容
						list.clear();
						list.addAll(listufen);
						BookInfo tempBookInfo;
						for (BookInfo bookInfo : list) {
							// The update flag is kept only when MaxMenuTime has not expired and
							// the local copy already has isDeleteUpdate set. Otherwise it is
							// cleared.
							if (bookInfo.IsNewUpdate == 1) {// 判断要不要比较缓存中的最新章节
								if (BookUtil.isCacheMaxMenuDataFailure(bookInfo.MaxMenuTime)) {// 失效
									bookInfo.isDeleteUpdate = false;
								} else {
									// 从缓存中查找这个小说
									tempBookInfo = BookUtil.getBookInfo(filepath, filename , bookInfo.BookId + "");
									LogUtils.debug(TAG, "tempBookInfo:" + tempBookInfo);
									if (tempBookInfo != null&&tempBookInfo.isDeleteUpdate) {//本地缓存的小说有更新
										LogUtils.debug(TAG, "tempBookInfo.IsNewUpdate:" + tempBookInfo.IsNewUpdate);
										bookInfo.IsNewUpdate = tempBookInfo.IsNewUpdate;
										bookInfo.isDeleteUpdate = tempBookInfo.isDeleteUpdate;
									} else {
										bookInfo.isDeleteUpdate = false;
									}
								}
							}
							BookUtil.save(bookInfo, filepath, filename);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		

		// Reading progress and unread text are recomputed from history on every return path.
		if (list != null && !list.isEmpty()) {
			for (BookInfo bookInfo : list) {
				bookInfo.isDelete = false;//设为未删除
				
				BookHistoryUtil bookHistoryUtil = new BookHistoryUtil();
				BookHistory bookHistory1 = bookHistoryUtil.GetBookId(bookInfo.BookId);
				if(null != bookHistory1){
					//次序里保存当前记录
					
					bookInfo.currentMenu = context.getResources().getString(R.string.label) + bookHistory1.menu_name;
					int remain_Count = bookInfo.MaxMenuId - bookHistory1.menu_id;
					if(remain_Count == 0){
						bookInfo.unReadInfo = context.getResources().getString(R.string.no_unread);
					}else{
						bookInfo.unReadInfo = remain_Count + context.getResources().getString(R.string.unread);
					}
				}else{
					bookInfo.unReadInfo = bookInfo.MaxMenuId + context.getResources().getString(R.string.unread);
				}
			}
			
		}

		return list;
	}

	
	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		handler.obtainMessage(1001, result)
				.sendToTarget();
	}
	
}
