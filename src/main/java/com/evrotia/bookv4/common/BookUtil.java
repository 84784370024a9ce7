/*
 * Keeps a user's bookshelf on disk as one JSON object that maps each book id, as a decimal string,
 * to its BookInfo. A LinkedHashMap keeps insertion order, and that order is the shelf order. Each
 * method builds the file name from the URL-encoded "ggid" disk-cache entry, or "tourist" in its
 * place, then "_" and the given name, so each value of that entry has its own file. Writers load
 * the map through getCacheMap, change it and rewrite the whole file, and the list and lookup
 * methods use the same loader.
 */
package com.evrotia.bookv4.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.logic.SortByDateUtil;
import com.evrotia.bookv4.logic.SortByOrderUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//此类主要是用于操作自己的书架上书的ID存储于本地的缓存文件
public class BookUtil {
	private static CacheUtils cacheutils = CacheUtils.getInstance();

    
	/**
	 * Adds or replaces a book and moves it to the end of the shelf order; an IOException is
	 * printed and no write happens.
	 */
	public static void save(BookInfo bookcol,String filepath,String filename){
		try {
			String ggid=URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
			if(ggid==null||ggid.equals("")){
				ggid="tourist";
			}
			// A null result from a failed read or parse counts as an empty shelf, so the rewritten
			// file then holds only this book.
			LinkedHashMap<String, BookInfo> book_collect = BookUtil.getCacheMap(filepath,filename);
			if(book_collect==null){
				book_collect=new LinkedHashMap<String, BookInfo>();
			}
			//是否已经有重复的bookid
			String keyname =Integer.toString(bookcol.BookId);
			// Removing before putting moves the entry last, because put on an existing key keeps
			// its old position; e.g. order 5,7,9 with book 7 saved becomes 5,9,7.
			if (book_collect.containsKey(keyname)) {
				book_collect.remove(keyname);
			}
			book_collect.put(keyname, bookcol);
			Gson gson = new GsonBuilder().create();
			String strValue = gson.toJson(book_collect, new TypeToken<LinkedHashMap<String,BookInfo>>(){}.getType());
			// Append is false, so the whole file content is replaced by the new map.
			FileUtils.WriterTxtFile(filepath, ggid+"_"+filename, strValue, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sets IsNewUpdate to 0 and isDeleteUpdate to true on a stored book without moving it; an id
	 * that is not on the shelf writes nothing.
	 */
	public static void deleUpdate(int bookId,String filepath,String filename){
		try {
			String ggid=URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
			if(ggid==null||ggid.equals("")){
				ggid="tourist";
			}
			LinkedHashMap<String, BookInfo> book_collect = BookUtil.getCacheMap(filepath,filename);
			if(book_collect==null){
				book_collect=new LinkedHashMap<String, BookInfo>();
			}
			//是否已经有重复的bookid
			String keyname =Integer.toString(bookId);
			if (book_collect.containsKey(keyname)) {
				// The map holds the parsed objects themselves, so changing them through get
				// changes what is serialized below.
				book_collect.get(keyname).IsNewUpdate = 0;
				book_collect.get(keyname).isDeleteUpdate = true;
				Gson gson = new GsonBuilder().create();
				String strValue = gson.toJson(book_collect, new TypeToken<LinkedHashMap<String,BookInfo>>(){}.getType());
				FileUtils.WriterTxtFile(filepath, ggid+"_"+filename, strValue, false);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Like save, but the book goes first: a fresh map gets it, then every other entry in its old
	 * order; e.g. 5,7,9 with book 9 becomes 9,5,7.
	 */
	public static void saveTop(BookInfo bookcol,String filepath,String filename){
		try {
			String ggid=URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
			if(ggid==null||ggid.equals("")){
				ggid="tourist";
			}
			LinkedHashMap<String, BookInfo> temp = new LinkedHashMap<String, BookInfo>();
			LinkedHashMap<String, BookInfo> book_collect = BookUtil.getCacheMap(filepath,filename);
			if(book_collect==null){
				book_collect=new LinkedHashMap<String, BookInfo>();
			}
			//是否已经有重复的bookid
			String keyname =Integer.toString(bookcol.BookId);
			// Without this removal, putAll would replace the new BookInfo with the stored copy of
			// the same id.
			if (book_collect.containsKey(keyname)) {
				book_collect.remove(keyname);
			}
			temp.put(keyname, bookcol);
			temp.putAll(book_collect);
			Gson gson = new GsonBuilder().create();
			String strValue = gson.toJson(temp, new TypeToken<LinkedHashMap<String,BookInfo>>(){}.getType());
			FileUtils.WriterTxtFile(filepath, ggid+"_"+filename, strValue, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	// 获取自己的书架缓存数据
	public static LinkedHashMap<String, BookInfo> getCacheMap(String filepath,String filename) {
		// Gives an empty map when the file text is empty or exactly "{}", the parsed map
		// otherwise, and null when anything throws, such as the read or the JSON parse.
		LinkedHashMap<String, BookInfo> map=null;
		try {
			String ggid=URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
			if(ggid==null||ggid.equals("")){
				ggid="tourist";
			}
			map=new LinkedHashMap<String, BookInfo>();
			String strValue = FileUtils.ReadTxtFile(filepath+ggid+"_"+filename);
			if(!StringUtils.isEmpty(strValue)&&!strValue.equals("{}")){
				Type type = new TypeToken<LinkedHashMap<String, BookInfo>>() {}.getType();
				Gson gson = new Gson();
				map = gson.fromJson(strValue,type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			map=null;
		} 
		
		return map;
	}
	
	// 删除自己的书架缓存数据
		public static boolean deleteCacheMap(String filepath,String filename) {
			// Deletes the current user's shelf file and returns FileUtils.deleteSDFile's result,
			// or false if anything throws.
			boolean flag=false;
			try {
				String ggid=URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
				if(ggid==null||ggid.equals("")){
					ggid="tourist";
				}
				LinkedHashMap<String, BookInfo> map=null;
				map=new LinkedHashMap<String, BookInfo>();
				flag=FileUtils.deleteSDFile(filepath+ggid+"_"+filename);			
			} catch (Exception e) {
				e.printStackTrace();
				flag=false;
			} 
			
			return flag;
		}

	// 删除自己的书架中一本书,成功返回true,失败返回false
	public static boolean RemoveBookId(int book_id,String filepath,String filename) {
		// Returns true only when the shelf loaded, held the id and the rewrite finished without an
		// exception.
		boolean flag = false;
		try {
			String ggid=URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
			if(ggid==null||ggid.equals("")){
				ggid="tourist";
			}
			LinkedHashMap<String, BookInfo> book_collect = getCacheMap(filepath,filename);
			if (book_collect!= null) {
				String keyname =Integer.toString(book_id);
				if (book_collect.containsKey(keyname)) {
					book_collect.remove(keyname);
					Gson gson = new GsonBuilder().create();
					String strValue = gson.toJson(book_collect, new TypeToken<LinkedHashMap<String,BookInfo>>(){}.getType());
					FileUtils.WriterTxtFile(filepath, ggid+"_"+filename, strValue, false);
					flag = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;

	}

	/**
	 * 从缓存中获取自己的书架并通过更新时间进行排序
	 * @param filepath
	 * @param filename
	 * @return
	 */
	public static ArrayList<BookInfo> getBookListCacheBySort(String filepath,String filename) {
		  // Loads the shelf as a list and sorts it in place with SortByDateUtil; gives null when
		  // loading fails or sorting throws.
		  ArrayList<BookInfo> bookList =null;
		  try {
			   bookList = getBookListCache(filepath,filename);
			     if(bookList==null){
					bookList= null;
				}else{
					Collections.sort(bookList,new SortByDateUtil());
				}
		  } catch (Exception e) {
			  e.printStackTrace();
			  bookList = null;
		}
		 return bookList;
		}
	
	/**
	 * 从缓存中获取自己的书架并通过order数据进行排序
	 * @param filepath
	 * @param filename
	 * @return
	 */
	public static ArrayList<BookInfo> getBookListCacheBySortWithOrder(String filepath,String filename) {
		  ArrayList<BookInfo> bookList =null;
		  try {
			  bookList = getBookListCache(filepath,filename);
			     if(bookList==null){
					bookList= null;
				}else{
					Collections.sort(bookList,new SortByOrderUtil());
				}
		  } catch (Exception e) {
			  e.printStackTrace();
			  bookList = null;
		}
		 return bookList;
		}
	
	// 从缓存中获取自己的书架
		public static ArrayList<BookInfo> getBookListCache(String filepath,String filename ) {
			 // Copies the values into a list in the map's order, which is the stored file order;
			 // null when getCacheMap returns null, empty for an empty shelf.
			 ArrayList<BookInfo> bookList = null;
			try {
				LinkedHashMap<String, BookInfo> list = getCacheMap(filepath,filename);
				if (list == null) {
					bookList= null;
				} else {
					bookList= new ArrayList<BookInfo>();


					Iterator iter = list.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry<String, BookInfo>) iter.next();
						String key = (String) entry.getKey();
						BookInfo cbook = list.get(key);
						bookList.add(cbook);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				bookList= null;
			}

			return bookList;
		}
		
	// 展示选择数据的详情
	public static BookInfo getBookInfo(String filepath,String filename ,String bookid) {
		// The key must be the id as the writers store it, Integer.toString of BookId; null when
		// the shelf fails to load or the id is absent.
		BookInfo detail = null;
		try {
			LinkedHashMap<String, BookInfo> list = getCacheMap(filepath,filename);
			if (list == null) {
				detail = null;
			} else {
				detail = list.get(bookid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			detail = null;
		}
		return detail;
	}
	
	   

		public static String getBookids(String filepath,String filename) {
			// Returns the trimmed text that FileUtils.ReadTxtFileForBookids reads from the user's
			// file, or null if reading or trimming throws.
			String id = "";
			try {
				String ggid=URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
				if(ggid==null||ggid.equals("")){
					ggid="tourist";
				}
				id = FileUtils.ReadTxtFileForBookids(filepath+ggid+"_"+filename).trim();
			} catch (Exception e) {
				e.printStackTrace();
				id = null;
			}
			return id;

		}
		
		  public static boolean saveBookids(String filepath, String filename,String sr) {
				// Writes the given string as the whole file content and returns WriterTxtFile's
				// result, or false on any exception.
				boolean flag = false;
				try {
					String ggid=URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
					if(ggid==null||ggid.equals("")){
						ggid="tourist";
					}
					flag = FileUtils.WriterTxtFile(filepath, ggid+"_"+filename, sr, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return flag;
			}
		  public static boolean saveBooks(String filepath, String filename,List<BookInfo> books) {
				// Replaces the shelf with the list in list order. For a duplicate BookId the later
				// BookInfo wins but keeps the first one's position. An empty list writes "{}",
				// which getCacheMap reads back as an empty map.
				boolean flag = false;
				try {
					String ggid=URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
					if(ggid==null||ggid.equals("")){
						ggid="tourist";
					}
					Gson gson = new GsonBuilder().create();
					LinkedHashMap<String, BookInfo> book_collect = new LinkedHashMap<String, BookInfo>();
					for(BookInfo book:books){
						book_collect.put(book.BookId+"", book);
					}
					String strValue = gson.toJson(book_collect, new TypeToken<LinkedHashMap<String,BookInfo>>(){}.getType());
					flag = FileUtils.WriterTxtFile(filepath,  ggid+"_"+filename, strValue, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return flag;
		  }
		  
		  
		  /**
			 * 判断硬盘的缓存数据是否失效
			 * 
			 * @param filepath
			 *            缓存文件的目录
			 * @param filename
			 *            缓存文件的文件名
			 * @param cache_time_millis
			 *            缓存有效时长（分钟）
			 * @return
			 */
			public static boolean isCacheDataFailure(String filepath,String filename,int cache_time_millis) {
				
				String ggid="";
				// True only when the file exists and is older than the given number of minutes; a
				// missing or recent file gives false.
				boolean failure = false;
				try {
					 ggid=URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
					 if(ggid==null||ggid.equals("")){
						ggid="tourist";
					 }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				File data = new File(filepath + ggid+"_"+ filename);
				System.out.println("缓存数据-->"+filepath + ggid+"_"+filename);
				// Minutes become milliseconds here, e.g. 30 gives 1,800,000, so a file changed 31
				// minutes ago counts as stale; the int product is exact only up to 35791 minutes.
				if (data.exists()&& (System.currentTimeMillis() - data.lastModified()) > (cache_time_millis * 60 * 1000)) {
					failure = true;
				} else if (!data.exists()) {
					failure = false;
				}
				return failure;
			}
			
			public static boolean isCacheMaxMenuDataFailure(String date){
				// Takes the text before the first space as the day and returns false only when it
				// equals DateUtil.getDay for now; a string with no space makes substring(0, -1)
				// throw.
				boolean isFail=true;
				String s=date.substring(0, date.indexOf(" "));
				String date2=DateUtil.getDay(new Date());
				if(s.equals(date2)){
					isFail=false;
				}
				return isFail;
			}
			

}
