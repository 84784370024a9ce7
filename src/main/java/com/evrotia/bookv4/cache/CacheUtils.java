/*
 * Manages files under the SD root. Disk cache entries live at cache/cache_<key>.data, and their
 * age is checked against a number of minutes. setDiskCache writes a key's text and getDiskCache
 * reads it back. isCacheDataFailure judges that same file missing or too old, so callers check
 * first, then fetch and write, then read. renameToursit moves the tourist's collection, offline,
 * record, import backup and offline-bookid files to names keyed by the given ggid. The static
 * helpers need no instance, while the cache methods go through getInstance.
 */
package com.evrotia.bookv4.cache;

import android.util.Log;

import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.logic.BookCollectionUtil;
import com.evrotia.bookv4.logic.BookNativeUtil;
import com.evrotia.bookv4.logic.BookOfflineUtil;

import java.io.File;
import java.io.IOException;

/*
 * 缓存数据
 */
public class CacheUtils {
	/***** 实例化 *****/
	static CacheUtils cacheUtils;
	private CacheUtils () {}
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static CacheUtils getInstance() {
		if (cacheUtils == null) {
			cacheUtils = new CacheUtils();
		}
		return cacheUtils;
	}
	
	/***
	 * 缓存数据是否过期---每个本地文件作为缓存文件
	 * @param cache_name----文件名称
	 * @param cache_time_millis---过期的分钟
	 * @return
	 */
	public boolean isCacheDataFailure(String cache_name,int cache_time_millis) {
		boolean failure = false;
		File data = new File(AppConfig.SDPATH + "cache/" + "cache_" + cache_name + ".data");
		System.out.println("缓存数据-->" + AppConfig.SDPATH + "cache/" + "cache_" + cache_name + ".data");
		// A file older than the given minutes is stale: with 30 the limit is 30*60*1000 =
		// 1,800,000 ms, so a file changed 31 minutes ago returns true. A missing file also returns
		// true, so a key that was never written always reads as needing a reload.
		if (data.exists() && (System.currentTimeMillis() - data.lastModified() > (cache_time_millis*1*60*1000)))
			failure = true;
		else if (!data.exists())
			failure = true;
		return failure;
	}
	
	/***
	 * 缓存数据是否过期----指定文件路径
	 * @param path----文件路径
	 * @param cache_time_millis---过期的分钟
	 * @return
	 */
	public boolean isCacheDataFailurePath(String path,int cache_time_millis) {
		boolean failure = false;
		File data = new File(path);
		// Same rule as isCacheDataFailure, but for any full path; the result is also logged under
		// the 3GBOOK tag.
		if (data.exists() && (System.currentTimeMillis() - data.lastModified() > (cache_time_millis*1*60*1000)))
			failure = true;
		else if (!data.exists())
			failure = true;
		Log.i("3GBOOK", path + "文件是否失效====>" + failure);
		return failure;
	}
	
	/***** 删除userid.data *****/
	public static boolean deletPersonalCache(String userid){
		boolean result =false;
		// The result only reports that the file existed when delete was called; delete's own
		// outcome is not part of it.
		File data = new File(AppConfig.SDPATH + "/user/" + userid + ".data");
		if (data.exists()){
			data.delete();
			result =true;
		}
		return result;
	}
	
	/***
	 * 游客改为登录用户
	 * @param ggid
	 */
	public static void renameToursit(String ggid) {
		// Each rename runs on its own. A missing tourist file or an empty or null ggid makes that
		// step return false without stopping the others, and the results are not collected here.
		renameToursitCollection(ggid);//用户收藏
		renameToursitOffline(ggid);//用户离线
		renameToursitRecord(ggid);//用书浏览记录
		renameToursitImport(ggid);
		renameToursitOfflineBookids(ggid);//离线bookids
	}
	
	/**** 离线批量书籍id集合本地文件 ****/
	private static boolean renameToursitOfflineBookids(String ggid){
		boolean result =false;
		String loginFilename = "/user/tourist_" + BookOfflineUtil.filesname;
		File data = new File(AppConfig.SDPATH + loginFilename);
		// Renames tourist_<name> to <ggid>_<name> in the same user folder only when the file
		// exists and ggid is non-empty; true means renameTo was called, not that it succeeded.
		if (data.exists() && ggid != null && !ggid.equals("")) {
			data.renameTo(new File(AppConfig.SDPATH + "/user/" + ggid + "_" + BookOfflineUtil.filesname));
			result =true;
		}
		return result;
	}
	
	//用户收藏
	private static boolean renameToursitCollection(String ggid) {
		boolean result = false;
		String loginFilename = "/user/tourist_" + BookCollectionUtil.filename;
		File data = new File(AppConfig.SDPATH + loginFilename);
		if (data.exists() && ggid != null && !ggid.equals("")) {
			data.renameTo(new File(AppConfig.SDPATH + "/user/" + ggid + "_" + BookCollectionUtil.filename));
			result = true;
		}
		return result;
	}
	
	//用户离线
	private static boolean renameToursitOffline(String ggid) {
		boolean result = false;
		String loginFilename = "/user/tourist_" + BookOfflineUtil.filename;
		File data = new File(AppConfig.SDPATH + loginFilename);
		if (data.exists() && ggid != null && !ggid.equals("")) {
			data.renameTo(new File(AppConfig.SDPATH + "/user/" + ggid + "_" + BookOfflineUtil.filename));
			result = true;
		}
		return result;
	}
	
	//用书浏览记录
	private static boolean renameToursitRecord(String ggid) {
		boolean result = false;
		String loginFilename = "/user/tourist_" + BookNativeUtil.filename;
		File data = new File(AppConfig.SDPATH + loginFilename);
		if (data.exists() && ggid != null && !ggid.equals("")) {
			data.renameTo(new File(AppConfig.SDPATH + "/user/" + ggid + "_" + BookNativeUtil.filename));
			result = true;
		}
		return result;
	}
	
	private static boolean renameToursitImport(String ggid){
		boolean result =false;
		// Unlike the other renames, this one moves a whole directory, bookbackup/tourist/, to
		// bookbackup/<ggid>/.
		String loginFilename = "bookbackup/tourist/";
		File data = new File(AppConfig.SDPATH + loginFilename);
		if (data.exists() && ggid != null && !ggid.equals("")) {
			data.renameTo(new File(AppConfig.SDPATH + "bookbackup/" + ggid +"/"));
			result =true;
		}
		return result;
		
	}
	
	

	/***
	 * 设置本地数据缓存
	 * @param key--文件名
	 * @param value--文件内容
	 * @throws IOException
	 */
	public void setDiskCache(String key, String value) throws IOException {
		// Writes the same cache/cache_<key>.data path that getDiskCache and isCacheDataFailure
		// read; the false flag is passed straight to FileUtils.WriterTxtFile.
		FileUtils.WriterTxtFile(AppConfig.SDPATH + "cache/", "cache_" + key + ".data", value, false);
	}
	
	
	/***
	 * 读取本地缓存数据
	 * @param key--文件名
	 * @return
	 */
	public String getDiskCache(String key) {
		// Any exception from the read is printed and swallowed, so the caller gets null and must
		// handle it.
		String content = null;
		try{
			content=FileUtils.ReadTxtFile(AppConfig.SDPATH + "cache/" + "cache_" + key + ".data");
		}catch(Exception e){
			e.printStackTrace();
		}
		return content;
	}
	
	
}
