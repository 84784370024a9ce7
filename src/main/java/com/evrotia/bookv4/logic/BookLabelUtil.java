/*
 * Keeps a reader's bookmarks in one JSON file on external storage, as a map from book id (as a
 * string) to that book's list of BookLabel entries. Every operation reads the whole file through
 * Get() and, when it changes something, writes the whole map back, so there is no in-memory state
 * across calls. As an async task, the snapshot built by the full constructor is either saved or
 * checked off the main thread, chosen by the first execute parameter. The outcome is posted to the
 * given Handler. GetList and GetLastBookHistory flatten all books' labels and order them newest
 * first by read time.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.been.BookLabel;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.ReaderAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BookLabelUtil extends ReaderAsyncTask<Integer,Void,Integer>{
   
	/**
	 * Used as the Message.what in onPostExecute; the Integer outcome travels as Message.obj.
	 */
	public static final int BOOKLABEL_RESULT = 12002;//实现AsyncTask异步实现接口 返回OK值
	public static final int BOOKLABEL_FLAG=12000;//实现AsyncTask异步，查看当前页面是否有标签
	public static final int BOOKLABEL_SAVE=12001;//实现AsyncTask异步 保存标签书签
	/**
	 * Shared by every read and write; the file holds the whole label map, so writers replace it
	 * rather than append.
	 */
	private static String filepath = AppConfig.SDPATH+"/user/";
    private static String filename = "book_label.dat"; 
	BookLabel his =null;
	int book_id;
	Handler handler; 
	
	public BookLabelUtil(){}
	
	public BookLabelUtil(int book_id,String book_name,String image_url,String author_name,
			int menu_id,String menu_name,int beg,int bed,String percent,String content,
			Handler handler){
		// This pattern is the read_time that HistorySortByDate later turns back into a Date
		// through StringUtils.toDate, so both sides must keep the same format.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		his = new BookLabel(); 
		his.author_name=author_name;
		his.book_id=book_id;
		his.book_name=book_name;
		his.image_url=image_url;
		his.menu_id=menu_id;
		his.menu_name=menu_name;
		his.read_time=sf.format(new Date());		
		his.buf_begin=beg;
		his.buf_end=bed;
		his.percent=percent;
		his.read_content=content;
		this.book_id=book_id;
		this.handler=handler;
	}
	
	  
	/**
	 * Returns 1 when the label was added and -1 when the book already has a label with the same
	 * menu_id and buf_begin. Example: an existing label (menu 3, begin 120) plus a new (menu 3,
	 * begin 120) gives -1, while (menu 3, begin 121) gives 1.
	 */
	private int save(int bookId,BookLabel book) {
		int index = 1;
       LinkedHashMap<String,List<BookLabel>> hashMaps = Get(); // 用来保存所有的节点信息
	   if(hashMaps==null || hashMaps.size()<=0){
			 hashMaps = new LinkedHashMap<String, List<BookLabel>>();
	    }
		 String keyname = Integer.toString(bookId);
		 List<BookLabel> llb = hashMaps.get(keyname); // 取得bookid呼应历史记录
		 if (llb != null) {  //这个也是有可能会存的
			 boolean save = true; // 代表是否存
			 // The loop has no break, so a later non-matching label cannot undo a match found
			 // earlier.
			 for (BookLabel bookLabel : llb) {
				if( bookLabel.menu_id==book.menu_id && bookLabel.buf_begin==book.buf_begin ){
					index = -1; //不需要存储
					save=false;
				}
			}
			 if(save){		
			    index = 1;				
			    llb.add(book);	
			    hashMaps.put(keyname, llb);
			 }
		 } else {
			 index = 1;			
		   	 List<BookLabel> nllb = new ArrayList<BookLabel>();
		   	 nllb.add(book);
			 hashMaps.put(keyname, nllb);
		 }
		 // The file is rewritten even when nothing was added, using the same map type Get() reads
		 // back.
		 Gson gson = new GsonBuilder().create();
		 Type type = new TypeToken<LinkedHashMap<String, List<BookLabel>>>() {
		 }.getType();
		 String strValue = gson.toJson(hashMaps, type);
		 FileUtils.WriterTxtFile(filepath,filename,strValue,false);
		 return index;
	}
	
	/**
	 * Performs the same duplicate test as save without writing. It returns 2 when the page already
	 * has a label and -2 otherwise, including when the file is empty.
	 */
	public  int isLabelFlag(int bookId,BookLabel book){
		int index=-2;
		LinkedHashMap<String,List<BookLabel>> hashMaps = Get(); // 用来保存所有的节点信息
		if(hashMaps==null || hashMaps.size()<=0){
			hashMaps = new LinkedHashMap<String, List<BookLabel>>();  
	    }
		String keyname = Integer.toString(bookId);
		List<BookLabel> llb = hashMaps.get(keyname); // 取得bookid呼应历史记录
		if (llb != null){
			 for (BookLabel bookLabel : llb) {
					if( bookLabel.menu_id==book.menu_id && bookLabel.buf_begin==book.buf_begin ){					
						index=2;
					}
				}
		}	
		return index;
	}
	
	
	 /**
	  * Returns an empty map when the file is missing or empty, otherwise the map Gson parses from
	  * the file, whose key order follows the JSON.
	  */
	 public static LinkedHashMap<String, List<BookLabel>> Get() {
		 LinkedHashMap<String, List<BookLabel>> hisMap = new LinkedHashMap<String, List<BookLabel>>(); 
		 String strValue ="";
	      strValue =FileUtils.ReadTxtFile(filepath+filename);
		  if (!StringUtils.isEmpty(strValue)) {
			 Type type = new TypeToken<LinkedHashMap<String, List<BookLabel>>>(){}.getType();
			 Gson gson = new Gson();
			 hisMap = gson.fromJson(strValue, type);
		 }
		 return hisMap; // 保存所有的节点信息
	 }
	
	/**
	 * Returns null rather than an empty list when the book has no entry.
	 */
	public List<BookLabel> GetBookId(int book_id) {
	 		 List<BookLabel> his = null;
			 LinkedHashMap<String,List<BookLabel>> hisMap = Get();
			 if (hisMap != null && hisMap.size() > 0) {
				 String keyname = Integer.toString(book_id);
			 	if (hisMap.containsKey(keyname)) {
				 	his = hisMap.get(keyname);
				}
			  }
		 return his;
	 }
  	  /**
  	   * Returns true whenever the book has an entry, even if no label matched and nothing was
  	   * removed. The match uses buf_begin alone, so menu_id is ignored.
  	   */
  	  public boolean RemoveBookLabelByBookId(int book_id,int begin) {
		 boolean bflag = false;
		 LinkedHashMap<String,List<BookLabel>> list = Get(); 
		 if (list != null && list.size() > 0) {
			String keyname = Integer.toString(book_id);
			if (list.containsKey(keyname)) {
				List<BookLabel> llb=list.get(keyname);
				// The break right after remove is needed because continuing a for-each loop after
				// removing from the same ArrayList would throw ConcurrentModificationException.
				// Only the first matching label is removed.
				for(BookLabel a :llb){
					 if(a.buf_begin==begin){
						 llb.remove(a);
						 break;
					 }
				}
				// The list is already the one held in the map, so this put keeps the same key and
				// the file write below persists the removal.
				list.put(keyname, llb);
				Gson gson = new GsonBuilder().create();
				Type type = new TypeToken<LinkedHashMap<String, List<BookLabel>>>(){}.getType();
				String strValue= gson.toJson(list, type);
				FileUtils.WriterTxtFile(filepath,filename,strValue,false);			
				bflag = true;
			}
		 }
		 return bflag;
	 }
	  
	  
     
     /**
      * Joins every book's labels in map order and then sorts them, so the result is newest first
      * across all books. Returns null when there are no labels at all.
      */
     public ArrayList<BookLabel> GetList() {
		BookLabelUtil history = new BookLabelUtil();
		LinkedHashMap<String,List<BookLabel>> list = Get();   // 获取所有的历史数据记录
		if (list != null && list.size() > 0) {
			ArrayList<BookLabel> listItem = new ArrayList<BookLabel>();
			Iterator<Map.Entry<String, List<BookLabel>>> iter = list.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, List<BookLabel>> entry = (Map.Entry<String, List<BookLabel>>) iter.next();
				String key = entry.getKey();
				listItem.addAll(list.get(key));  // 添加所有的bookreadhistory
			}
			// 降序排序
			Collections.sort(listItem, new HistorySortByDate());
			return listItem;
		}
		return null;
	 }

  	   
       
       /**
        * Relies on GetList's newest-first order, so index 0 is the most recently stamped label;
        * null when none exist.
        */
       public BookLabel GetLastBookHistory() {
    	    BookLabel dt = null;
    	    ArrayList<BookLabel> booklist = GetList();
    	    if (booklist != null && booklist.size() > 0) {
    			dt = booklist.get(0);
    		}
    		return dt;
    	}
       
       
       
     // 按阅读时间降序排序
   	public class HistorySortByDate implements Comparator {
   		private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

   		@Override
   		public int compare(Object object1, Object object2) {
   			BookLabel bookLabel1 = (BookLabel) object1;
   			BookLabel bookLabel2 = (BookLabel) object2;
   			Date d1 = StringUtils.toDate(bookLabel1.read_time);
   			Date d2 = StringUtils.toDate(bookLabel2.read_time);
   			// Reversed order: the later read_time sorts first, for example 12:00 before 11:00, and
   			// equal times give 0.
   			return d1.getTime() > d2.getTime() ? -1 : (d1.getTime() < d2.getTime() ? 1 : 0);
   		}
   	}

	/**
	 * Any code other than BOOKLABEL_SAVE or BOOKLABEL_FLAG yields null, which is still posted to
	 * the handler.
	 */
	@Override
	protected Integer doInBackground(Integer... params) {
		if (BOOKLABEL_SAVE == params[0]) {
			return save(book_id, his);
		} else if(BOOKLABEL_FLAG==params[0]){
			return isLabelFlag(book_id, his);
		}else {
			return null;
		}
	}


	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the main thread, so the handler receives exactly one message per execution. This
		// requires the constructor that sets handler.
		handler.obtainMessage(BOOKLABEL_RESULT, result).sendToTarget();
		super.onPostExecute(result);
	}


}
