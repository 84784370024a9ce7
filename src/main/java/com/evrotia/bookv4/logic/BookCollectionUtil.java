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
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookweb3.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the collection from cache and refreshes it from the server when forced, when the cache is
 * empty or when isCacheDataFailure reports it at 120. Posts what 1001 returns to the handler,
 * which must be non-null.
 */
public class BookCollectionUtil extends AsyncTask<Integer, Void, List<BookInfo>> {

	private Context context;
	private Handler handler;
	private String ggid;
	private boolean mustRefresh;
	private static final String TAG =  BookCollectionUtil.class.getSimpleName();

	public BookCollectionUtil(Context context, Handler mhandler,boolean mustRefresh) {
		super();
		this.context = context;
		this.handler = mhandler;
		this.mustRefresh=mustRefresh;
	}
	/**
	 * Shared with BookCollectionAsynUtil, which builds its file name from this filename.
	 */
	public static String filepath = AppConfig.SDPATH + "user/";
	public static String filename = "book_collect_3_2.dat";
	private static CacheUtils cacheutils = CacheUtils.getInstance();
	@Override
	protected List<BookInfo> doInBackground(Integer... params) {
		boolean hasFail=false;
		List<BookInfo> bookCollectList = BookUtil.getBookListCacheBySortWithOrder(
				filepath,filename);
		if(BookUtil.isCacheDataFailure(BookCollectionUtil.filepath,BookCollectionUtil.filename, 120)){
			hasFail=true;
		}
		// Soft-deleted entries are dropped. The copy lets the original list be cleared and
		// refilled.
		if(bookCollectList!=null&&(!bookCollectList.isEmpty())){
			List<BookInfo> bookList=new ArrayList<BookInfo>();
			bookList.addAll(bookCollectList);
			bookCollectList.clear();
			for(BookInfo bookInfo:bookList){
				if(!bookInfo.isDelete){
					bookCollectList.add(bookInfo);
				}
			}
		}
		LogUtils.debug(TAG, "缓存"+bookCollectList+";hasFail:"+hasFail+";mustRefresh:"+mustRefresh);
		if (mustRefresh||(bookCollectList == null || bookCollectList.isEmpty())||hasFail) {
			if(bookCollectList!=null&&bookCollectList.size()>0){
				LogUtils.debug(TAG, "缓存size:"+bookCollectList.size());
				// The cached list is shown first, and a second 1001 follows in onPostExecute.
				handler.obtainMessage(1001, bookCollectList).sendToTarget();
			}
			/** 获取收藏网络数据 **/
			Map<String, Object> map = ApiUtil.addRequiredParam();
			map.put("pn", 1);
			// Only the first 1000 collected books are fetched in one request.
			map.put("ps", 1000);
			map.put("delcache", "1");
			map.put(ApiUrl.ggid, CacheUtils.getInstance().getDiskCache("ggid"));
			com.evrotia.bookv4.been.Result mResult = ApiUtil.getResult(ApiUrl.url_collect_bookrack, map,false, null);
			if (mResult!= null) {
				try {
					Type type = new TypeToken<List<BookInfo>>() {}
					.getType();
					GsonBuilder builder = new GsonBuilder();
					Gson gson = builder.create();
					List<BookInfo> bookList = gson.fromJson(mResult.Content, type);
					List<BookInfo> temBookCollectList=new ArrayList<BookInfo>();
					if(bookList!=null&&(!bookList.isEmpty())){
						LogUtils.debug(TAG, "联网size:"+bookList.size());
						for(BookInfo bookInfo:bookList){
							BookInfo tempBookInfo=BookUtil.getBookInfo(filepath, filename, bookInfo.BookId+"");
							if(tempBookInfo!=null){
								if(bookInfo.IsNewUpdate==1){
									if(!BookUtil.isCacheMaxMenuDataFailure(bookInfo.MaxMenuTime)){
										// Keeps the local update marker state only when the server
										// still reports an update and MaxMenuTime is not stale.
										// Otherwise the marker is reset.
										if(tempBookInfo.isDeleteUpdate){
											LogUtils.debug(TAG, "tempBookInfo.IsNewUpdate:"+tempBookInfo.IsNewUpdate);
											bookInfo.IsNewUpdate=tempBookInfo.IsNewUpdate;
											bookInfo.isDeleteUpdate=tempBookInfo.isDeleteUpdate;
										}else{
											bookInfo.isDeleteUpdate=false;
										}
									}else{
										bookInfo.isDeleteUpdate=false;
									}
								}
								// Books soft-deleted locally are left out even though the server
								// returned them.
								if(!tempBookInfo.isDelete){
									temBookCollectList.add(bookInfo);
									for(BookInfo book:bookCollectList){
										if(tempBookInfo.BookId==book.BookId){
											bookCollectList.remove(book);
											// The break is required; removing during the for-each
											// and continuing would throw
											// ConcurrentModificationException.
											break;
										}
									}
								}
							}else{
								bookInfo.isDelete = false;
								temBookCollectList.add(bookInfo);
							}
						}
					}
					String ver_type = context.getString(R.string.version_type);
					int i = 1;
					// On first run of these build types, local-only books keep the first orders
					// and server books follow: 2 local and 3 server give orders 1-2 and 3-5.
					if(ReaderApplication.isFirst&&((!StringUtils.isEmpty(ver_type)&&ver_type.equals("single_book"))
							||(!StringUtils.isEmpty(ver_type)&&ver_type.equals("collection_book")))){
						List<BookInfo> book = new ArrayList<BookInfo>();
						book.addAll(bookCollectList);
						bookCollectList.clear();
						for(BookInfo b : book){
							b.order = i++;
							bookCollectList.add(b);
						}
					}else{
						// An empty server list leaves the local list as it was. Otherwise only
						// server books remain.
						if (temBookCollectList == null || temBookCollectList.isEmpty()) {
							temBookCollectList=new ArrayList<BookInfo>();
						}else{
							bookCollectList.clear();
						}
					}
					
					for(BookInfo b : temBookCollectList){
						b.order = i++;
						bookCollectList.add(b);
					}
					BookUtil.saveBooks(filepath, filename, bookCollectList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (bookCollectList != null && (!bookCollectList.isEmpty())) {
			int updateCount=0;
			for (BookInfo bookInfo : bookCollectList) {
				bookInfo.isDelete = false;
				// 在没有阅读记录中查找
				BookHistoryUtil bookHistoryUtil = new BookHistoryUtil();
				BookHistory bookHistory = bookHistoryUtil.GetBookId(bookInfo.BookId);
				if (bookHistory != null) {
					bookInfo.currentMenu = context.getResources().getString(R.string.label)+ bookHistory.menu_name;
					int remain_Count = 0;
					remain_Count = bookInfo.MaxMenuId - bookHistory.menu_id;
					if (remain_Count == 0) {
						bookInfo.unReadInfo = context.getResources().getString(R.string.no_unread);
					} else {
						bookInfo.unReadInfo = remain_Count+ context.getResources().getString(R.string.unread);
					}
				} else{
					bookInfo.unReadInfo = bookInfo.MaxMenuId+context.getResources().getString(R.string.unread);
				}
				// The count of books with IsNewUpdate==1 is stored for the bookshelf, and 0 is
				// stored when the list is empty or null.
				if(bookInfo.IsNewUpdate==1){
					updateCount++;
				}
			}
			SharePreferenceUtils.putInt(ReaderApplication.getInstance(), "bookrack", 
					"update_books_count", updateCount);
		}else{
			SharePreferenceUtils.putInt(ReaderApplication.getInstance(),"bookrack", "update_books_count", 0);
		}
		return bookCollectList;
	}

	// 判断某本是否是收藏
	@SuppressWarnings("unchecked")
	public static boolean isExistCollection(int id) {
		try {
			boolean result = false;
			LinkedHashMap<String, BookInfo> book_collect = BookUtil.getCacheMap(filepath, filename);
			if (book_collect != null) {
				String keyname = java.lang.Integer.toString(id);
				if (book_collect.containsKey(keyname)) {
					result = true;
				}
				return result;

			} else
				return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}	

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		handler.obtainMessage(1001, result).sendToTarget();
	}

}
