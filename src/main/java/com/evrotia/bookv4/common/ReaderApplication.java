/*
 * Holds process-wide state for the reader app: a singleton reachable through getInstance, static
 * reading settings and install status, one-way feature flags, and references to the bookshelf,
 * guess and user-centre views. onCreate fixes the startup order: it builds the history helper,
 * loads the picture-size preference, publishes the singleton, records the start time, decodes the
 * textures, installs the crash handler and starts AppService. Other code reaches this state
 * through getInstance. The bookshelf reference decides whether history refreshes and guest-to-user
 * migration also touch the UI.
 */
package com.evrotia.bookv4.common;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.evrotia.bookv4.been.BigPicSize;
import com.evrotia.bookv4.been.BookUser;
import com.evrotia.bookv4.been.Domain;
import com.evrotia.bookv4.broadcastreceiver.CompleteReceiver;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.service.AppService;
import com.evrotia.bookv4.widget.FragmentBookself;
import com.evrotia.bookv4.widget.FragmentGuess;
import com.evrotia.bookv4.widget.UserCenterView;
import com.evrotia.bookweb3.R;

import java.util.List;

public class ReaderApplication extends Application {
	/**
	 * Stays null until onCreate runs, so getInstance returns null before the application is
	 * created.
	 */
	private static ReaderApplication mReaderApp = null;

	public BookUser bookUser;
	private AppException appException;

	/**
	 * Six background colours, five light tints followed by one near-black entry at index 5.
	 */
	public static int[] readColorBg = new int[] {
			Color.rgb(0xf2, 0xf2, 0xda), Color.rgb(0xda, 0xf2, 0xf2),
			Color.rgb(0xda, 0xf2, 0xe0), Color.rgb(0xf2, 0xda, 0xeb),
			Color.rgb(0xe5, 0xe5, 0xe5), Color.rgb(0x16, 0x16, 0x16) };

	/**
	 * Static install status with defaults of not installed, an empty URL and message, and code 0.
	 */
	public static boolean APK_READ_INSTALL = false; // apk是否安装好
	public static String APK_READ_INSTALL_URL = ""; // apk安装包下载地址
	public static String APK_READ_INSTALL_MSG = "";
	public static int APK_READ_INSTALL_CODE = 0;
	public static BookHistoryUtil bookHistoryUtil;
	public static boolean isFirst = false;
	public static final String APK_READ_TYPE_SINGLE = "single_book"; //单本自主开发阅读器
	public static final String APK_READ_TYPE_ALL = "all_book"; //十本以上自主开发阅读器
	public static final String APK_READ_TYPE_COLLECTION = "collection_book";  //自主开发阅读器展示收藏
	public static final int DEFAULT_ALL_BOOK_ID = 10000000;  //默认十本以上展示TAG_ID

	
	public static long startTime; // 启动时间
	//==========离线阅读RUL的索引
	public static int domainIndex;
	/**
	 * Stays null until some code assigns it.
	 */
	public static List<Domain> doMainList;
	
	// ===============皮肤========================
	private boolean isPlug_theme;

	/**
	 * Takes no argument and can only set true; no shown method clears this or the other flags, so
	 * each stays true for the life of the process.
	 */
	public void setIsPlug_theme() {
		this.isPlug_theme = true;
	}

	public boolean getIsPlug_theme() {
		return this.isPlug_theme;
	}

	// ==========字体========================
	private boolean isPlug_font;

	public void setIsPlug_font() {
		this.isPlug_font = true;
	}

	public boolean getIsPlug_font() {
		return this.isPlug_font;
	}

	// ==========语音========================
	private boolean isPlug_lisener;

	public void setIsPlug_lisener() {
		this.isPlug_lisener = true;
	}

	public boolean getIsPlug_lisener() {
		return this.isPlug_lisener;
	}

	// ==========转码========================
	private boolean isPlug_transcoding;

	public void setIsPlug_transcoding() {
		this.isPlug_transcoding = true;
	}

	public boolean getIsPlug_transcoding() {
		return this.isPlug_transcoding;
	}

	// ==========epub========================
	private boolean isEpub;

	public void setIsEpub() {
		this.isEpub = true;
	}

	public boolean getIsEpub() {
		return this.isEpub;
	}

	// ==========UMD========================
	private boolean isUmd;

	public void setIsUmd() {
		this.isUmd = true;
	}

