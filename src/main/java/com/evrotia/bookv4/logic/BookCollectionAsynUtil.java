/*
 * Keeps a per-user JSON file of collected books in step with the server, doing the work off the
 * main thread as an AsyncTask. execute(1) merges the given list into the file through save and
 * then posts the book ids to the add endpoint. execute(2) flags the given books as deleted in the
 * file and then calls the delete endpoint once per book. Every file read goes through Get, which
 * picks the file by userFlag, while save and deleteDate pick it from the encoded ggid or the
 * "tourist" prefix. A Handler, when one is given, receives the success codes, and the list getters
 * return the cached books sorted by collect time or by order.
 */
package com.evrotia.bookv4.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.DateUtil;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookweb3.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookCollectionAsynUtil extends AsyncTask<Integer, Void, Boolean>{
	
	private static final String TAG = BookCollectionAsynUtil.class.getSimpleName();
	/**
	 * Files live under AppConfig.SDPATH/user/ and are named "<user>_<filename>", with the name
	 * shared with BookCollectionUtil.
	 */
	private static String filepath = AppConfig.SDPATH + "/user/";
	private static String filename = BookCollectionUtil.filename;
	private static CacheUtils cacheutils = CacheUtils.getInstance();
	private Context context;
	/**
	 * Static, so every instance sees the ggid most recently encoded by save or deleteDate.
	 */
	private static String ggid;
	public static final int SYN_COLLECTION_LIST = 1;
	public static final int DELETE_COLLECTION_LIST = 2;
	public static final int SYN_COLLECTION_LIST_SUCCESS = 1003;//同步成功
	public static final int DELETE_COLLECTION_LOCAL_SUCCESS = 1004;//删除成功
	private Handler handler;
	private List<BookInfo> bookCollectList;
	/**
	 * Chooses which file Get reads; deleteDate overwrites it with ggid or "tourist" so that the
	 * read and the write in removeBookById hit the same file.
	 */
	private String userFlag;
	
	public static final int ADD_COLLECTION_LOCAL_SUCCESS = 1005;//添加成功
	
	 public BookCollectionAsynUtil(Context con,List<BookInfo> BookCollectList,String userInfo) {
		 
		 this.context=con;
		 this.bookCollectList=BookCollectList;
		 this.userFlag = userInfo;
	}
	 
	public BookCollectionAsynUtil(Context con,List<BookInfo> BookCollectList,String userInfo,Handler hand) {

		 this.context=con;
		 this.bookCollectList=BookCollectList;
		 this.userFlag = userInfo;
		 this.handler = hand;
	}
	
	/**
	 * Leaves the book list null, so doInBackground has no list to work on; the cache getters and
	 * removeBookById, which takes its own list, still work.
	 */
	public BookCollectionAsynUtil(Context con,String userInfo){
		this.context=con;
		this.userFlag=userInfo;
	}

	public void save(List<BookInfo> bookcol) {
		LogUtils.debug(TAG, "save");
		try {
			ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Get returns null when reading or parsing fails, so that case falls back to an empty map
		// below.
		LinkedHashMap<String, BookInfo> temp = Get();//获取缓存文件内容
		if (temp == null)
			temp = new LinkedHashMap<String, BookInfo>();
		LinkedHashMap<String, BookInfo> book_collect = new LinkedHashMap<String, BookInfo>();
		int i = 0;
		// merge in
		for (i = 0; i < bookcol.size(); i++) {
			BookInfo bookInfo = bookcol.get(i);
			// Order is 1-based and follows the position in the incoming list.
			bookInfo.order = i+1;
			String keyname = java.lang.Integer.toString(bookInfo.BookId);
			// Removing matches from temp leaves only the books absent from bookcol, which are
			// appended after the loop.
			if (temp.containsKey(keyname))
				temp.remove(keyname);
			bookInfo.isDelete = false;
			// 在没有阅读记录中查找
			BookHistoryUtil bookHistoryUtil = new BookHistoryUtil();
			BookHistory bookHistory = bookHistoryUtil.GetBookId(bookInfo.BookId);
			if (bookHistory != null) {
				bookInfo.currentMenu = context.getResources().getString(R.string.label) + bookHistory.menu_name;
				int remain_Count = 0;
				// For example, MaxMenuId 50 with last read menu_id 45 gives "5" followed by the
				// unread label.
				remain_Count = bookInfo.MaxMenuId - bookHistory.menu_id;
				if (remain_Count == 0) {
					bookInfo.unReadInfo = context.getResources().getString(R.string.no_unread);
				} else {
					bookInfo.unReadInfo = remain_Count
							+ context.getResources().getString(R.string.unread);
				}
			} else{
				// With no reading history, every chapter counts as unread.
				bookInfo.unReadInfo = bookInfo.MaxMenuId
						+ context.getResources().getString(R.string.unread);
			}
			bookInfo.addTime = DateUtil.getTime(new Date());
			book_collect.put(keyname, bookInfo);
		}
		
		/** 不在列表里的数据 **/
		Iterator<?> iter = temp.entrySet().iterator();
		int m = 0;
	    while (iter.hasNext()) {
	        Map.Entry entry = (Map.Entry) iter.next();
	        Object key = entry.getKey();
	        BookInfo info = temp.get(key);
	        // Ranks the leftover books after the new ones: with 3 incoming books, 2 leftovers get
	        // orders 4 and 5.
	        info.order = bookcol.size()+(++m);
	    }
	    
		// Incoming books come first in insertion order, followed by the older entries still in the
		// file.
		book_collect.putAll(temp);
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		String strValue = gson.toJson(book_collect,new TypeToken<LinkedHashMap<String, BookInfo>>() {}.getType());
		/** 分用户保存 **/
		if(ggid != null && !ggid.equals("")){
			FileUtils.WriterTxtFile(filepath, ggid+"_"+filename, strValue, false);
		}else{
			FileUtils.WriterTxtFile(filepath, "tourist_"+filename, strValue, false);
		}
		
		if (handler != null) {
			handler.sendEmptyMessage(ADD_COLLECTION_LOCAL_SUCCESS);
		}
		// Raises flags in shared preferences so the bookrack reloads and the collection is fetched
		// again from the network.
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(),
				"bookrack", "refresh_bookrack",true);
		
		/** 添加收藏时，需要刷新一下收藏 **/
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(),
				"bookrack","refresh_collect_with_net",true);
	}

	@SuppressWarnings("unchecked")
	private LinkedHashMap<String, BookInfo> Get() {
		// Returns an empty map for a missing or blank file, and null when any exception occurs, so
		// callers can tell a failure from an empty collection.
		LinkedHashMap<String, BookInfo> book_collect = null;
		try {
			book_collect = new LinkedHashMap<String, BookInfo>();
			String strValue = "";
			/** 依用户读取不同缓存文件 **/
			strValue = FileUtils.ReadTxtFile(filepath+userFlag+"_"+filename);
			Log.i("collection", strValue);
			if (StringUtils.isEmpty(strValue))
				return book_collect;
			Type type = new TypeToken<LinkedHashMap<String, BookInfo>>() {
			}.getType();
			Gson gson = new Gson();
			book_collect = gson.fromJson(strValue, type);
		} catch (Exception ex) {
			ex.printStackTrace();
			book_collect = null;
		}
		return book_collect;
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		// Only 1 and 2 (the SYN_ and DELETE_COLLECTION_LIST values) do anything; the task's result
		// is always null.
		if(params[0]==1){
			Log.i("collection", "选择了同步");
			saveData(bookCollectList);
		}else if(params[0]==2){
			Log.i("collection", "选择了删除");
			deleteDate();
		}
		return null;
	}
	
	// 删除收藏接口
	private boolean deleteDate() {

		try {
			ggid = URLEncoder.encode(
					cacheutils.getDiskCache("ggid"), "utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		// An empty or null ggid means no signed-in user, so the guest file is used.
		if(ggid != null && !ggid.equals("")){
			userFlag = ggid;
		}else{
			userFlag = "tourist";
		}
		Log.i("collection", "用户类别"+userFlag);
		/** 本地修改，异步通知网络 **/
		for (int i = 0; i < bookCollectList.size(); i++) {
			// Marks the books with isDelete instead of removing them (delete is false), then
			// notifies the handler before any network call.
			removeBookById(userFlag, bookCollectList, false);
		}
		if (handler != null) {
			handler.sendEmptyMessage(DELETE_COLLECTION_LOCAL_SUCCESS);
		}

		com.evrotia.bookv4.been.Result result = null;
		// The same params map is reused, and book_id is overwritten on each pass, so one request
		// is sent per book.
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("delcache", 1);
		params.put("ggid", cacheutils.getDiskCache("ggid"));
		try {
			for (int i = 0; i < bookCollectList.size(); i++) {
				params.put("book_id", bookCollectList.get(i).BookId);
				result = ApiClient.http_get(ApiUrl.url_delete_collection,
						params, true);
				LogUtils.debug(TAG, "删除收藏到服务器--->" + (result != null ? result.Content : null));
				if (result != null && !result.equals("") && result.Success) {
					List<BookInfo> book = new ArrayList<BookInfo>();
					book.add(bookCollectList.get(i));
				}
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
		return false;
	}
	@SuppressWarnings("unchecked")
	public boolean removeBookById(String userFlag,List<BookInfo> collectionList,boolean delete) {
		try {
			LinkedHashMap<String, BookInfo> book_collect = this.Get();
			if (book_collect != null) {
				for (int i = 0; i < collectionList.size(); i++) {
					String keyname = java.lang.Integer.toString(collectionList.get(i).BookId);
					if (book_collect.containsKey(keyname)) {
						Log.i("collection", "包含-->"+keyname);
						if (delete)
							book_collect.remove(keyname);
						else{
							book_collect.get(keyname).isDelete = true;
							Log.i("collection", "修改状态-->");
						}
					}
				}

				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				String strValue = gson.toJson(book_collect,
						new TypeToken<LinkedHashMap<String, BookInfo>>() {
						}.getType());

				// The guest file is written with the last argument true and a member file with
				// false.
				if(userFlag.equals("tourist")){// 游客缓存文件
					FileUtils.WriterTxtFile(filepath, userFlag+"_"+filename, strValue, true);
				}else{// 会员缓存文件
					FileUtils.WriterTxtFile(filepath, userFlag+"_"+filename, strValue, false);
				}
				return true;
			} else
				return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<BookInfo> getBookListCache() {
		try {
			LinkedHashMap<String, BookInfo> book_collect = this.Get();
	        if (book_collect != null) {
	        	ArrayList<BookInfo> listItem = new ArrayList<BookInfo>();
	        	Iterator iter = book_collect.entrySet().iterator();
	        	while (iter.hasNext()) {
	        	    Map.Entry entry = (Map.Entry) iter.next();
	        	    Object key = entry.getKey();
	        	    BookInfo value = book_collect.get(key);
	        	    listItem.add(value);
	        	   }
	        	Collections.sort(listItem, new CollectSortByDate());
	        	
	        	return listItem;
	        }
	        else return null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 排序类
	 */
	public class CollectSortByDate implements Comparator<Object> {
		@SuppressLint("SimpleDateFormat")
		private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		@Override
		public int compare(Object arg0, Object arg1) {
			int flag = 0;
			BookInfo s1 = (BookInfo) arg0;
			BookInfo s2 = (BookInfo) arg1;
			// A null or blank CollectTime counts as no date.
			Date d1 = (s1.CollectTime != null && (!TextUtils.isEmpty(s1.CollectTime)))
					? StringUtils.toDate(s1.CollectTime) : null;
			Date d2 = (s2.CollectTime != null && (!TextUtils.isEmpty(s2.CollectTime)))
					? StringUtils.toDate(s2.CollectTime) : null;
			if (d1 != null && d2 != null) {
				// Reversed comparison puts the newer date first; a book with a date sorts before
				// one without, and two books without dates compare equal.
				flag = d2.compareTo(d1);
			} else if (d1 != null) {
				flag = -1;
			} else if (d2 != null) {
				flag = 1;
			}

			return flag;
		}
	}
	/***
	 * get local collection book
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<BookInfo> getBookListCacheByOrder() {
		try {
			LinkedHashMap<String, BookInfo> book_collect = this.Get();
	        if (book_collect != null) {
	        	ArrayList<BookInfo> listItem = new ArrayList<BookInfo>();
	        	Iterator iter = book_collect.entrySet().iterator();
	        	while (iter.hasNext()) {
	        	    Map.Entry entry = (Map.Entry) iter.next();
	        	    Object key = entry.getKey();
	        	    BookInfo value = book_collect.get(key);
	        	    listItem.add(value);
	        	   }
	        	// Ordering comes entirely from SortByOrderUtil.
	        	Collections.sort(listItem, new SortByOrderUtil());
	        	return listItem;
	        }
	        else return null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	// 保存收藏接口数据
	private boolean saveData(List<BookInfo> bookInfos) {

		LogUtils.debug(TAG, "saveData");
		// save also posts ADD_COLLECTION_LOCAL_SUCCESS, so the handler receives that code first
		// and then SYN_COLLECTION_LIST_SUCCESS.
		save(bookInfos);
		LogUtils.debug(TAG, "handler:" + handler);
		if (handler != null) {
			handler.sendEmptyMessage(SYN_COLLECTION_LIST_SUCCESS);
		}

		Map<String, Object> params = ApiUtil.addRequiredParam();
		String bookids = "";
		// save has already reset isDelete to false on these same objects, so every book is listed;
		// ids 12 and 7 give "12,7," with a trailing comma.
		for (int i = 0; i < bookInfos.size(); i++) {
			if(!bookInfos.get(i).isDelete){
				bookids += String.valueOf(bookInfos.get(i).BookId)
						+",";
			}
		}
		params.put("book_id", bookids);
		params.put("ggid", cacheutils.getDiskCache("ggid"));
		ApiUtil.getResult(
				ApiUrl.url_add_collection, params, false, null);
		return false;
	}
}
