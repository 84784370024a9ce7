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
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookweb3.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads the native book list, optionally refreshes it from the server, and adds the last-read
 * chapter and unread count to each book.
 */
public class BookNativeUtil extends AsyncTask<Integer, Void, List<BookInfo>> {

	private static final String TAG = BookNativeUtil.class.getSimpleName();

	public static String filepath = BookCollectionUtil.filepath;
	public static String filename = "book_native.dat";

	private Context context = ReaderApplication.getInstance();
	private Handler handler;
	private boolean mustRefresh;
	private BookInfo bookInfo;

	public BookNativeUtil(Handler handler, boolean mustRefresh) {
		super();
		this.handler = handler;
		this.mustRefresh = mustRefresh;
	}

	public BookNativeUtil(BookInfo bookInfo) {
		super();
		this.bookInfo = bookInfo;
	}

	public void save(BookHistory bookHistory) {
		
		// Needs the BookInfo constructor; a missing book or BookId 0 saves nothing.
		if (bookInfo == null || bookInfo.BookId == 0) {
			return;
		}
		
		// 保存书信息
		BookInfo bookinfo = BookUtil.getBookInfo(BookNativeUtil.filepath, BookNativeUtil.filename, bookInfo.BookId + "");
	
		// A record already cached under this id is preferred over the one passed in.
		if (bookinfo == null) {// 没找到
			bookinfo = bookInfo;
		}
		
		if (bookinfo != null) {
			// Saving always clears the deleted flag, so the book shows again.
			bookinfo.isDelete = false;
			
			if (bookHistory != null) {
				bookInfo.currentMenu = context.getResources().getString(R.string.label) + bookHistory.menu_name;

				// 未读文案
				int remain_Count = bookInfo.MaxMenuId - bookHistory.menu_id;
				// Example: MaxMenuId 50 and menu_id 42 give "8" plus the unread text; exactly 0
				// uses the no-unread text instead.
				if (remain_Count == 0) {
					bookInfo.unReadInfo = context.getResources().getString(R.string.no_unread);
				} else {
					bookInfo.unReadInfo = remain_Count + context.getResources().getString(R.string.unread);
				}
			} else {
				bookInfo.unReadInfo = bookInfo.MaxMenuId + context.getResources().getString(R.string.unread);
			}
			
			BookUtil.saveTop(bookinfo, BookNativeUtil.filepath, BookNativeUtil.filename);
		}
	}

	@Override
	protected List<BookInfo> doInBackground(Integer... param) {

		List<BookInfo> list = BookUtil.getBookListCache(filepath, filename);
		
		boolean hasFail = false;
		if (BookUtil.isCacheDataFailure(filepath, filename, 120)) {
			hasFail = true;
		}
		
		// Nothing cached means no refresh either; onPostExecute then sends 1001 with null.
		if (list == null || list.isEmpty()) {
			return null;
		}

		if (mustRefresh || hasFail) {

			// The cached list is sent first so it can show while the request runs; 1001 is sent
			// again from onPostExecute.
			handler.obtainMessage(1001, new ArrayList<BookInfo>(list)).sendToTarget();

			// 获取数据
			Map<String, Object> params = ApiUtil.addRequiredParam();
			params.put("pn", 1);
			params.put("ps", 1000);
			params.put(ApiUrl.ggid, CacheUtils.getInstance().getDiskCache("ggid"));

			// Example: ids 12 and 34 build "12,34," and the last comma is then dropped. The list
			// is non-empty here, so there is always a comma to drop.
			StringBuffer book_ids = new StringBuffer();
			// 添加书籍
			for (BookInfo bookInfo : list) {
				book_ids.append(bookInfo.BookId + ",");
			}
			// 去掉末尾的逗号
			book_ids.setLength(book_ids.length() - 1);
			params.put("book_ids", book_ids);

			com.evrotia.bookv4.been.Result result = ApiUtil.getResult(ApiUrl.url_books_by_bookids, params, false, null);

			if (result != null) {
				try {
					Type listType = new TypeToken<List<BookInfo>>() {
					}.getType();

					Gson gson = new GsonBuilder().create();
					List<BookInfo> serverbookList = gson.fromJson(result.Content, listType);

					if (serverbookList != null && !serverbookList.isEmpty()) {
						// The cache is replaced only when the server returns a non-empty list;
						// otherwise, or if parsing throws, the cached list is kept.
						list.clear();
						list.addAll(serverbookList);

						LogUtils.debug(TAG, "阅读记录有更新");

						for (BookInfo bookInfo : list) {
							if (bookInfo.IsNewUpdate == 1) {
								// 如果缓存有数据
								if (!BookUtil.isCacheMaxMenuDataFailure(bookInfo.MaxMenuTime)) {
									// 如果收藏或书城推荐的列表有数据，那么要知道IsDeleteUpdate对应的值
									BookInfo tempBookInfo = BookUtil.getBookInfo(filepath, filename,
											bookInfo.BookId + "");
									// Looks for the same book in the native, collection, subscribe
									// and offline files in that order; the first match wins.
									if (tempBookInfo == null) {
										tempBookInfo = BookUtil.getBookInfo(filepath,
												BookCollectionUtil.filename, bookInfo.BookId + "");
									}
									if (tempBookInfo == null) {
										tempBookInfo = BookUtil.getBookInfo(filepath, BookSubscribeUtil.filename,
												bookInfo.BookId + "");
									}
									if (tempBookInfo == null) {
										tempBookInfo = BookUtil.getBookInfo(filepath, BookOfflineUtil.filename,
												bookInfo.BookId + "");
									}

									// The update flags are copied only when the stored record has
									// isDeleteUpdate set; otherwise isDeleteUpdate is reset.
									if (tempBookInfo != null && tempBookInfo.isDeleteUpdate) {
										LogUtils.debug(TAG, "tempBookInfo.IsNewUpdate:" + tempBookInfo.IsNewUpdate);
										bookInfo.IsNewUpdate = tempBookInfo.IsNewUpdate;
										bookInfo.isDeleteUpdate = tempBookInfo.isDeleteUpdate;
									} else {
										bookInfo.isDeleteUpdate = false;
									}
								} else {
									// 如果缓存没有最新更新时间(MaxMenuTime)数据，则缓存中就不要保留红点了
									bookInfo.isDeleteUpdate = false;
								}
							}
							
							// Every server book is written back, updated or not.
							BookUtil.save(bookInfo, filepath, filename);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 添加历史记录
		if (list != null && !list.isEmpty()) {
			for (BookInfo bookInfo : list) {
				// Runs on the cached and the refreshed list alike, so every returned book is shown
				// as not deleted.
				bookInfo.isDelete = false;
				new BookHistoryUtil();
				BookHistory bookHistory = BookHistoryUtil.GetBookId(bookInfo.BookId);

				if (bookHistory != null) {
					bookInfo.currentMenu = context.getResources().getString(R.string.label) + bookHistory.menu_name;

					// 未读文案
					int remain_Count = bookInfo.MaxMenuId - bookHistory.menu_id;
					if (remain_Count == 0) {
						bookInfo.unReadInfo = context.getResources().getString(R.string.no_unread);
					} else {
						bookInfo.unReadInfo = remain_Count + context.getResources().getString(R.string.unread);
					}
				} else {
					bookInfo.unReadInfo = bookInfo.MaxMenuId + context.getResources().getString(R.string.unread);
				}
			}
		}
		return list;
	}

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);

		handler.obtainMessage(1001, result).sendToTarget();
	}

	public static final int Native_SAVE = 9;

	public static final int Native_GET = 16;

}
