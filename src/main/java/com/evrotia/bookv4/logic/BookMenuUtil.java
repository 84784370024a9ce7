/*
 * Supplies a book's chapter list and chapter contents, preferring local copies over the server.
 * The chapter list comes from the disk cache under "bookmenu_" plus the book id, then from bundled
 * assets when offline, or from the server when online. Server responses are stored back in that
 * cache. A chapter's content lives as a ".t" file under AppConfig.SDPATH/bookcon/<bookid>/.
 * getNetMenuCon and Copy treat that file's existence as proof the chapter is available, and they
 * create it from the server or from assets. upd_menu_buyflag edits the cached list after a
 * purchase, so later getList calls see HasOrder set.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.DesContent;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookweb3.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookMenuUtil {

	// 纯获取本地目录列表
	public List<BookMenu> getSDList(Context mContext,int bookid) {
		// Passing offline means only the disk cache and then the assets are consulted, never the
		// server.
		return getList(mContext,0, bookid, false, false, "", 0, "");
	}
	
	/**
	 * 获取图书目录 获取内容顺序： 缓存 -> asset -> interface 如果入参isnetworkconnected == false 则不请求接口
	 * 
	 * @param mContext
	 * @param versionCode：版本号
	 * @param bookid
	 * @param isRefresh
	 * @param isnetworkconnected
	 * @param mid
	 * @param pid
	 * @param ggid
	 * @return
	 */
	public List<BookMenu> getList(Context mContext,int versionCode,int bookid, boolean isRefresh,boolean isnetworkconnected, String mid, int pid, String ggid) {
		// Order: disk cache, then assets if offline or the server if online. A server failure
		// returns null, while an offline call with no usable assets returns whatever GetAssetsList
		// gives, which may be null.
		List<BookMenu> listResult = new ArrayList<BookMenu>();
		Gson gson = new GsonBuilder().create();
		String key = "bookmenu_" + bookid;
		String cacheContent = null;
		CacheUtils cacheutils = CacheUtils.getInstance();
		try
		{
			if(!isnetworkconnected){//如果没有网络直接取本地缓存
				cacheContent = cacheutils.getDiskCache(key);
			}else{
				//如果不刷新 但是缓存未失效 取本地缓存
				if(!isRefresh && !cacheutils.isCacheDataFailure(key,120)){
					cacheContent = cacheutils.getDiskCache(key);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		// A cache entry that parses to null falls through to the assets or the server instead of
		// being returned.
		if (!StringUtils.isEmpty(cacheContent)){ //取缓存中的目录信息
			listResult = gson.fromJson(cacheContent,new TypeToken<List<BookMenu>>() {}.getType());
			if (listResult != null) {
				return listResult;
			}
		}
		
		if(!isnetworkconnected){
			listResult = GetAssetsList(mContext,bookid);
		}else{ //去服务器拉取目录内容
			// The signature is the MD5 of bookid, mid, pid and ApiUrl.md5key joined in that order;
			// the chapter-content request adds menuid after bookid.
			String md5pass = new EncryptUtils().getMD5Str(bookid + mid + Integer.toString(pid) + ApiUrl.md5key);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(ApiUrl.bookid, bookid);
			params.put(ApiUrl.pagenow, 1);
			// Together with pagenow 1, this page size is the only paging sent for the whole list.
			params.put(ApiUrl.pagesize, 0);
			params.put(ApiUrl.pass, md5pass);
			params.put(ApiUrl.pid, pid);
			params.put(ApiUrl.mid, mid);
			params.put(ApiUrl.VersionCode, versionCode);
			Result result = null;
			try {
				params.put(ApiUrl.ggid, URLEncoder.encode(CacheUtils.getInstance().getDiskCache("ggid"),"UTF-8"));
				result = ApiClient.http_get(ApiUrl.url_getmenulist, params,false);
			}catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(result != null && result.Success && result.Content!= null && !result.Content.equals("")){
				try {
					Type listType = new TypeToken<List<BookMenu>>() {}.getType();
					listResult = gson.fromJson(result.Content, listType);
					// The raw response text is cached, not the re-serialised list, and only after
					// parsing has succeeded.
					cacheutils.setDiskCache(key, result.Content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Any failed or empty response makes the method return null, which callers check
				// for.
				listResult = null;
			}
		}
		return listResult;
	}

	/**
	 * 购买完后 更新 目录标识
	 * 
	 * @param mContext
	 * @param bookid
	 * @param menuid
	 */
	public void upd_menu_buyflag(Context mContext,int bookid, int menuid) {
		// Reads the list offline (cache, then assets). If it came from assets, the write below
		// creates the cache entry.
		List<BookMenu> listMenu = getList(mContext,0, bookid, false, false, "", 0, "");
		if (listMenu != null && listMenu.size() > 0) {
			boolean bflag = false;
			for (int i = 0; i < listMenu.size(); i++) {
				if (listMenu.get(i).MenuId == menuid) {
					listMenu.get(i).HasOrder = true;
					bflag = true;
				}
			}
			// The cache is written only when some entry's MenuId matched, so an unknown menuid
			// leaves it untouched.
			if (bflag) {
				String key = "bookmenu_" + bookid;
				String strValue ="";
				try {
					Type listType = new TypeToken<List<BookMenu>>() {}.getType();
					Gson gson = new GsonBuilder().create();
					strValue = gson.toJson(listMenu, listType);
					CacheUtils cacheutils = CacheUtils.getInstance();
					cacheutils.setDiskCache(key, strValue);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	*将assets中的章节内容复制到SD卡
	*/
	public Boolean Copy(Context context,int bookid,int menuid){
		// This is the same path getNetMenuCon checks, so a file written by either method satisfies
		// the other.
		String strMenuPath = AppConfig.SDPATH+"bookcon/"+bookid+"/"+menuid+".t";
		File file = new File(strMenuPath);
		if (file.exists()) {
			return true;
		}else{
			String strassets = "";
			
			// Assets are read only when R.string.version_type is "single_book"; other builds
			// return false here unless the file already exists.
			if(context.getString(R.string.version_type).equals("single_book")){
				strassets = GetAssets(context,bookid,menuid);
			}	
			if (strassets != null && strassets != "") {
				File fMenuPath = new File(AppConfig.SDPATH+"bookcon/"+bookid);
				if(!fMenuPath.exists())
				{
					fMenuPath.mkdirs();//调用mkdirs方法
				}
				File f = new File(strMenuPath);
				if(!f.exists())
				{
					try {
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				InputStream myInput = null;
				OutputStream myOutput = null;
				try {	
					// The asset is opened a second time: GetAssets read it once to check it has
					// content, and this stream copies its bytes unchanged in 1024-byte chunks.
					myInput = context.getAssets().open(bookid+"/"+menuid+".t");
					myOutput = new FileOutputStream(strMenuPath);		
					if (null != myOutput) {			
						byte[] buffer = new byte[1024];
						int length;
						while ((length = myInput.read(buffer)) > 0) {
							myOutput.write(buffer, 0, length);
						}	
						myOutput.flush();
						myOutput.close();
						myInput.close();	
						
						return true;	
					} 
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (myOutput != null) myOutput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (myInput != null) myInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return false;
			}else {
				return false;
			}		
		}	
	}
	
	/**
	 * Returns an empty string when the build is not "single_book" or the asset cannot be opened.
	 */
	public String GetAssets(Context context,int bookid,int menuid) {
		String result = "";		
		try {
			if("single_book".equals(context.getString(R.string.version_type))){
				InputStream inputStream=context.getAssets().open(bookid+"/"+menuid+".t");
				if(null!=inputStream){
					result =FileUtils.ReadTxtFile(inputStream);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean getSDExistMenuCon(int bookid, int menuid) {
		// Because it runs offline, the call only tests for the local chapter file: true if it
		// exists, otherwise a Result carrying "nonet".
		Result result = getNetMenuCon(0, bookid, menuid,false, "", 0, "", "2", "0");
		if (result != null && result.Success)
			return true;
		else
			return false;
	}

	/**
	 * 获取 章节 内容
	 * 
	 * @param versionCode  版本号
	 * @param bookid
	 * @param menuid
	 * @param isnetworkconnected
	 * @param mid
	 * @param pid
	 * @param ggid
	 * @param isautobuy
	 * @param isusedoudou
	 * @return
	 */
	public Result getNetMenuCon(int versionCode,int bookid, int menuid,boolean isnetworkconnected, String mid, int pid, String ggid, String isautobuy, String isusedoudou) {
		Result result = null;	
		// A local file yields Success without reading or setting Content, so callers must read the
		// file themselves.
		String strMenuPath = AppConfig.SDPATH+"bookcon/"+bookid+"/"; //先读取本地文件
		if(FileUtils.checkFileExists(strMenuPath+menuid+".t")){
			result = new Result();
			result.Success = true;
		}else if(!isnetworkconnected){ //无网络
			result = new Result();
			result.Success = false;
			result.ErrorMsg = "nonet";
		}else{ //调用接口 获取数据
			// Signature order here is bookid, menuid, mid, pid, then ApiUrl.md5key.
			String md5pass = new EncryptUtils().getMD5Str(bookid + Integer.toString(menuid) + mid + Integer.toString(pid) + ApiUrl.md5key);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(ApiUrl.bookid, bookid);
			params.put(ApiUrl.menuid, menuid);
			params.put(ApiUrl.mid, mid);
			params.put(ApiUrl.pid, pid);
			params.put(ApiUrl.pass, md5pass);
			params.put("isautobuy", isautobuy);
			params.put("isusedoudou", isusedoudou);
			
			try {
				params.put(ApiUrl.ggid, CacheUtils.getInstance().getDiskCache("ggid"));
				result =ApiClient.http_get(ApiUrl.url_getmenucon, params, false);
			} catch(Exception e){
				e.printStackTrace();
			}
			
			if(result == null){
				result = null;
			}else{
				// An ErrorMsg of "pass" marks Content as encrypted. It is decrypted with
				// ApiUrl.conkey, and a decryption failure makes the whole call return null.
				if(result.ErrorMsg.equals("pass")){
					try {
						result.Content = DesContent.decrypt(result.Content, ApiUrl.conkey);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
				// Only a successful response with an empty or "pass" ErrorMsg is written to disk,
				// after which later calls take the local-file branch.
				if(result.Success && (StringUtils.isEmpty(result.ErrorMsg) || result.ErrorMsg.equals("pass"))){
					FileUtils.WriterTxtFile(strMenuPath, menuid + ".t", result.Content, false);
				}
			}
		}
		return result;
	}

	/**
	 * 取Asset 目录列表
	 * 
	 * @param context
	 * @param bookid
	 * @return
	 */
	private List<BookMenu> GetAssetsList(Context context,	int bookid) {
		// Unlike the public getAssetsMenuList, this reads only in "single_book" builds and returns
		// null otherwise.
		String json = "";
		List<BookMenu> listResult = null;
		try {
			if("single_book".equals(context.getString(R.string.version_type))){
				InputStream inputStream=context.getAssets().open(bookid+"/menu.t");
				if(null!=inputStream){
					json =FileUtils.ReadTxtFile(inputStream);
					Type listType = new TypeToken<List<BookMenu>>() {}.getType();
					Gson gson = new Gson();
					listResult  = gson.fromJson(json, listType);
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return listResult;
	}

	/**
	 * Reads <bookid>/menu.t from assets whatever the build type, returning null if it is missing
	 * or cannot be parsed.
	 */
	public static List<BookMenu> getAssetsMenuList(Context context,int bookid){
		String json = "";
		List<BookMenu> listResult = null;
		try {
			InputStream inputStream=context.getAssets().open(bookid+"/menu.t");
			if(null!=inputStream){
				json =FileUtils.ReadTxtFile(inputStream);
				Type listType = new TypeToken<List<BookMenu>>() {}.getType();
				Gson gson = new Gson();
				listResult  = gson.fromJson(json, listType);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return listResult;
	}
	
	/**
	 * Same as the overload above, but the menu is nested under a collection folder:
	 * <collection_id>/<bookid>/menu.t.
	 */
	public static List<BookMenu> getAssetsMenuList(Context context,String collection_id,int bookid){
		String json = "";
		List<BookMenu> listResult = null;
		try {
			InputStream inputStream=context.getAssets().open(collection_id+"/"+bookid+"/menu.t");
			if(null!=inputStream){
				json =FileUtils.ReadTxtFile(inputStream);
				Type listType = new TypeToken<List<BookMenu>>() {}.getType();
				Gson gson = new Gson();
				listResult  = gson.fromJson(json, listType);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return listResult;
	}
	
	/**
	 * 取目录下的内容索引
	 * @param bookid
	 * @return
	 */
	public static List<String> getCacheList(int bookid) {
		List<String> list = new ArrayList<String>();
		String filePath = AppConfig.SDPATH + "bookcon/" + bookid + "/";
		File file = new File(filePath);
		if (file.exists() && file.isDirectory()) { // 判断文件是否存在 并判断是不是文件夹
			File[] files = file.listFiles(); // 通过调用文件夹的.listFiles()方法，我们可以得到一个描述文件夹中内容的File对象。
			for (File f : files) {
				// Drops the last two characters, the ".t" extension, so "12.t" becomes "12". The
				// order follows listFiles, and a missing directory gives an empty list.
				list.add(f.getName().substring(0, f.getName().length() - 2));
			}
			return list;
		}
		return list;
	}

}
