package com.evrotia.bookv4.cache;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/*
 * 本地数据缓存
 */
public class WebViewCache {
	
	private String WebViewCacheFolder = "webviewcache/";
	
	public String getCachePath(String url) {
		String name_md5 = new EncryptUtils().getMD5Str(url);
		return "file://" + AppConfig.SDPATH + this.WebViewCacheFolder + name_md5 + ".html";
	}
	
	/**
	 * Offline (isnet false), any existing file counts regardless of age. Online, the file must be
	 * younger than the given minutes, e.g. 10 gives 600,000 ms. A missing or too-old file returns
	 * false.
	 */
	public boolean isCacheDataExist(String url,int cache_time_millis,boolean isnet) {
		String name_md5 = new EncryptUtils().getMD5Str(url);
		int millis=cache_time_millis*60000;
		boolean failure = false;
		File data = new File(AppConfig.SDPATH + this.WebViewCacheFolder + name_md5 + ".html");
		if (data.exists()){
			if(!isnet){
				return true;
			}else{
				if (System.currentTimeMillis() - data.lastModified() < millis)
					return true;
			}
		}else if (!data.exists()){
			failure = false;
		}
		return failure;
	}
	
	/***
	 * 加载数据并缓存
	 * @param url---数据地址
	 */
	public void setDiskCache(final String url, Map<String, Object> params) {
		String name_md5 = new EncryptUtils().getMD5Str(url);
		final Map<String, Object> callerParams = params;
		try {
			// The fetch runs on its own thread, so this returns before the file exists. The
			// caller's map is copied into a new one before webview=1 is added, which leaves the
			// caller's map unchanged.
			new Thread() {
				@Override
				public void run() {
					Map<String, Object> params = new HashMap<String, Object>();
					if (callerParams != null)
						params.putAll(callerParams);
					params.put("webview", 1);
					Result r = null;
					try {
						r = ApiClient.http_get(url,params,true,false);
						
					} catch (AppException e) {
						e.printStackTrace();
					}
					// Only non-empty content is written, so a failed or empty response keeps any
					// earlier cached file in place.
					if (r != null && !StringUtils.isEmpty(r.Content))
						FileUtils.WriterTxtFile(AppConfig.SDPATH + WebViewCacheFolder, name_md5 + ".html",
								r.Content, false);
				}
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
