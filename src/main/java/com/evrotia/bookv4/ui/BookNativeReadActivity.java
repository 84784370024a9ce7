/*
 * Shows a local book file by handing parsing and page drawing to a separate plugin package, picked
 * by the file extension and driven only through reflection. The activity owns three screen-sized
 * bitmaps and passes their canvases to the plugin's initUI. The plugin then draws pages into them,
 * and a page-turn widget (PageWidget or PageWidget3D, chosen by a stored preference) shows them.
 * Touches, the menu key and settings controls post numbered messages to myHandler, which calls the
 * plugin, swaps bitmaps into the widget and saves progress. Startup runs initUI, initSettingUI,
 * selectPlughin, then handler_book; reader preferences live in AppConfig under "rd" keys.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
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

import com.evrotia.bookv4.adapter.ReadSetingBgAdapter;
import com.evrotia.bookv4.been.BookFactoryEntry;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.ReadSettingBg;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.enums.BookMenuEnum;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.widget.DollGridView;
import com.evrotia.bookv4.widget.PageWidget;
import com.evrotia.bookv4.widget.PageWidget3D;
import com.evrotia.bookweb3.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BookNativeReadActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Context of the plugin package made by createPackageContext; its class loader supplies the
	 * plugin class.
	 */
	Context context;
	/**
	 * Loaded plugin class on which every reflective lookup is made; it must be set by
	 * selectPlughin before any myHandler message runs, since getMethod on null throws an unchecked
	 * NullPointerException that the catch blocks do not handle.
	 */
	Class clazz;
	/**
	 * Instance created with the plugin's no-argument constructor; every reflective call targets
	 * it.
	 */
	Object pluginReadActivity;

	/**
	 * Display size in pixels, read in initUI; it sizes the page bitmaps, the font-size range and
	 * the tap zones that open the menu.
	 */
	private int height;
	private int width;
	/**
	 * Path from the "native_book_path" intent extra; its suffix decides which plugin package is
	 * loaded.
	 */
	private String strFilePath;
	private final String TAG = "BookNativeReadActivity";
	private final String suffix_txt = ".txt";
	private final String suffix_umd = ".umd";
	private final String suffix_epub = ".epub";
	private final String suffix_pdf = ".pdf";

	/**
	 * Font-size bounds derived from screen width in initFontSizedef, e.g. width 1080 gives 36 and
	 * 108; the font slider and pinch zoom both stay inside them.
	 */
	private float minFontSize;
	private float maxFontSize;
	private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * Replaced in initFontSizedef by a value one third of the way from min to max, and used as the
	 * default for the "rdfontsize" preference.
	 */
	private int fontsize = 32;// 默认字号
	private ReaderApplication readerApplication;

	/**
	 * 界面控件定义
	 */
	private RelativeLayout relativeLayout;
	private View mainView;
	private View pageWidget;
	private BookInfo bookInfo;

	// 标识是否成功加载菜单列表（用以再显示完毕前，不能按菜单键）
	private boolean load_menu_sucess = false;
	/**
	 * Page-turn effect preference: "2" builds a PageWidget3D and "0" a PageWidget; only these two
	 * values create a widget.
	 */
	private String readType;

	// 状态栏高度
	private int statusBarHeight = 30;

	private ImageView menuIv;
	private ImageView downloadIv;
	private ImageView readLabelIv;
	private ImageView backIv;

	private TextView fontSetBt;
	private TextView bgSetBt;
	private TextView lightSetBt;
	private TextView settingSetBt;

	private View settingMenuLayout;
	private View fontSetV;
	private View bgSetV;
	private View lightSetV;

	private CheckBox followSystemCb;
	private SeekBar lightSB;
	private SeekBar fontSB;
	private DollGridView mBgGridView;

	private ReadSetingBgAdapter bgAdapter;

	private AppContext appContext;

	private int buf_begin = 0;

	private LinearLayout prompt = null;
	/**
	 * Current and next page images that the plugin draws through the matching canvases; the widget
	 * only displays them.
	 */
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private Canvas mCurPageCanvas, mNextPageCanvas;
	/**
	 * Blank page shown by message 9 while the book is being opened.
	 */
	private Bitmap nonePageBitmap;
	private Canvas nonePageCanvas;
	/**
	 * True once a page load has been requested for the current gesture; reset on ACTION_DOWN so
	 * each gesture loads at most one page from the move branch.
	 */
	private boolean isloadBitMap = false;
	/**
	 * Horizontal drag as start x minus current x, so a positive value means the finger moved left,
	 * which turns to the next page.
	 */
	private int xMove = 0;
	private float xMoveDefault = 0;
	/**
	 * Direction of the current turn: true for next page, false for previous.
	 */
	private boolean bNextFlag = false;
	private boolean preFlag = true;
	private boolean loading_content = false;

	/**
	 * Request codes for startActivityForResult; REQUEST_MENU is also compared as the resultCode
	 * returned by the settings screen in onActivityResult.
	 */
	public static final int REQUEST_MENU = 1001;
	public static final int REQUEST_SETTIING = 1002;// 跳转到设置界面
	public static final int REQUEST_DOWNLOAD = 1003;// 跳转到下载界面
	public static final int REQUEST_LOGIN = 1004;// 跳转到登录界面
	public static final int REQUEST_READLAST = 1005;

	/**
	 * Selected background index, 0 to 5, shared by the swatch grid, the plugin's read style and
	 * the "rdreadstyle" preference.
	 */
	private int pre_rb_bg = 0;
	private final int MIN_FONT_COUNT = 10;
	private final int MAX_FONT_COUNT = 30;

	private List<ReadSettingBg> readSettingBgs = new ArrayList<ReadSettingBg>();
	/**
	 * Swatch colours for the background grid; the index matches the stored "rdreadstyle" value.
	 */
	private int[] arrBgColor = new int[6];

	// 阅读里面装载执行的动作
	@SuppressLint("HandlerLeak")
	private Handler handler_book = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!load_menu_sucess) {
				load_menu_sucess = true;
				String strValue = AppConfig.getAppConfig(BookNativeReadActivity.this).getPref("rdreadstyle", "0");
				if (!StringUtils.isEmpty(strValue)) {
					Integer.parseInt(strValue);
				}
				showLoading();
				loadChapterContent(2, true);
			}
		}
	};

	/**
	 * Dispatcher for every reader action, running on the main thread so plugin calls and bitmap
	 * swaps never overlap. msg.obj must be a BookMenuEnum, because switching on a null enum
	 * throws, and only SUCESS does any work. Codes: 1 show settings, 2 open book, 3 previous page,
	 * 4 next page, 5 finish, 6 refresh, 8 hide settings, 9 blank page.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			BookMenuEnum result = (BookMenuEnum) msg.obj;
			switch (result) {
			case SUCESS:
				switch (msg.what) {
				case 2:// 打开书籍
					// Applies stored font, padding and style to the plugin before the first page
					// is laid out, so the page opens at the reader's settings.
					initUserSetData();

					Method method_openBook;
					try {
						// openBook takes two int offsets; both receive the same saved start
						// position.
						method_openBook = clazz.getMethod("openBook", int.class, int.class);
						method_openBook.setAccessible(true);

						BookHistoryUtil bookhis_util = new BookHistoryUtil();
						BookHistory bookhis = bookhis_util.GetBookId(bookInfo.BookId);

						// Opens at the saved start offset from the reading history, or at the start
						// of a book that has none yet (a new import).
						int begin = bookhis == null ? 0 : bookhis.buf_begin;
						method_openBook.invoke(pluginReadActivity, begin, begin);

					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}

					// A freshly opened book has only a current page for the flat widget, so its
					// next bitmap is null; the 3D widget is always given both.
					if(pageWidget instanceof PageWidget){
						((PageWidget) pageWidget).setBitmaps(mCurPageBitmap, null);
					}else if(pageWidget instanceof PageWidget3D){
						((PageWidget3D)pageWidget).setBitmaps(mCurPageBitmap, mNextPageBitmap);
					}
					pageWidget.invalidate();
					// Records the opening position at once and shows the first-use tip if it has
					// not been dismissed before.
					saveHistory();
					init_prompt();
					break;

				case 8:// 隐藏设置菜单
					hiddenSetting();
					break;

				case 1:// 显示设置菜单
					// Fullscreen is left first so the status bar appears, then the menu is pushed
					// down by statusBarHeight; initSettigValue syncs the sliders and swatches to
					// the plugin's current state.
					exitFullScreen();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, statusBarHeight, 0, 0);
					settingMenuLayout.setLayoutParams(params);
					settingMenuLayout.setVisibility(View.VISIBLE);
					initSettigValue();
					break;

				case 5:// 阅读完成
					Log.i("read", "阅读完成");
					exitFullScreen();
					BookNativeReadActivity.this.finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
					break;
				case 4:// 下一页
					try {
						// The plugin renders the next page into the canvases before the widget
						// receives the bitmaps, so the turn animation shows the new content.
						invokeReflection("nextPageLoad");

						if(pageWidget instanceof PageWidget){
							((PageWidget) pageWidget).setBitmaps(mCurPageBitmap, mNextPageBitmap);
						}else if(pageWidget instanceof PageWidget3D){
							((PageWidget3D)pageWidget).setBitmaps(mCurPageBitmap, mNextPageBitmap);
						}

						// The 3D listener stored its last event in event3d; it is replayed here so
						// the drag that triggered the load continues on the freshly drawn page.
						if(pageWidget instanceof PageWidget3D && loading_content){
							((PageWidget3D)pageWidget).doTouchEvent(event3d);
						}
						
						isloadBitMap = true;
						// When the load came from a tap (xMove is 0) no drag will drive the flat
						// widget, so the turn is started here with its finish flag set.
						if (xMove == 0 && bNextFlag && pageWidget instanceof PageWidget) {
							((PageWidget) pageWidget).doTouchEvent(bNextFlag, true, xMove);
						}
						saveHistory();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:// 上一页
					try {
						invokeReflection("prePageLoad");

						if(pageWidget instanceof PageWidget){
							((PageWidget) pageWidget).setBitmaps(mCurPageBitmap, mNextPageBitmap);
						}else if(pageWidget instanceof PageWidget3D){
							((PageWidget3D)pageWidget).setBitmaps(mCurPageBitmap, mNextPageBitmap);
						}
	
						isloadBitMap = true;
						// Same tap case as the next-page branch, but only for a backward turn.
						if (xMove == 0 && !bNextFlag && preFlag && pageWidget instanceof PageWidget) {
							((PageWidget) pageWidget).doTouchEvent(bNextFlag, true, xMove);
						}
						saveHistory();
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 6:// 刷新页面
					// Re-renders the current page in place after a font or style change without
					// moving the reading position.
					invokeReflection("refresh");
					if(pageWidget instanceof PageWidget){
						((PageWidget) pageWidget).setBitmaps(mCurPageBitmap, null);
					}else if(pageWidget instanceof PageWidget3D){
						((PageWidget3D)pageWidget).setBitmaps(mCurPageBitmap, mNextPageBitmap);
					}
					
					pageWidget.invalidate();
					break;
				// Shows nonePageBitmap, whose canvas was given to the plugin in initUI, on both
				// sides of the widget.
				case 9:// 显示空白页
					pageWidget.invalidate();
					if(pageWidget instanceof PageWidget){
						((PageWidget) pageWidget).setBitmaps(nonePageBitmap, null);
					}else if(pageWidget instanceof PageWidget3D){
						((PageWidget3D)pageWidget).setBitmaps(nonePageBitmap, nonePageBitmap);
					}
					break;
				}
				break;

			default:
				break;
			}
			// Cleared after every message, including codes with no case here such as 7 from the
			// refresh button.
			loading_content = false;
			super.handleMessage(msg);
		}
	};

	/**
	 * Brightness slider with range 0 to 255, set in initSettingData.
	 */
	private SeekBar.OnSeekBarChangeListener sk_lightChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
			AppConfig.getAppConfig(BookNativeReadActivity.this).setPref("rdbrightness", Integer.toString(arg0.getProgress()));
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
			// Touching the slider switches brightness to manual, so the follow-system box and its
			// preference are cleared at once.
			followSystemCb.setChecked(false);
			AppConfig.getAppConfig(BookNativeReadActivity.this).setBooleanPref("rdbrightnessSystem", false);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			int tvalue = progress;
			// Values under 10 are raised to 10 so the screen never goes fully dark, e.g. progress
			// 3 gives 10/255, about 0.04; the raw progress is what gets stored.
			if (progress < 10)
				tvalue = 10;
			SetLight(tvalue);
		}
	};

	/**
	 * Font slider whose progress is an offset from minFontSize, e.g. min 36 and progress 20 give
	 * font size 56. Each change re-renders through message 6, and the size is stored only when the
	 * drag ends.
	 */
	private SeekBar.OnSeekBarChangeListener sk_fontChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			AppConfig.getAppConfig(BookNativeReadActivity.this).setPref("rdfontsize", String.valueOf(seekBar.getProgress() + (int) minFontSize));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			invokeReflectionByInt("setM_fontSize", (int) minFontSize + progress);
			ResetSrceen();
		}
	};
	
	/**
	 * Last touch event from PageWidget3DListener, replayed by message 4 once the next page is
	 * drawn.
	 */
	private MotionEvent event3d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView adds content, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		readerApplication = ReaderApplication.getInstance();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.native_book_read);

		// initUI must run before initSettingUI because initSettingData uses the font range set in
		// initFontSizedef, and before selectPlughin because the plugin receives the canvases and
		// the widget.
		initUI();

		initSettingUI();
		
		mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener());

		// Any reflective or package failure is only printed; sendEmptyMessage is then skipped, so
		// the book is never opened.
		try {
			selectPlughin();
			handler_book.sendEmptyMessage(0);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	String pageName = "";

	/**
	 * Maps the file suffix to a plugin package, then loads and initialises that plugin. The suffix
	 * check is case-sensitive, so "BOOK.TXT" matches none of the four. An empty path finishes the
	 * activity.
	 */
	private void selectPlughin() throws NoSuchMethodException, PackageManager.NameNotFoundException, ClassNotFoundException,
			InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		if (!StringUtils.isEmpty(strFilePath)) {
			if (strFilePath.endsWith(suffix_txt)) {
				pageName = "com.evrotia.txt";
			} else if (strFilePath.endsWith(suffix_epub)) {
				pageName = "com.evrotia.epub";
			} else if (strFilePath.endsWith(suffix_pdf)) {
				pageName = "com.evrotia.pdf";
			} else if (strFilePath.endsWith(suffix_umd)) {
				pageName = "com.evrotia.umd";
			}

			if (StringUtils.isEmpty(pageName)) {
				finish();
			}
			// 加载对应格式的阅读插件
			if (getPackageManager().checkSignatures(getPackageName(), pageName) != PackageManager.SIGNATURE_MATCH) {
				throw new PackageManager.NameNotFoundException(pageName);
			}
			// CONTEXT_INCLUDE_CODE is what lets this context's class loader load classes from the
			// plugin package.
			context = createPackageContext(pageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			// The plugin class name is the package name plus ".ReadActivity", for example
			// com.evrotia.txt.ReadActivity. It is created with its no-argument constructor and
			// called by reflection; it is never started as an Activity.
			clazz = context.getClassLoader().loadClass(pageName + ".ReadActivity");
			pluginReadActivity = clazz.newInstance();

			// The stored read style is passed to the plugin's initUI with this activity and the
			// three canvases, so the plugin draws straight into this activity's bitmaps.
			String strValue = AppConfig.getAppConfig(BookNativeReadActivity.this).getPref("rdreadstyle", "0");
			int state = 0;
			if (!StringUtils.isEmpty(strValue)) {
				state = Integer.parseInt(strValue);
			}

			Method method_init = clazz.getMethod("initUI", String.class, int.class, Context.class, Canvas.class, Canvas.class, Canvas.class);
			method_init.setAccessible(true);
			method_init.invoke(pluginReadActivity, strFilePath, state, this, mCurPageCanvas, mNextPageCanvas, nonePageCanvas);
			// The widget is added only after the plugin has been initialised.
			relativeLayout.addView(pageWidget);
		} else {
			finish();
		}

	}

	/**
	 * An index past the end of readColorBg falls back to the first colour.
	 */
	public void setBackgroudColor(int what) {
		if (ReaderApplication.readColorBg.length > what) {
			mainView.setBackgroundColor(ReaderApplication.readColorBg[what]);
		} else {
			mainView.setBackgroundColor(ReaderApplication.readColorBg[0]);
		}
	}

	/**
	 * Passes the whole texture array with the chosen index when the index is in range, and null
	 * otherwise; reflective failures are only printed.
	 */
	private void setFactoryBitmap(int i) {
		Method method_setFactoryBitmap;
		try {
			method_setFactoryBitmap = clazz.getMethod("setFactoryBitmap", int.class, Bitmap[].class);
			method_setFactoryBitmap.setAccessible(true);
			if (ReaderApplication.textures.length > i) {
				method_setFactoryBitmap.invoke(pluginReadActivity, i, ReaderApplication.textures);
			} else {
				method_setFactoryBitmap.invoke(pluginReadActivity, i, null);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects the launching intent to carry extras, including a serialized "bookInfo" whose BookId
	 * is later used for history.
	 */
	private void initUI() {
		Bundle bundle = getIntent().getExtras();
		bookInfo = (BookInfo) bundle.getSerializable("bookInfo");
		buf_begin = bundle.getInt("buf_begin", 0);
		strFilePath = this.getIntent().getStringExtra("native_book_path");

		// The default here is "", unlike the "0" used elsewhere; an empty value falls back to
		// background 0.
		String strValue = AppConfig.getAppConfig(BookNativeReadActivity.this).getPref("rdreadstyle", "");

		readType = AppConfig.getAppConfig(BookNativeReadActivity.this).getPref("rdreadspecialeffects", "0");

		Log.i("read", "初始化UI是" + strValue);

		mainView = findViewById(R.id.read);

		if (!StringUtils.isEmpty(strValue)) {
			int bg = Integer.parseInt(strValue);// 背景模式
			setBackgroudColor(bg);
		} else {
			setBackgroudColor(0);
		}

		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;
		initFontSizedef();
		// The listener matches the widget type, since each listener casts pageWidget to its own
		// class.
		if (readType.equals("2")) {
			pageWidget = new PageWidget3D(this, width, height);
			pageWidget.setOnTouchListener(new PageWidget3DListener());
		}else if(readType.equals("0")){
			pageWidget = new PageWidget(this, width, height);
			pageWidget.setOnTouchListener(new PageWidgetListener());
		}

		relativeLayout = (RelativeLayout) findViewById(R.id.viewrl);

		// 处理翻页效果
		mCurPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mNextPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		nonePageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// Cleared to fully transparent so nothing shows before the plugin draws.
		mCurPageBitmap.eraseColor(0x00000000);
		mNextPageBitmap.eraseColor(0x00000000);
		nonePageBitmap.eraseColor(0x00000000);

		mCurPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);
		nonePageCanvas = new Canvas(nonePageBitmap);

		statusBarHeight = AppConfig.getAppConfig(this).getIntPref("statusBarHeight", statusBarHeight);

	}

	/**
	 * Every reader action goes through this method, so plugin calls run on the main thread in the
	 * order they were posted.
	 */
	private void loadChapterContent(int th_what, boolean isLoadFile) {
		Message msg = new Message();
		msg.what = th_what;
		msg.obj = BookMenuEnum.SUCESS;
		myHandler.sendMessage(msg);
	}

	private void showLoading() {
		Message msg = new Message();
		msg.what = 9;
		msg.obj = BookMenuEnum.SUCESS;
		myHandler.sendMessage(msg);
	}

	/**
	 * Reads the current page text and the start and end offsets and percent from the plugin, then
	 * stores them through BookHistoryUtil. The plugin must return a non-null BookFactoryEntry, or
	 * the constructor call throws.
	 */
	private void saveHistory() {
		BookHistoryUtil bookhis_util = new BookHistoryUtil();
		bookhis_util.GetBookId(bookInfo.BookId);
		String content = (String) invokeReflection("getContentByBegin");
		
		BookFactoryEntry bookFactoryEntry = (BookFactoryEntry)invokeReflection("getBookFactoryEntry");
		// 存储阅读进度和内容
		bookhis_util = new BookHistoryUtil(bookInfo, 0, "", bookFactoryEntry.m_mbBufBegin, bookFactoryEntry.m_mbBufEnd, bookFactoryEntry.percent, content);
		bookhis_util.execute(4);
	}

	/**
	 * 初始化事件
	 */
	private void initSettingUI() {
		// Hidden at start; code 1 in myHandler shows it.
		settingMenuLayout = findViewById(R.id.lo_reading_setting);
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

		fontSetV = findViewById(R.id.lo_reading_font_set);
		lightSetV = findViewById(R.id.lo_reading_light_set);
		bgSetV = findViewById(R.id.lo_reading_bg_set);

		// 设置监听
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

		// Six swatch colours; the fixed count of six is assumed by initBgData and initSettigValue.
		arrBgColor[0] = Color.rgb(242, 242, 218);
		arrBgColor[1] = Color.rgb(218, 242, 242);
		arrBgColor[2] = Color.rgb(218, 242, 224);
		arrBgColor[3] = Color.rgb(242, 218, 235);
		arrBgColor[4] = Color.rgb(229, 229, 229);
		arrBgColor[5] = Color.rgb(22, 22, 22);

		initSettingData();

		mBgGridView = (DollGridView) findViewById(R.id.gr_read_setting_bg);
		// Moves the selection mark from the old swatch to the new one, then applies the style and
		// texture in the plugin, stores the index, re-renders and redraws the grid.
		mBgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 设置背景色
				readSettingBgs.get(pre_rb_bg).setSelect(false);
				pre_rb_bg = position;
				readSettingBgs.get(pre_rb_bg).setSelect(true);

				pre_rb_bg = position;
				// 设置阅读样式
				invokeReflectionByInt("setReadstyle", pre_rb_bg);
				// 设置背景纹理
				setFactoryBitmap(pre_rb_bg);

				AppConfig.getAppConfig(BookNativeReadActivity.this).setPref("rdreadstyle", Integer.toString(pre_rb_bg));

				ResetSrceen();
				bgAdapter.notifyDataSetChanged();
			}
		});
		// Runs after mBgGridView is found because it sets the adapter on it.
		initBgData();

		// Follow-system brightness defaults to on when no preference is stored.
		if (AppConfig.getAppConfig(this).getBooleanPref("rdbrightnessSystem", true)) {
			followSystemCb.setChecked(true);
		}
	}

	/**
	 * 初始化设置中的数据
	 */
	private void initSettingData() {
		lightSB.setMax(255);
		// The slider covers only the allowed span, e.g. 108 − 36 = 72 steps.
		fontSB.setMax((int) maxFontSize - (int) minFontSize);

		lightSB.setOnSeekBarChangeListener(sk_lightChangeListener);
		fontSB.setOnSeekBarChangeListener(sk_fontChangeListener);
	}

	/**
	 * 设置列表显示
	 * 
	 * @param flag
	 */
	private void setTipsWidgeVisible(int flag) {
		// 设置文本图标和颜色
		if (flag == 0) {
			// Flag 0 to 3 selects one of four tabs. The chosen button gets its selected icon and
			// highlight colour and the rest get defaults; only tabs 0 to 2 have a panel to show.
			Drawable drawable = getResources().getDrawable(R.drawable.read_setfont_selected);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fontSetBt.setCompoundDrawables(null, drawable, null, null);
			fontSetBt.setTextColor(getResources().getColor(R.color.login_text));
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.read_setfont_default);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fontSetBt.setCompoundDrawables(null, drawable, null, null);
			fontSetBt.setTextColor(getResources().getColor(R.color.read_title_opreate_color));
		}

		if (flag == 1) {
			Drawable drawable = getResources().getDrawable(R.drawable.read_setbg_selected);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			bgSetBt.setCompoundDrawables(null, drawable, null, null);
			bgSetBt.setTextColor(getResources().getColor(R.color.login_text));
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.read_setbg_default);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			bgSetBt.setCompoundDrawables(null, drawable, null, null);
			bgSetBt.setTextColor(getResources().getColor(R.color.read_title_opreate_color));
		}

		if (flag == 2) {
			Drawable drawable = getResources().getDrawable(R.drawable.read_setlights_selected);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			lightSetBt.setCompoundDrawables(null, drawable, null, null);
			lightSetBt.setTextColor(getResources().getColor(R.color.login_text));
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.read_setlights_default);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			lightSetBt.setCompoundDrawables(null, drawable, null, null);
			lightSetBt.setTextColor(getResources().getColor(R.color.read_title_opreate_color));
		}

		if (flag == 3) {
			Drawable drawable = getResources().getDrawable(R.drawable.read_setbtn_selected);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			settingSetBt.setCompoundDrawables(null, drawable, null, null);
			settingSetBt.setTextColor(getResources().getColor(R.color.login_text));
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.read_setbtn_default);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			settingSetBt.setCompoundDrawables(null, drawable, null, null);
			settingSetBt.setTextColor(getResources().getColor(R.color.read_title_opreate_color));
		}

		// 设置设置界面
		fontSetV.setVisibility(flag == 0 ? View.VISIBLE : View.GONE);
		bgSetV.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
		lightSetV.setVisibility(flag == 2 ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.read_errmsg_refresh:
			Log.i("read1", "点击了刷新章节");
			loadChapterContent(7, true);
			break;
		case R.id.read_net_setting:
			Log.i("read1", "点击了刷新章节");
			Intent mIntent = new Intent("/");
			ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
			mIntent.setComponent(comp);
			mIntent.setAction("android.intent.action.VIEW");
			// Above API level 10 the general settings screen is opened, otherwise the wireless
			// settings screen.
			if (Build.VERSION.SDK_INT > 10) {
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			} else {
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}

			break;
		case R.id.prompt_02:
			init_hiddle_prompt();
			break;
		// A tap on the menu's own background closes it and restores fullscreen.
		case R.id.lo_reading_setting:// 隐藏菜单选项

			setFullScreen();
			settingMenuLayout.setVisibility(View.GONE);
			break;

		case R.id.iv_back_reading:// 返回按钮
			BookNativeReadActivity.this.finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
			break;

		case R.id.iv_reading_download:// 下载本书按钮
			exitFullScreen();

			settingMenuLayout.setVisibility(View.GONE);
			break;

		case R.id.iv_reading_menu:// 目录按钮
			exitFullScreen();

			settingMenuLayout.setVisibility(View.GONE);
			break;

		case R.id.cb_reading_light_system: // 是否跟随系统
		{
			if (followSystemCb.isChecked()) {
				// Stays 255 if the system brightness setting cannot be read.
				int ligh_sys = 255;
				try {
					if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
						// Automatic mode maps to −255, which SetLight turns into −1.0, the window
						// value for no brightness override, so the system setting applies.
						ligh_sys = -255;
					} else {
						ligh_sys = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
					}
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				AppConfig.getAppConfig(BookNativeReadActivity.this).setBooleanPref("rdbrightnessSystem", true);
				SetLight(ligh_sys);
			} else {
				AppConfig.getAppConfig(BookNativeReadActivity.this).setBooleanPref("rdbrightnessSystem", false);
				// Switching back to manual reapplies the slider value with the same floor of 10 as
				// the slider listener.
				int tvalue = lightSB.getProgress();
				if (tvalue < 10)
					tvalue = 10;
				SetLight(tvalue);
			}
		}
			break;
		// 字号
		case R.id.bt_reading_font:
			setTipsWidgeVisible(0);
			break;

		// 背景
		case R.id.bt_reading_bg:
			setTipsWidgeVisible(1);
			break;

		// 亮度
		case R.id.bt_reading_light:
			setTipsWidgeVisible(2);
			break;

		// 更多设置
		case R.id.bt_reading_setting:
			setTipsWidgeVisible(3);
			exitFullScreen();

			// Returning from this screen with resultCode REQUEST_MENU makes onActivityResult
			// reapply all reading settings.
			Intent intent_setting = new Intent(BookNativeReadActivity.this, ReadSettingActivity.class);
			startActivityForResult(intent_setting, REQUEST_SETTIING);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		}
	}

	/**
	 * 再次刷新页面
	 */
	protected void ResetSrceen() {
		// Message 6 asks the plugin to redraw the current page with its new settings.
		loadChapterContent(6, false);
	}

	/**
	 * 将菜单数值更新
	 */
	private void initSettigValue() {
		// The slider holds an offset, so the plugin's font size minus minFontSize is set, e.g. 56
		// − 36 = 20.
		fontSB.setProgress((Integer) invokeReflection("getM_fontSize") - (int) minFontSize);

		// 设置亮度
		try {

			// The system brightness is only the default when no brightness has been stored; the
			// follow-system preference then overrides it to −255.
			int ligh_sys = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
			ligh_sys = StringUtils.toInt(AppConfig.getAppConfig(BookNativeReadActivity.this).getPref("rdbrightness", ligh_sys + ""));

			lightSB.setProgress(ligh_sys);
			if (ligh_sys < 10)
				ligh_sys = 10;

			if (AppConfig.getAppConfig(BookNativeReadActivity.this).getBooleanPref("rdbrightnessSystem", true)) {
				ligh_sys = -255;
			}

			SetLight(ligh_sys);

		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// 字体背景图片
		pre_rb_bg = (Integer) invokeReflection("getReadstyle");
		for (int i = 0; i < 6; i++) {
			readSettingBgs.get(i).setSelect(false);
		}

		readSettingBgs.get(pre_rb_bg).setSelect(true);
		bgAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化背景界面
	 */
	private void initBgData() {
		// Builds the six swatches with the selection set from pre_rb_bg at the time of the call.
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
	 * 设置屏幕亮度
	 * 
	 * @param tmpInt
	 *            设置的数值
	 */
	private void SetLight(int tmpInt) {
		// Maps 0 to 255 onto the window's 0.0 to 1.0 brightness, e.g. 128 gives about 0.50; −255
		// gives −1.0.
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		float tmpFloat = (float) tmpInt / 255;
		wl.screenBrightness = tmpFloat;
		getWindow().setAttributes(wl);
	}

	public void initUserSetData() {
		// Each stored reading preference is applied through the plugin's setters, falling back to
		// computed defaults when none is stored.
		String strValue = AppConfig.getAppConfig(BookNativeReadActivity.this).getPref("rdfontsize", String.valueOf(fontsize));
		if (!StringUtils.isEmpty(strValue) ) {
			invokeReflectionByInt("setM_fontSize", Integer.parseInt(strValue));
		}

		// Default padding is 33, or 10 on screens 320 pixels wide or less.
		int wordhihigh = 33;
		if (width <= 320) {
			wordhihigh = 10;
		}
		strValue = AppConfig.getAppConfig(BookNativeReadActivity.this).getPref("rdfontpadding", String.valueOf(wordhihigh));
		if (!StringUtils.isEmpty(strValue)) {
			invokeReflectionByInt("setM_fontpadding", Integer.parseInt(strValue));
		}

		strValue = AppConfig.getAppConfig(BookNativeReadActivity.this).getPref("rdreadstyle", "0");
		if (!StringUtils.isEmpty(strValue)) {
			invokeReflectionByInt("setReadstyle", Integer.parseInt(strValue));
			setFactoryBitmap(Integer.parseInt(strValue));
		}
		// The sliders and swatches are synced last, after the plugin holds the new values.
		initSettigValue();
	}

	/**
	 * Returns true only when the menu was open and has just been hidden.
	 */
	private boolean hiddenSetting() {
		boolean ret = false;
		if (settingMenuLayout.getVisibility() == View.VISIBLE) {
			setFullScreen();
			settingMenuLayout.setVisibility(View.GONE);
			ret = true;
		}
		return ret;
	}

	private boolean getIsSettingVisible() {
		return settingMenuLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent msg) {
		switch (keyCoder) {
		case KeyEvent.KEYCODE_MENU: {

			// Ignored until the book has loaded; otherwise the menu key toggles the settings menu.
			if (load_menu_sucess) {
				if (getIsSettingVisible()) {
					hiddenSetting();
				} else {
					loadChapterContent(1, false);
				}
			}
		}
			break;
		}
		// The key is always passed on to the default handling as well.
		return super.onKeyDown(keyCoder, msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleMenery();
	}

	/**
	 * Only two-finger events that no view consumed reach here; they feed the pinch-to-zoom
	 * detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() == 2) {
			return mScaleGestureDetector.onTouchEvent(event);
		}
		return false;
		
	}

	// 上一页
	private void prePage() {
		loadChapterContent(3, true);
	}

	// 下一页
	private void nextPage() {
		loadChapterContent(4, true);
	}

	// 显示用户提示
	private void init_prompt() {
		// The tip is shown only while "bookread_prompt" is unset; dismissing it stores "1" so it
		// never reappears.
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

	// 隐藏用户提示
	private boolean init_hiddle_prompt() {
		boolean ret = false;
		// Returns true only when the tip was visible and has just been hidden.
		if (prompt != null && prompt.getVisibility() == View.VISIBLE) {
			prompt.setVisibility(View.GONE);
			setFullScreen();
			AppConfig.getAppConfig(this).setPref("bookread_prompt", "1");
			ret = true;
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("read", requestCode + "," + resultCode);
		// 菜单选中返回
		if (requestCode == REQUEST_MENU) {
			setFullScreen();
		}
		if (requestCode == REQUEST_READLAST) {
			setFullScreen();
		}
		// 设置界面选中返回
		if (requestCode == REQUEST_SETTIING && resultCode == REQUEST_MENU) {
			// 重新应用阅读设置
			AppConfig.getAppConfig(BookNativeReadActivity.this).getPref("rdreadspecialeffects", "0");

			settingMenuLayout.setVisibility(View.GONE);
			initUserSetData();

			ResetSrceen();
			setFullScreen();
		} else if (requestCode == REQUEST_DOWNLOAD) {

			setFullScreen();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open settings menu first; only a second press leaves the reader.
		if (getIsSettingVisible()) {
			hiddenSetting();
		} else {
			super.onBackPressed();

			Log.i("read", "阅读回退");
			recycleMenery();
			BookNativeReadActivity.this.finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		}
	}

	/**
	 * Each bitmap is set to null after recycle, so the second call from onDestroy after
	 * onBackPressed skips it.
	 */
	private void recycleMenery() {
		if (mCurPageBitmap != null && !mCurPageBitmap.isRecycled()) {
			mCurPageBitmap.recycle();
			mCurPageBitmap = null;
		}

		if (mNextPageBitmap != null && !mNextPageBitmap.isRecycled()) {
			mNextPageBitmap.recycle();
			mNextPageBitmap = null;
		}

		if (nonePageBitmap != null && !nonePageBitmap.isRecycled()) {
			nonePageBitmap.recycle();
			nonePageBitmap = null;
		}

		System.gc();
	}

	/**
	 * Sets or clears only the FLAG_FULLSCREEN bit, leaving the other window flags as they are.
	 */
	private void setFullScreen() {
		WindowManager.LayoutParams manager = getWindow().getAttributes();
		manager.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; // 全屏显示
		getWindow().setAttributes(manager);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private void exitFullScreen() {
		WindowManager.LayoutParams manager = getWindow().getAttributes();
		manager.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(manager);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setFullScreen();
	}

	private class PageWidgetListener implements View.OnTouchListener {

		/**
		 * Flat-widget gestures: a press in a centre square opens the menu. A horizontal drag over
		 * 15 pixels loads the page in the drag direction and then drives the animation, and a tap
		 * loads the page on the tapped side.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 忽略从屏幕边缘开始的按下事件
			if (event.getAction() != MotionEvent.ACTION_DOWN || event.getEdgeFlags() == 0) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d(TAG, "MotionEvent.ACTION_DOWN");

					// 如果滑动没停止的话
					if (!((PageWidget) pageWidget).getScrollerIsFinish()) {
						return false;
					}
					isloadBitMap = false;
					xMove = 0;
					int startY = (int) event.getY();
					xMoveDefault = (int) event.getX();

					// 屏幕中间点击显示菜单
					int xarea = width / 3;
					int yarea = width / 3;

					if (xMoveDefault <= width / 2 + xarea / 2 && xMoveDefault >= width / 2 - xarea / 2 && startY <= height / 2 + yarea / 2 && startY >= height / 2 - yarea / 2) {
						loadChapterContent(1, false);
						return false;
					}
					Log.d(TAG, "xMoveDefault:" + xMoveDefault);
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {

					Log.d(TAG, "MotionEvent.ACTION_MOVE");
					xMove = (int) (xMoveDefault - event.getX());

					// The first move past 15 pixels only requests the page and returns; later
					// moves, after isloadBitMap is set, feed the drag distance to the widget.
					if (Math.abs(xMove) > 15) {
						if (isloadBitMap == false) {
							if (xMove < 0) {
								bNextFlag = false;
							} else {
								bNextFlag = true;
							}
							if (bNextFlag) {
								if (!loading_content) {
									nextPage();
								}
							} else {
								prePage();
							}

							isloadBitMap = true;
							return true;
						}

						if (!bNextFlag && preFlag) {
							((PageWidget) pageWidget).doTouchEvent(bNextFlag, false, xMove);
						} else if (bNextFlag) {
							((PageWidget) pageWidget).doTouchEvent(bNextFlag, false, xMove);
						}
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// With no page loaded yet, the gesture was a tap and the side decides the
					// direction, e.g. x 800 on a 1080-wide screen is past 540 and turns forward.
					if (isloadBitMap == false) {
						bNextFlag = (xMoveDefault > (width / 2));
						if (bNextFlag) {
							if (!loading_content) {
								nextPage();
							}
						} else {
							prePage();
						}
						Log.d(TAG, "bNextFlag:" + bNextFlag);
					}

					Log.d(TAG, "MotionEvent.ACTION_UP");

					// Only a real drag finishes the animation here; for a tap, message 3 or 4
					// starts it after loading.
					if (xMove != 0 && isloadBitMap) {
						if (!bNextFlag && preFlag) {
							((PageWidget) pageWidget).doTouchEvent(bNextFlag, true, xMove);
						} else if (bNextFlag) {
							((PageWidget) pageWidget).doTouchEvent(bNextFlag, true, xMove);
						}
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * 3D-widget gestures: a press in the centre third of the screen opens the menu once the
	 * previous turn has finished. Other presses load the page in the drag direction, and every
	 * event is forwarded to the widget unless a load is in progress.
	 */
	private class PageWidget3DListener implements View.OnTouchListener {
		/**
		 * True until the first page turn, which loads without the canDragOver check; later presses
		 * require canDragOver.
		 */
		boolean flag = true;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			boolean ret = false;
			
			//屏幕中间点击显示菜单
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& x>=width/3 && x<=(width/3*2)
					&& y>=height/3 && y<=(height/3*2)
					&& ((PageWidget3D)pageWidget).getScrollerIsFinish()) {
				loadChapterContent(1, false);
				ret = false;
			}else{
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!((PageWidget3D)pageWidget).getScrollerIsFinish()) {
						((PageWidget3D)pageWidget).postInvalidate();
						return false;
					}else{
						((PageWidget3D)pageWidget).abortAnimation();
						((PageWidget3D)pageWidget).calcCornerXY(event.getX(), event.getY());
						
						if(((PageWidget3D)pageWidget).DragToRight()){
							if(flag){
								prePage();
								flag = false;
							}else{
								if(!loading_content && ((PageWidget3D)pageWidget).canDragOver())
									prePage();
							}
						}else{
							if(flag){
								nextPage();
								flag = false;
							}else{
								if(!loading_content && ((PageWidget3D)pageWidget).canDragOver())
									nextPage();
							}
						}
					}
				}
				// The event is kept so message 4 can replay it once the new page is drawn.
				event3d = event;
				if(loading_content){
					ret = false;
				}else{
					ret = ((PageWidget3D)pageWidget).doTouchEvent(event);
				}
				
			}
			return ret;
		}
		
	}

	// 字号变化
	private void zoom(int textsize) {

		invokeReflectionByInt("setM_fontSize", textsize);

		ResetSrceen();
	}

	// 获取字号定义
	private void initFontSizedef() {

		// Width is divided as an int before the result becomes a float, e.g. width 1080 gives 36
		// and 108, and fontsize (72 / 3) + 36 = 60.
		minFontSize = width / 30;
		maxFontSize = width / 10;

		fontsize = ((int) (maxFontSize - minFontSize) / 3) + (int) minFontSize;
	}

	/**
	 * Pinch zoom scales the font by the ratio of successive finger spans, clamped to minFontSize
	 * and maxFontSize, and stores the result when the gesture ends.
	 */
	private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
		int textSize = (int) minFontSize;
		private float oldDist;
		private float newDist;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			newDist = detector.getCurrentSpan();
			float scale = newDist / oldDist;
			// No zoom happens when the stored starting size lies outside the range. Inside it the
			// size is multiplied by the span ratio and clamped, e.g. 60 × 1.2 = 72.
			if (textSize >= minFontSize && textSize <= (int) maxFontSize) {
				textSize = (int) (textSize * scale);
				if (textSize < (int) minFontSize) {
					textSize = (int) minFontSize;
				}

				if (textSize > (int) maxFontSize) {
					textSize = (int) maxFontSize;
				}
				zoom(textSize);
			}

			// The span is carried forward so each step scales by the change since the previous
			// event, not since the start.
			oldDist = newDist;
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Starts from the stored size, defaulting to width/18, e.g. 60 on a 1080-wide screen.
			textSize = Integer.valueOf(AppConfig.getAppConfig(BookNativeReadActivity.this).getPref("rdfontsize", String.valueOf(width / 18)));
			oldDist = detector.getCurrentSpan();
			newDist = detector.getCurrentSpan();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			AppConfig.getAppConfig(BookNativeReadActivity.this).setPref("rdfontsize", Integer.toString(textSize));
			AppConfig.getAppConfig(BookNativeReadActivity.this).setPref("rdfontsize", Integer.toString(textSize));
		}

	}

	/**
	 * Looks up a public method with no parameters by name and calls it on the plugin. Every
	 * failure is printed and null is returned, so callers that unbox the result as Integer throw
	 * when the call fails.
	 */
	private Object invokeReflection(String methodName, Object... params) {
		Object object = null;
		Method method;
		try {
			method = clazz.getMethod(methodName);
			method.setAccessible(true);
			if (params == null) {
				object = method.invoke(pluginReadActivity);
			} else {
				object = method.invoke(pluginReadActivity, params);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return object;
	}
	
	/**
	 * Calls a public plugin method that takes one int; the argument is boxed for Method.invoke,
	 * and null is returned on any reflective failure.
	 */
	private Object invokeReflectionByInt(String methodName, int argument){
		Object object = null;
		Method method;
		try {
			method = clazz.getMethod(methodName, int.class);
			method.setAccessible(true);
			object = method.invoke(pluginReadActivity, argument);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return object;
	}

}
