/*
 * Shows a book chapter by chapter in a vertically scrolling ListView, where each row is one
 * ReadVerticalListData block produced by BookPageFactoryVertical. onCreate reads the intent
 * extras, then either fetches the chapter list on a worker thread or, for a local file, posts
 * straight to handler_book, which builds the page factory and asks initMenu to load the starting
 * chapter. initMenu runs on a background thread and reports a BookMenuEnum to myHandler, whose
 * message code picks the follow-up: open the book, prepend the previous chapter, append the next
 * one, reload after a setting change, show the settings panel or move to the end-of-book screen.
 * Scroll and volume-key events decide when a neighbouring chapter is loaded and when the reading
 * position is saved. The settings panel changes font size, background and brightness and stores
 * them as AppConfig preferences, while purchase results (not ordered, no money, not logged in)
 * send the user to other screens.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.adapter.BookReadVerticalAdapter;
import com.evrotia.bookv4.adapter.ReadSetingBgAdapter;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.been.ReadSettingBg;
import com.evrotia.bookv4.been.ReadVerticalListData;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppManager;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.enums.BookMenuEnum;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookInfoUtil;
import com.evrotia.bookv4.logic.BookLabelUtil;
import com.evrotia.bookv4.logic.BookMenuNextLoad;
import com.evrotia.bookv4.logic.BookMenuUtil;
import com.evrotia.bookv4.widget.BookPageFactoryVertical;
import com.evrotia.bookv4.widget.DollGridView;
import com.evrotia.bookv4.widget.ErrMsgView;
import com.evrotia.bookv4.widget.LoadingContentView;
import com.evrotia.bookv4.widget.ReadVerticalBgView;
import com.evrotia.bookv4.widget.ReadVerticalBottomView;
import com.evrotia.bookv4.widget.ReadVerticalTitleView;
import com.evrotia.bookweb3.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own gesture, click and touch listener, so touches on the ListView and taps on the
 * setting buttons all update the same fields (distanceY, menuid, currentIndex) that the handlers
 * read.
 */
public class BookReadVerticalActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener  {
	/**
	 * Request codes for startActivityForResult; onActivityResult also compares result codes
	 * against REQUEST_SETTIING and REQUEST_MENU, so these values double as result codes.
	 */
	public static final int REQUEST_MENU = 1001;
	public static final int REQUEST_SETTIING = 1002;
	public static final int REQUEST_DOWNLOAD = 1003;
	public static final int REQUEST_LOGIN = 1004;
	public static final int REQUEST_READLAST = 1005;

	private final String TAG = "BookListViewReadActivity";
	private String strFilePath;
	/**
	 * Set once handler_book has built the page factory; taps and the menu key do nothing until
	 * then, and a later success message does not build a second factory.
	 */
	private boolean b_load_sucess;
	private BookReadVerticalAdapter adapter;

	private ReadVerticalBottomView drawBottomView;
	private ReadVerticalTitleView drawTitleView;
	private View mainView;
	private int width;
	private int height;

	private GestureDetector mGestureDetector;

	/**
	 * 初始化电池数据
	 */
	private BatteryReceiver receiver = null;

	private ImageView menuIv, downloadIv, backIv, readLabelIv;

	private AppContext appContext;
	private int versionCode;
	private String mid, imei, m_ver;
	private int pid;
	/**
	 * Battery level as a fraction, e.g. 0.45, written by BatteryReceiver and passed to the bottom
	 * bar on each redraw.
	 */
	private float electricity;

	/**
	 * Replaced in onCreate by initFontSizedef, which derives it from the screen width.
	 */
	private int fontsize = 32;
	private float maxFontSize;
	private float minFontSize;

	/** 监听音量键改变 */
	private boolean voiceKey = false;

	private LoadingContentView loadingContentView;

	private View settingMenuLayout, fontSetV, bgSetV, lightSetV;
	private TextView fontSetBt, bgSetBt, lightSetBt, settingSetBt;
	private CheckBox followSystemCb;
	private SeekBar lightSB, fontSB;

	private ErrMsgView errmsg;

	private LinearLayout prompt = null;

	/**
	 * Chapter id being loaded; defaults to 1 when the intent gives none and is moved by prePage,
	 * nextPage, taps and activity results before each initMenu call.
	 */
	private int menuid = 0;

	private BookInfo bookInfo;

	/**
	 * Start offset mode for myHandler case 2: 0 opens the chapter at its top, 1 resumes from the
	 * stored history offset, 2 starts at buf_begin from the intent.
	 */
	private int continueread = 0;
	private int buf_begin = 0;
	private BookPageFactoryVertical pagefactory;
	private ReadVerticalBgView re_read_bg;

	private ReaderApplication readerApplication = null;

	private CacheUtils cacheUtils = CacheUtils.getInstance();


	/**
	 * 状态栏高度
	 */
	private int statusBarHeight = 30;


	/**
	 * Rows backing the adapter; list position p shows contents[p - 1] because the ListView has a
	 * header view at position 0.
	 */
	private ArrayList<ReadVerticalListData> contents = new ArrayList<ReadVerticalListData>();

	/**
	 * Row the reader is on; the scroll listener sets it as a contents index (first visible
	 * position minus one), while case 2, case 6 and onKeyUp use it as a list position.
	 */
	private int currentIndex= 0;


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature can no longer be requested once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		readerApplication = ((ReaderApplication) this.getApplication());

		receiver = new BatteryReceiver();
		// 真正全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Keeps the screen awake for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_book_read_listview);
		// Registered with AppManager here and removed again in onDestroy.
		AppManager.getAppManager().addActivity(this);

		// initUI must come before initSettingUI: initFontSizedef inside it sets minFontSize and
		// maxFontSize, which initSettingData uses to size the font slider.
		initUI();
		initSettingUI();

