/*
 * Shows a book's introduction page inside a Fragment, first filling its views from the BookInfo
 * passed in the host activity's intent. It also starts two background loads whose results come
 * back through the shared handler: code 1001 replaces bookInfo and redraws the page after a delay,
 * and code 1002 fills in the reward lines. Clicks are dispatched in onClick, which opens the
 * reader (horizontal or vertical, chosen by the "rdreadspecialeffects" preference), the order
 * screen, the reward screen or the chapter menu, or adds the book to the bookshelf. bookInfo,
 * lastReadMenu and addingCollection are shared by the click paths, the delayed refresh and the
 * history callback in onResume.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.RewardInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BookCollectionAsynUtil;
import com.evrotia.bookv4.logic.BookCollectionUtil;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookInfoUtil;
import com.evrotia.bookv4.logic.RewardInfoUtil;
import com.evrotia.bookv4.ui.BookMenuActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;
import com.evrotia.bookv4.ui.OfflineDnldChapterActvity;
import com.evrotia.bookv4.ui.OrderActivity;
import com.evrotia.bookv4.ui.RewardActivity;
import com.evrotia.bookweb3.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentBookIntroduce extends Fragment implements
		View.OnClickListener {

	private ImageView bookPicIv;// 书的封面

	private TextView bookNameTv;// 书名

	private TextView authorAndTypeTv;// 作者&类型

	private TextView updateTv;// 更新时间

	private TextView wordTv;// 字数

	private TextView dashangTopTv;// 打赏排名

	private TextView hornTv;// 最新打赏留言

	private TextView introDetailTv;// 简介

	private TextView moreDetailTv;// 详情

	private TextView lastChapterTv;// 最新章节

	private TextView vipTv;// vip

	private Button startReadBt;// 开始阅读

	private Activity activity;// 所在的activity实例

	private BookInfoUtil bookInfoUtil;// 下载详情的

	private RewardInfoUtil rewardInfoUtil;// 下载打赏的

	private FinalBitmap fb;// 缓存书籍封面

	private BookInfo bookInfo;// 书对象

	private View mainView;// 此fragment的view

	/**
	 * Chapter to open on "start reading". It starts at 1 and is replaced by the history's menu_id
	 * whenever that is above 0, both in initUI and in each onResume.
	 */
	private int lastReadMenu = 1;// 最后阅读的章节

	/**
	 * True while the synopsis is collapsed. Each click on the "more" text flips it and switches
	 * the synopsis between 3 and 20 lines.
	 */
	private boolean isMore = true;// 是否更多的详情

	private Button rewardBt;// 打赏

	private Button menuBt;// 目录

	/**
	 * Set on the add-to-shelf click and cleared only when the collection handler receives 1005.
	 * refreshUI checks it so a delayed refresh cannot re-enable the button while an add is still
	 * running.
	 */
	private boolean addingCollection;// 是否正在收藏中

	private BookCollectionAsynUtil collectionAsynUtil;// 异步收藏书籍

	private Button addBookSelfBt;// 加入书架

	private View loadingV;

	private ReaderApplication readerApplication;// 全局变量

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is captured here so initUI, which runs later from onCreateView, can read
		// its intent and application.
		activity = getActivity();
		fb = FinalBitmap.create(activity);
		// The placeholder and failure images are set up before initUI first calls fb.display.
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		readerApplication = (ReaderApplication) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_book_introduce,
				container, false);
		// Must run after inflation, because every view lookup goes through mainView.
		initUI();
		return mainView;
	}

	private void initUI() {
		Intent intent = activity.getIntent();
		if (intent != null) {
			// bookInfo stays null if the intent lacks the extra. In that case only the
			// add-to-shelf and "more" listeners get attached below.
			bookInfo = (BookInfo) intent.getSerializableExtra("bookInfo");
		}
		bookPicIv = (ImageView) mainView.findViewById(R.id.iv_intro_book_pic);
		bookNameTv = (TextView) mainView.findViewById(R.id.tv_intro_book_name);
		authorAndTypeTv = (TextView) mainView
				.findViewById(R.id.tv_intro_author_and_type);
		updateTv = (TextView) mainView.findViewById(R.id.tv_intro_update);
		wordTv = (TextView) mainView.findViewById(R.id.tv_intro_word);
		dashangTopTv = (TextView) mainView.findViewById(R.id.tv_intro_top_person);
		hornTv = (TextView) mainView.findViewById(R.id.tv_intro_dashang_horn);
		introDetailTv = (TextView) mainView.findViewById(R.id.tv_intro_detail);
		moreDetailTv = (TextView) mainView.findViewById(R.id.tv_intro_more);
		lastChapterTv = (TextView) mainView
				.findViewById(R.id.tv_intro_last_chapter);
		vipTv = (TextView) mainView.findViewById(R.id.tv_intro_new_chapter_vip);
		loadingV = mainView.findViewById(R.id.lo_intro_loading);
		startReadBt = (Button) mainView.findViewById(R.id.bt_intro_read);
		menuBt = (Button) mainView.findViewById(R.id.bt_intro_book_menu);
		rewardBt = (Button) mainView.findViewById(R.id.bt_intro_reward);
		addBookSelfBt = (Button) mainView
				.findViewById(R.id.bt_intro_add_to_bookself);
		if (bookInfo != null) {
			// The network loads start first, but their results only arrive later through the
			// handler, so the fields below show the intent's copy until refreshUI replaces them.
			requestData(bookInfo);
			bookNameTv
					.setText((bookInfo.BookName != null) ? bookInfo.BookName
							: "");
			authorAndTypeTv.setText((bookInfo.Author != null) ? bookInfo.Author
					: "/" + bookInfo.FtypeName != null ? bookInfo.FtypeName
							: "");
			// Keeps the first ten characters, so a "yyyy-MM-dd HH:mm:ss" value shows only its date
			// part. Shorter values show nothing.
			updateTv.setText((bookInfo.SubmitTime != null
					&& bookInfo.SubmitTime.length() >= 10) ? bookInfo.SubmitTime
					.substring(0, 10) : "");
			lastChapterTv
					.setText((bookInfo.NewMenu != null) ? bookInfo.NewMenu
							: "");
			fb.display(bookPicIv,
					bookInfo.Webface != null ? bookInfo.Webface : "");

			Log.i("read", "阅读历史");
			// A menu_id above 0 means a chapter is recorded, and it becomes lastReadMenu. The
			// label changes to "continue reading" only when buf_end is also nonzero.
			BookHistory bookhis = BookHistoryUtil.GetBookId(bookInfo.BookId);
			if (bookhis != null && bookhis.menu_id > 0) {
				if (bookhis.buf_end != 0) {
					startReadBt.setText(R.string.intro_continue_read);
				}
				lastReadMenu = bookhis.menu_id;
			}
			if (bookInfo.IsNewMenuVip == 1) {
				vipTv.setText(R.string.intro_isvip);
			} else {
				vipTv.setText("");
			}
			// An already collected book gets a disabled button with no listener. Otherwise the
			// button is made clickable.
			if (BookCollectionUtil.isExistCollection(bookInfo.BookId)) {
				addBookSelfBt.setText(R.string.book_had_collected);
				addBookSelfBt.setEnabled(false);
			} else {
				addBookSelfBt.setText(R.string.intro_book_add_to_bookself);
				addBookSelfBt.setOnClickListener(this);
			}
			startReadBt.setOnClickListener(this);
			menuBt.setOnClickListener(this);
			rewardBt.setOnClickListener(this);
		} else {
			addBookSelfBt.setOnClickListener(this);
		}
		moreDetailTv.setOnClickListener(this);
	}

	public void requestData(BookInfo bookInfo) {
		// Both loaders receive the same handler. The handler treats code 1001 as the full book
		// detail and code 1002 as the reward info.
		bookInfoUtil = new BookInfoUtil(activity, bookInfo.BookId, handler);
		bookInfoUtil.execute();
		rewardInfoUtil = new RewardInfoUtil(activity, handler);
		rewardInfoUtil.execute(bookInfo.BookId);
	}

	/**
	 * 刷新界面UI
	 */
	private void refreshUI() {
		// Runs 600 ms later on the handler's thread and reads bookInfo at that moment, so it shows
		// whichever object the 1001 message stored last.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				bookNameTv
						.setText((bookInfo.BookName != null) ? bookInfo.BookName
								: "");
				authorAndTypeTv.setText(bookInfo.Author);
				loadingV.setVisibility(View.GONE);
				if (bookInfo.SubmitTime != null
						&& bookInfo.SubmitTime.length() > 10) {
					updateTv.setText(bookInfo.SubmitTime.substring(0, 10));
				}
				wordTv.setText(String.valueOf(bookInfo.Wordsum)
						+ activity.getString(R.string.intro_word));
				introDetailTv.setText(bookInfo.Detail);
				lastChapterTv.setText(bookInfo.NewMenu);
				if (bookInfo.IsNewMenuVip == 1) {
					vipTv.setText(R.string.intro_isvip);
				} else {
					vipTv.setText("");
				}
				
				// The add button is re-enabled only when the book is not in the collection and no
				// add is pending. Otherwise it keeps the state set by initUI or onClick.
				if (!BookCollectionUtil.isExistCollection(bookInfo.BookId)&&!addingCollection) {
					addBookSelfBt
							.setText(R.string.intro_book_add_to_bookself);
					addBookSelfBt
							.setOnClickListener(FragmentBookIntroduce.this);
					addBookSelfBt.setEnabled(true);
					handler.removeCallbacks(this);
				}
				fb.display(bookPicIv, bookInfo.Webface);
				// Drops any still-queued copies of this runnable from the handler.
				handler.removeCallbacks(this);
			}
		}, 600);

	}

	/**
	 * 刷新打赏界面
	 */
	private void refreahRewardUI(RewardInfo rewardInfo) {
		if (rewardInfo != null) {
			// The ranking text comes from bookInfo.Wapallhit, not from rewardInfo. An empty value
			// or "0" shows the "no reward" string; any other value is placed between two string
			// resources.
			if (TextUtils.isEmpty(bookInfo.Wapallhit)
					|| bookInfo.Wapallhit.equals("0")) {
				dashangTopTv.setText(R.string.intro_no_reward);
			} else {
				dashangTopTv.setText(activity
						.getString(R.string.intro_collect_tips_left)
						+ bookInfo.Wapallhit
						+ activity.getString(R.string.intro_collect_tips_right));
			}
			// rewardInfo.last is the newest reward message. If it is empty, a fallback string is
			// shown instead.
			if (!TextUtils.isEmpty(rewardInfo.last)) {
				hornTv.setText(rewardInfo.last);
			} else {
				hornTv.setText(R.string.intro_no_horn);
			}
		}
	}

	/**
	 * Built when the fragment is constructed, so it uses that thread's looper. Returning false
	 * leaves each message otherwise unhandled.
	 */
	private Handler handler = new Handler(new android.os.Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1001: // 书的更多详情下载OK
				if (msg.obj != null) {
					bookInfo = (BookInfo) msg.obj;
					refreshUI();
				}
				break;
			case 1002: // 打赏信息下载OK
				if (msg.obj != null) {
					RewardInfo rewardInfo = (RewardInfo) msg.obj;
					refreahRewardUI(rewardInfo);
				}
				break;
			default:
				break;
			}
			// The loading view is hidden after every message, including ones with a null payload
			// or an unknown code.
			loadingV.setVisibility(View.GONE);
			return false;
		}
	});

	
	@SuppressLint("SimpleDateFormat")
	private void collectBook() {
		// CollectTime gets the current local time in this pattern, for example "yyyy-MM-dd
		// HH:mm:ss" filled in with the moment of the click.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		bookInfo.CollectTime = sdf.format(new Date());
		bookInfo.isDelete = false;
		List<BookInfo> list = new ArrayList<BookInfo>();
		list.add(bookInfo);
		// The disk-cached "ggid" identifies the user. A null or empty value falls back to
		// "tourist".
		String userFlag = CacheUtils.getInstance().getDiskCache("ggid");
		if (userFlag == null || userFlag.equals("")) {
			userFlag = "tourist";
		}
		collectionAsynUtil = new BookCollectionAsynUtil(activity, list,
				userFlag, new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						case 1005:// 异步添加书籍到书架成功
							readerApplication.fragmentBookself
									.setUserVisibleHint(true);
							addingCollection = false;
							break;

						default:
							break;
						}
						return false;
					}
				}));
		collectionAsynUtil.execute(1);
	}

	@Override
	public void onClick(View v) {

		// Read again on every click. "0" and "2" choose BookReadActivity and "1" chooses
		// BookReadVerticalActivity.
		String readStyle = AppConfig.getAppConfig(getActivity()).getPref(
				"rdreadspecialeffects", "0");
		switch (v.getId()) {
		case R.id.iv_intro_download:
			Intent intent0 = new Intent(activity,OfflineDnldChapterActvity.class);
			intent0.putExtra("bookInfo", bookInfo);
			activity.startActivity(intent0);
			activity.overridePendingTransition(R.anim.push_up_in,
					R.anim.alpha_out);
			break;
		case R.id.bt_intro_add_to_bookself:
			// The flag is set before collectBook starts, and the button is disabled right away, so
			// neither a pending refreshUI nor a second tap can start another add.
			addingCollection = true;
			collectBook();
			addBookSelfBt.setEnabled(false);
			addBookSelfBt.setText(R.string.book_had_collected);
			break;
		case R.id.bt_intro_read:

			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfo);// 书对象
			intent.putExtra("menuid", lastReadMenu);// 章节ID
			// With the default lastReadMenu of 1, this is 1 even when no history was found.
			intent.putExtra("continueread", lastReadMenu >= 1 ? 1 : 0);//开始阅读

			if (readStyle.equals("0") || readStyle.equals("2")) {
				intent.setClass(activity, BookReadActivity.class);
			} else if (readStyle.equals("1")) {
				intent.setClass(activity, BookReadVerticalActivity.class);
			}
			// Request code 30002 is what onActivityResult below checks.
			activity.startActivityForResult(intent, 30002);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
			break;
		case R.id.bt_intro_reward:
			Intent intent3 = new Intent(activity, RewardActivity.class);
			intent3.putExtra("bookInfo", bookInfo);
			intent3.putExtra("bookId", bookInfo.BookId);
			activity.startActivity(intent3);
			activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
			break;
			
		case R.id.tv_intro_more:
			if (isMore) {
				// Expands the synopsis to 20 lines; the else branch collapses it back to 3.
				introDetailTv.setMaxLines(20);
				moreDetailTv.setText(this.getResources().getString(
						R.string.book_introduce_cancle));
				isMore = false;
			} else {
				introDetailTv.setMaxLines(3);
				moreDetailTv.setText(this.getResources().getString(
						R.string.intro_book_more_detail));
				isMore = true;
			}
			break;
		case R.id.tv_intro_last_chapter:
			Intent intent1 = new Intent();
			// Auto-buy is stored per book under "IS_AUTO_BUY" plus the BookId in "USER_CONFIG". An
			// empty value is treated as "2". Only "1" opens an unordered VIP chapter directly.
			String is_auto_buy = SharePreferenceUtils.getString(activity,
					"USER_CONFIG", "IS_AUTO_BUY" + bookInfo.BookId);
			if (StringUtils.isEmpty(is_auto_buy)) {
				is_auto_buy = "2";
			}
			// 最新章节非VIP
			if (bookInfo.IsNewMenuVip != 1) {
				// In this branch any style other than "0" or "2" opens the vertical reader.
				if (readStyle.equals("0") || readStyle.equals("2")) {
					intent1 = new Intent(activity, BookReadActivity.class);
				} else {
					intent1 = new Intent(activity, BookReadVerticalActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("bookInfo", bookInfo);
				// The latest chapter is MaxMenuId, and continueread 0 asks for a fresh start at
				// that chapter.
				bundle.putInt("menuid", bookInfo.MaxMenuId);
				intent1.putExtra("continueread", 0);
				intent1.putExtras(bundle);
				activity.startActivity(intent1);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			} else {
				// For a VIP latest chapter: if it is unordered and auto-buy is "1", the reader
				// opens; if it is unordered and auto-buy is not "1", OrderActivity opens for that
				// chapter; if it is already ordered, the reader opens.
				if (!bookInfo.IsNewMenuHasOrder) {
					if (is_auto_buy.equals("1")) {
						if (readStyle.equals("0") || readStyle.equals("2")) {
							intent1 = new Intent(activity, BookReadActivity.class);
						} else {
							intent1 = new Intent(activity, BookReadVerticalActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("bookInfo", bookInfo);
						bundle.putInt("menuid", bookInfo.MaxMenuId);
						intent1.putExtra("continueread", 0);
						intent1.putExtras(bundle);
						activity.startActivity(intent1);
						activity.overridePendingTransition(R.anim.push_left_in,
								R.anim.alpha_out);
					} else {
						intent1 = new Intent(activity, OrderActivity.class);
						intent1.putExtra("bookInfo", bookInfo);
						Bundle bundle = new Bundle();
						// OrderActivity receives the whole book as well as its id and the chapter
						// id.
						bundle.putInt("bookid", bookInfo.BookId);
						bundle.putInt("menuid", bookInfo.MaxMenuId);
						intent1.putExtras(bundle);
						activity.startActivity(intent1);
						activity.overridePendingTransition(R.anim.push_up_in,
								R.anim.alpha_out);
					}
				} else if (bookInfo.IsNewMenuHasOrder) {
					if (readStyle.equals("0") || readStyle.equals("2")) {
						intent1 = new Intent(activity, BookReadActivity.class);
					} else {
						intent1 = new Intent(activity, BookReadVerticalActivity.class);
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("bookInfo", bookInfo);
					bundle.putInt("menuid", bookInfo.MaxMenuId);
					intent1.putExtra("continueread", 0);
					intent1.putExtras(bundle);
					activity.startActivity(intent1);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.alpha_out);
				}
			}
			break;
		case R.id.bt_intro_book_menu:
			Intent intent2 = new Intent(activity, BookMenuActivity.class);
			// The menu opens with the same 30002 request code and the "intro" marker, so a 3002
			// result closes this page too.
			intent2.putExtra("bookId", bookInfo.BookId);
			intent2.putExtra("from", "intro");
			activity.startActivityForResult(intent2, 30002);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
			break;

		default:
			break;
		}
	}


	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	 
	    // When a screen started with 30002 returns 3002, the host activity is closed rather than
	    // going back to the introduction.
	    if (requestCode == 30002 && resultCode == 3002)
	      activity.finish();
	  } 
	  
	  @Override
	  public void onResume() {
	    super.onResume();
	   
	    // History is reloaded on every resume, so returning from the reader updates lastReadMenu
	    // and the button label.
	    if(bookInfo != null) {
	      
	      BookHistoryUtil bookshisutil = new BookHistoryUtil(
	          new Handler(new Handler.Callback() {
	        
	            @Override
	            public boolean handleMessage(Message message) {
	              
	              BookHistory bookhis = (BookHistory) message.obj;
	              // Unlike initUI, this switches to "continue reading" without checking buf_end.
	              // The startReadBt check covers a resume that happens before the views exist.
	              if (bookhis != null && bookhis.menu_id > 0 ) {
	                if (startReadBt != null)
	                  startReadBt.setText(R.string.intro_continue_read);
	                lastReadMenu = bookhis.menu_id;
	              }
	              return false;
	            }
	          })
	          );
	      bookshisutil.execute(6, bookInfo.BookId);
	    }
	  }
}