	public boolean getIsUmd() {
		return this.isUmd;
	}

	public FragmentBookself fragmentBookself; // 我的书架
	public FragmentGuess fragmentGuess;
	public UserCenterView userCenterView;

	/**
	 * Null until createTextures runs in onCreate, then holds exactly five decoded bitmaps,
	 * texture_1 at index 0.
	 */
	public static Bitmap[] textures;
	public static BigPicSize bigPicSize;
	public static final String DEFAULT_BIG_PIC_SIZE = "210_280.jpg";

	// 登录成功后，把游客账户的收藏 阅读记录搬家
	public void touristToUser(String ggid) {
		// 游客账户数据搬家
		CacheUtils.renameToursit(ggid);
		// The guest-data rename above runs every time, but the asynchronous collection sync starts
		// only when the bookshelf fragment reference is set.
		if (fragmentBookself != null) {
			AppService mAppService = new AppService();
			mAppService.asynCollection(getApplicationContext());
		}
	}

	/**
	 * Index i holds the drawable vip_(i+1), so nine entries cover indexes 0 to 8.
	 */
	public int[] vipLevel = new int[] { R.drawable.vip_1, R.drawable.vip_2,
			R.drawable.vip_3, R.drawable.vip_4, R.drawable.vip_5,
			R.drawable.vip_6, R.drawable.vip_7, R.drawable.vip_8,
			R.drawable.vip_9 };

	/**
	 * Index i holds month_(i+1); for example, index 11 gives month_12.
	 */
	public int[] months = new int[] { R.string.month_1, R.string.month_2,
			R.string.month_3, R.string.month_4, R.string.month_5,
			R.string.month_6, R.string.month_7, R.string.month_8,
			R.string.month_9, R.string.month_10, R.string.month_11,
			R.string.month_12 };

	public void updateCurrentRead() {
		// Without a bookshelf fragment the history reload is skipped and nothing else is
		// refreshed.
		if (fragmentBookself != null){
			fragmentBookself.initHistory();
		}
	}
	private CompleteReceiver completeReceiver;

	public void registerPluginReceiver() {
		// Listens only for DownloadManager completion broadcasts; pair each registration with
		// unRegisterPluginReceiver.
		completeReceiver = new CompleteReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(completeReceiver, mIntentFilter);
	}

	public void unRegisterPluginReceiver() {
		// Guards against unregistering when registerPluginReceiver was never called.
		if (completeReceiver != null) {
			unregisterReceiver(completeReceiver);
		}
	}

	private void createTextures() {
		// Resolves resources through getInstance(), so this must run after mReaderApp is assigned
		// in onCreate or it fails with a null instance.
		textures = new Bitmap[] {
				BitmapFactory.decodeResource(getInstance().getResources(),
						R.drawable.texture_1),
				BitmapFactory.decodeResource(getInstance().getResources(),
						R.drawable.texture_2),
				BitmapFactory.decodeResource(getInstance().getResources(),
						R.drawable.texture_3),
				BitmapFactory.decodeResource(getInstance().getResources(),
						R.drawable.texture_4),
				BitmapFactory.decodeResource(getInstance().getResources(),
						R.drawable.texture_5) };
	}

	@Override
	public void onCreate() {
		super.onCreate();
		bookHistoryUtil = new BookHistoryUtil();
		bigPicSize = new BigPicSize();
		// Reads the stored size under the key "bigPicSize", falling back to "210_280.jpg" when
		// nothing is stored.
		bigPicSize.size = SharePreferenceUtils.getString(this, "bigPicSize",
				DEFAULT_BIG_PIC_SIZE, true);
		// Must come before createTextures, which depends on getInstance() returning this object.
		mReaderApp = this;
		// Wall-clock milliseconds at application creation.
		startTime = System.currentTimeMillis();

		createTextures();
		appException = AppException.getAppExceptionHandler(this);
		// The background service is started on every application launch.
		startService(new Intent(this, AppService.class));
	}

	public static ReaderApplication getInstance() {
		return mReaderApp;
	}

	/**
	 * 获取App异常崩溃处理对象
	 * 
	 * @return
	 */
	private AppException getAppException() {
		// Falls back to creating the handler lazily if onCreate has not set it yet.
		if (appException != null) {
			return appException;
		} else {
			this.appException = AppException.getAppExceptionHandler(this);
			return appException;
		}
	}
}