		// strFilePath is read in initUI, so this check must follow it. A local file skips the
		// chapter list fetch and goes straight to handler_book, which builds the factory on it.
		if (StringUtils.isEmpty(strFilePath))
			init_def_Book_menu();
		else {
			Message msg = new Message();
			msg.what = 1;
			handler_book.sendMessage(msg);
		}
		// Fed by onTouch and onTouchEvent; its onScroll callback records distanceY, the sign the
		// list scroll listener uses to tell scroll direction.
		mGestureDetector = new GestureDetector(this, this);

	}

	/**
	 * Starts a BookInfoUtil task with handler, whose case 1001 replaces bookInfo with any non-null
	 * BookInfo it receives.
	 */
	private void requestData(BookInfo bookInfo) {

		BookInfoUtil bookInfoUtil = new BookInfoUtil(this, bookInfo.BookId,
				handler);
		bookInfoUtil.execute();
	}

	/**
	 * An index past the end of ReaderApplication.readColorBg falls back to the first colour, e.g.
	 * what = 7 with a four-entry array uses entry 0.
	 */
	public void setBackgroudColor(int what) {
		if (ReaderApplication.readColorBg.length > what)
			mainView.setBackgroundColor(ReaderApplication.readColorBg[what]);
		else
			mainView.setBackgroundColor(ReaderApplication.readColorBg[0]);
	}

	/**
	 * 设置图片背景
	 */
	private void setFactoryBitmap(int i) {
		// Indexes past the end of ReaderApplication.textures hand null to the factory instead of
		// throwing.
		if (ReaderApplication.textures.length > i) {
			pagefactory.setBgBitmap(ReaderApplication.textures[i]);
		} else {
			pagefactory.setBgBitmap(null);
		}
	}

	/**
	 * 初始化默认界面背景颜色
	 */
	private void initUI() {
		// Non-empty when the reader is opened on a local file; it selects the local branch in
		// onCreate and makes handler_book call initMenu without a file or network load.
		strFilePath = getIntent().getStringExtra("native_book_path");

		// The read style is stored as a string index into the colour and texture tables; an empty
		// value means style 0.
		String strValue = AppConfig.getAppConfig(this).getPref(
				"rdreadstyle", "");
		Log.i("read", "初始化UI是" + strValue);
		mainView = findViewById(R.id.read);
		if (!StringUtils.isEmpty(strValue)) {
			int bg = Integer.parseInt(strValue);
			setBackgroudColor(bg);
		} else {
			setBackgroudColor(0);
		}

		// Full display size in pixels, used for the font size range and for the centre tap zone in
		// onSingleTapUp.
		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;
		
		
		// Needs width, so it has to follow the display metrics above.
		initFontSizedef();

		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();

		// 读取loading
		loadingContentView = (LoadingContentView) findViewById(R.id.progressbarView1);
		RelativeLayout.LayoutParams loadLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		loadingContentView.setLayoutParams(loadLayoutParams);

		errmsg = (ErrMsgView) findViewById(R.id.errmsg);

		re_read_bg = (ReadVerticalBgView) findViewById(R.id.re_read_bg);
		drawTitleView = (ReadVerticalTitleView) findViewById(R.id.tv_read_title);
		drawBottomView = (ReadVerticalBottomView) findViewById(R.id.tv_read_bottom);

		msg_listView = (ListView) findViewById(R.id.msg_listView);
		msg_listView.setOnTouchListener(this);
		// The inflated view is added as header and footer, so list position 0 is the header and
		// the footer sits at position row count + 1; the scroll listener and nextPage rely on both
		// offsets.
		View view = LayoutInflater.from(this).inflate(R.layout.list_head, null);
		msg_listView.addHeaderView(view);
		msg_listView.addFooterView(view);
		msg_listView.setOnScrollListener(onScrollListener);

		Bundle bundle = this.getIntent().getExtras();
		bookInfo = (BookInfo) bundle.getSerializable("bookInfo");
		// menuid defaults to 1 and continueread and buf_begin to 0 when the caller leaves them
		// out.
		menuid = bundle.getInt("menuid", 1);

		continueread = bundle.getInt("continueread", 0);
		buf_begin = bundle.getInt("buf_begin", 0);

		// The stored status bar height becomes the top margin of the settings panel in myHandler
		// case 1.
		statusBarHeight = AppConfig.getAppConfig(BookReadVerticalActivity.this).getIntPref("statusBarHeight", statusBarHeight);

		// Both this request and the chapter list fetch in onCreate use the bookInfo read from the
		// intent just above.
		requestData(bookInfo);

	}
	
	/**
	 * Loads the chapter list off the UI thread; a non-empty list sets bookInfo.MaxMenuId to its
	 * size (120 chapters give 120) and sends what 1 to handler_book, while an empty or null list
	 * sends what 0, which shows the error view.
	 */
	private void init_def_Book_menu() {
		if (loadingContentView.getVisibility() == View.GONE)
			loadingContentView.setVisibility(View.VISIBLE);

		new Thread() {
			public void run() {
				String ggid = null;
				try {
					ggid = URLEncoder.encode(cacheUtils.getDiskCache("ggid"), "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
				List<BookMenu> listMenu = new BookMenuUtil().getList(BookReadVerticalActivity.this, versionCode, bookInfo.BookId, false,
						appContext.isNetworkConnected(), mid, pid, ggid);
				boolean bflag = true;
				if (bookInfo == null)
					bflag = false;
				if ((listMenu != null && listMenu.size() > 0))
					bookInfo.MaxMenuId = listMenu.size();
				else
					bflag = false;

				Message msg = new Message();
				msg.what = bflag ? 1 : 0;
				handler_book.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * th_what is passed through unchanged as the message code that picks myHandler's branch. With
	 * isLoadFile false nothing is read and SUCESS is reported, so only the handler's work runs;
	 * with true, any exception from initLoadFile is reported as Error.
	 */
	private void initMenu(final int th_menuid, final int th_what, final boolean isLoadFile) {
		new Thread() {
			public void run() {
				BookMenuEnum result = BookMenuEnum.SUCESS;
				if (isLoadFile) {
					try {
						result = initLoadFile(th_menuid);
					} catch (Exception ex) {
						result = BookMenuEnum.Error;
						ex.printStackTrace();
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
	 * Asks BookMenuNextLoad for the chapter after th_menuid, e.g. 5 requests 6.
	 */
	public void loadNext(int th_menuid) {
		new BookMenuNextLoad(this).load(bookInfo.BookId, th_menuid + 1, versionCode, appContext.isNetworkConnected(), mid, pid, imei, m_ver);
	}

	/**
	 * Only when the chapter is not already stored, posts what 9 so myHandler shows the loading
	 * view; code 9 is the one code myHandler does not use to hide that view.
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
	 * Handles a chapter that has to be bought. With auto-buy unset or "2" the reader opens
	 * OrderActivity after half a second and closes; otherwise it retries the load after a second
	 * through msg_refresh_OnClick.
	 */
	private void orderChapter() {
		loadingContentView.setVisibility(View.VISIBLE);
		loadingContentView.SetProgressText(getResources().getString(R.string.order_tip_delay));
		
		String shareKey_buy = "IS_AUTO_BUY" + this.bookInfo.BookId;
		String is_auto_buy = SharePreferenceUtils.getString(this, "USER_CONFIG", shareKey_buy);
		
		// "2" is also the value initLoadFile sends when the auto-buy preference is empty.
		if(StringUtils.isEmpty(is_auto_buy)||is_auto_buy.equals("2"))
		{
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					exitFullScreen();
					
					loadingContentView.setVisibility(View.GONE);	
					
					Intent intent = new Intent(BookReadVerticalActivity.this, OrderActivity.class);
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
			
		}
		else
		{
		
		// Each retry that fails again with NO_ORDER comes back through myHandler to orderChapter
		// and posts another attempt, so reloadCount counts attempts: after three, the fourth pass
		// opens OrderActivity and resets the count to 0.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(reloadCount<3)
				{
				
					msg_refresh_OnClick(errmsg.refreshBt);
					reloadCount++;
				
				}
				else
				{
				// Drops any other queued copy of this runnable before the reader is closed.
				handler.removeCallbacks(this);
				
				exitFullScreen();
				loadingContentView.setVisibility(View.GONE);
				
				Intent intent = new Intent(BookReadVerticalActivity.this,
						OrderActivity.class);
				intent.putExtra("bookInfo", bookInfo);
				
				Bundle bundle = new Bundle();
				bundle.putInt("bookid", bookInfo.BookId);
				bundle.putInt("menuid", menuid);
				bundle.putString("auto_order", "no_auto_order");

				
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
				reloadCount=0;
				}
			}
		}, 1000);
		}
	}

	/**
	 * After half a second leaves the reader for a recharge page: the platformid string resource
	 * picks QifuWebActivity for "100" or "116" and WebActivity otherwise, which also receives
	 * bookid and menuid; both get pageid 4.
	 */
	private void orderNoMoney() {
		loadingContentView.setVisibility(View.VISIBLE);
		loadingContentView.SetProgressText(getResources().getString(R.string.order_tip_no_money));

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				exitFullScreen();

				String platformid = BookReadVerticalActivity.this.getString(R.string.platformid);
				if(platformid.equals("100")||platformid.equals("116"))
				{
					loadingContentView.setVisibility(View.GONE);
					Intent it = new Intent(BookReadVerticalActivity.this,QifuWebActivity.class );
					Bundle bundle = new Bundle();
					bundle.putInt("pageid", 4);

					it.putExtras(bundle);
					startActivity(it);
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.alpha_out);
			
				}
				else
				{
				loadingContentView.setVisibility(View.GONE);

				Intent it = new Intent(BookReadVerticalActivity.this,WebActivity.class );
				Bundle bundle = new Bundle();
				bundle.putInt("pageid", 4);
				bundle.putInt("bookid", bookInfo.BookId);
				bundle.putInt("menuid", menuid);

				it.putExtras(bundle);
				startActivity(it);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
				}
			}

		}, 500);

	}

	private void saveHistory(int index) {
		StringBuffer sb = new StringBuffer();
		if(contents.get(index).getContent().size() > 2) {
			for (String s : contents.get(index).getContent().subList(0, 2)) {
				sb.append(s.toString().trim().replace("\u3000", ""));
			}
		} else {
			for (String s : contents.get(index).getContent()) {
				sb.append(s.toString().trim().replace("\u3000", ""));
			}
		}
		BookHistoryUtil bookHistoryUtil = new BookHistoryUtil(bookInfo,contents.get(index).currnetMenuId,pagefactory.bookMenu.MenuName,contents.get(index).getBegin(),contents.get(index).getBegin(),contents.get(index).percent,sb.toString());
		bookHistoryUtil.execute(4);
	}
	
	/**
	 * Runs on initMenu's worker thread. BookMenuUtil.Copy is tried first and, when it succeeds, no
	 * network request is made; otherwise the chapter is requested with the per-book auto-buy and
	 * doudou preferences, defaulting to "2" and "0".
	 */
	private BookMenuEnum initLoadFile(int tmenuid) {
		boolean bfilecopy = new BookMenuUtil().Copy(this, bookInfo.BookId, tmenuid);
		if (bfilecopy)
			return BookMenuEnum.SUCESS;

		String ggid = "";
		try {
			ggid = URLEncoder.encode(cacheUtils.getDiskCache("ggid"), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}

		String shareKey_buy = "IS_AUTO_BUY" + this.bookInfo.BookId;
		String shareKey_doudou = "IS_USE_DOUDOU" + this.bookInfo.BookId;
		String is_auto_buy = SharePreferenceUtils.getString(this,"USER_CONFIG",shareKey_buy);
		String is_use_doudou = SharePreferenceUtils.getString(this,"USER_CONFIG",shareKey_doudou);	
		if(StringUtils.isEmpty(is_auto_buy))
			is_auto_buy = "2";
		if(StringUtils.isEmpty(is_use_doudou))
			is_use_doudou = "0";
		
		Result result = new BookMenuUtil().getNetMenuCon(versionCode,
				bookInfo.BookId, tmenuid, appContext.isNetworkConnected(), mid,
				pid, ggid, is_auto_buy, is_use_doudou);


		// A null result and any ErrorMsg other than "nonet", "noorder" or "no_money" all end as
		// Error.
		if (result == null) {
			return BookMenuEnum.Error;
		} else {
			// Opens the login screen, then still returns the enum mapped from ErrorMsg below;
			// onActivityResult retries the load once REQUEST_LOGIN comes back.
			if (!result.Success &&  result.Content.equals("no_login")) {
				Intent intent = new Intent(BookReadVerticalActivity.this,
						UserLoginActivity.class);
				intent.putExtra("bookInfo", bookInfo);
				intent.putExtra("frompage", "read");
				startActivityForResult(intent, REQUEST_LOGIN);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
			if (result.Success) {
				// Records the buy flag for the field menuid, which can differ from tmenuid, before
				// reporting success.
				new BookMenuUtil().upd_menu_buyflag(this, bookInfo.BookId,
						menuid);
				return BookMenuEnum.SUCESS;
			} else {
				if (result.ErrorMsg.equals("nonet"))
					return BookMenuEnum.NO_Net;
				else if (result.ErrorMsg.equals("noorder"))
					return BookMenuEnum.NO_ORDER;
				else if (result.ErrorMsg.equals("no_money"))
					return BookMenuEnum.NO_MONEY;
				else
					return BookMenuEnum.Error;
			}
		}
	}
	 /**
	  * Automatic retries orderChapter has made for the current NO_ORDER result; it is reset to 0
	  * when orderChapter gives up and opens OrderActivity.
	  */
	 private int reloadCount = 0;
	/**
	 * Shows the error view only while it is hidden, so a second error keeps the first text. The
	 * background follows rdreadstyle: styles 0 to 3 get their own colour and any other number
	 * keeps the style-0 colour.
	 */
	private void showMsg(String msg, boolean is_show_tel) {
		if (errmsg.getVisibility() == View.GONE) {
			errmsg.SetMsgText(msg,is_show_tel);
			String strValue = AppConfig.getAppConfig(this).getPref("rdreadstyle", "0");
			
			
			int tValue = Integer.parseInt(strValue);
			int bgcolor = Color.rgb(238, 237, 211);
			switch (tValue) {
			case 0: {
				bgcolor = Color.rgb(238, 237, 211);
				break;
			}
			case 1: {
				bgcolor = Color.rgb(222, 236, 204);
				break;
			}
			case 2: {
				bgcolor = Color.rgb(244, 221, 221);
				break;
			}
			case 3: {
				bgcolor = Color.BLACK;
				break;
			}
			}
			errmsg.setBackgroundColor(bgcolor);
			errmsg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * While the error view is visible, onSingleTapUp ignores taps.
	 */
	private boolean getIsError() {
		return errmsg.getVisibility() == View.VISIBLE;
	}

	private void setErrorNone() {
		if (errmsg.getVisibility() == View.VISIBLE) {
			errmsg.setVisibility(View.GONE);
		}
	}

	/**
	 * Retry for the error view's refresh button, also called by orderChapter and after login; view
	 * is not read, so null is accepted. Before the factory exists it reloads the chapter list;
	 * afterwards it loads with what 7, choosing the factory's chapter when it is later than
	 * menuid, e.g. menuid 3 and currnetMenuId 5 load 5.
	 */
	public void msg_refresh_OnClick(View view) {
		int tmenuid = menuid;
		if(pagefactory == null){
			init_def_Book_menu();
		}else{
			if (pagefactory != null && pagefactory.currnetMenuId > menuid)
				tmenuid = pagefactory.currnetMenuId;
			initMenu(tmenuid, 7,true);
		}
		
	}

	/**
	 * Opens the system settings screen on SDK levels above 10 and the wireless settings screen on
	 * older ones.
	 */
	public void msg_net_Onclick(View view) {
		Intent mIntent = new Intent("/");
		ComponentName comp = new ComponentName("com.android.settings",
				"com.android.settings.WirelessSettings");
		mIntent.setComponent(comp);
		mIntent.setAction("android.intent.action.VIEW");

		if (Build.VERSION.SDK_INT > 10) {
			startActivity(new Intent(Settings.ACTION_SETTINGS));
		} else {
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}

	}
	
	

	/**
	 * Each branch is keyed by the clicked view's id, and the listeners are set in initSettingUI.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// A tap on the panel's own background closes it and returns to full screen.
		case R.id.lo_reading_setting: {
			setFullScreen();
			settingMenuLayout.setVisibility(View.GONE);

			break;
		}
		case R.id.iv_back_reading: {
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
			break;
		}
		// Bookmarks the current row with an excerpt of up to its first three lines; handler's case
		// 12002 sets the bookmark button from the returned label code.
		case R.id.iv_reading_label:{
			
			StringBuffer sb = new StringBuffer();
			List<String> lines = contents.get(currentIndex).getContent();
			for(String s : lines.subList(0, Math.min(3, lines.size()))) 
				sb.append(s.toString().trim().replace("\u3000", ""));
			BookLabelUtil bookLabelUtil = new BookLabelUtil(bookInfo.BookId, bookInfo.BookName,
					bookInfo.Webface, bookInfo.Author,contents.get(currentIndex).currnetMenuId,pagefactory.bookMenu.MenuName,contents.get(currentIndex).begin,
					contents.get(currentIndex).begin,pagefactory.percent,sb.toString(),handler);
			bookLabelUtil.execute(12001);
			
			break;
		}
		// Download screen for offline chapters; coming back only restores full screen.
		case R.id.iv_reading_download: {
			exitFullScreen();
			settingMenuLayout.setVisibility(View.GONE);
			
			Intent drIntent = new Intent(BookReadVerticalActivity.this,
					OfflineDnldChapterActvity.class);
			drIntent.putExtra("bookInfo", bookInfo);
			drIntent.putExtra("fromReadPage", 1);
			startActivityForResult(drIntent, REQUEST_DOWNLOAD);
			overridePendingTransition(R.anim.push_up_in,R.anim.alpha_out);
			break;
		}
		// Chapter list; onActivityResult loads the chosen chapter when it answers with result code
		// REQUEST_SETTIING.
		case R.id.iv_reading_menu: {
			exitFullScreen();
			settingMenuLayout.setVisibility(View.GONE);

			Intent intent = new Intent();
			intent.putExtra("bookId", bookInfo.BookId);

			intent.setClass(this, BookMenuActivity.class);
			startActivityForResult(intent, REQUEST_MENU);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

			break;
		}


		// Checked: applies the system brightness, e.g. 128 gives about 0.50, or -255 when the
		// system is in automatic mode, which SetLight turns into -1.0 so the window follows the
		// system. Unchecked: applies the slider value, raised to at least 10.
		case R.id.cb_reading_light_system : {
			if (followSystemCb.isChecked()) {
				int ligh_sys = 255 ;
				try {
					int mode=Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
					if(mode==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
						ligh_sys = -255 ;
					}else{
						ligh_sys = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
					}
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				AppConfig.getAppConfig(this).setBooleanPref(
						"rdbrightnessSystem", true);
				SetLight(ligh_sys);
			} else {
				AppConfig.getAppConfig(this).setBooleanPref(
						"rdbrightnessSystem", false);
				int tvalue = lightSB.getProgress() ;
				if (tvalue < 10) {
					tvalue = 10;
				}
				SetLight(tvalue);
			}
			break;
		}
		// The four tabs map to indexes 0 font, 1 background, 2 brightness and 3 more settings in
		// setTipsWidgeVisible.
		case R.id.bt_reading_font:{
			setTipsWidgeVisible(0);
			break;
		}
		case R.id.bt_reading_bg:{
			setTipsWidgeVisible(1);
			break;
		}
		case R.id.bt_reading_light:{
			setTipsWidgeVisible(2);
			break;
		}
		case R.id.bt_reading_setting:{
			setTipsWidgeVisible(3);
			exitFullScreen();
			startActivityForResult(new Intent(this, ReadSettingActivity.class), REQUEST_SETTIING);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		}
		}
	}
	
	private boolean getIsSettingVisible() {
		return settingMenuLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Bounds on characters per line: the largest font fits 10 characters across the screen and the
	 * smallest fits 30 (see initFontSizedef).
	 */
	private final int MIN_FONT_COUNT = 10;
	private final int MAX_FONT_COUNT = 30;
	private List<ReadSettingBg> readSettingBgs = new ArrayList<ReadSettingBg>();
	/**
	 * Index of the selected swatch in readSettingBgs, kept equal to the factory's read style.
	 */
	private int pre_rb_bg = 0;
	private DollGridView mBgGridView;
	private ReadSetingBgAdapter bgAdapter;
	/**
	 * Six swatch colours, one per entry that initBgData builds.
	 */
	private int[] arrBgColor = new int[6];

	/**
	 * Finds the panel views, wires every button to onClick and builds the background swatches; it
	 * relies on initUI having set the font size range first.
	 */
	private void initSettingUI()
	{
		settingMenuLayout = findViewById(R.id.lo_reading_setting);
		settingMenuLayout.setVisibility(View.GONE);
		
		fontSetBt = (TextView)findViewById(R.id.bt_reading_font);
		bgSetBt = (TextView)findViewById(R.id.bt_reading_bg);
		lightSetBt = (TextView)findViewById(R.id.bt_reading_light);
		settingSetBt = (TextView)findViewById(R.id.bt_reading_setting);
		
		
		menuIv = (ImageView) findViewById(R.id.iv_reading_menu);
		downloadIv = (ImageView) findViewById(R.id.iv_reading_download);
		backIv = (ImageView) findViewById(R.id.iv_back_reading);
		followSystemCb = (CheckBox) findViewById(R.id.cb_reading_light_system);
		lightSB = (SeekBar) findViewById(R.id.sb_light_size);
		fontSB = (SeekBar) findViewById(R.id.sb_word_size);
		
		readLabelIv = (ImageView)findViewById(R.id.iv_reading_label);
		
		fontSetV = findViewById(R.id.lo_reading_font_set);
		lightSetV = findViewById(R.id.lo_reading_light_set);
		bgSetV = findViewById(R.id.lo_reading_bg_set);
				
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
		
		//设置背景
		arrBgColor[0] = Color.rgb(242, 242, 218);
		arrBgColor[1] = Color.rgb(218, 242, 242);
		arrBgColor[2] = Color.rgb(218, 242, 224);
		arrBgColor[3] = Color.rgb(242, 218, 235);
		arrBgColor[4] = Color.rgb(229, 229, 229);
		arrBgColor[5] = Color.rgb(22, 22, 22);
		
		initSettingData();
		
		mBgGridView = (DollGridView) findViewById(R.id.gr_read_setting_bg);
		
		mBgGridView
		.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Unselects the previous swatch and selects the tapped one, then applies the style
				// to the factory, stores it and reloads the text at the history position through
				// ResetSrceen.
				readSettingBgs.get(pre_rb_bg)
						.setSelect(false);
				pre_rb_bg = position;
				readSettingBgs.get(pre_rb_bg)
						.setSelect(true);
				pre_rb_bg = position;
				pagefactory.setReadstyle(position);
				setFactoryBitmap(position);
				AppConfig.getAppConfig(BookReadVerticalActivity.this).setPref(
						"rdreadstyle",
						Integer.toString(position));
				ResetSrceen();
				bgAdapter.notifyDataSetChanged();
				re_read_bg.doTouchEvent(pagefactory);
				
				
			}
		});
		
		// Must follow findViewById for the grid, because it sets the grid's adapter.
		initBgData();
		// 是否跟随系统设置
		 if (AppConfig.getAppConfig(this).getBooleanPref("rdbrightnessSystem", true)) {
			followSystemCb.setChecked(true);
		 }
				
	}
	
	/**
	 * The light slider uses the same 0 to 255 scale SetLight divides by. The font slider counts
	 * pixels above the minimum: for width 720 the range is 0 to 48 and progress p means size 24 +
	 * p.
	 */
	private void initSettingData()
	{
		lightSB.setMax(255);
		fontSB.setMax(((int) maxFontSize - (int) minFontSize));
		
		lightSB.setOnSeekBarChangeListener(sk_lightChangeListener);
		fontSB.setOnSeekBarChangeListener(sk_fontChangeListener);
		
	}
	
	/**
	 * Highlights tab selected with its selected drawable and colour, resets the other three, and
	 * shows only the matching sub-panel; index 3 has no sub-panel, so all three hide. setBounds is
	 * needed because setCompoundDrawables draws with the bounds a drawable already has.
	 */
	private void setTipsWidgeVisible(int selected)
	{
		if(selected == 0){
			Drawable fontSelectDra = getResources().getDrawable(R.drawable.read_setfont_selected);
			fontSelectDra.setBounds(0,0,fontSelectDra.getMinimumWidth(),fontSelectDra.getMinimumHeight());
			fontSetBt.setCompoundDrawables(null, fontSelectDra, null, null);
			fontSetBt.setTextColor(getResources().getColor(R.color.login_text));
		}else{
			Drawable fontDefaultDra = getResources().getDrawable(R.drawable.read_setfont_default);
			fontDefaultDra.setBounds(0,0,fontDefaultDra.getMinimumWidth(),fontDefaultDra.getMinimumHeight());
			fontSetBt.setCompoundDrawables(null, fontDefaultDra, null, null);
			fontSetBt.setTextColor(getResources().getColor(R.color.read_title_opreate_color));
		}
		
		if(selected == 1){
			Drawable bgSelectDra = getResources().getDrawable(R.drawable.read_setbg_selected);
			bgSelectDra.setBounds(0,0,bgSelectDra.getMinimumWidth(),bgSelectDra.getMinimumHeight());
			bgSetBt.setCompoundDrawables(null, bgSelectDra, null, null);
			bgSetBt.setTextColor(getResources().getColor(R.color.login_text));
		}else{
			Drawable bgDefaultDra = getResources().getDrawable(R.drawable.read_setbg_default);
			bgDefaultDra.setBounds(0,0,bgDefaultDra.getMinimumWidth(),bgDefaultDra.getMinimumHeight());
			bgSetBt.setCompoundDrawables(null, bgDefaultDra, null, null);
			bgSetBt.setTextColor(getResources().getColor(R.color.read_title_opreate_color));
		}
		
		if(selected == 2){
			Drawable lightSelectDra = getResources().getDrawable(R.drawable.read_setlights_selected);
			lightSelectDra.setBounds(0,0,lightSelectDra.getMinimumWidth(),lightSelectDra.getMinimumHeight());
			lightSetBt.setCompoundDrawables(null, lightSelectDra, null, null);
			lightSetBt.setTextColor(getResources().getColor(R.color.login_text));
		}else{
			Drawable lightDefaultDra = getResources().getDrawable(R.drawable.read_setlights_default);
			lightDefaultDra.setBounds(0,0,lightDefaultDra.getMinimumWidth(),lightDefaultDra.getMinimumHeight());
			lightSetBt.setCompoundDrawables(null, lightDefaultDra, null, null);
			lightSetBt.setTextColor(getResources().getColor(R.color.read_title_opreate_color));
		}
		
		if(selected == 3){
			Drawable setSeleDra = getResources().getDrawable(R.drawable.read_setbtn_selected);
			setSeleDra.setBounds(0,0,setSeleDra.getMinimumWidth(),setSeleDra.getMinimumHeight());
			settingSetBt.setCompoundDrawables(null, setSeleDra, null, null);
			settingSetBt.setTextColor(getResources().getColor(R.color.login_text));
		}else{
			Drawable setDefaultDra = getResources().getDrawable(R.drawable.read_setbtn_default);
			setDefaultDra.setBounds(0,0,setDefaultDra.getMinimumWidth(),setDefaultDra.getMinimumHeight());
			settingSetBt.setCompoundDrawables(null, setDefaultDra, null, null);
			settingSetBt.setTextColor(getResources().getColor(R.color.read_title_opreate_color));
		}
		
		fontSetV.setVisibility((selected == 0) ? View.VISIBLE:View.GONE);
		bgSetV.setVisibility((selected == 1) ? View.VISIBLE:View.GONE);
		lightSetV.setVisibility((selected == 2) ? View.VISIBLE:View.GONE);
	}
	
	private ListView msg_listView;
	/**
	 * Decides when to load a neighbouring chapter and saves the position when scrolling stops;
	 * preFlag and nextFlag let one load run per direction until myHandler's cases 3 and 4 set them
	 * back.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			System.out.println(scrollState+"-------arg1 ssssss");
			System.out.println(view.getFirstVisiblePosition()+"-------arg2 ");
			// After a volume-up press the previous chapter loads once the list reports the idle
			// state, wherever the list is.
			if(voiceKey){
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && preFlag){
					preFlag = false;
					prePage();
				}
			}else{
				// distanceY from the gesture detector is negative while the finger moves down, so
				// reaching position 0, the header, while scrolling up loads the previous chapter.
				if(view.getFirstVisiblePosition() == 0 && distanceY < 0){
					if(preFlag){
						preFlag = false;
						prePage();
					}
				}else if(adapter.getCount() == 1){//只有一行的时候
					if (view.getLastVisiblePosition() > adapter.getCount()
							&& distanceY > 0 && nextFlag) {
						nextFlag = false;
						nextPage();
					}
				}else if(view.getFirstVisiblePosition() >= adapter.getCount() - 5
						&& distanceY > 0 && nextFlag){
					nextFlag = false;
					nextPage();
				}
			}
			// On idle, position p above 0 saves contents[p - 1]; the header at position 0 saves
			// row 0, and the size check keeps p - 1 in range.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				if(contents.size() != 0 && contents.size() > view.getFirstVisiblePosition() && view.getFirstVisiblePosition() > 0){
					currentIndex = view.getFirstVisiblePosition()-1;
					saveHistory(currentIndex);
				}else if(contents.size() != 0 && view.getFirstVisiblePosition() == 0){
					currentIndex = 0;
					saveHistory(currentIndex);
				}  
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Updates the title and bottom bars from the first visible row; skipped while the
			// header is at the top or on positions past the last row.
			if (contents.size() != 0 && contents.size() > firstVisibleItem && firstVisibleItem > 0) {
				drawTitleView.doTouchEvent(pagefactory, contents.get(firstVisibleItem - 1).getMenuName(), contents.get(firstVisibleItem - 1).getCurrnetMenuId());
				drawBottomView.doTouchEvent(pagefactory, contents.get(firstVisibleItem - 1).getPercent(), electricity);
			}
		}
	};
	
	private boolean nextFlag = true;
	private boolean preFlag = true;
	/**
	 * Last vertical scroll delta from the gesture detector, or plus or minus 10 set by onKeyUp;
	 * only its sign is read.
	 */
	private int distanceY = 0;
	/**
	 * Serves the async helpers and the delayed runnables of the order flows. Returning false lets
	 * the Handler's own handleMessage run as well, which does nothing here.
	 */
	private Handler handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			boolean result = false;
			switch (msg.what) {
			case 1001:
				if (msg.obj != null)
					bookInfo = (BookInfo) msg.obj;
				break;
			case 12002:
				if (msg.obj != null) {
					int label = (Integer) msg.obj;
					// Label codes: 1 shows the marked icon, disables the button and shows a
					// success toast; -1 shows a failure toast; -2 restores the unmarked, enabled
					// button; 2 shows the marked icon without a toast.
					if (label == 1){
						readLabelIv.setImageResource(R.drawable.read_label_btn_select);
						readLabelIv.setEnabled(false);
						Toast.makeText(BookReadVerticalActivity.this, getResources().getString(
								R.string.label_success), Toast.LENGTH_SHORT).show();
					}else if(label == -1){
						Toast.makeText(BookReadVerticalActivity.this, getResources().getString(
								R.string.label_failed), Toast.LENGTH_SHORT).show();
					}else if (label == -2) {
						readLabelIv.setImageResource(R.drawable.read_label_btn);
						readLabelIv.setEnabled(true);
					}else if(label == 2){
						readLabelIv.setImageResource(R.drawable.read_label_btn_select);
						readLabelIv.setEnabled(false);
					}
				}
				break;
			default:
				break;
			}
			return result;
		}
	});
	
	/**
	 * Receives chapter list results. What 0 shows the network error; any other value builds the
	 * factory once, sizes the list and title bar to its measurements, and requests the starting
	 * chapter with what 2.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_book = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Log.i("read", "加载简介和目录出错");
				showMsg(getString(R.string.error_06_str), true);
			} else {
				// 加载目录成功.
				if (!b_load_sucess) {
					b_load_sucess = true;
					Log.i("read", "字体大小" + fontsize);
					String strValue = AppConfig.getAppConfig(BookReadVerticalActivity.this).getPref("rdreadstyle","0");
					int readstyle = 0;
					if (!StringUtils.isEmpty(strValue))
						readstyle = Integer.parseInt(strValue);

					pagefactory = new BookPageFactoryVertical(width, height,
							fontsize, readstyle, bookInfo.BookId,
							BookReadVerticalActivity.this, bookInfo,
							appContext.GetPlatformId());
					pagefactory.setNativeFilePath(strFilePath);
					
					// The list sits below the title bar with the factory's visible height, and the
					// title bar takes the factory's margin height.
					RelativeLayout.LayoutParams pepathams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,pagefactory.getMVisibleHeight());
					pepathams.addRule(RelativeLayout.BELOW, R.id.tv_read_title);
					msg_listView.setLayoutParams(pepathams);
					
					RelativeLayout.LayoutParams pepathams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,pagefactory.getMarginHeight());
					drawTitleView.setLayoutParams(pepathams1);

					re_read_bg.doTouchEvent(pagefactory);
					
					// showLoading goes first so the loading view appears before the worker
					// thread's reply.
					showLoading(menuid);
					initMenu(menuid,2,StringUtils.isEmpty(strFilePath));
					
				}
			}
		}
	};

	/** 设置亮度 */
	private void SetLight(int tmpInt) {

		// 设置当前屏幕亮度

		WindowManager.LayoutParams wl = getWindow().getAttributes();

		// Maps 0 to 255 onto window brightness 0 to 1, e.g. 128 gives about 0.502; -255 gives
		// -1.0, the window's no-override value, so the system brightness applies.
		float tmpFloat = (float) tmpInt / 255;
		wl.screenBrightness = tmpFloat;
		getWindow().setAttributes(wl);

	}

	
	
	/**
	 * Applies stored font size, line padding and read style to the factory, redraws the background
	 * and syncs the setting controls; pagefactory must already exist. Padding defaults to 33, or
	 * 10 on screens at most 320 pixels wide.
	 */
	public void initUserSetData() {
		String strValue = AppConfig.getAppConfig(this).getPref("rdfontsize", "");
		if (!StringUtils.isEmpty(strValue))
			pagefactory.setM_fontSize(Integer.parseInt(strValue));

		int def = 33;
		if (width <= 320)
			def = 10;

		strValue = AppConfig.getAppConfig(this)
				.getPref("rdfontpadding", String.valueOf(def));
		if (!StringUtils.isEmpty(strValue))
			pagefactory.setM_fontpadding(Integer.parseInt(strValue));

		strValue = AppConfig.getAppConfig(this).getPref("rdreadstyle", "0");
		if (!StringUtils.isEmpty(strValue)){
			pagefactory.setReadstyle(Integer.parseInt(strValue));
			setFactoryBitmap(Integer.parseInt(strValue));
		}
		
		re_read_bg.doTouchEvent(pagefactory);
		
		//重新布置设置显示
		initSettigValue();
	}
	
	/**
	 * Returns true only when the panel was open and has been closed.
	 */
	private boolean hiddenSetting(){
		boolean result = false;
		if (settingMenuLayout.getVisibility() == View.VISIBLE) {
			setFullScreen();
			settingMenuLayout.setVisibility(View.GONE);
			result = true;
		}
		return result;
	}

	/**
	 * Volume keys are consumed so they do not change the volume; the row step happens in onKeyUp.
	 * Volume-up with the panel closed also sets voiceKey, which changes how the scroll listener
	 * and case 3 behave for the next load above.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Log.i(TAG, "KEYCODE_VOLUME_DOWN");
			if (getIsSettingVisible()) {
				hiddenSetting();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			Log.i(TAG, "KEYCODE_VOLUME_UP");
			if (getIsSettingVisible()) {
				hiddenSetting();
			} else {
				voiceKey = true;
			}
			return true;

		} else {

			switch (keyCode) {
			// Toggles the panel; opening goes through initMenu with what 1 and no load, so it
			// shows on myHandler's SUCESS path.
			case KeyEvent.KEYCODE_MENU: // 设置菜单
				if (b_load_sucess) {
					if (getIsSettingVisible()) {
						hiddenSetting();
					} else
						initMenu(pagefactory.currnetMenuId, 1, false);
				}
				break;
			case KeyEvent.KEYCODE_BACK: {
				//判断设置按钮是否可见
				if(getIsSettingVisible()){
					hiddenSetting();
					return true;
				}
				Log.i("read", "阅读回退");

				finish();
				// Detaching the scroll listener stops it from loading chapters or saving history
				// while the activity closes.
				msg_listView.setOnScrollListener(null);
				overridePendingTransition(R.anim.alpha_in,R.anim.push_right_out);

				break;
			}
			}
		}

		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Removes this activity from AppManager, matching the addActivity call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Touches outside the list also go through the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Only records the vertical delta; returning false leaves the event to the ListView, which
	 * keeps doing its own scrolling.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		this.distanceY = (int) distanceY;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * While loaded and with no error showing, a tap first closes the first-run guide if visible.
	 * Otherwise an open panel closes via what 8, or a tap in the centre square opens it via what
	 * 1; the square is width / 3 on each side, so on 720x1280 it spans x 240 to 480 and y 520 to
	 * 760.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (b_load_sucess) {// 加载成功
			PointF mTouch = new PointF();
			mTouch.x = e.getX();
			mTouch.y = e.getY();
			if (!getIsError()) {
				if (!init_hiddle_prompt()) {
					int xarea = width / 3;
					int yarea = width / 3;

					if (getIsSettingVisible()) {
						// Keeps menuid on the chapter being read, so later reloads through
						// ResetSrceen start there.
						menuid = pagefactory.currnetMenuId;
						initMenu(pagefactory.currnetMenuId, 8,false);
					} else if (mTouch.x <= (width / 2 + xarea / 2)
							&& mTouch.x >= (width / 2 - xarea / 2)
							&& mTouch.y <= (height / 2 + yarea / 2)
							&& mTouch.y >= (height / 2 - yarea / 2)) {
						initMenu(pagefactory.currnetMenuId, 1,false);
					}
				}

			}
		}

		return false;
	}

	/**
	 * When the factory reports isLoadingPreMenu, the chapter before perMenuId is fetched with a
	 * loading view (perMenuId 7 fetches 6); otherwise perMenuId is passed without a fetch. Either
	 * way case 3 prepends what pagefactory.prePage returns.
	 */
	private void prePage()
	{
		
		if(pagefactory.isLoadingPreMenu())
		{
			menuid = pagefactory.perMenuId-1;
			showLoading(menuid);
			initMenu(menuid, 3,true);
		}
		else
		{
			menuid = pagefactory.perMenuId;
			initMenu(menuid, 3,false);
		}
	}
	
	/**
	 * Branches on the factory's code: 1 fetches nextMenuId + 1 and appends it with what 4; 2 and 3
	 * act only once the footer (position row count + 1) is visible, 2 moving to the end-of-book
	 * screen via what 5 and 3 fetching the next chapter. Any other code appends from nextMenuId
	 * with no fetch.
	 */
	private void nextPage() {
		int resultNextMenu = pagefactory.isLoadingNextMenu();
		if (resultNextMenu == 1) {
			menuid = pagefactory.nextMenuId + 1;
			showLoading(menuid);
			initMenu(menuid, 4, true);
		} else if (resultNextMenu == 2) {
			if (msg_listView.getLastVisiblePosition() >= adapter.getCount() + 1) {
				menuid = pagefactory.currnetMenuId - 1;
				initMenu(menuid, 5, false);
			}else {
				// Without this the scroll listener would never request the next chapter again.
				nextFlag = true;
			}
		} else if (resultNextMenu == 3) {
			if (msg_listView.getLastVisiblePosition() >= adapter.getCount() + 1) {
				menuid = pagefactory.nextMenuId + 1;
				showLoading(menuid);
				initMenu(menuid, 4, true);
			}else {
				nextFlag = true;
			}
			Log.i("BookListViewReadActivity", "nextPage3  ==" + menuid);
		} else {
			Log.i("BookListViewReadActivity", "nextPage0  ==" + menuid);
			menuid = pagefactory.nextMenuId;
			initMenu(menuid, 4, false);
		}
	}

	/**
	 * Result handler for initMenu and showLoading. It hides the loading view for every code but 9,
	 * shows a message for NO_Net and Error, hands NO_ORDER and NO_MONEY to the purchase flows, and
	 * for SUCESS runs the branch selected by msg.what.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			BookMenuEnum result = (BookMenuEnum) msg.obj;
			if(msg.what!=9&&loadingContentView
					.getVisibility()==View.VISIBLE)
				loadingContentView
				.setVisibility(View.GONE);

			switch (result) {
			case NO_Net: {
				showMsg(getString(R.string.error_04_str), false);
				break;
			}
			case NO_ORDER: {
				orderChapter();
				return;
			}
			case Error: {
				showMsg(getString(R.string.error_03_str), true);
				break;
			}
			case NO_MONEY: {
				orderNoMoney();
				return;
			}
			default:
				break;
			}

			// NO_Net and Error reach this check too; the second showMsg does nothing because the
			// error view is already showing, so NO_Net keeps its own text.
			if (!result.equals(BookMenuEnum.SUCESS)) {
				showMsg(getString(R.string.error_03_str), true);
			} else {// 正确
				switch (msg.what) {
				case 1: {
					//显示系统条
					exitFullScreen();
					//显示设置按钮
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  // 全屏模式下按钮距离顶部的距离
					// A top margin of statusBarHeight keeps the panel below the status bar that
					// exitFullScreen has just shown.
					params.setMargins(0, statusBarHeight, 0, 0);
					settingMenuLayout.setLayoutParams(params);
					
					settingMenuLayout.setVisibility(View.VISIBLE);
					initSettigValue();
					
					// 设置标签
					readLabelIv.setImageResource(R.drawable.read_label_btn);
					readLabelIv.setEnabled(true);
					BookLabelUtil bookLabelUtil;
					// Asks BookLabelUtil whether the current row is bookmarked; if contents has no
					// row at currentIndex, get throws and the catch skips the query.
					try {
						bookLabelUtil = new BookLabelUtil(bookInfo.BookId, bookInfo.BookName, bookInfo.Webface, 
								bookInfo.Author,contents.get(currentIndex).currnetMenuId,pagefactory.bookMenu.MenuName,
								contents.get(currentIndex).begin,contents.get(currentIndex).begin,pagefactory.percent,"",handler);
						bookLabelUtil.execute(12000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}

				case 2: {
					initUserSetData();

					contents.clear();
					
					if (continueread == 0)
					{
						pagefactory.m_mbBufBegin = 0;
						pagefactory.m_mbBufEnd = 0;
					}
					else if (continueread == 1)// 继续阅读
					{
						BookHistoryUtil bookHistoryUtil = new BookHistoryUtil();
						BookHistory bookhis = bookHistoryUtil.GetBookId(bookInfo.BookId);
						if (bookhis != null) {
							pagefactory.m_mbBufBegin = bookhis.buf_begin;
							pagefactory.m_mbBufEnd = bookhis.buf_begin;
						}
					}
					else if (continueread == 2)
					{
						pagefactory.m_mbBufBegin = buf_begin;
						pagefactory.m_mbBufEnd = buf_begin;
					}

					try {
						// Both neighbour ids start at menuid, so loads in either direction begin
						// from this chapter.
						pagefactory.perMenuId = menuid;
						pagefactory.nextMenuId = menuid;
						pagefactory.openbook(menuid);
						List<ReadVerticalListData> mlines = null;
						try {
							mlines = pagefactory.nextPage() ;
							if (mlines != null && mlines.size() > 0) {
								Log.i("BookListViewReadActivity", "START IN LINES" + mlines.size());
								contents.addAll(mlines);
							}

						} catch (IOException e) {
							e.printStackTrace();
						}
						// The adapter is built on the first load and reused afterwards;
						// setSelection(1) shows the first row after the header.
						if (adapter == null) {
							adapter = new BookReadVerticalAdapter(BookReadVerticalActivity.this, contents,pagefactory.getMineVisibleHeight());
							adapter.setBookPageFactory(pagefactory);
							msg_listView.setAdapter(adapter);
							msg_listView.setSelection(1);
						} else {
							adapter.setBookPageFactory(pagefactory);
							adapter.notifyDataSetChanged();
							msg_listView.setSelection(1);
						}
						drawTitleView.doTouchEvent(pagefactory, pagefactory.bookMenu.MenuName, pagefactory.currnetMenuId);
						// Throws when the chapter gave no rows; the catch below then leaves the
						// list empty.
						drawBottomView.doTouchEvent(pagefactory, contents.get(0).getPercent(), electricity);
						saveHistory(0);  //保存第一阅读位置
						// The first row is list position 1, because of the header.
						currentIndex=1;
					} catch (Exception e) {
						e.printStackTrace();
					}
					setErrorNone();
					init_prompt();
					break;
				}
				case 3: {
					// position holds the row count before prepending; selecting count - position +
					// 1 keeps the old top row in view, e.g. 20 rows plus 15 prepended select 35 -
					// 20 + 1 = 16, the old first row at contents index 15.
					int position = adapter.getCount();
					try {
						List<ReadVerticalListData> data = pagefactory.prePage();
						if (data != null && data.size() > 0) {
							contents.addAll(0, data);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					adapter.setRefresh(false);
					adapter.notifyDataSetChanged();
					if(voiceKey){
						currentIndex = adapter.getCount() - position;
						msg_listView.setSelection(adapter.getCount() - position);
					}else{
						msg_listView.setSelection(adapter.getCount() - position + 1);
					}

					voiceKey = false;
					preFlag = true;
					break;
				}
				case 4: {
					if (pagefactory != null) {
						try {
							List<ReadVerticalListData> mlines = pagefactory.nextPage() ;
								if (mlines != null && mlines.size() > 0) {
								Log.i("BookListViewReadActivity", "next in lines =="+mlines.size()+"====="+pagefactory.nextMenuId);
								contents.addAll(mlines);
							}
								
							adapter.setRefresh(false);
							adapter.notifyDataSetChanged();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Set back even when reading failed, so scrolling can request the chapter
					// again.
					nextFlag = true;
					break;
				}
				case 5: {
					Log.i("read", "阅读完成");
					exitFullScreen();
					Intent intent = new Intent(BookReadVerticalActivity.this,
							ReadLastActivity.class);
					intent.putExtra("bookInfo", bookInfo);
					intent.putExtra("bookid", bookInfo.BookId);
					startActivityForResult(intent, REQUEST_READLAST);
					finish();

					overridePendingTransition(R.anim.push_left_in,
							R.anim.alpha_out);
					break;
				}
				// Reloads after a font or style change: it reopens the chapter at the saved
				// history offset (or menuid when no history exists), resizes the list to the
				// factory's new visible height and rebinds every row.
				case 6: {// 重加载资源
					BookHistoryUtil bookHistoryUtil = new BookHistoryUtil();
					BookHistory bookhis = bookHistoryUtil.GetBookId(bookInfo.BookId);
					int menuid_refresh = menuid;
					try {
						if (bookhis != null) {
							pagefactory.m_mbBufBegin = bookhis.buf_begin;
							pagefactory.m_mbBufEnd = bookhis.buf_begin;
							pagefactory.perMenuId = bookhis.menu_id;
							pagefactory.nextMenuId = bookhis.menu_id;
							menuid_refresh = bookhis.menu_id;
						}
						contents.clear();
						pagefactory.openbook(menuid_refresh);
						try {
							List<ReadVerticalListData> mlines = pagefactory.reFreshPage() ;
							if (mlines != null && mlines.size() > 0) {
								contents.addAll(mlines);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						RelativeLayout.LayoutParams pepathams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,pagefactory.getMVisibleHeight());
						pepathams.addRule(RelativeLayout.BELOW, R.id.tv_read_title);
						msg_listView.setLayoutParams(pepathams);
						adapter.setmHeight(pagefactory.getMineVisibleHeight());
						adapter.setRefresh(true);
						adapter.notifyDataSetInvalidated();
						msg_listView.setSelection(1);
						currentIndex = 1;
						
						drawTitleView.doTouchEvent(pagefactory, contents.get(0).getMenuName(), contents.get(0).getCurrnetMenuId());
						drawBottomView.doTouchEvent(pagefactory, contents.get(0).getPercent(), electricity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setErrorNone();
					init_prompt();
					break;
				}
				// The chapter that initLoadFile fetched came from tmenuid in msg_refresh_OnClick;
				// here the factory reopens nextMenuId at offset 0 with perMenuId moved to match.
				case 7:// 底部刷新
				{
					contents.clear();
					try {
						pagefactory.m_mbBufBegin = 0;
						pagefactory.m_mbBufEnd = 0;
						pagefactory.perMenuId = pagefactory.nextMenuId;
						pagefactory.nextMenuId = pagefactory.nextMenuId;
						pagefactory.openbook(pagefactory.perMenuId);
						List<ReadVerticalListData> mlines = pagefactory.pageDown();
						if (mlines != null && mlines.size() > 0) {
							contents.addAll(mlines);
						}
						adapter.setRefresh(false);
						adapter.notifyDataSetChanged();
						msg_listView.setSelection(1);
						drawTitleView.doTouchEvent(pagefactory, pagefactory.bookMenu.MenuName, pagefactory.currnetMenuId);
						drawBottomView.doTouchEvent(pagefactory, contents.get(0).getPercent(), electricity);
						nextFlag = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					setErrorNone();
					break;
				}
				case 8: {
					hiddenSetting();
					break;
				}
				case 9: {
					if (loadingContentView.getVisibility() == View.GONE) {
						
						// The loading view takes the current style's background colour while the
						// chapter is fetched.
						String strValue = AppConfig.getAppConfig(BookReadVerticalActivity.this).getPref("rdreadstyle","");
						int index = 0 ;
						if(!StringUtils.isEmpty(strValue)){
							index = Integer.valueOf(strValue);
						}
						loadingContentView.SetProgressText(getResources().getString(R.string.load_ing_04));
						loadingContentView.setBackgroundColor(ReaderApplication.readColorBg[index]);
						loadingContentView.setVisibility(View.VISIBLE);
					}
					break;
				}
				}
				super.handleMessage(msg);
			}
		}
	};

	/** 提示 */
	private void init_prompt() {
		// Shows the guide only while bookread_prompt is empty; init_hiddle_prompt stores "1" when
		// the user taps it away, so it appears once.
		String strValue = AppConfig.getAppConfig(this).getPref("bookread_prompt", "");
		if (StringUtils.isEmpty(strValue)) //第一次加载的时候显示
		{
			// 第一次加载小说进入，显示引导界面
			prompt = (LinearLayout) findViewById(R.id.prompt_02);
			if (prompt.getVisibility() == View.GONE) {
				exitFullScreen();
				prompt.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns true when this tap closed the guide, so onSingleTapUp does nothing else with it.
	 */
	private boolean init_hiddle_prompt() {
		boolean b_prompt = false;
		if (prompt != null && prompt.getVisibility() == View.VISIBLE) {
			prompt.setVisibility(View.GONE);
			setFullScreen();
			AppConfig.getAppConfig(this).setPref("bookread_prompt", "1");
			b_prompt = true;
		}
		return b_prompt;
	}

	/**
	 * Returns from the chapter list and end-of-book screens only restore full screen, unless one
	 * of the branches below applies.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("read", "" + requestCode + "," + resultCode);
		if (requestCode == REQUEST_MENU) {
			setFullScreen();
		}
		if (requestCode == REQUEST_READLAST) {
			setFullScreen();
		}
		// BookMenuActivity answers REQUEST_MENU with result code REQUEST_SETTIING plus menuid,
		// continueread and buf_begin; a new factory is built and the chapter loaded with what 2.
		if (requestCode == 1001 && resultCode == REQUEST_SETTIING) // 选择目录
		{
			menuid = data.getExtras().getInt("menuid");
			continueread = data.getExtras().getInt("continueread");
			buf_begin = data.getExtras().getInt("buf_begin", 0);

			int readstyle = 0;

			String strValue = AppConfig.getAppConfig(this).getPref("rdreadstyle","0");
			if (!StringUtils.isEmpty(strValue))
				readstyle = Integer.parseInt(strValue);

			pagefactory = new BookPageFactoryVertical(width, height, fontsize, readstyle, bookInfo.BookId, this, bookInfo, appContext.GetPlatformId());

			showLoading(menuid);
			initMenu(menuid, 2, true);

		} else if (requestCode == REQUEST_SETTIING && resultCode == REQUEST_MENU)
		{
			// 判斷閱讀效果
			String readStyle = AppConfig.getAppConfig(this).getPref("rdreadspecialeffects", "0");
			if (readStyle.equals("0") || readStyle.equals("2")) {
				Intent intent1 = new Intent(BookReadVerticalActivity.this, BookReadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bookInfo", bookInfo);
				bundle.putInt("menuid", menuid);
				intent1.putExtra("continueread", 1);
				intent1.putExtras(bundle);
				startActivity(intent1);
				finish();
			}
			settingMenuLayout.setVisibility(View.GONE);
			initUserSetData();
			ResetSrceen();
			setFullScreen();

		} else if (requestCode == REQUEST_DOWNLOAD) {
			setFullScreen();
			return;
		} else if (requestCode == REQUEST_LOGIN) {
			// Retries the load whatever result code the login screen returned.
			msg_refresh_OnClick(null);
		}

	}

	/**
	 * Reloads the text at the history position through myHandler case 6 without a fetch.
	 */
	protected void ResetSrceen() {
		initMenu(menuid,6,false);
	}

	/**
	 * Syncs the controls to the current state: the font slider to size minus minimum, the
	 * brightness slider to rdbrightness (defaulting to the current system brightness), and the
	 * swatch to the factory's read style, which must be 0 to 5. If the system brightness setting
	 * is missing, only the brightness part is skipped.
	 */
	private void initSettigValue()
	{
		fontSB.setProgress(((int) pagefactory.getM_fontSize() - (int) minFontSize));
		try 
		{
			int ligh_sys =Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			ligh_sys = StringUtils.toInt(AppConfig.getAppConfig(BookReadVerticalActivity.this)
					.getPref("rdbrightness",
							ligh_sys + ""));
			// The slider shows the raw stored value, while the brightness applied below is raised
			// to at least 10 or set to -255 when following the system.
			lightSB.setProgress(ligh_sys);
			if (ligh_sys < 10) {
				ligh_sys = 10;
			}
			if (AppConfig.getAppConfig(this).getBooleanPref("rdbrightnessSystem", true))
				ligh_sys = -255 ;
					
			SetLight(ligh_sys);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		pre_rb_bg = pagefactory.getReadstyle();
		for(int i=0;i<6;i++)
		{
			readSettingBgs.get(i).setSelect(false);
		}
		readSettingBgs.get(pre_rb_bg).setSelect(true);
		bgAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the six swatches; pre_rb_bg is still 0 when this runs from initSettingUI, so the
	 * first one starts selected until initSettigValue moves it.
	 */
	private void initBgData()
	{
		for (int i = 0; i < 6; i++)
		{
			ReadSettingBg bgData = new ReadSettingBg();
			bgData.setBg(arrBgColor[i]);
			if (pre_rb_bg == i) {
				bgData.setSelect(true);
			} else {
				bgData.setSelect(false);
			}
			readSettingBgs.add(bgData);
		}
		bgAdapter = new ReadSetingBgAdapter(
				BookReadVerticalActivity.this, readSettingBgs,
				1);
		mBgGridView.setAdapter(bgAdapter);
	}
	
	/**
	 * Plays the slide-out animation after the default back handling has closed the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}
	
	/**
	 * Hides the status bar; FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen
	 * decorations, so the content is not pushed down when the bar comes and goes.
	 */
	private void setFullScreen() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

	}

	/**
	 * Clears only FLAG_FULLSCREEN so the status bar shows again, keeping the same layout flag as
	 * setFullScreen.
	 */
	private void exitFullScreen() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/**
	 * BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level at once;
	 * each registration is matched by the unregister in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		registerReceiver(receiver, filter);
		setFullScreen();
		hiddenSetting();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	/**
	 * 接收电池信息更新的广播
	 *
	 */
	private class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// level 45 of scale 100 gives 0.45; with a scale of 0 the float division gives
			// Infinity or NaN rather than throwing.
			int current = intent.getExtras().getInt("level");// 获得当前电量
			int total = intent.getExtras().getInt("scale");// 获得总电量
			electricity = (float) current / total;// 电量百分比
		}
	}

	/**
	 * Applies brightness live with a floor of 10 (about 0.04), turns off follow-system when a drag
	 * starts, and stores the value only when the drag ends.
	 */
	private SeekBar.OnSeekBarChangeListener sk_lightChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			int tvalue = progress;
			if (progress < 10) {
				tvalue = 10;
			}
			SetLight(tvalue);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			followSystemCb.setChecked(false);
			AppConfig.getAppConfig(BookReadVerticalActivity.this).setBooleanPref(
					"rdbrightnessSystem", false);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			AppConfig.getAppConfig(BookReadVerticalActivity.this).setPref("rdbrightness",
					Integer.toString(seekBar.getProgress()));
		}

	};
	
	/**
	 * True only while the user drags the font slider, so the setProgress call in initSettigValue
	 * changes the factory's size without starting a reload.
	 */
	private boolean refreshFlag = false;
	
	private SeekBar.OnSeekBarChangeListener sk_fontChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			AppConfig
					.getAppConfig(BookReadVerticalActivity.this)
					.setPref(
							"rdfontsize",
							String.valueOf(seekBar.getProgress()
									+ (int) minFontSize));
			refreshFlag = false;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			refreshFlag = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			pagefactory.setM_fontSize((int) (minFontSize)+ progress);
			if(refreshFlag){
				// Each step of a drag reloads the text through myHandler case 6.
				initMenu(menuid,6,false);
			}
		}
	};


	/**
	 * Integer division keeps sizes whole: width 720 gives a minimum of 24, a maximum of 72 and a
	 * default of (72 - 24) / 3 + 24 = 40.
	 */
	private void initFontSizedef() {
		minFontSize = width / MAX_FONT_COUNT;
		maxFontSize = width / MIN_FONT_COUNT;
		fontsize = (int) (maxFontSize - minFontSize) / 3 + (int) minFontSize;
	}

	/**
	 * Volume keys move one list position at a time. distanceY is set to plus or minus 10 so the
	 * scroll listener's direction checks behave as if the user had scrolled, and the listener is
	 * called directly with currentIndex in place of a scroll state.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// currentIndex can reach contents.size(), which is the list position of the last row.
			if(currentIndex<contents.size()){
				distanceY = 10 ;
				currentIndex++ ;
				msg_listView.setSelection(currentIndex);
				onScrollListener.onScrollStateChanged(msg_listView, currentIndex);
				// Saves the row now shown (list position currentIndex, after the header).
				saveHistory(currentIndex - 1);
			}
			
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if(currentIndex>0){
				distanceY = -10 ;
					currentIndex--;
					msg_listView.setSelection(currentIndex);
					onScrollListener.onScrollStateChanged(msg_listView, currentIndex);
					// Position 0 is the header, which has no row to save.
					if (currentIndex > 0)
						saveHistory(currentIndex - 1);
				}
			
		}else{
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	/**
	 * Touches on the ListView go through the detector so onScroll records distanceY and taps reach
	 * onSingleTapUp.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
