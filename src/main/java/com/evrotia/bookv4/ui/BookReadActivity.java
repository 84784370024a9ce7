/*
 * Paginated book reader: it loads a book's chapter list, builds a BookPageFactory that lays out
 * and draws chapter text into two full-screen off-screen bitmaps, and hands those bitmaps to a
 * page-turn widget, either the flat PageWidget or the curling PageWidget3D. Startup runs initUI
 * and initSettingUI, then the chapter-list load posts to handler_book, which builds the factory
 * and starts the first chapter load. Every page action goes through loadChapterContent, which
 * posts a result and an action code to myHandler on the main thread; the code selects open,
 * previous, next, refresh, redraw, finish or a settings change. The fields menuid,
 * loading_content, flag, bNextFlag, xMove, isloadBitMap, event3d and voiceKeyCode link touches,
 * volume keys and worker results. A settings overlay changes font size, background and brightness,
 * and stores them in AppConfig preferences.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.adapter.ReadSetingBgAdapter;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.been.ReadSettingBg;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.enums.BookMenuEnum;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookInfoUtil;
import com.evrotia.bookv4.logic.BookLabelUtil;
import com.evrotia.bookv4.logic.BookMenuNextLoad;
import com.evrotia.bookv4.logic.BookMenuUtil;
import com.evrotia.bookv4.widget.BookPageFactory;
import com.evrotia.bookv4.widget.DollGridView;
import com.evrotia.bookv4.widget.ErrMsgView;
import com.evrotia.bookv4.widget.LoadingContentView;
import com.evrotia.bookv4.widget.PageWidget;
import com.evrotia.bookv4.widget.PageWidget3D;
import com.evrotia.bookweb3.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BookReadActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult. onActivityResult also compares result codes
	 * against these same constants: a REQUEST_MENU request returning REQUEST_SETTIING means a
	 * chapter was picked, and a REQUEST_SETTIING request returning REQUEST_MENU means the settings
	 * changed.
	 */
	public static final int		REQUEST_MENU			= 1001;
	public static final int		REQUEST_SETTIING		= 1002;
	public static final int		REQUEST_DOWNLOAD		= 1003;
	public static final int		REQUEST_LOGIN			= 1004;
	public static final int		REQUEST_READLAST		= 1005;
	private final String		TAG						= "BookReadActivity";

	/**
	 * Starting font size only; initFontSizedef replaces it with a value derived from the screen
	 * width before the factory is built.
	 */
	private int					fontsize				= 32;
	/**
	 * Chapter the reader is targeting. It starts from the "menuid" extra (default 1), and prePage,
	 * nextPage and the chapter-list result update it before each load is posted.
	 */
	private int					menuid					= 0;
	/**
	 * Start-position mode used by myHandler case 2: 0 opens the chapter at offset 0, 1 resumes
	 * from the stored reading history, and 2 uses the buf_begin extra.
	 */
	private int					continueread			= 0;
	/**
	 * Set once handler_book has built the page factory. It stops a repeat success message from
	 * rebuilding the factory, and the Menu key does nothing until it is set.
	 */
	private boolean				load_menu_sucess		= false;
	private LoadingContentView	loadingContentView;
	private LinearLayout		prompt					= null;
	private BookPageFactory		pagefactory;
	/**
	 * Two screen-sized pages: the one now shown and the one being turned to. The canvases below
	 * draw into them, and the widget receives them through setBitmaps.
	 */
	private Bitmap				mCurPageBitmap, mNextPageBitmap;
	private Canvas				mCurPageCanvas, mNextPageCanvas;
	private ErrMsgView			errmsgView;
	/**
	 * Copy of the last touch given to the 3D widget. myHandler cases 3 and 4 replay it once a
	 * chapter load finishes, so the gesture that triggered the load can continue.
	 */
	private MotionEvent			event3d;
	private View				mPageWidget;
	/**
	 * Battery level as a fraction from 0 to 1, written by BatteryReceiver and passed to the
	 * factory.
	 */
	private float				electricity;
	private int					width, height;
	private CacheUtils			cacheUtils				= CacheUtils.getInstance();
	/**
	 * Top margin for the settings overlay. The value stored under "statusBarHeight" replaces this
	 * default in initUI.
	 */
	private int					statusBarHeight			= 30;
	private String				strFilePath;
	private BookInfo			bookInfo;
	/**
	 * Byte offset in the chapter used when continueread is 2. It is also refreshed from the
	 * chapter list's result.
	 */
	private int					buf_begin				= 0;
	private View				mainView;
	/**
	 * Page-effect preference read at startup: "0" selects PageWidget and "2" selects PageWidget3D.
	 * onActivityResult compares it with the stored value to detect a change of effect.
	 */
	private String				readType;
	private ReaderApplication	readerApplication;

	private AppContext			appContext;
	private String				m_ver, mid, imei;
	private int					versionCode;
	private int					pid;
	/**
	 * True once the current flat-widget gesture has asked for a page turn, so one drag or tap asks
	 * for only one turn.
	 */
	private boolean				isloadBitMap			= false;
	/**
	 * Horizontal drag distance for the flat widget, computed as press x minus current x. A
	 * positive value means the finger moved left, which is a forward turn; 0 means no drag, or a
	 * turn started by a tap or key.
	 */
	private int					xMove					= 0;
	private float				xMoveDefault			= 0;
	/**
	 * Direction of the pending turn: true is forward, false is backward.
	 */
	private boolean				bNextFlag				= false;
	/**
	 * Set to false by prePage on the first page of the first chapter, which stops backward turn
	 * animations. Any other backward result sets it back to true.
	 */
	private boolean				preFlag					= true;
	private boolean				loading_content			= false;
	/**
	 * Count of automatic refresh retries in orderChapter. It is reset to 0 when the order screen
	 * finally opens.
	 */
	private int					reloadCount;
	private RelativeLayout		relativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, otherwise the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Effect "1" is read by the vertical reader: hand it the same extras.
		if (AppConfig.getAppConfig(this).getPref("rdreadspecialeffects", "0").equals("1")) {
			startActivity(new Intent(this, BookReadVerticalActivity.class).putExtras(getIntent()));
			finish();
			return;
		}
		readerApplication = ReaderApplication.getInstance();
		// Created here and registered in onResume. The redirect above returns before this line
		// runs.
		receiver = new BatteryReceiver();
		// Full screen hides the status bar while reading, and keep-screen-on stops the display
		// from sleeping mid-page.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_book_read);

		// 初始化界面
		initUI();
		// 初始化出来菜单
		initSettingUI();
		// A native file path skips the chapter list load and goes straight to handler_book, which
		// builds the page factory on the file.
		if (StringUtils.isEmpty(strFilePath)) {
			init_def_Book_menu();
		} else {
			// handler_book treats any non-zero what as a successful chapter-list load.
			Message msg = new Message();
			msg.what = 1;
			handler_book.sendMessage(msg);
		}

	}

	/**
	 * Starts BookInfoUtil for the book. Its reply comes to handler as what 1001 and replaces the
	 * bookInfo field with the fetched object.
	 */
	private void requestData(BookInfo bookInfo) {
		if (bookInfo != null) {
			new BookInfoUtil(this, bookInfo.BookId, handler).execute();// 获取书籍信息
		}
	}

	/**
	 * Receives replies from BookInfoUtil (1001) and BookLabelUtil (12002). Returning false lets
	 * the Handler's own handleMessage run as well, and that method does nothing here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:// 书籍信息获取完成
				if (msg.obj != null) {
					bookInfo = (BookInfo) msg.obj;
				}
				break;

			// Label status codes: 1 means just saved (button shown selected and disabled, plus a
			// success toast); -1 means saving failed (toast only); -2 means this spot has no label
			// (button reset and enabled); 2 means a label already exists (selected and disabled,
			// no toast).
			case 12002:// 保存书签时，发来要求改变按钮状态的消息
				if (msg.obj != null) {
					int istatus = (Integer) msg.obj;
					if (istatus == 1) {
						readLabelIv.setImageResource(R.drawable.read_label_btn_select);
						readLabelIv.setEnabled(false);
						Toast toast = Toast.makeText(BookReadActivity.this, getResources().getString(R.string.label_success), Toast.LENGTH_SHORT);
						toast.show();
					} else if (istatus == -1) {
						Toast toast = Toast.makeText(BookReadActivity.this, getResources().getString(R.string.label_failed), Toast.LENGTH_SHORT);
						toast.show();
					} else if (istatus == -2) {
						readLabelIv.setImageResource(R.drawable.read_label_btn);
						readLabelIv.setEnabled(true);
					} else if (istatus == 2) {
						readLabelIv.setImageResource(R.drawable.read_label_btn_select);
						readLabelIv.setEnabled(false);
					}
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Falls back to colour 0 when the index is past the array end. For example, index 8 with a
	 * six-entry array uses entry 0.
	 */
	public void setBackgroudColor(int what) {
		if (ReaderApplication.readColorBg.length > what) {
			mainView.setBackgroundColor(ReaderApplication.readColorBg[what]);
		} else {
			mainView.setBackgroundColor(ReaderApplication.readColorBg[0]);
		}
	}

	/**
	 * A texture index with no entry clears the factory's background bitmap instead of failing.
	 */
	private void setFactoryBitmap(int index) {
		if (ReaderApplication.textures.length > index) {
			pagefactory.setBgBitmap(ReaderApplication.textures[index]);
		} else {
			pagefactory.setBgBitmap(null);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {

		// Requires the intent to carry extras, including a serialized "bookInfo"; getExtras
		// returns null without them.
		Bundle bundle = this.getIntent().getExtras();
		bookInfo = (BookInfo) bundle.getSerializable("bookInfo");
		menuid = bundle.getInt("menuid", 1);
		continueread = bundle.getInt("continueread", 0);
		buf_begin = bundle.getInt("buf_begin", 0);
		strFilePath = this.getIntent().getStringExtra("native_book_path");

		String strValue = AppConfig.getAppConfig(this).getPref("rdreadstyle", "");
		readType = AppConfig.getAppConfig(this).getPref("rdreadspecialeffects", "0");// 初始化翻页效果
		Log.i("read", "初始化UI是" + strValue);
		mainView = findViewById(R.id.read);
		// The stored style must be numeric: parseInt throws on any other text.
		if (!StringUtils.isEmpty(strValue)) {
			int bg = Integer.parseInt(strValue);

			setBackgroudColor(bg);
		} else {
			setBackgroudColor(0);
		}

		// Screen size in pixels. It sizes both page bitmaps and the widget, and sets the font
		// range.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;

		// Needs width, so it must run after the metrics are read. initSettingUI later uses the
		// font range it sets.
		initFontSizedef();
		if (readType.equals("2")) {
			mPageWidget = new PageWidget3D(this, width, height);
			mPageWidget.setOnTouchListener(new PageWidget3DListener());
		} else if (readType.equals("0")) {
			mPageWidget = new PageWidget(this, width, height);
			mPageWidget.setOnTouchListener(new PageWidgetListener());
		}

		// Device and app identifiers that are sent with every chapter-list and chapter-content
		// request.
		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();

		loadingContentView = (LoadingContentView) findViewById(R.id.progressbarView1);
		RelativeLayout.LayoutParams loadLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		loadingContentView.setLayoutParams(loadLayoutParams);

		errmsgView = (ErrMsgView) findViewById(R.id.errmsg);// 错误信息显示

		errmsgView.refreshBt.setOnClickListener(this);
		errmsgView.netSetBt.setOnClickListener(this);

		// Add mPageWidget into ViewGroup
		relativeLayout = (RelativeLayout) findViewById(R.id.viewrl);
		// Adds the page widget created above into the reading layout.
		relativeLayout.addView(mPageWidget);

		// Each ARGB_8888 bitmap takes width × height × 4 bytes. For example, 1080 × 1920 is about
		// 8.3 MB each, and recycleMenery frees both.
		mCurPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mNextPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// 擦除背景
		mCurPageBitmap.eraseColor(0);
		mNextPageBitmap.eraseColor(0);

		mCurPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);

		// Replaces the default 30 with the stored value when one exists.
		statusBarHeight = AppConfig.getAppConfig(this).getIntPref("statusBarHeight", statusBarHeight);

		requestData(bookInfo);
	}

	/**
	 * Shows the loading view and fetches the chapter list on a worker thread. It then posts what 1
	 * on success or what 0 on failure to handler_book. Failure means a missing book or an empty or
	 * null list.
	 */
	private void init_def_Book_menu() {
		if (loadingContentView.getVisibility() == View.GONE) {
			loadingContentView.setVisibility(View.VISIBLE);
		}
		new Thread() {
			public void run() {
				String ggid = null;
				try {
					// If encoding fails, ggid stays null and is passed on as is.
					ggid = URLEncoder.encode(cacheUtils.getDiskCache("ggid"), "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
				BookMenuUtil bookMenuUtil = new BookMenuUtil();
				List<BookMenu> listMenu = bookMenuUtil.getList(BookReadActivity.this, versionCode, bookInfo.BookId, false, appContext.isNetworkConnected(), mid, pid, ggid);

				boolean bflag = true;
				if (bookInfo == null) {
					bflag = false;
				}
				// The chapter count becomes the book's last chapter id. For example, a 120-entry
				// list gives MaxMenuId 120.
				if (listMenu != null && listMenu.size() > 0) {
					bookInfo.MaxMenuId = listMenu.size();
				} else {
					bflag = false;
				}

				Message msg = new Message();
				msg.what = bflag ? 1 : 0;
				handler_book.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Central dispatcher. With isLoadFile it prefetches the next chapter, then loads th_menuid on
	 * a worker thread; without it, it posts SUCESS at once. Either way myHandler gets th_what and
	 * the result on the main thread. Codes: 1 show settings, 2 open chapter, 3 previous page, 4
	 * next page, 5 book finished, 6 redraw, 7 refresh chapter, 8 hide settings, 9 loading notice.
	 */
	private void loadChapterContent(final int th_menuid, final int th_what, final boolean isLoadFile) {// 加载章节内容
		if (isLoadFile) {
			// Set on the main thread before the worker starts. myHandler clears it once the result
			// arrives.
			loading_content = true; // 开始加载
			// Fetches chapter th_menuid + 1 in advance so the next forward turn can find it
			// locally.
			new BookMenuNextLoad(this).load(bookInfo.BookId, th_menuid + 1, versionCode, appContext.isNetworkConnected(), mid, pid, imei, m_ver);// 预加载
		}

		new Thread() {
			public void run() {
				BookMenuEnum result = BookMenuEnum.SUCESS;
				if (isLoadFile) {
					Log.i("read1", "开始加载书的内容" + th_menuid);
					try {
						// Any exception while loading is reported as a generic Error result.
						result = initLoadFile(th_menuid);
					} catch (Exception e) {
						result = BookMenuEnum.Error;
						e.printStackTrace();
					}
				}
				Message msg = new Message();
				msg.what = th_what;
				msg.obj = result;
				myHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Runs on the worker thread. It first tries the local copy of the chapter. Otherwise it
	 * requests the chapter over the network, using per-book auto-buy and spending preferences, and
	 * maps the reply to a BookMenuEnum. Possible results are SUCESS, NO_Net, NO_ORDER, NO_MONEY
	 * and Error.
	 */
	private BookMenuEnum initLoadFile(int tmenuid) {
		BookMenuEnum bme;

		boolean bfilecopy = new BookMenuUtil().Copy(this, bookInfo.BookId, tmenuid);
		if (bfilecopy) {
			bme = BookMenuEnum.SUCESS;
		} else {
			String ggid = "";
			try {
				ggid = URLEncoder.encode(cacheUtils.getDiskCache("ggid"), "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			String is_auto_buy = SharePreferenceUtils.getString(this, "USER_CONFIG", "IS_AUTO_BUY" + bookInfo.BookId);
			String is_use_doudou = SharePreferenceUtils.getString(this, "USER_CONFIG", "IS_USE_DOUDOU" + bookInfo.BookId);
			// Unset preferences default to auto-buy "2" and spending "0", so a book the user has
			// never configured still sends both values.
			if (StringUtils.isEmpty(is_auto_buy)) {
				is_auto_buy = "2";
			}
			if (StringUtils.isEmpty(is_use_doudou)) {
				is_use_doudou = "0";
			}
			Result result = new BookMenuUtil().getNetMenuCon(versionCode, bookInfo.BookId, tmenuid, appContext.isNetworkConnected(), mid, pid, ggid, is_auto_buy, is_use_doudou);
			if (result == null) {
				bme = BookMenuEnum.Error;
			} else {
				if (!result.Success) {
					// A "no_login" reply opens the login screen. The result is still mapped from
					// ErrorMsg below, and a successful login comes back through REQUEST_LOGIN and
					// triggers a refresh.
					if (result.Content.equals("no_login")) { // 未登录过跳转到登录页面
						Intent intent = new Intent(this, UserLoginActivity.class);
						intent.putExtra("bookInfo", bookInfo);
						intent.putExtra("frompage", "read");
						startActivityForResult(intent, REQUEST_LOGIN);
						this.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
					}
				}

				// On success the chapter is marked as bought before reporting SUCESS.
				if (result.Success) {
					new BookMenuUtil().upd_menu_buyflag(this, bookInfo.BookId, menuid);

					bme = BookMenuEnum.SUCESS;
				} else {
					Log.i("order", "订阅失败信息--->" + result.ErrorMsg);
					if (result.ErrorMsg.equals("nonet")) {
						bme = BookMenuEnum.NO_Net;
					} else if (result.ErrorMsg.equals("noorder")) {
						bme = BookMenuEnum.NO_ORDER;
					} else if (result.ErrorMsg.equals("no_money")) {
						bme = BookMenuEnum.NO_MONEY;
					} else {
						bme = BookMenuEnum.Error;
					}
				}
			}
		}
		return bme;
	}

	/**
	 * Posts what 9 only when the chapter is not already on storage, so the loading notice appears
	 * just for network loads. myHandler keeps the loader visible for what 9.
	 */
	private void showLoading(int th_menuid) {
		if (!new BookMenuUtil().getSDExistMenuCon(bookInfo.BookId, th_menuid)) {
			Message msg = new Message();
			msg.what = 9;
			msg.obj = BookMenuEnum.SUCESS;
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Handles NO_ORDER. If auto-buy is unset or "2", it opens the order screen after 500 ms and
	 * finishes. Otherwise it retries a refresh once a second. Each retry that fails with NO_ORDER
	 * calls this method again, so counts 0, 1 and 2 give three retries, and the fourth NO_ORDER
	 * opens the order screen and resets the count.
	 */
	private void orderChapter() {
		loadingContentView.setVisibility(View.VISIBLE);
		loadingContentView.SetProgressText(getResources().getString(R.string.order_tip_delay));
		String shareKey_buy = "IS_AUTO_BUY" + bookInfo.BookId;
		String is_auto_buy = SharePreferenceUtils.getString(this, "USER_CONFIG", shareKey_buy);
		if (StringUtils.isEmpty(is_auto_buy) || is_auto_buy.equals("2")) {// 首次订阅
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					exitFullScreen();
					Intent intent = new Intent(BookReadActivity.this, OrderActivity.class);
					intent.putExtra("bookInfo", bookInfo);
					Bundle bundle = new Bundle();
					bundle.putInt("bookid", bookInfo.BookId);
					bundle.putInt("menuid", menuid);
					bundle.putString("auto_order", "no_auto_order");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
				}
			}, 500);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (reloadCount < 3) {
						onClick(errmsgView.refreshBt);
						reloadCount++;
					} else {
						// Drops any pending copy of this runnable before leaving for the order
						// screen.
						handler.removeCallbacks(this);
						exitFullScreen();
						Intent intent = new Intent(BookReadActivity.this, OrderActivity.class);
						intent.putExtra("bookInfo", bookInfo);
						Bundle bundle = new Bundle();
						bundle.putInt("bookid", bookInfo.BookId);
						bundle.putInt("menuid", menuid);
						bundle.putString("auto_order", "no_auto_order");
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
						reloadCount = 0;
					}

				}
			}, 1000);
		}
	};

	/**
	 * Handles NO_MONEY: after 500 ms it leaves for a top-up page and finishes this activity. The
	 * platform ids "100" and "116" use QifuWebActivity without book details; every other id uses
	 * WebActivity with the book and chapter.
	 */
	private void orderNoMoney() {
		loadingContentView.setVisibility(View.VISIBLE);
		loadingContentView.SetProgressText(getResources().getString(R.string.order_tip_no_money));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				exitFullScreen();
				String platformid = getString(R.string.platformid);
				if (platformid.equals("100") || platformid.equals("116")) {
					Intent it = new Intent(BookReadActivity.this, QifuWebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("pageid", 4);
					it.putExtras(bundle);
					startActivity(it);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				} else {
					Intent it = new Intent(BookReadActivity.this, WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("pageid", 4);
					bundle.putInt("bookid", bookInfo.BookId);
					bundle.putInt("menuid", menuid);
					it.putExtras(bundle);
					startActivity(it);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				}
			}
		}, 500);
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_book = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) { // 加载目录出错
				Log.i("read", "加载简介和目录出错");
				showMsg(getString(R.string.error_06_str), true);
			} else {
				if (load_menu_sucess == false) {
					load_menu_sucess = true;
					int readstyle = 0;
					String strValue = AppConfig.getAppConfig(BookReadActivity.this).getPref("rdreadstyle", "0");
					if (!StringUtils.isEmpty(strValue)) {
						readstyle = Integer.parseInt(strValue);
					}
					pagefactory = new BookPageFactory(width, height, fontsize, readstyle, bookInfo.BookId, BookReadActivity.this, bookInfo, appContext.GetPlatformId());

					// 获取电量
					pagefactory.setElectricity(electricity);
					pagefactory.setNativeFilePath(strFilePath);

					showLoading(menuid);
					// File loading happens only when there is no native path. A local file
					// therefore goes straight to case 2 without prefetching or downloading.
					loadChapterContent(menuid, 2, StringUtils.isEmpty(strFilePath));
				}
			}
		};
	};

	/**
	 * Adapter for the six background swatches. Selection changes call notifyDataSetChanged on it.
	 */
	private ReadSetingBgAdapter bgAdapter;

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			BookMenuEnum result = (BookMenuEnum) msg.obj;
			if (msg.what != 9) {
				if (loadingContentView.getVisibility() == View.VISIBLE) {
					loadingContentView.setVisibility(View.GONE);
				}
			}
			if (result == BookMenuEnum.SUCESS) {
				switch (msg.what) {
				case 1: // 显示设置菜单
					// Resets the label button, then asks BookLabelUtil (request 12000) whether the
					// current spot already has a label. The answer comes back to handler as 12002.
					readLabelIv.setImageResource(R.drawable.read_label_btn);
					readLabelIv.setEnabled(true);

					// 刷新书签按钮状态
					try {
						if (pagefactory != null && bookInfo != null) {
							BookLabelUtil readLabelUtil = new BookLabelUtil(bookInfo.BookId, bookInfo.BookName, bookInfo.Webface, bookInfo.Author, pagefactory.currentMenuId, pagefactory.bookMenu.MenuName,
									pagefactory.m_mbBufBegin, pagefactory.m_mbBufEnd, pagefactory.percent, "", handler);
							readLabelUtil.execute(12000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					exitFullScreen();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Pushes the overlay below the status bar, which exitFullScreen has just
					// shown.
					params.setMargins(0, statusBarHeight, 0, 0);
					settingMenuLayout.setLayoutParams(params);
					settingMenuLayout.setVisibility(View.VISIBLE);
					initSettigValue();

					break;
				case 2: // 打开书籍，定位阅读位置
					// Applies the stored font, padding and style before positioning. Positioning
					// depends on the page layout.
					initUserSetData();
					try {
						// Sets both begin and end to the same offset so the page factory starts
						// laying out from that point. Mode 1 with no stored history keeps the
						// factory's own offsets.
						if (continueread == 0) {
							pagefactory.m_mbBufBegin = 0;
							pagefactory.m_mbBufEnd = 0;
						} else if (continueread == 1) {// 从阅读历史继续
							BookHistory bookhis = BookHistoryUtil.GetBookId(bookInfo.BookId);
							if (bookhis != null) {
								pagefactory.m_mbBufBegin = bookhis.buf_begin;
								pagefactory.m_mbBufEnd = bookhis.buf_begin;
							}
						} else if (continueread == 2) {// 从指定位置继续
							pagefactory.m_mbBufBegin = buf_begin;
							pagefactory.m_mbBufEnd = buf_begin;
						}
						pagefactory.openbook(menuid);
						pagefactory.Draw(mCurPageCanvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mPageWidget.invalidate();

					// The flat widget gets only the current page, while the 3D widget gets it for
					// both faces, because no turn is in progress yet.
					if (mPageWidget instanceof PageWidget) {
						((PageWidget) mPageWidget).setBitmaps(mCurPageBitmap, null);
					} else if (mPageWidget instanceof PageWidget3D) {
						((PageWidget3D) mPageWidget).setBitmaps(mCurPageBitmap, mCurPageBitmap);
					}

					setErrorNone();
					mPageWidget.invalidate();

					if (pagefactory.bookMenu == null) {
						showMsg(getString(R.string.error_03_str), true);
					} else {
						try {
							// Saves the opened position to reading history (task code 4). The same
							// save follows every page turn below.
							String content = pagefactory.getContentByBegin();
							new BookHistoryUtil(bookInfo, pagefactory.currentMenuId, pagefactory.bookMenu.MenuName, pagefactory.m_mbBufBegin, pagefactory.m_mbBufEnd, pagefactory.percent,
									content).execute(4);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					init_prompt();
					break;
				case 6: // 设置改变的回调

					// Redraws the current page after a font, style or background change, without
					// reloading the chapter file.
					pagefactory.Draw(mCurPageCanvas);

					if (mPageWidget instanceof PageWidget) {
						((PageWidget) mPageWidget).setBitmaps(mCurPageBitmap, null);
					} else if (mPageWidget instanceof PageWidget3D) {
						((PageWidget3D) mPageWidget).setBitmaps(mCurPageBitmap, mCurPageBitmap);

						// 设置3D翻页的背景色
						String color3D = AppConfig.getAppConfig(BookReadActivity.this).getPref("rdreadstyle", "0");
						((PageWidget3D) mPageWidget).setCurreBackbgColor(ReaderApplication.readColorBg[Integer.parseInt(color3D)]);

					}

					mPageWidget.invalidate();
					break;
				case 3: // 上一页面回调

					try {
						// Draws the current page, steps the factory back, then draws the result
						// into the next canvas, so mNextPageBitmap holds the page being turned to.
						pagefactory.Draw(mCurPageCanvas);
						pagefactory.prePage();
						pagefactory.Draw(mNextPageCanvas);

						if (mPageWidget instanceof PageWidget) {
							((PageWidget) mPageWidget).setBitmaps(mCurPageBitmap, mNextPageBitmap);
							// With xMove 0, the turn came from a tap or volume key rather than a
							// drag, so the full backward animation runs here. preFlag blocks it on
							// the very first page.
							if (xMove == 0 && !bNextFlag && preFlag) {
								((PageWidget) mPageWidget).doTouchEvent(bNextFlag, true, xMove);
							}
						} else if (mPageWidget instanceof PageWidget3D) {
							((PageWidget3D) mPageWidget).setBitmaps(mCurPageBitmap, mNextPageBitmap);
							// A volume key starts the curl from the lower-left corner (10, height
							// − 50). Otherwise, if a chapter load was in progress, the stored
							// press is replayed so the touch that caused the load still drives the
							// curl.
							if (voiceKeyCode) {
								((PageWidget3D) mPageWidget).calcCornerXY(10, height - 50);
								((PageWidget3D) mPageWidget).startAnimation(((PageWidget3D) mPageWidget).ANIM_DURATION, 10, height - 50);
								((PageWidget3D) mPageWidget).invalidate();
								voiceKeyCode = false;
							} else {
								if (loading_content) {
									((PageWidget3D) mPageWidget).doTouchEvent(event3d);
								}
							}
						}
						isloadBitMap = true;

						String content = pagefactory.getContentByBegin();
						new BookHistoryUtil(bookInfo, pagefactory.currentMenuId, pagefactory.bookMenu.MenuName, pagefactory.m_mbBufBegin, pagefactory.m_mbBufEnd, pagefactory.percent,
								content).execute(4);
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 4: // 下一页面回调

					try {
						// Same order as case 3, but the factory moves forward. The 3D key
						// animation starts from the lower-right corner (width − 50, height − 50).
						pagefactory.Draw(mCurPageCanvas);
						pagefactory.nextPage();
						pagefactory.Draw(mNextPageCanvas);

						if (mPageWidget instanceof PageWidget) {
							((PageWidget) mPageWidget).setBitmaps(mCurPageBitmap, mNextPageBitmap);
							if (xMove == 0 && bNextFlag) {
								((PageWidget) mPageWidget).doTouchEvent(bNextFlag, true, xMove);
							}
						} else if (mPageWidget instanceof PageWidget3D) {
							((PageWidget3D) mPageWidget).setBitmaps(mCurPageBitmap, mNextPageBitmap);
							if (voiceKeyCode) {
								((PageWidget3D) mPageWidget).calcCornerXY(width - 50, height - 50);
								((PageWidget3D) mPageWidget).startAnimation(((PageWidget3D) mPageWidget).ANIM_DURATION, width - 50, height - 50);
								((PageWidget3D) mPageWidget).invalidate();
								voiceKeyCode = false;
							} else {
								if (loading_content) {
									((PageWidget3D) mPageWidget).doTouchEvent(event3d);
								}
							}
						}
						isloadBitMap = true;

						// 更新历史记录

						try {
							String content = pagefactory.getContentByBegin();
							new BookHistoryUtil(bookInfo, pagefactory.currentMenuId, pagefactory.bookMenu.MenuName, pagefactory.m_mbBufBegin, pagefactory.m_mbBufEnd, pagefactory.percent,
									content).execute(4);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 5: // 从最后一页-->阅读完成
					Log.i("read", "阅读完成");
					// Reached when nextPage finds the last chapter finished. This opens the
					// end-of-book screen and closes the reader.
					exitFullScreen();
					Intent intent = new Intent(BookReadActivity.this, ReadLastActivity.class);
					intent.putExtra("bookInfo", bookInfo); // 最后页给他书籍信息
					intent.putExtra("bookid", bookInfo.BookId);
					startActivityForResult(intent, REQUEST_READLAST);
					finish();
					BookReadActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

					break;
				case 7:// 刷新当前章节
					// Clears the factory's laid-out lines so openbook lays out the reloaded
					// chapter from scratch.
					pagefactory.ClearLine();
					try {
						pagefactory.openbook(menuid);
						pagefactory.Draw(mCurPageCanvas);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (mPageWidget instanceof PageWidget) {
						((PageWidget) mPageWidget).setBitmaps(mCurPageBitmap, null);
					} else if (mPageWidget instanceof PageWidget3D) {
						((PageWidget3D) mPageWidget).setBitmaps(mCurPageBitmap, mNextPageBitmap);
					}

					setErrorNone();
					mPageWidget.invalidate();

					if (pagefactory.bookMenu == null) {
						showMsg(getString(R.string.error_03_str), true);
					} else {
						try {
							if (bookInfo != null) {
								String content = pagefactory.getContentByBegin();
								new BookHistoryUtil(bookInfo, pagefactory.currentMenuId, pagefactory.bookMenu.MenuName, pagefactory.m_mbBufBegin, pagefactory.m_mbBufEnd, pagefactory.percent,
										content).execute(4);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 8:
					hiddenSetting();
					break;
				case 9:// 显示网络提示
					// Colours the loading notice with the current reading background. An empty
					// preference uses colour 0.
					int color = 0;
					String style = AppConfig.getAppConfig(BookReadActivity.this).getPref("rdreadstyle", "");
					if (!StringUtils.isEmpty(style)) {
						color = Integer.valueOf(style);
					}
					loadingContentView.SetProgressText(getResources().getString(R.string.load_ing_04));
					loadingContentView.setBackgroundColor(ReaderApplication.readColorBg[color]);
					loadingContentView.setVisibility(View.VISIBLE);
					break;
				}
			} else if (result == BookMenuEnum.NO_ORDER) {
				orderChapter();// 跳转到订阅
				return;
			} else if (result == BookMenuEnum.NO_MONEY) {
				orderNoMoney();// 跳转到充值页
				return;
			} else if (result == BookMenuEnum.NO_Net) {
				showMsg(getString(R.string.error_04_str), false);
			} else {
				showMsg(getString(R.string.error_03_str), true);
			}

			// Cleared after every handled message except 9, which is posted while a load runs.
			// This re-enables page turns that the touch and key paths skip while a chapter file is
			// loading.
			if (msg.what != 9) {
				loading_content = false;
			}
			// Failures call showMsg a second time. showMsg does nothing while the error view is
			// already visible, so the NO_Net message set just above stays.
			if (!result.equals(BookMenuEnum.SUCESS)) {
				showMsg(getString(R.string.error_03_str), true);
			} else {
				super.handleMessage(msg);
			}
		}

	};

	/**
	 * Shows the error view only when it is hidden, so the first message stays until setErrorNone
	 * hides the view. The view's background follows the stored reading style.
	 */
	private void showMsg(String msg, boolean is_show_tel) {
		if (errmsgView.getVisibility() == View.GONE) {
			errmsgView.SetMsgText(msg, is_show_tel);
			String strValue = AppConfig.getAppConfig(this).getPref("rdreadstyle", "0");
			int tValue = Integer.parseInt(strValue);
			errmsgView.setBackgroundColor(ReaderApplication.readColorBg[tValue]);
			errmsgView.setVisibility(View.VISIBLE);
		}
	}

	private void setErrorNone() {
		if (errmsgView.getVisibility() == View.VISIBLE) {
			errmsgView.setVisibility(View.GONE);
		}
	}

	// -----------------------------------Menu片段
	private View settingMenuLayout;
	/**
	 * Controls of the settings overlay, which initSettingUI wires up.
	 */
	private TextView fontSetBt;
	private TextView bgSetBt;
	private TextView lightSetBt;
	private TextView settingSetBt;
	private ImageView menuIv;
	private ImageView downloadIv;
	private ImageView readLabelIv;
	private ImageView backIv;

	private View fontSetV;
	private View bgSetV;
	private View lightSetV;

	private CheckBox followSystemCb;
	private SeekBar lightSB;
	private SeekBar fontSB;
	private BatteryReceiver receiver = null;
	private DollGridView mBgGridView;

	/**
	 * Index of the currently selected background swatch. The grid click handler clears this entry
	 * before selecting the new one.
	 */
	private int pre_rb_bg = 0;
	private final int MIN_FONT_COUNT = 10;
	private final int MAX_FONT_COUNT = 30;
	/**
	 * Font size limits in pixels, set from the screen width by initFontSizedef. The font seek
	 * bar's range is their difference.
	 */
	private float minFontSize;
	private float maxFontSize;

	private List<ReadSettingBg> readSettingBgs = new ArrayList<ReadSettingBg>();
	/**
	 * Colours for the six background swatches, in grid order. initBgData and initSettigValue both
	 * loop over exactly six entries.
	 */
	private int[] arrBgColor = new int[6];
	/**
	 * True only while the user is dragging the font bar, so the setProgress calls in
	 * initSettigValue do not trigger a relayout.
	 */
	private boolean refreshFlag = false;

	private void initSettingUI() {
		settingMenuLayout = (View) findViewById(R.id.lo_reading_setting);
		// The overlay stays hidden until myHandler case 1 opens it.
		settingMenuLayout.setVisibility(View.GONE);

		fontSetBt = (TextView) findViewById(R.id.bt_reading_font);
		bgSetBt = (TextView) findViewById(R.id.bt_reading_bg);
		lightSetBt = (TextView) findViewById(R.id.bt_reading_light);
		settingSetBt = (TextView) findViewById(R.id.bt_reading_setting);

		menuIv = (ImageView) findViewById(R.id.iv_reading_menu);
		downloadIv = (ImageView) findViewById(R.id.iv_reading_download);
		readLabelIv = (ImageView) findViewById(R.id.iv_reading_label);
		backIv = (ImageView) findViewById(R.id.iv_back_reading);
		followSystemCb = (CheckBox) findViewById(R.id.cb_reading_light_system);
		lightSB = (SeekBar) findViewById(R.id.sb_light_size);
		fontSB = (SeekBar) findViewById(R.id.sb_word_size);

		fontSetV = (View) findViewById(R.id.lo_reading_font_set);
		lightSetV = (View) findViewById(R.id.lo_reading_light_set);
		bgSetV = (View) findViewById(R.id.lo_reading_bg_set);

		fontSetBt.setOnClickListener(this);
		bgSetBt.setOnClickListener(this);
		lightSetBt.setOnClickListener(this);
		settingSetBt.setOnClickListener(this);

		downloadIv.setOnClickListener(this);
		menuIv.setOnClickListener(this);
		settingMenuLayout.setOnClickListener(this);
		backIv.setOnClickListener(this);
		followSystemCb.setOnClickListener(this);
		readLabelIv.setOnClickListener(this);

		arrBgColor[0] = Color.rgb(242, 242, 218);
		arrBgColor[1] = Color.rgb(218, 242, 242);
		arrBgColor[2] = Color.rgb(218, 242, 224);
		arrBgColor[3] = Color.rgb(242, 218, 235);
		arrBgColor[4] = Color.rgb(229, 229, 229);
		arrBgColor[5] = Color.rgb(22, 22, 22);

		// Depends on minFontSize and maxFontSize, which initUI has already set because onCreate
		// calls it first.
		initSettingData();

		mBgGridView = (DollGridView) findViewById(R.id.gr_read_setting_bg);
		mBgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Moves the selection mark, applies the chosen style and texture to the factory,
				// and stores the index. It then redraws through action 6.
				readSettingBgs.get(pre_rb_bg).setSelect(false);
				pre_rb_bg = position;
				readSettingBgs.get(pre_rb_bg).setSelect(true);
				pre_rb_bg = position;
				pagefactory.setReadstyle(position);
				setFactoryBitmap(position);
				AppConfig.getAppConfig(BookReadActivity.this).setPref("rdreadstyle", Integer.toString(position));

				ResetSrceen();
				bgAdapter.notifyDataSetChanged();
			}
		});
		// 屏幕亮度
		// 如果亮度跟随系统效果改变

		initBgData();
		// Follow-system brightness is on by default when no preference is stored.
		if (AppConfig.getAppConfig(this).getBooleanPref("rdbrightnessSystem", true)) {
			followSystemCb.setChecked(true);
		}
	}

	/**
	 * Builds one entry per swatch colour and marks pre_rb_bg as selected. It is 0 at this point;
	 * initSettigValue later moves the mark to the factory's style.
	 */
	private void initBgData() {
		for (int i = 0; i < 6; i++) {
			ReadSettingBg bgData = new ReadSettingBg();
			bgData.setBg(arrBgColor[i]);
			if (pre_rb_bg == i) {
				bgData.setSelect(true);
			} else {
				bgData.setSelect(false);
			}
			readSettingBgs.add(bgData);
		}
		bgAdapter = new ReadSetingBgAdapter(this, readSettingBgs, 1);
		mBgGridView.setAdapter(bgAdapter);

	}

	/**
	 * Touching the bar turns off follow-system brightness. Live changes are clamped to at least 10
	 * of 255, but the stored value is the raw progress, so it can be below 10.
	 */
	private SeekBar.OnSeekBarChangeListener sk_lightChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			AppConfig.getAppConfig(BookReadActivity.this).setPref("rdbrightness", Integer.toString(seekBar.getProgress()));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			followSystemCb.setChecked(false);
			AppConfig.getAppConfig(BookReadActivity.this).setBooleanPref("rdbrightnessSystem", false);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			int tvalue = progress;
			if (progress < 10)
				tvalue = 10;

			SetLight(tvalue);
		}
	};

	/**
	 * Font bar progress is an offset from minFontSize. For example, with width 1080 the range is
	 * 36 to 108, so progress 20 gives 56. The size is applied live only during a drag and saved
	 * when the drag ends.
	 */
	private SeekBar.OnSeekBarChangeListener sk_fontChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			refreshFlag = false;
			AppConfig.getAppConfig(BookReadActivity.this).setPref("rdfontsize", String.valueOf(seekBar.getProgress() + (int) minFontSize));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			refreshFlag = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			if (refreshFlag) {
				if (pagefactory != null) {
					pagefactory.setM_fontSize((int) minFontSize + progress);
					ResetSrceen();
				}
			}
		}
	};

	private void initSettingData() {
		// Brightness uses the window's 0–255 scale, and the font bar spans maxFontSize −
		// minFontSize steps.
		lightSB.setMax(255);
		fontSB.setMax((int) maxFontSize - (int) minFontSize);

		lightSB.setOnSeekBarChangeListener(sk_lightChangeListener);
		fontSB.setOnSeekBarChangeListener(sk_fontChangeListener);

	}

	/**
	 * Highlights tab 0–3 and shows the matching panel. Only tabs 0–2 have panels; tab 3 opens the
	 * settings screen.
	 */
	private void setTipsWidgeVisible(int tab) {
		if (tab == 0) {
			Drawable font = getResources().getDrawable(R.drawable.read_setfont_selected);
			font.setBounds(0, 0, font.getMinimumWidth(), font.getMinimumHeight());
			fontSetBt.setCompoundDrawables(null, font, null, null);
			fontSetBt.setTextColor(getResources().getColor(R.color.login_text));
		} else {
			Drawable font = getResources().getDrawable(R.drawable.read_setfont_default);
			font.setBounds(0, 0, font.getMinimumWidth(), font.getMinimumHeight());
			fontSetBt.setCompoundDrawables(null, font, null, null);
			fontSetBt.setTextColor(getResources().getColor(R.color.read_title_opreate_color));
		}

		if (tab == 1) {
			Drawable bg = getResources().getDrawable(R.drawable.read_setbg_selected);
			bg.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight());
			bgSetBt.setCompoundDrawables(null, bg, null, null);
			bgSetBt.setTextColor(getResources().getColor(R.color.login_text));
		} else {
			Drawable bg = getResources().getDrawable(R.drawable.read_setbg_default);
			bg.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight());
			bgSetBt.setCompoundDrawables(null, bg, null, null);
			bgSetBt.setTextColor(getResources().getColor(R.color.read_title_opreate_color));
		}

		if (tab == 2) {
			Drawable light = getResources().getDrawable(R.drawable.read_setlights_selected);
			light.setBounds(0, 0, light.getMinimumWidth(), light.getMinimumHeight());
			lightSetBt.setCompoundDrawables(null, light, null, null);
			lightSetBt.setTextColor(getResources().getColor(R.color.login_text));
		} else {
			Drawable light = getResources().getDrawable(R.drawable.read_setlights_default);
			light.setBounds(0, 0, light.getMinimumWidth(), light.getMinimumHeight());
			lightSetBt.setCompoundDrawables(null, light, null, null);
			lightSetBt.setTextColor(getResources().getColor(R.color.read_title_opreate_color));
		}

		if (tab == 3) {
			Drawable set = getResources().getDrawable(R.drawable.read_setbtn_selected);
			set.setBounds(0, 0, set.getMinimumWidth(), set.getMinimumHeight());
			settingSetBt.setCompoundDrawables(null, set, null, null);
			settingSetBt.setTextColor(getResources().getColor(R.color.login_text));
		} else {
			Drawable set = getResources().getDrawable(R.drawable.read_setbtn_default);
			set.setBounds(0, 0, set.getMinimumWidth(), set.getMinimumHeight());
			settingSetBt.setCompoundDrawables(null, set, null, null);
			settingSetBt.setTextColor(getResources().getColor(R.color.read_title_opreate_color));
		}

		fontSetV.setVisibility((tab == 0) ? View.VISIBLE : View.GONE);
		bgSetV.setVisibility((tab == 1) ? View.VISIBLE : View.GONE);
		lightSetV.setVisibility((tab == 2) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_reading:
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
			break;
		case R.id.iv_reading_label:
			// Saves a label at the current spot, including its text (request 12001). The 12002
			// reply updates the label button.
			try {
				String content = pagefactory.getContentByBegin();
				BookLabelUtil readLabelUtil;
				readLabelUtil = new BookLabelUtil(bookInfo.BookId, bookInfo.BookName, bookInfo.Webface, bookInfo.Author, pagefactory.currentMenuId, pagefactory.bookMenu.MenuName,
						pagefactory.m_mbBufBegin, pagefactory.m_mbBufEnd, pagefactory.percent, content, handler);
				readLabelUtil.execute(12001);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.read_errmsg_refresh:// 刷新当前章节 7
			Log.i("read1", "点击了刷新章节");
			// If the factory is not built yet, the chapter list is reloaded instead. Otherwise the
			// larger of menuid and the factory's current chapter is reloaded as action 7.
			int tmenuid = menuid;
			if (pagefactory == null) {
				init_def_Book_menu();
			} else {
				if (pagefactory.currentMenuId > menuid)
					tmenuid = pagefactory.currentMenuId;
				loadChapterContent(tmenuid, 7, true);
			}

			break;
		case R.id.prompt_02:// 点击隐藏提示条
			init_hiddle_prompt();
			break;
		case R.id.bt_reading_font:
			setTipsWidgeVisible(0);
			break;
		case R.id.bt_reading_bg:
			setTipsWidgeVisible(1);
			break;
		case R.id.bt_reading_light:
			setTipsWidgeVisible(2);
			break;
		case R.id.bt_reading_setting:
			// Action 8 hides the overlay before the settings screen opens.
			loadChapterContent(menuid, 8, false);
			setTipsWidgeVisible(3);
			exitFullScreen();
			Intent settingIntent = new Intent(this, ReadSettingActivity.class);
			startActivityForResult(settingIntent, REQUEST_SETTIING);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.read_net_setting:// 设置网络
			Log.i("read1", "点击了刷新章节");
			Intent mIntent = new Intent("/");
			ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
			mIntent.setComponent(comp);
			mIntent.setAction("android.intent.action.VIEW");
			// API levels above 10 open general settings; older ones open the wireless settings
			// screen.
			if (Build.VERSION.SDK_INT > 10) {
				startActivity(new Intent(Settings.ACTION_SETTINGS));
			} else {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

			}
			break;
		case R.id.cb_reading_light_system:
			// Following the system: automatic mode gives −255, which SetLight turns into −1, the
			// window value that defers to the system setting. Manual mode uses the system level.
			// If a setting is missing, the level stays 255, which is full brightness.
			if (followSystemCb.isChecked()) {
				int ligh_sys = 255;
				try {
					int mode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
					ligh_sys = mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ? -255 : Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}

				AppConfig.getAppConfig(this).setBooleanPref("rdbrightnessSystem", true);
				SetLight(ligh_sys);
			} else {
				AppConfig.getAppConfig(this).setBooleanPref("rdbrightnessSystem", false);
				// Leaving follow-system mode goes back to the bar's level, clamped to at least 10.
				int tvalue = lightSB.getProgress();
				if (tvalue < 10)
					tvalue = 10;
				SetLight(tvalue);
			}
			break;
		case R.id.iv_reading_download:
			loadChapterContent(menuid, 8, false);
			exitFullScreen();
			Intent intent0 = new Intent(this, OfflineDnldChapterActvity.class);
			intent0.putExtra("bookInfo", bookInfo);
			intent0.putExtra("fromReadPage", 1);

			startActivityForResult(intent0, REQUEST_DOWNLOAD);
			overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
			break;
		case R.id.iv_reading_menu:// 点击目录
			loadChapterContent(menuid, 8, false);
			exitFullScreen();
			Intent intent = new Intent();
			intent.putExtra("bookId", bookInfo.BookId); // 获取当前这本书
			intent.setClass(BookReadActivity.this, BookMenuActivity.class);
			startActivityForResult(intent, REQUEST_MENU);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.lo_reading_setting:
			// A tap on the overlay's own background closes it.
			loadChapterContent(menuid, 8, false);
			break;
		default:
			break;
		}
	}

	private void initFontSizedef() {
		// Integer division on the width. For example, width 720 gives min 24 and max 72, and the
		// default is (72 − 24) / 3 + 24 = 40.
		minFontSize = width / 30;
		maxFontSize = width / 10;
		fontsize = (int) (maxFontSize - minFontSize) / 3 + (int) minFontSize;
	}

	/**
	 * Redraws the current page as action 6 without reading the chapter file.
	 */
	protected void ResetSrceen() {
		loadChapterContent(menuid, 6, false);
	}

	private void initSettigValue() {

		// 设置调节字体大小
		fontSB.setProgress((int) pagefactory.getM_fontSize() - (int) minFontSize);

		// 设置亮度大小
		try {
			int ligh_sys = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);// 默认的是系统亮度,通过获取系统当前的屏幕亮度值来获取
			// 获取此时的亮度
			ligh_sys = StringUtils.toInt(AppConfig.getAppConfig(this).getPref("rdbrightness", ligh_sys + ""));
			// 设置默认亮度
			lightSB.setProgress(ligh_sys);
			if (ligh_sys < 10)
				ligh_sys = 10;
			// 判断亮度是否跟随系统
			if (AppConfig.getAppConfig(this).getBooleanPref("rdbrightnessSystem", true)) {
				ligh_sys = -255;
			}
			SetLight(ligh_sys);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// The factory's style must be 0–5, because only six swatch entries exist.
		int readstyle = pagefactory.getReadstyle();
		pre_rb_bg = readstyle;
		for (int i = 0; i < 6; i++) {
			readSettingBgs.get(i).setSelect(false);
		}
		readSettingBgs.get(readstyle).setSelect(true);
		bgAdapter.notifyDataSetChanged();

	}

	/**
	 * Maps 0–255 onto the window's 0–1 brightness. For example, 128 gives about 0.502, and −255
	 * gives −1, which makes the window follow the system setting.
	 */
	private void SetLight(int tmpInt) {
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		float tmpFloat = (float) tmpInt / 255;
		wl.screenBrightness = tmpFloat;
		getWindow().setAttributes(wl);
	}

	/**
	 * Applies stored font size, line padding and style to the factory, then syncs the overlay
	 * controls. Padding defaults to 33, or 10 on screens 320 px wide or less.
	 */
	public void initUserSetData() {

		String strValue = AppConfig.getAppConfig(this).getPref("rdfontsize", fontsize + "");
		if (!StringUtils.isEmpty(strValue)) {
			pagefactory.setM_fontSize(Integer.parseInt(strValue));
		}

		int def = 33;
		if (width <= 320) {
			def = 10;
		}
		strValue = AppConfig.getAppConfig(this).getPref("rdfontpadding", def + "");
		if (!StringUtils.isEmpty(strValue)) {
			pagefactory.setM_fontpadding(Integer.parseInt(strValue));
		}

		strValue = AppConfig.getAppConfig(this).getPref("rdreadstyle", "0");
		if (!StringUtils.isEmpty(strValue)) {
			pagefactory.setReadstyle(Integer.parseInt(strValue));

			setFactoryBitmap(Integer.parseInt(strValue));

		}

		initSettigValue();
	}

	/**
	 * Hides the overlay and returns to full screen. It returns whether anything was hidden.
	 */
	private boolean hiddenSetting() {// 隐藏界面

		if (settingMenuLayout.getVisibility() == View.VISIBLE) {
			setFullScreen();
			settingMenuLayout.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	private boolean getIsSettingVisible() {// 获取界面是否显示
		return (settingMenuLayout.getVisibility() == View.VISIBLE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {// 监听按键
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the overlay first, and only leaves the reader when the overlay is
			// already hidden.
			if (getIsSettingVisible()) {
				hiddenSetting();
				return false;
			}
			onBackPressed();
			break;

		case KeyEvent.KEYCODE_MENU:
			if (load_menu_sucess) {
				if (getIsSettingVisible()) {
					hiddenSetting();
				} else {
					// Menu asks for action 1, which opens the overlay, but only once the factory
					// exists.
					loadChapterContent(pagefactory.currentMenuId, 1, false);
				}
			}
			break;
		// Volume keys are consumed on key down so the system volume does not change. The page turn
		// happens in onKeyUp.
		case KeyEvent.KEYCODE_VOLUME_DOWN:// 音量减
			Log.i("BookReadActivity", "KEYCODE_VOLUME_DOWN");
			if (getIsSettingVisible()) {
				hiddenSetting();
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:// 音量加
			Log.i("BookReadActivity", "KEYCODE_VOLUME_UP");
			if (getIsSettingVisible()) {
				hiddenSetting();
			}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees both page bitmaps. The null and isRecycled checks make a call after onBackPressed
		// do nothing.
		recycleMenery();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;

	};

	/**
	 * True until the first page turn. The first turn skips the loading_content and canDragOver
	 * checks.
	 */
	boolean flag = true;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume keys do nothing before the factory exists, but are still consumed.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && pagefactory == null) {
			return true;
		}
		// Volume down turns forward and volume up turns back. For the 3D widget, a running curl
		// only gets redrawn, and voiceKeyCode tells myHandler to start a corner animation. For the
		// flat widget, xMove 0 makes myHandler run the full turn.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // 减小声音事件，翻到下一页
			if (mPageWidget instanceof PageWidget3D) {
				if (!((PageWidget3D) mPageWidget).getScrollerIsFinish()) {
					((PageWidget3D) mPageWidget).postInvalidate();
					return true;
				} else {
					if (flag) {
						voiceKeyCode = true;
						nextPage();
						flag = false;
					} else {
						if (!loading_content) { // 加载文件就减去用户点击事件
							voiceKeyCode = true;
							nextPage();
						}
					}
				}
			}

			if (mPageWidget instanceof PageWidget) {
				if (!loading_content) {
					bNextFlag = true;
					xMove = 0;
					nextPage();
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 调大声音事件，翻到上一页
			if (mPageWidget instanceof PageWidget3D) {
				if (!((PageWidget3D) mPageWidget).getScrollerIsFinish()) {
					((PageWidget3D) mPageWidget).postInvalidate();
					return true;
				} else {
					if (flag) {
						voiceKeyCode = true;
						prePage();
						flag = false;
						if (menuid == 1) {
							// On chapter 1, a backward press blocked at the first page (preFlag
							// false) ends here.
							if (((PageWidget3D) mPageWidget).DragToRight() && !preFlag) {
								return false;
							}
						}

					} else {
						if (!loading_content) { // 加载文件就减去用户点击事件
							voiceKeyCode = true;
							prePage();
							if (menuid == 1) {
								if (((PageWidget3D) mPageWidget).DragToRight() && !preFlag) {
									return true;
								}
							}
						}
					}
				}
			}

			if (mPageWidget instanceof PageWidget) {
				if (!loading_content) {
					bNextFlag = false;
					xMove = 0;
					prePage();
				}
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}

		return true;
	}

	private boolean voiceKeyCode = false;

	/**
	 * Touch handling for the curl widget. A press in the middle third of both axes, while no curl
	 * is running, opens the overlay. Other presses pick a direction from the touched corner and
	 * ask for a page. Every event is copied into event3d and, when no load was already running,
	 * passed to the widget.
	 */
	private class PageWidget3DListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			if (pagefactory == null) {
				return false;
			} else if (getIsSettingVisible()) {
				return false;
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN && x >= (width / 3) && x <= (width / 3 * 2) && y >= (height / 3) && y <= (height / 3 * 2) && ((PageWidget3D) mPageWidget).getScrollerIsFinish()) {
					loadChapterContent(pagefactory.currentMenuId, 1, false);
					return false;
				} else {
					// Read before the press can start a load, so a press that starts one still
					// reaches the widget, and its lift is replayed once the chapter is drawn.
					boolean busy = loading_content;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (!((PageWidget3D) mPageWidget).getScrollerIsFinish()) {
							((PageWidget3D) mPageWidget).postInvalidate();
							return false;
						}

						((PageWidget3D) mPageWidget).abortAnimation();
						((PageWidget3D) mPageWidget).calcCornerXY(event.getX(), event.getY());
						if (((PageWidget3D) mPageWidget).DragToRight()) {
							if (flag) {
								prePage();
								if (menuid == 1) {
									if (((PageWidget3D) mPageWidget).DragToRight() && !preFlag) {
										return false;
									}
								}
								flag = false;
							} else {
								if (!loading_content && ((PageWidget3D) mPageWidget).canDragOver()) { // 加载文件就减去用户点击事件
									prePage();
									if (menuid == 1) {
										if (((PageWidget3D) mPageWidget).DragToRight() && !preFlag) {
											return false;
										}
									}
								}
							}
						} else {
							if (flag) {
								nextPage();
								flag = false;
							} else {
								if (!loading_content && ((PageWidget3D) mPageWidget).canDragOver()) { // 加载文件就减去用户点击事件
									nextPage();
								}
							}
						}
					}

					if (event3d != null) {
						// Recycles the previous copy before MotionEvent.obtain makes a new one, so
						// only one copy is held at a time.
						event3d.recycle();
					}
					event3d = MotionEvent.obtain(event);
					if (!busy) {
						return ((PageWidget3D) mPageWidget).doTouchEvent(event);
					}

					return false;
				}
			}
		}
	}

	/**
	 * Touch handling for the flat widget. Presses carrying edge flags are consumed without action.
	 * A drag longer than 15 px asks once for a turn in its direction, and later moves slide the
	 * page. A release without a drag turns by side: the right half goes forward and the left half
	 * goes back.
	 */
	private class PageWidgetListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (pagefactory == null) {
				return false;
			} else {
				if ((event.getAction() == MotionEvent.ACTION_DOWN) && (event.getEdgeFlags() != 0)) {
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d(TAG, "MotionEvent.ACTION_DOWN");
					if (!((PageWidget) mPageWidget).getScrollerIsFinish()) {
						return false;
					}
					isloadBitMap = false;
					xMove = 0;
					int y = (int) event.getY();
					xMoveDefault = (int) event.getX();
					int xarea = width / 3;
					// The centre zone is a square whose side is width / 3 on both axes. For
					// example, at 1080 × 1920 it covers x 360–720 and y 780–1140, and a press
					// there opens the overlay.
					int yarea = width / 3;

					if ((xMoveDefault <= width / 2 + xarea / 2) && xMoveDefault >= (width / 2 - xarea / 2) && y <= (height / 2 + yarea / 2) && y >= (height / 2 - yarea / 2)) {
						loadChapterContent(pagefactory.currentMenuId, 1, false);
						return false;
					}

					Log.d(TAG, "xMoveDefault:" + xMoveDefault);
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					Log.d(TAG, "MotionEvent.ACTION_MOVE");
					// Positive when the finger moves left. For example, pressing at 600 and moving
					// to 500 gives 100, a forward turn.
					xMove = (int) (xMoveDefault - event.getX());
					if (Math.abs(xMove) > 15) {
						if (!isloadBitMap) {
							if (xMove < 0) {
								bNextFlag = false;
							} else {
								bNextFlag = true;
							}

							if (bNextFlag) {
								if (!loading_content) { // 加载文件就减去用户点击事件
									nextPage();
								}
							} else {
								if (!loading_content) { // 加载文件就减去用户点击事件
									prePage();
								}
							}

							isloadBitMap = true;
							return true;
						}

						if (!bNextFlag && preFlag) {
							((PageWidget) mPageWidget).doTouchEvent(bNextFlag, false, xMove);
						} else if (bNextFlag) {
							((PageWidget) mPageWidget).doTouchEvent(bNextFlag, false, xMove);
						}
					} else {
						// Moves within 15 px count as no drag, so the release is treated as a tap.
						xMove = 0;
					}

				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!isloadBitMap) {
						bNextFlag = xMoveDefault > width / 2;
						if (bNextFlag) {
							if (!loading_content) { // 加载文件就减去用户点击事件
								nextPage();
							}
						} else {
							if (!loading_content) { // 加载文件就减去用户点击事件
								prePage();
							}
						}
						Log.d(TAG, "bNextFlag:" + bNextFlag);
					}

					// For a tap, xMove is 0, so myHandler case 3 or 4 runs the whole turn and
					// nothing is left to finish here.
					if (xMove == 0) {
						return true;
					}

					if (isloadBitMap) {
						if (!bNextFlag && preFlag) {
							((PageWidget) mPageWidget).doTouchEvent(bNextFlag, true, xMove);
						} else if (bNextFlag) {
							((PageWidget) mPageWidget).doTouchEvent(bNextFlag, true, xMove);
						}
					}

				}
				return true;
			}
		}
	}

	/**
	 * Codes from the factory: 2 means the previous chapter must be loaded from file; 1 means the
	 * turn stays in the current chapter with no file load; 3 means the first page of the first
	 * chapter, which only clears preFlag and posts nothing. Other codes do nothing.
	 */
	private void prePage() {
		if (pagefactory.isLoadingPreMenu() == 2) { // 如果是上一章节且内容未加载完，重新加载上一章内容
			preFlag = true;
			menuid = pagefactory.currentMenuId - 1;
			showLoading(pagefactory.currentMenuId - 1);
			loadChapterContent(pagefactory.currentMenuId - 1, 3, true);
		} else if (pagefactory.isLoadingPreMenu() == 1) {// 如果是上一章节且内容已加载完，重新刷新内容
			preFlag = true;
			menuid = pagefactory.currentMenuId;
			loadChapterContent(pagefactory.currentMenuId, 3, false);
		} else if (pagefactory.isLoadingPreMenu() == 3) {// 第一章的第一页
			preFlag = false;
		}
	}

	private void nextPage() {
		// 1 means the next chapter must be loaded; 2 means the last chapter is finished and action
		// 5 is posted without loading; any other value turns within the current chapter.
		int resultNextMenu = pagefactory.isLoadingNextMenu();
		if (resultNextMenu == 1) {
			// 如果是下一章节且内容未加载完，重新加载下一章内容
			menuid = pagefactory.currentMenuId + 1;
			showLoading(pagefactory.currentMenuId + 1);
			loadChapterContent(pagefactory.currentMenuId + 1, 4, true);// 检测要不要加载新的章节，
		} else if (resultNextMenu == 2) {
			// 当前章节是最后一章节，且阅读完成
			menuid = pagefactory.currentMenuId - 1;
			loadChapterContent(pagefactory.currentMenuId - 1, 5, false);
		} else {
			menuid = pagefactory.currentMenuId;
			loadChapterContent(pagefactory.currentMenuId, 4, false);
		}
	}

	/**
	 * Turns the broadcast's level and scale into a fraction. For example, 45 of 100 gives 0.45. It
	 * is passed on only once the factory exists.
	 */
	private class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int current = intent.getExtras().getInt("level");// 获得当前电量
			int total = intent.getExtras().getInt("scale");// 获得总电量
			electricity = (float) current / total;
			if (pagefactory != null)
				pagefactory.setElectricity(electricity);
		}
	}

	/**
	 * Shows the first-use hint until tapped. The tap stores "1" under "bookread_prompt", so the
	 * hint never shows again.
	 */
	private void init_prompt() {
		String strValue = AppConfig.getAppConfig(this).getPref("bookread_prompt", "");
		if (StringUtils.isEmpty(strValue)) {
			prompt = (LinearLayout) findViewById(R.id.prompt_02);
			prompt.setOnClickListener(this);
			if (prompt.getVisibility() == View.GONE) {
				exitFullScreen();
				prompt.setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean init_hiddle_prompt() {
		if (prompt != null && prompt.getVisibility() == View.VISIBLE) {
			prompt.setVisibility(View.GONE);
			setFullScreen();
			AppConfig.getAppConfig(this).setPref("bookread_prompt", "1");
			return true;

		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("read", requestCode + "," + resultCode);
		if (requestCode == REQUEST_MENU) {
			setFullScreen();
		}
		if (requestCode == REQUEST_READLAST) {
			setFullScreen();
		}

		// A chapter picked in the table of contents rebuilds the factory and reopens as action 2,
		// using the returned menuid, continueread and buf_begin. data must carry extras. The new
		// factory gets no battery level until the next broadcast.
		if (requestCode == REQUEST_MENU && resultCode == REQUEST_SETTIING) {
			menuid = (int) data.getExtras().getInt("menuid"); // 从目录页面跳转回来的。
			continueread = (int) data.getExtras().getInt("continueread"); // 从目录页面跳转回来的。
			buf_begin = (int) data.getExtras().getInt("buf_begin", 0);
			int readstyle = 0;
			// 需要重新刷新一次书籍，所以就走一次流程吧
			String strValue = AppConfig.getAppConfig(this).getPref("rdreadstyle", "0");
			if (!StringUtils.isEmpty(strValue)) {
				readstyle = Integer.parseInt(strValue);
			}
			pagefactory = new BookPageFactory(width, height, fontsize, readstyle, bookInfo.BookId, BookReadActivity.this, bookInfo, appContext.GetPlatformId());
			pagefactory.setNativeFilePath(strFilePath);

			showLoading(menuid);
			loadChapterContent(menuid, 2, true);
		} else if (requestCode == REQUEST_SETTIING && resultCode == REQUEST_MENU) {

			// After settings, effect "1" moves to the vertical reader, and any other change of
			// effect restarts this activity at the saved history position. Either way, the lines
			// after the if still apply settings and redraw.
			String readStyle = AppConfig.getAppConfig(this).getPref("rdreadspecialeffects", "0");
			if (readStyle.equals("1")) {
				Intent intent = new Intent(BookReadActivity.this, BookReadVerticalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bookInfo", bookInfo);
				bundle.putInt("menuid", menuid);
				intent.putExtra("continueread", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else if (!readStyle.equals(readType)) {
				Intent intent = new Intent(BookReadActivity.this, BookReadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bookInfo", bookInfo);
				bundle.putInt("menuid", menuid);
				intent.putExtra("continueread", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
			initUserSetData(); // 改用户设置
			setFullScreen();
			loadChapterContent(menuid, 6, false);
		} else if (requestCode == REQUEST_DOWNLOAD) {
			setFullScreen();
		} else if (requestCode == REQUEST_LOGIN && resultCode == REQUEST_LOGIN) {
			onClick(errmsgView.refreshBt);
		}

	}

	@Override
	public void onBackPressed() {
		Log.i("read", "阅读回退");
		// Frees the bitmaps before finishing. onDestroy's later call then finds them null.
		recycleMenery();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		super.onBackPressed();
	}

	private void recycleMenery() {
		if (mCurPageBitmap != null && !mCurPageBitmap.isRecycled()) {
			mCurPageBitmap.recycle();
			mCurPageBitmap = null;
		}

		if (mNextPageBitmap != null && !mNextPageBitmap.isRecycled()) {
			mNextPageBitmap.recycle();
			mNextPageBitmap = null;
		}
		System.gc();
	}

	/**
	 * Sets or clears only the FLAG_FULLSCREEN bit and keeps the other window flags. exitFullScreen
	 * runs before overlays and other screens so the status bar is visible.
	 */
	private void setFullScreen() {// 全屏
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private void exitFullScreen() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Each resume closes the overlay. ACTION_BATTERY_CHANGED is a sticky broadcast, so
			// registering delivers the current level right away.
			hiddenSetting();
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(receiver, filter);// 注册
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume.
		unregisterReceiver(receiver);
		super.onPause();
	}

}
