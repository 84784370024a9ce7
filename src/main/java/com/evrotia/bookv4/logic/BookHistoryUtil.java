/*
 * Keeps the reading history as one JSON map from book id string to BookHistory, stored in a single
 * file under the app's SD path. save reads the whole map, moves the book's entry to the end,
 * rewrites the file, copies the record to BookNativeUtil and raises bookrack preference flags;
 * Get, GetBookId, RemoveBookId and GetList each reread the file. Run as an AsyncTask,
 * doInBackground picks an action from the first Integer argument (a HISTORY_* code) and stores it
 * in style, and onPostExecute posts the result to the handler under that code, except for saves.
 * The seven-argument constructor builds the record that saveHistory or HISTORY_SAVE writes, and
 * the get actions need the Handler constructor.
 */
package com.evrotia.bookv4.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class BookHistoryUtil extends AsyncTask<Integer, Void, Object>
{
	/**
	 * Action code from the last doInBackground call, read again on the UI thread by onPostExecute
	 * to pick the message; stays 0 until the task runs.
	 */
	private int style = 0;

	/**
	 * Set only by the seven-argument constructor, together with bookInfo; save writes this record.
	 */
	private BookHistory his;

	private BookInfo bookInfo;
	/**
	 * 异步async执行任务后线程的Handler
	 */
	private Handler handler;

	/**
	 * Joined with filename to give the history file's full path.
	 */
	private static String filepath = AppConfig.SDPATH + "/user/";

	private static String filename = "book_history.dat";

	public BookHistoryUtil()
	{
	}

	public BookHistoryUtil(Handler _handler)
	{
		handler = _handler;
	}

	/**
	 * Copies the book's metadata and the reader's position into a new history record; read_time is
	 * stamped here but save stamps it again when writing.
	 */
	public BookHistoryUtil(BookInfo bookInfo, int menu_id, String menu_name,
			int buf_begin, int buf_end, String percent, String beginContent)
	{

		// Second precision, so two saves within the same second get equal read_time values and
		// sort as ties in GetList.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		this.his = new BookHistory();
		this.bookInfo = bookInfo;
		this.his.author_name = bookInfo.Author;
		this.his.book_id = bookInfo.BookId;
		this.his.book_name = bookInfo.BookName;
		this.his.image_url = bookInfo.Webface;
		this.his.menu_id = menu_id;
		this.his.menu_name = menu_name;
		this.his.read_time = sf.format(new Date());
		this.his.buf_begin = buf_begin;
		this.his.buf_end = buf_end;
		this.his.percent = percent;
		this.his.read_content = beginContent;
	}

	/***
	 * 保存阅读记录
	 */
	public void saveHistory()
	{
		save(bookInfo, his);
	}

	/***
	 * 保存阅读记录
	 */
	private static void save(BookInfo book, BookHistory bookhis)
	{
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		bookhis.read_time = sf.format(new Date());
		LinkedHashMap<String, BookHistory> hashMap = Get();
		if (null == hashMap || hashMap.size() <= 0)
		{
			hashMap = new LinkedHashMap<String, BookHistory>();
		}

		String keyname = Integer.toString(bookhis.book_id);
		// A LinkedHashMap put on an existing key keeps the old position, so removing first moves
		// the entry to the end; map order then follows save order, which GetList's tie order
		// relies on.
		if (hashMap.containsKey(keyname))
		{
			hashMap.remove(keyname);
		}

		hashMap.put(keyname, bookhis);
		Gson gsonString = new GsonBuilder().create();
		// 类型为LinkedHashMap<String,BookHistory>的类型tooken
		Type typeOfSrc = new TypeToken<LinkedHashMap<String, BookHistory>>()
		{
		}.getType();
		String strValue = gsonString.toJson(hashMap, typeOfSrc);

		// The false flag overwrites the file with the full map rather than appending.
		FileUtils.WriterTxtFile(filepath, filename, strValue, false);
		// 保存至内容书架
		if (book != null)
		{
			BookNativeUtil bookNativeUtil = new BookNativeUtil(book);
			bookNativeUtil.save(bookhis);
		}
		// Only on the first save while this flag is unset are the flag and refresh_current_tips
		// set.
		if (!SharePreferenceUtils.getBoolean(
				ReaderApplication.getInstance(), "bookrack", "first_current_3_2"))
		{
			SharePreferenceUtils.putBoolean(
					ReaderApplication.getInstance(),
					"bookrack", "first_current_3_2", true);
			SharePreferenceUtils.putBoolean(
					ReaderApplication.getInstance(),
					"bookrack", "refresh_current_tips", true);
		}
		// These two flags are set on every save.
		SharePreferenceUtils.putBoolean(
				ReaderApplication.getInstance(), "CURRENT_READ",
				"CURRENT_READ", true);
		SharePreferenceUtils.putBoolean(
				ReaderApplication.getInstance(), "bookrack",
				"refresh_bookrack", true);
	}

	/***
	 * 获得阅读记录
	 */
	public static LinkedHashMap<String, BookHistory> Get()
	{
		// Returns an empty map when the file has no content; otherwise whatever Gson parses from
		// it.
		LinkedHashMap<String, BookHistory> hashMap = new LinkedHashMap<String, BookHistory>();

		String content = FileUtils.ReadTxtFile(filepath + filename);
		if (!StringUtils.isEmpty(content))
		{
			// 类型为LinkedHashMap<String,BookHistory>的类型tooken
			Type typeOfT = new TypeToken<LinkedHashMap<String, BookHistory>>()
			{
			}.getType();
			Gson gson = new Gson();
			hashMap = gson.fromJson(content, typeOfT);
		}

		return hashMap;
	}

	/**
	 * Returns the stored record for the id, or null when there is none.
	 */
	public static BookHistory GetBookId(int book_id)
	{
		LinkedHashMap<String, BookHistory> hashMap = Get();

		BookHistory bh = null;

		if (null != hashMap && hashMap.size() > 0)
		{
			String keyname = Integer.toString(book_id);
			if (hashMap.containsKey(keyname))
			{
				bh = hashMap.get(keyname);
			}
		}

		return bh;
	}

	/**
	 * Returns true only when the id was present and the file was rewritten without it; unlike
	 * save, it touches neither BookNativeUtil nor the preference flags.
	 */
	public boolean RemoveBookId(int book_id)
	{
		boolean result = false;

		LinkedHashMap<String, BookHistory> hashMap = Get();

		if (null != hashMap && hashMap.size() > 0)
		{
			String keyname = Integer.toString(book_id);
			if (hashMap.containsKey(keyname))
			{
				hashMap.remove(keyname);
				Gson gsonString = new GsonBuilder().create();
				// 类型为LinkedHashMap<String,BookHistory>的类型tooken
				Type typeOfSrc = new TypeToken<LinkedHashMap<String, BookHistory>>()
				{
				}.getType();
				String strValue = gsonString.toJson(hashMap, typeOfSrc);

				FileUtils.WriterTxtFile(filepath, filename, strValue, false);

				result = true;
			}
		}

		return result;
	}

	/**
	 * Returns null, not an empty list, when there is no history.
	 */
	public ArrayList<BookHistory> GetList()
	{
		LinkedHashMap<String, BookHistory> linkedHashMap = Get();
		ArrayList<BookHistory> historyarrayList = null;
		if (null != linkedHashMap && linkedHashMap.size() > 0)
		{
			historyarrayList = new ArrayList<BookHistory>();
			// Walks entries in map order, oldest save first.
			Iterator<?> iter = linkedHashMap.entrySet().iterator();
			while (iter.hasNext())
			{
				@SuppressWarnings("unchecked")
				Map.Entry<String, BookHistory> entry = (Map.Entry<String, BookHistory>)iter.next();
				String key = entry.getKey();
				historyarrayList.add(linkedHashMap.get(key));
			}
			// 排序: reversed first, so that of equal times the later save comes first
			Collections.reverse(historyarrayList);
			// HistorySortByDate puts the newest read_time first.
			Collections.sort(historyarrayList, new HistorySortByDate());

			return historyarrayList;
		}

		return null;
	}

	/**
	 * 获得最后一条有效阅读记录
	 */
	public BookHistory GetLastBookHistory()
	{
		// After GetList's sort, index 0 holds the newest read_time.
		ArrayList<BookHistory> historyarrayList =  GetList();
		if(null != historyarrayList && historyarrayList.size()>0)
		{
			return historyarrayList.get(0);
		}
		
		return null;
	}
	
	@Override
	protected Object doInBackground(Integer... params)
	{
		// params[0] is the action code; HISTORY_GET_BOOKID also reads the book id from params[1],
		// and HISTORY_SAVE needs the seven-argument constructor.
		style = params[0];
		
		if(style == HISTORY_GET_LAST)
		{
			return GetLastBookHistory();
		}
		else if (style == HISTORY_SAVE)
		{
			save(bookInfo, his);
		}
		else if (style == HISTORY_GET_BOOKID)
		{
			return GetBookId(params[1]);
		}
		else if (style == HISTORY_GET_LIST)
		{
			return GetList();
		}

		// Saves and unknown codes return null.
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		// 其他任务不进消息循环处理
		if (style == HISTORY_SAVE || style == 0)
		{
			return;
		}

		Message responseMsg = null;

		if (style == HISTORY_GET_LAST)
		{
			// The message's what is the action code and obj is the result, which may be null.
			responseMsg = handler.obtainMessage(HISTORY_GET_LAST, result);
		}
		else if (style == HISTORY_GET_BOOKID)
		{
			responseMsg = handler.obtainMessage(HISTORY_GET_BOOKID, result);

		}
		else if (style == HISTORY_GET_LIST)
		{
			responseMsg = handler.obtainMessage(HISTORY_GET_LIST, result);
		}

		responseMsg.sendToTarget();
	}

	/**
	 * These codes double as the message what values seen by the handler.
	 */
	public static final int HISTORY_SAVE = 4;

	public static final int HISTORY_GET_LAST = 5;

	public static final int HISTORY_GET_BOOKID = 6;
	
	public static final int HISTORY_GET_LIST = 7;

	/**
	 * 时间排序
	 */
	@SuppressWarnings("rawtypes")
	public class HistorySortByDate implements Comparator
	{
		/**
		 * Returns -1 when arg0 was read later, so sorting with it lists the newest history first.
		 */
		public int compare(Object arg0, Object arg1)
		{
			BookHistory s1 = (BookHistory)arg0;
			BookHistory s2 = (BookHistory)arg1;

			Date d1 = StringUtils.toDate(s1.read_time);
			Date d2 = StringUtils.toDate(s2.read_time);

			// Newer read_time sorts first. Equal times compare as equal.
			if (d1.getTime() > d2.getTime())
			{
				return -1;
			}
			else if (d1.getTime() < d2.getTime())
			{
				return 1;
			}
			return 0;
		}
	}
}
