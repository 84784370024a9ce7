/*
 * Registers one book bundled in the app's assets on the user's shelf. execute loads the BookInfo
 * from assets into the bookInfo field, then saves it to the collection, seeds a reading history at
 * its first menu, and caches its JSON on disk. The later steps all read the field set by the
 * first, so the order matters, and none of them saves anything if the asset gave null. The user
 * flag comes from the ggid read once at construction.
 */
package com.evrotia.bookv4.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.cache.CacheUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SingleBookExecutor {
	private Context context;
	private BookInfo bookInfo;
	private CacheUtils cacheUtils;
	private String ggid;

	public SingleBookExecutor(Context context) {
		this.context = context;
		cacheUtils = CacheUtils.getInstance();
		ggid = cacheUtils.getDiskCache("ggid");
	}

	public void execute() {
		getBookInfo();
		addCollection();
		addHistory();
		addBookInfo(bookInfo);
	}

	private void getBookInfo() {
		BookInfoUtil bookInfoUtil = new BookInfoUtil();
		bookInfo = bookInfoUtil.getAssets(context);
	}

	@SuppressLint("SimpleDateFormat")
	private void addCollection() {
		// Without a stored ggid, or with an empty one, the collection is saved under the tourist
		// flag instead.
		String userFlag = "tourist";
		if (ggid != null && !ggid.equals("")) {
			userFlag = ggid;
		}

		if (bookInfo != null) {
			List<BookInfo> bookInfoList = new ArrayList<BookInfo>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			bookInfo.CollectTime = sdf.format(new Date());
			bookInfo.isDelete = false;
			bookInfoList.add(bookInfo);
			new BookCollectionAsynUtil(context, bookInfoList, userFlag).save(bookInfoList);
		} else {
			Log.i("single", "单本打包的书assert文件可能不存在");
		}
	}

	private void addHistory() {
		if (bookInfo != null) {
			BookMenu bookMenu = getFirstMenu(bookInfo.BookId);
			// History is written only when none exists yet for this BookId, so running execute
			// again does not reset the reader's place; a new entry starts at the first menu with
			// zero values.
			if (BookHistoryUtil.GetBookId(bookInfo.BookId) == null && bookMenu != null) {
				BookHistoryUtil bookHistoryUtil = new BookHistoryUtil(bookInfo, bookMenu.MenuId, bookMenu.MenuName, 0, 0,
						"0", "");
				bookHistoryUtil.saveHistory();
			}
		}
	}

	private BookMenu getFirstMenu(int bookId) {
		BookMenu bookMenu = null;
		// BookId 0 yields no menu, and a null menu makes addHistory skip the history entry.
		if (bookId != 0) {
			bookMenu = (BookMenu) BookMenuUtil.getAssetsMenuList(context, bookId).get(0);
		}
		return bookMenu;
	}

	private void addBookInfo(BookInfo bookInfo) {
		try {
			if (bookInfo != null && bookInfo.BookId != 0) {
				String key = "BookInfo_" + bookInfo.BookId;
				String value = cacheUtils.getDiskCache("BookInfo_" + bookInfo.BookId);
				// An existing non-empty cached entry is kept, so the JSON is written only the
				// first time for each BookId.
				if (value == null || value.equals("")) {
					Gson gson = new Gson();
					value = gson.toJson(bookInfo);
					cacheUtils.setDiskCache(key, value);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
