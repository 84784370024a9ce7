/*
 * A background service that starts several delayed network tasks and handles all their results in
 * one shared Handler. After 3 seconds it fetches the domain list and syncs book collections, and
 * after 6 seconds it fetches the big-picture width. It fetches payment parameters only on platform
 * "100", on network type 1, when the payment app is absent and no APK is cached. After 10 seconds
 * a separate thread uploads the crash log. onStartCommand queues APK downloads through
 * DownloadManager, and splash-image messages compare a new image id with the cached JSON before
 * downloading.
 */
package com.evrotia.bookv4.service;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.DownLoadCooperation;
import com.evrotia.bookv4.been.QifuParams;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.ImageDownLoadUtil;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BigPicSizeUtil;
import com.evrotia.bookv4.logic.BookCollectionAsynUtil;
import com.evrotia.bookv4.logic.DomainListUtil;
import com.evrotia.bookv4.logic.LaunchSplushUtil;
import com.evrotia.bookv4.logic.QifuUtil;
import com.evrotia.bookweb3.R;
import com.qihoo360pp.demo.download.DemoApkDownload;
import com.qihoo360pp.demo.download.DemoConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppService extends Service {

	
	public static final int GET_DOMAIN_LIST = 1002;
	public static final String KEY = "launchImage";
	public static final int DOWNLOAD_COOPERATION_SOFT = 1001;
	private AppContext appContext;
	private int versionCode;
	/**
	 * Every helper task gets this Handler, so all results come back here by message code.
	 * Returning false also lets the Handler's own handleMessage run, which does nothing by
	 * default.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// Expects JSON with a "data" array whose first element holds "hvalue" with "pid" and
			// "imgurl". The JSON is kept in launchSplush so case 1000 can cache it later. If the
			// cached pid matches the new one, the service stops without downloading.
			case 3000:
				launchSplush = (String) msg.obj;
				System.out.println("后台得到了json--->" + launchSplush);
				try {
					String cache = cacheutils.getDiskCache(KEY);
					JSONObject objectNew = new JSONObject(launchSplush);
					JSONArray jsonArrayNew = new JSONArray(objectNew
							.get("data").toString());
					String imageIdNew = jsonArrayNew.getJSONObject(0)
							.getJSONObject("hvalue").getString("pid");
					String imageUrl = jsonArrayNew.getJSONObject(0)
							.getJSONObject("hvalue").getString("imgurl");
					if (!TextUtils.isEmpty(cache)) {
						JSONObject object;
						object = new JSONObject(cache);
						JSONArray jsonArray = new JSONArray(object.get("data")
								.toString());
						String imageId = jsonArray.getJSONObject(0)
								.getJSONObject("hvalue").getString("pid");

						if (imageIdNew.equals(imageId)) {
							stopSelf();
							return false;
						} else {
							download(imageUrl);
						}

					} else {
						download(imageUrl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1000:
				try {
					// Persists the JSON that case 3000 saved, so the next comparison uses the
					// latest image id.
					cacheutils.setDiskCache(KEY, launchSplush);
				} catch (IOException e) {
					e.printStackTrace();
				}
				stopSelf();
				break;

			case 4000:
				File imgFile = new File(ImageDownLoadUtil.WELCOME_SPLUSH);
				if (imgFile.exists()) {
					// deleteOnExit only schedules removal for when the VM exits; the file stays
					// until then.
					imgFile.deleteOnExit();
				}
				break;
			case 10005:
				QifuParams qifuParams = (QifuParams) msg.obj;
				if (qifuParams != null) {
					DemoApkDownload demoApkDownload = new DemoApkDownload(
							AppService.this, handler);
					demoApkDownload.checkUpdate(qifuParams != null ? qifuParams.mer_code
							: "");
				}
				break;
			// A non-null, non-empty list replaces ReaderApplication.doMainList; a null or empty
			// one keeps the previous list.
			case DOWNLOAD_COOPERATION_SOFT:
				if (msg.obj != null && !((List) msg.obj).isEmpty()) {
					ReaderApplication.doMainList = (List) msg.obj;
					for (int i = 0; i < ReaderApplication.doMainList.size(); i++) {
						Log.i("domain",
								ReaderApplication.doMainList.get(i).domain_name);
					}
				}

				break;

			// After a collection sync, clears the cached tourist collection and reloads the
			// bookshelf if its fragment exists.
			case 1003:

				CacheUtils.deletPersonalCache("tours_book_collect");
				LogUtils.debug(TAG, "SYN_COLLECTION_LIST_SUCCESS fragmentBookself"+ReaderApplication.getInstance().fragmentBookself);
				if (ReaderApplication.getInstance().fragmentBookself != null) {
					ReaderApplication.getInstance().fragmentBookself
							.getListAfterSYN(false);
				}
				break;
			case 1006:
				if(msg.obj != null){
					Result result = (Result) msg.obj;
					// Only a successful, non-empty width is kept, both in memory and in
					// preferences, so it survives restarts.
					if(result.Success && result.Content != null && !result.Content.equals("")){
						ReaderApplication.getInstance().bigPicSize.size = result.Content;
						//将大图场景下所需要的图片的宽度存入sharePreference		
						SharePreferenceUtils.putString(AppService.this, "bigPicSize", result.Content);
					}
				}
				break;
			default:
				break;

			}
			return false;
		}
	});
	private CacheUtils cacheutils;
	private String launchSplush;
	private String mid;
	private int pid;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = AppContext.getInstance();
		// Kept for loadLauncherImageUrl, which sends it with the splash request.
		versionCode = appContext.getPackageInfo().versionCode;
		cacheutils = CacheUtils.getInstance();
		// Both delayed runnables run on the handler's thread, so these tasks start 3 and 6 seconds
		// after creation.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getDomainList();
				asynCollection(AppService.this);

			}
		}, 3000);
		/*获取大图的宽度*/
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getBigPicSize();
				
			}
		}, 6000);

		String platFormId = getResources().getString(R.string.platformid);
		if (platFormId.equals("100")) {
			String ggid = cacheutils.getDiskCache("ggid");
			// 如果当前有安装奇付天下，则不启动下载的线程
			if (TextUtils.isEmpty(getPayAction())) {

				if (appContext.getNetworkType() == 1) {
					DemoConfig.APKPATH = getCacheDir().getAbsolutePath()
							+ "/tempqihoopay.apk";// 设置下载地址
					File file = new File(DemoConfig.APKPATH);

					// Skips the parameter fetch when a previously downloaded APK already sits in
					// the cache directory.
					if (!file.exists()) {
						getQifuParams(ggid, 5);
					}
				}
			}

		}
		// Runs on its own thread because submitLog posts synchronously and waits for the server's
		// Result.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000 * 10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 判断是否需要提交日志
				submitLog();
			}
		}).start();

	}

	private void getBigPicSize() {
		BigPicSizeUtil bps = new BigPicSizeUtil(AppService.this, handler);
		bps.execute();
	}

	/**
	 * 提交日志
	 */
	private void submitLog() {
		SharedPreferences current = getSharedPreferences(
				"com.evrotia.bookv4", MODE_PRIVATE);
		SharedPreferences.Editor currentEditor = current.edit();
		// Something else sets the "appexception" flag; when it is false, nothing is uploaded.
		boolean isLog = current.getBoolean(
				"appexception", false);
		String path;
		if (isLog) {
			boolean isExist = false;
			File file = null;
			try {
				// The directory is checked first, then the log file inside it; any exception
				// leaves isExist false.
				file = new File(AppException.filepath);
				if (file.exists()) {
					file = new File(AppException.filepath + AppException.filename);
					if (file.exists()) {
						isExist = true;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (isExist) {
				path = AppException.filepath + AppException.filename;

				String log = FileUtils.ReadTxtFile(path);
				if (!StringUtils.isEmpty(log)) {
					String phonestr;
					TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					// getLine1Number may be null or empty, and either case sends an empty mobile
					// value.
					if (phoneMgr.getLine1Number() == null
							|| phoneMgr.getLine1Number().equals(""))
						phonestr = "";
					else
						phonestr = phoneMgr.getLine1Number();
					Map<String, Object> paramsMap = ApiUtil
							.addRequiredParamByPost();
					paramsMap.put("suggest", "GlobalError");
					paramsMap.put("mobile", phonestr);
					paramsMap.put("ggid",
							cacheutils.getDiskCache("ggid"));
					paramsMap.put("log", log.trim());
					// 提交日志到服务器成功后，删除之前存在的日志文件
					Result result = ApiUtil.getResultByPost(
							ApiUrl.url_user_feed_back, paramsMap, null, false,
							null);
					// Only on success are the flag cleared and the file deleted; a null or failed
					// result keeps both, so the next start retries.
					if (result != null) {

						if (result.Success) {

							LogUtils.debug(TAG, "submitLog Success");
							currentEditor
									.putBoolean(
											"appexception",
											false).commit();

							try {
								file.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				}

			} else {
				// The flag was set but no file exists, so clearing it stops repeated checks.
				currentEditor.putBoolean(
						"appexception", false)
						.commit();
			}

		}
	}

	/**
	 * Scans every installed package case-insensitively and returns a fixed action string on a
	 * match, else null; callers only test for emptiness.
	 */
	private String getPayAction() {
		PackageManager pm = getPackageManager();
		List<PackageInfo> packInfos = pm.getInstalledPackages(0);

		for (PackageInfo info : packInfos) {
			if (info.packageName
					.equalsIgnoreCase("com.qihoo360pp.qihoopay")) {
				return "com.qihoopay.pay";
			}
		}
		return null;
	}

	/**
	 * The amount goes to the task as a string, so 5 becomes "5".
	 */
	private void getQifuParams(String ggid, int money) {

		QifuUtil qifuUtil = new QifuUtil(this, handler);
		qifuUtil.execute(ggid, String.valueOf(money));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void downLoadAPK(DownLoadCooperation soft) {
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(soft.url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// Saves to AppConfig.SDPATH + "download/" + name + ".apk", so an item named "reader" lands
		// in download/reader.apk.
		request.setDestinationUri(Uri.fromFile(new File(AppConfig.SDPATH + "download/", soft.name + ".apk")));
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			// The second call overrides the first, so the notification stays visible after the
			// download completes.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		request.setTitle(soft.name);
		request.setMimeType("application/vnd.android.package-archive");

		if (Integer.parseInt(Build.VERSION.SDK) <= 9) {
			request.setDestinationUri(uri);
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
		}

		// Maps the system download id to the item id so whoever reads the static map can match a
		// finished download to its item.
		long id = downloadManager.enqueue(request);
		downloadIdList.put(id, soft.id);

	}

	public static DownloadManager downloadManager;

	public static Map<Long, String> downloadIdList = new HashMap<Long, String>();
	private static final String TAG = AppService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Only an intent whose "type" is DOWNLOAD_COOPERATION_SOFT and whose item has a non-empty url
	 * starts a download; every path returns the default start mode.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.hasExtra("type")) {
				if(intent.getIntExtra("type", 0) == DOWNLOAD_COOPERATION_SOFT){
					DownLoadCooperation soft = (DownLoadCooperation) intent.getSerializableExtra("soft");
					if (soft.url != null && !soft.url.equals("")) {
						Log.i("download", "id--" + soft.id + ",url--" + soft.url
								+ ",name--" + soft.name);
						downLoadAPK(soft);
					}
				}
				
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Passes versionCode, current connectivity, mid and pid to the splash-image request task.
	 */
	private void loadLauncherImageUrl() {
		new LaunchSplushUtil(versionCode, appContext.isNetworkConnected(), mid,
				pid, handler).execute();
	}

	private void download(String imageUrl) {
		new ImageDownLoadUtil(imageUrl, handler).execute();
	}

	private void getDomainList() {

		new DomainListUtil(this, handler).execute();
	}

	/**
	 * Merges the tourist collection into the cached collection of the ggid user, drops books
	 * marked deleted, and uploads the result. Nothing runs when the user's list is null or empty,
	 * even if the tourist list has books.
	 */
	public void asynCollection(Context context) {
		BookCollectionAsynUtil bookCollectionAsynUtil = new BookCollectionAsynUtil(
				context, "tourist");
		List<BookInfo> touristBookInfos = bookCollectionAsynUtil.getBookListCacheByOrder();
		String ggid = CacheUtils.getInstance().getDiskCache(
				"ggid");
		BookCollectionAsynUtil userCollectionAsynUtil = new BookCollectionAsynUtil(
				context, ggid);
		List<BookInfo> userBookInfos = userCollectionAsynUtil
				.getBookListCacheByOrder();
		if (userBookInfos != null && !userBookInfos.isEmpty()) {

			if (touristBookInfos != null && !touristBookInfos.isEmpty()) {
				userBookInfos.addAll(touristBookInfos);
			}
			// Iterates over a copy because removing from userBookInfos while iterating it would
			// throw ConcurrentModificationException. The inner loop breaks right after removing.
			// Example: user [A,B] plus tourist [C marked deleted] gives [A,B,C], then C is
			// removed, leaving [A,B].
			List<BookInfo> temp = new ArrayList<BookInfo>();
			temp.addAll(userBookInfos);
			for (BookInfo bookInfo : temp) { // 如果将游客的收藏删除，需要在合并的集合里面比对删除
				if (bookInfo.isDelete) {

					for (BookInfo bookInfo2 : userBookInfos) {
						if (bookInfo2.BookId == bookInfo.BookId) {
							userBookInfos.remove(bookInfo2);
							break;
						}
					}
				}
			}

			Log.i("asyn_collection", "进来就要同步数据收藏数据");
			BookCollectionAsynUtil allAsynUtil = new BookCollectionAsynUtil(
					context, userBookInfos, ggid, handler);
			// The upload runs with the handler, whose case 1003 clears the tourist cache and
			// refreshes the bookshelf.
			allAsynUtil.execute(1);
		}
	}

}
