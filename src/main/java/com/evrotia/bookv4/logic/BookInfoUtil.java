/*
 * Loads one book's details. It first tries the disk cache, then the book info API when online, or
 * the bundled "book.t" asset when offline, and posts the result to the handler as GET_BOOK_INFO.
 * The constructor captures version code, device id, platform id and connectivity once, and
 * getBookInfo uses those values for every request. Further helpers read the same asset as a single
 * book or as a collection, depending on the version_type string resource.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.CollectionBookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookweb3.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获得指定的图书详情
 */
public class BookInfoUtil extends
		AsyncTask<Boolean, Void, BookInfo> {
	/**
	 * 任务标识
	 */
	public static final int GET_BOOK_INFO = 1001;

	/**
	 * Captured once in the constructor and not refreshed later.
	 */
	private boolean isnetworkconnected;

	private int versionCode, bookid, pid;


	private String mid;


	private Handler handler;

	/**
	 * 是否不用缓存
	 */
	public boolean NO_CACHE = true;

	private final String PARSE_JSON = "parse_json";

	private CacheUtils cacheutils = CacheUtils.getInstance();

	private AppContext appContext;

	private Gson gson = new GsonBuilder()
			.create();

	/**
	 * 合集版本的图书信息
	 */
	private CollectionBookInfo collectionBookInfo;


	private Context context;

	public BookInfoUtil() {
	}

	public BookInfoUtil(Context _this, int _bookid, Handler handler) {
		this.bookid = _bookid;
		this.handler = handler;
		this.context = _this;
		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		pid = appContext.GetPlatformId();
		isnetworkconnected = appContext.isNetworkConnected();
	}

	@Override
	protected BookInfo doInBackground(Boolean... arg0) {

		// A first argument overrides NO_CACHE; calling with no arguments leaves it true.
		if (arg0 != null && arg0.length > 0) {
			NO_CACHE = arg0[0];
		}
		return getBookInfo();
	}

	@Override
	protected void onPostExecute(BookInfo result) {
		// handler is set only by the three-argument constructor.
		super.onPostExecute(result);
		// 进handler处理
		handler.obtainMessage(GET_BOOK_INFO, result).sendToTarget();
	}

	private BookInfo model;

	// 获得图书详情
	private BookInfo getBookInfo() {
		// Cache key such as "BookInfo_42" for book id 42.
		String cache = "BookInfo_" + bookid;
		String resultString = null;
		if (NO_CACHE) {
			try {
				// Offline, the cache is used regardless of age; online, only while
				// isCacheDataFailure(cache, 120) is false.
				if (!isnetworkconnected) { // 无网络
					resultString = cacheutils.getDiskCache(cache);
				} else if (!cacheutils.isCacheDataFailure(cache, 120)) {
					resultString = cacheutils.getDiskCache(cache);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Missing cache text, a parse error or a null model all fall through to the fetch below.
		if (!StringUtils.isEmpty(resultString)) {
			try {
				// 类表类型的类型tooken
				Type typeOfT = new TypeToken<BookInfo>() {
				}.getType();
				model = gson.fromJson(resultString, typeOfT);
				if (model != null)
				{
					return model;// 避免返回空的
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(PARSE_JSON, "BookInfo-->" + e.toString());
			}
		}

		BookInfo info = null;
		if (!isnetworkconnected) { // 无网络，
			// Offline fallback returns the bundled book only if its id matches.
			info = getAssets(context, bookid);
		} else {
			// The request signature is the MD5 of bookid, mid, pid and ApiUrl.md5key joined as one
			// string.
			String md5pass = new EncryptUtils().getMD5Str(bookid + mid + pid
					+ ApiUrl.md5key);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(ApiUrl.bookid, bookid);
			params.put(ApiUrl.pass, md5pass);
			params.put(ApiUrl.pid, pid);
			params.put(ApiUrl.mid, mid);
			params.put(ApiUrl.VersionCode, versionCode);
			Result result = null;
			try {
				result = ApiClient.http_get(ApiUrl.url_bookinfo,
						params, false);
			} catch (AppException e1) {
				e1.printStackTrace();
			}

			// Only a successful result with non-empty Content is parsed and cached.
			if (result != null && result.Success && result.Content != null
					&& !result.Content.equals("")) {

				Type listType = null;
				try {
					listType = new TypeToken<BookInfo>() {
					}.getType();
					info = gson.fromJson(result.Content, listType);

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(PARSE_JSON, "BookInfo-->" + e.toString());
				}
				try {
					// Stores the raw response text under the cache key, so a later call can serve
					// it without the network.
					cacheutils.setDiskCache(cache, result.Content);
					Log.i("bookinfo", result.Content);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}


		// Null when offline with no matching asset, or when the request failed or returned
		// nothing.
		return info;
	}

	/**
	 * 获取本地Assets
	 */
	public BookInfo getAssets(Context context) {
		BookInfo book = null;
		try {
			// 获取assets资源管理器
			if ("single_book".equals(context.getString(R.string.version_type))) {
				AssetManager assetmanager = context.getAssets();
				InputStream is = assetmanager.open("book.t");
				if (is != null) {
					String resultString = FileUtils.ReadTxtFile(is);

					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.create();
					book = gson.fromJson(resultString, BookInfo.class);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return book;
	}

	/**
	 * 获取本地Assets资源
	 */
	public List<BookInfo> getAssetsBookList(Context context) {
		List<BookInfo> bookList = new ArrayList<BookInfo>();
		try {
			// 获取assets资源管理器
			if ("collection_book".equals(context.getString(R.string.version_type))) {
				AssetManager assetmanager = context.getAssets();
				InputStream is = assetmanager.open("book.t");
				if (is != null) {
					String resultString = FileUtils.ReadTxtFile(is);

					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.create();
					// Keeping the parsed collection in the field lets getCollectionBookInfo reuse
					// it without reading the asset again.
					collectionBookInfo = gson.fromJson(resultString,
							CollectionBookInfo.class);
					bookList = collectionBookInfo.booklist;
				}
			}
		} catch (IOException e) {
			bookList = null;
			e.printStackTrace();
		}
		return bookList;
	}

	/**
	 * 获取CollectionBookInfo作者图书列表
	 */
	public CollectionBookInfo getCollectionBookInfo(Context context) {
		// The asset is read only while no collection has been stored yet; later calls return the
		// stored one.
		if (collectionBookInfo == null) {
			try {
				// 获取assets资源管理器
				if ("collection_book".equals(context.getString(R.string.version_type))) {
					AssetManager assetmanager = context.getAssets();
					InputStream is = assetmanager.open("book.t");
					if (is != null) {
						String resultString = FileUtils.ReadTxtFile(is);
						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.create();
						collectionBookInfo = gson.fromJson(resultString,
								CollectionBookInfo.class);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return collectionBookInfo;
	}

	public BookInfo getAssets(Context context, int bookid) {
		// Filters getAssets(context) by id, so any mismatch or missing asset yields null.
		BookInfo book = getAssets(context);
		if (book != null && book.BookId == bookid)
			return book;
		else
			return null;
	}
}
