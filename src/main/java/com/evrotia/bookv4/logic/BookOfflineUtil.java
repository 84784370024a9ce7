/*
 * Builds the offline bookshelf list on a background thread and posts it to the Handler with code
 * 1001. The cached list is used as is unless a refresh is forced, the cache is empty, or
 * isCacheDataFailure reports it stale. In those cases the cached copy is posted first, and the
 * server is asked for the books whose ids are in the offline id file; a non-empty answer replaces
 * and re-saves the records. Imported books are then added from the metadata files in the import
 * folder, and each entry gets its reading position and unread text from the reading history.
 */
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
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookweb3.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BookOfflineUtil extends AsyncTask<Integer, Void, List<BookInfo>> {

	private static final String TAG = BookOfflineUtil.class.getSimpleName();

	/**
	 * The collection folder is shared: filename holds the book records and filesname holds the
	 * comma-separated ids.
	 */
	public static String filepath = BookCollectionUtil.filepath;
	public static String filename = "book_offline.dat";
	public static String filesname = "book_offline_bookids.dat";

	private Gson gson = new GsonBuilder().create();
	private Context context = ReaderApplication.getInstance();
	private Handler handler;
	private boolean mustRefresh;

	public BookOfflineUtil(Handler handler, boolean mustRefresh) {
		super();
		this.handler = handler;
		this.mustRefresh = mustRefresh;
	}

	@Override
	protected List<BookInfo> doInBackground(Integer... param) {

		List<BookInfo> list = BookUtil.getBookListCache(filepath, filename);
		
		boolean hasFail = false;
		if (BookUtil.isCacheDataFailure(filepath, filename, 120)) {
			hasFail = true;
		}

		if (mustRefresh || list == null || list.isEmpty() || hasFail) {

			if (list != null && list.size() > 0) {
				// A copy is posted because the list itself is cleared and refilled below while the
				// handler may still be showing the cached data.
				handler.obtainMessage(1001, new ArrayList<BookInfo>(list)).sendToTarget();
			}

			String bookids = BookUtil.getBookids(filepath, filesname);
			
			if (!StringUtils.isEmpty(bookids) && bookids.length() > 0) {
				// 获取数据
				Map<String, Object> params = ApiUtil.addRequiredParam();
				params.put("pn", 1);
				// A single page of at most 1000 books is requested for all ids.
				params.put("ps", 1000);
				params.put(ApiUrl.ggid, CacheUtils.getInstance().getDiskCache("ggid"));
				params.put("book_ids", bookids);

				com.evrotia.bookv4.been.Result result = ApiUtil.getResult(ApiUrl.url_books_by_bookids, params, false, null);

				if (result != null) {
					// Any exception here is only logged, and the list keeps whatever it held at
					// that point.
					try {

						Type listType = new TypeToken<List<BookInfo>>() {
						}.getType();

						List<BookInfo> serverbookList = gson.fromJson(result.Content, listType);

						// A null or empty server answer leaves the cached list untouched.
						if (serverbookList != null && !serverbookList.isEmpty()) {// 网络可以获取最新数据
							if (list == null) {
								list = new ArrayList<BookInfo>();
							}
							list.clear();
							list.addAll(serverbookList);

							for (BookInfo bookInfo : list) {
								if (bookInfo.IsNewUpdate == 1) {
									// 如果缓存有数据
									if (!BookUtil.isCacheMaxMenuDataFailure(bookInfo.MaxMenuTime)) {
										// 如果收藏或书城推荐的列表有数据，那么要知道IsDeleteUpdate对应的值
										BookInfo tempBookInfo = BookUtil.getBookInfo(filepath, filename,
												bookInfo.BookId + "");
										LogUtils.debug(TAG, "tempBookInfo:" + tempBookInfo);
										// The saved red-dot state is kept only when the earlier
										// record was marked isDeleteUpdate. Otherwise the flag is
										// reset, and the server's IsNewUpdate stands.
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

								// Each server record is saved after its flags are settled, so the
								// next cache read sees them.
								BookUtil.save(bookInfo, filepath, filename);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// 由于导入缓存里没有相关书信息，所以需要读取本地元数据
		File filePath = new File(BookImportUtil.getFilePath());
		if (filePath != null && filePath.isDirectory()) {

			String[] files = filePath.list();

			if (files != null && files.length > 0) {

				if (list == null) {
					list = new ArrayList<BookInfo>();
				}

				// Each file in the import folder is parsed as one BookInfo JSON object, and any
				// file that parses to null is skipped.
				for (String file : files) {
					String content = FileUtils.ReadTxtFile(BookImportUtil.getFilePath() + file);
					Type listType = new TypeToken<BookInfo>() {
					}.getType();
					BookInfo bookInfo = gson.fromJson(content, listType);

					if(bookInfo != null){
						// Imported books are added after the save step, so they are never written
						// into filename.
						list.add(bookInfo);
					}
				}
			}
		}

		if (list != null && !list.isEmpty()) {
			for (BookInfo bookInfo : list) {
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

			return list;

		} else {
			// The list is returned as is, and it can be null when neither the cache, the server
			// nor the import folder supplied any books.
			return list;
		}
	}

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);

		handler.obtainMessage(1001, result).sendToTarget();
	}

	/**
	 * Orders File objects newest first by lastModified. A zero time on either side, or equal
	 * times, puts arg0 first.
	 */
	public class SortByModifyDateUtil implements Comparator<Object> {

		@Override
		public int compare(Object arg0, Object arg1) {

			File file0 = (File) arg0;
			File file1 = (File) arg1;

			if (file0.lastModified() == 0 || file1.lastModified() == 0) {
				return -1;
			}

			if (file0.lastModified() < file1.lastModified()) {
				return 1;
			} else {
				return -1;
			}
		}

	}

}
