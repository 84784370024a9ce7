/*
 * Seeds local data from a collection book bundled in the app's assets. Each asset book is saved as
 * a collection entry, the last one becomes the reading-history entry, and each book's info is
 * written to the disk cache. The constructor reads the ggid from the disk cache, which decides the
 * key the collection is saved under. execute calls the steps in a fixed order.
 */
package com.evrotia.bookv4.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.CollectionBookInfo;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.cache.CacheUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CollectionBookExecutor {
    private Context context;
    private CacheUtils cacheUtils;
    private List<BookInfo> bookInfoList;
	/**
	 * Read once in the constructor; a null or empty value makes addCollection save under the
	 * tourist key.
	 */
	private String ggid;
	private BookInfoUtil bookInfoUtil;
    public CollectionBookExecutor(Context context){
    	this.context=context;
		cacheUtils = CacheUtils.getInstance();
		ggid = cacheUtils.getDiskCache("ggid");
		bookInfoUtil=new BookInfoUtil();
    }
    /**
     * getBookInfoList must run first, because the other steps read the list it fills.
     * addCollection does nothing when that list is null.
     */
    public void execute(){
		getBookInfoList();
    	addCollection();
    	addHistory(bookInfoList);
    	addBookInfo(bookInfoList);
    }
	private void getBookInfoList() {
		// Replaces the field on each call, so the later steps use the list from the most recent
		// read.
		bookInfoList=bookInfoUtil.getAssetsBookList(context);
		
	}
    @SuppressLint("SimpleDateFormat")
	private boolean addCollection(){
		
		String preferenceKey;
    	if (ggid != null && !ggid.equals("")) {
			preferenceKey = ggid;
		} else {
			preferenceKey = "tourist";
		}
		// Each book is saved by its own BookCollectionAsynUtil with a one-element list; the list
		// declared inside the loop shadows the field.
		for(int i=0;bookInfoList!=null&&i<bookInfoList.size();i++){
			if(bookInfoList!=null&&bookInfoList.get(i)!=null){
				BookInfo bookInfo=bookInfoList.get(i);
	    		List<BookInfo> bookInfoList=new ArrayList<BookInfo>();
	    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    		// Each book is stamped with the current local time, to the second, and marked not
	    		// deleted before it is saved.
	    		bookInfo.CollectTime = sdf.format(new Date());
	    		bookInfo.isDelete = false;
	    		bookInfoList.add(bookInfo);
	    		new BookCollectionAsynUtil(context, bookInfoList, preferenceKey).save(bookInfoList);
    		}else{
    			Log.i("collection_type","集合打包的书assert文件可能不存在");
    		}
		}
    	
		
		// Returns true whether or not any book was saved.
		return true;
	}
	private void addHistory(List<BookInfo> bookInfoList){
		if(bookInfoList==null||bookInfoList.isEmpty()){
			return ;
		}
		BookInfo bookInfo=bookInfoList.get(bookInfoList.size()-1); //选取集合书中的最后一本为最近阅读记录
		if(bookInfo==null){
			return ;
		}
		BookMenu bookMenu=getFirstMenu(bookInfo.BookId);
		// History is written only when no record exists for this BookId and its first chapter was
		// found, so an existing reading record is kept.
		if(BookHistoryUtil.GetBookId(bookInfo.BookId)==null){
			if(bookMenu!=null){
				new BookHistoryUtil(bookInfo,bookMenu.MenuId,bookMenu.MenuName,0,0,"0","").saveHistory();
			}
		}
	}
	/**
     * 获取集合书中指定子书的第一章
     */
	private BookMenu  getFirstMenu(int bookId){
		BookMenu bookMenu=null;
		// A BookId of 0 skips the asset lookup and yields no chapter.
		if(bookId==0){
			return null;
		}
		CollectionBookInfo b=bookInfoUtil.getCollectionBookInfo(context);
		// Menus are looked up by the collection id from the asset metadata together with the
		// sub-book id, and the first entry is taken as the first chapter.
		List<BookMenu> bookMenus=BookMenuUtil.getAssetsMenuList(context,b.collection_book_id, bookId);
		if(bookMenus==null||bookMenus.isEmpty()){
			return null;
		}
		bookMenu=bookMenus.get(0);
		return bookMenu;
	}
    private void addBookInfo(List<BookInfo> bookInfoList){
       if(bookInfoList==null||bookInfoList.isEmpty()){
    	   return ;
       }
       for(int i=0;i<bookInfoList.size();i++){
    	   BookInfo bookInfo=bookInfoList.get(i);
    	   if(bookInfo==null){
    		   continue;
    	   }
			try {
				// Books with BookId 0 are skipped. For the others, the entry BookInfo_<BookId> is
				// written only when it is missing or empty, so existing cached data is not
				// replaced. An IOException skips just that book.
				if (bookInfo.BookId != 0) {
					String sign = "BookInfo_" + bookInfo.BookId;
					String cache = cacheUtils.getDiskCache(sign);
					if (cache == null || cache.equals("")) {
						Gson gson=new Gson();
						cache=gson.toJson(bookInfo);
						cacheUtils.setDiskCache(sign, cache);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
    	   
       }
    }

}
