/*
 * Lists a book's chapters, scrolls to the last one read, and routes a tap to reading, ordering or
 * returning a result. When bookId is non-zero, BookHistoryUtil first supplies the last-read
 * menu_id and percent, and only then does requestData load the chapter list on a worker thread.
 * That thread marks cached chapters and posts the list to the main-thread handler. The handler
 * binds the adapter, syncs the seek bar with the list, and calls the host's
 * OnRefreshProgressListener. Paid chapters that are not ordered and not set to auto-buy open
 * OrderActivity, and a successful order resumes the same route in onActivityResult.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrotia.bookv4.adapter.BookMenuAdapter;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookMenuUtil;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;
import com.evrotia.bookv4.ui.OrderActivity;
import com.evrotia.bookweb3.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FragmentBookMenu extends Fragment implements AdapterView.OnItemClickListener {

	private View bookselfV;
	private BookInfo info;
	private List<BookMenu> bookMenuList = new ArrayList<BookMenu>();
	private ListView menuLv;
	private SeekBar fastSb;
	private int bookId;
	private BookMenuAdapter menuAdapter;
	/**
	 * One-based chapter id taken from reading history. Rows are zero-based, so menu_id 5 selects
	 * row 4.
	 */
	private String lastReadMenu = "1";
	private final static int GET_BOOK_MENU_OK = 1001;
	private AppContext appContext;
	private int versionCode, pid;
	private BookHistory bookhis;
	private BookMenu bookmenu;
	private String mid, imei, m_ver, percent, ggid;
	private BookMenuUtil bookMenuUtil;
	private String from;
	/**
	 * Reader page effect. "0" and "2" open BookReadActivity, and any other value opens
	 * BookReadVerticalActivity.
	 */
	private String readStyle;
	private TextView chapterTips;
	public static final int ONCLICK_MENU_RESULT_CODE = 1002;
	/**
	 * Supplied by the host in onAttach. It is called after every successful chapter load.
	 */
	private OnRefreshProgressListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once per fragment instance, so a later change to the preference is seen only by a
		// new fragment.
		readStyle = AppConfig.getAppConfig(getActivity()).getPref(
				"rdreadspecialeffects", "0");// 0-水平 1-上下 2-覆盖

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		bookselfV = inflater.inflate(R.layout.activity_book_menu, container,
				false);
		Bundle bundle = getArguments();
		bookId = bundle.getInt("bookId", 0);
		from = bundle.getString("from");
		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();
		initUI();
		if (bookId != 0) {
			// The callback runs requestData even when the message carries no history, so the list
			// still loads with lastReadMenu "1". With bookId 0 nothing is loaded at all.
			BookHistoryUtil bookHistoryUtil = new BookHistoryUtil(new Handler(
					new Handler.Callback() {

						@Override
						public boolean handleMessage(Message message) {
							bookhis = (BookHistory) message.obj;
							if (bookhis != null) {
								lastReadMenu = String.valueOf(bookhis.menu_id);

								if (lastReadMenu != null) {
									percent = bookhis.percent;
								}
							}
							requestData();
							return false;
						}
					}));
			// History is loaded asynchronously, which keeps the chapter request waiting until
			// lastReadMenu and percent are known.
			bookHistoryUtil.execute(6, bookId);

		}

		return bookselfV;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Kept in fields because onActivityResult reuses the same chapter and BookInfo after an
		// order completes.
		bookmenu = bookMenuList.get(position);
		info = new BookInfo();
		info.BookId = bookId;
		// Auto-buy is stored per book. A missing value becomes "2", so only an explicit "1" skips
		// OrderActivity.
		String is_auto_buy = SharePreferenceUtils.getString(getActivity(),
				"USER_CONFIG", "IS_AUTO_BUY" + bookId);
		if (StringUtils.isEmpty(is_auto_buy)) {
			is_auto_buy = "2";
		}
		Intent intent;
		Bundle bundle;
		if (null != from && from.equals("intro")) {
			// Routing is the same in both branches. Free chapters, ordered chapters and auto-buy
			// chapters are read, and all other paid chapters go to OrderActivity.
			if (!bookmenu.IsVip) {
				if (!readStyle.equals("0") && !readStyle.equals("2")) {
					intent = new Intent(getActivity(),
							BookReadVerticalActivity.class);
				} else {
					intent = new Intent(getActivity(), BookReadActivity.class);
				}
				bundle = new Bundle();
				bundle.putSerializable("bookInfo", info);
				bundle.putInt("menuid", bookmenu.MenuId);
				intent.putExtra("continueread", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			} else if (!bookmenu.HasOrder) {

				if (is_auto_buy.equals("1")) {
					if (!readStyle.equals("0") && !readStyle.equals("2")) {
						intent = new Intent(getActivity(),
								BookReadVerticalActivity.class);
					} else {
						intent = new Intent(getActivity(), BookReadActivity.class);
					}
					bundle = new Bundle();
					bundle.putSerializable("bookInfo", info);
					bundle.putInt("menuid", bookmenu.MenuId);
					intent.putExtra("continueread", 0);
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().finish();
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.alpha_out);
				} else {
					intent = new Intent(getActivity(), OrderActivity.class);
					intent.putExtra("bookInfo", info);
					bundle = new Bundle();
					bundle.putInt("bookid", bookId);
					bundle.putInt("menuid", bookmenu.MenuId);
					intent.putExtras(bundle);
					// Started from the fragment so that this fragment's onActivityResult receives
					// request 20320.
					startActivityForResult(intent, 20320);
					getActivity().overridePendingTransition(R.anim.push_up_in,
							R.anim.alpha_out);
				}

			} else if (bookmenu.HasOrder) {
				if (!readStyle.equals("0") && !readStyle.equals("2")) {
					intent = new Intent(getActivity(),
							BookReadVerticalActivity.class);
				} else {
					intent = new Intent(getActivity(), BookReadActivity.class);
				}
				bundle = new Bundle();
				bundle.putSerializable("bookInfo", info);
				bundle.putInt("menuid", bookmenu.MenuId);
				intent.putExtra("continueread", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				// This result carries no Intent, unlike the results sent by setBackBookRead.
				getActivity().setResult(ONCLICK_MENU_RESULT_CODE);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}

		} else {
			// Tapping the chapter that is already being read just closes the screen without a
			// result. For example, with lastReadMenu "5" and MenuId 5 the screen finishes.
			if (Integer.parseInt(lastReadMenu) != bookmenu.MenuId) {
				if (!bookmenu.IsVip) {
					setBackBookRead(info, bookmenu);
				} else if (!bookmenu.HasOrder) {

					if (is_auto_buy.equals("1")) {
						setBackBookRead(info, bookmenu);
					} else {
						intent = new Intent(getActivity(), OrderActivity.class);
						intent.putExtra("bookInfo", info);
						bundle = new Bundle();
						bundle.putInt("bookid", bookId);
						bundle.putInt("menuid", bookmenu.MenuId);
						intent.putExtras(bundle);
						startActivityForResult(intent, 20320);
						getActivity().overridePendingTransition(
								R.anim.push_up_in, R.anim.alpha_out);
					}

				} else if (bookmenu.HasOrder) {
					setBackBookRead(info, bookmenu);
				}

			} else {
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.alpha_in,
						R.anim.push_right_out);
			}

		}

	}

	/**
	 * Returns the chosen chapter to the calling reader with continueread 0 and no buf_begin, then
	 * finishes the host.
	 */
	private void setBackBookRead(BookInfo info, BookMenu bookmenu) {
		Intent intent;
		Bundle bundle;
		intent = new Intent();
		bundle = new Bundle();
		bundle.putSerializable("bookInfo", info);
		intent.putExtra("continueread", 0);
		intent.putExtra("menuid", bookmenu.MenuId);
		intent.putExtras(bundle);
		getActivity().setResult(ONCLICK_MENU_RESULT_CODE, intent);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.alpha_in,
				R.anim.push_right_out);
	}

	private void initUI() {
		fastSb = (SeekBar) bookselfV.findViewById(R.id.sb_book_menu_index);
		menuLv = (ListView) bookselfV.findViewById(R.id.lv_book_menu);
		chapterTips = (TextView) bookselfV.findViewById(R.id.tv_book_menu_name);
	}

	/**
	 * 滚动条和listview事件改变监听
	 */
	private SeekBar.OnSeekBarChangeListener fastChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			chapterTips.setVisibility(View.GONE);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			chapterTips.setVisibility(View.VISIBLE);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The seek value is used directly as a zero-based row. The tip shows progress + 1, so
			// progress 0 reads as chapter 1.
			menuLv.setSelection(progress);
			String s = new StringBuilder(getActivity().getResources().getString(
					R.string.book_menu_tips_left)).append(progress + 1)
					.append(getActivity().getResources().getString(
							R.string.book_menu_tips_right)).toString();
			chapterTips.setText(s);
		}
	};

	private void requestData() {

		bookMenuUtil = new BookMenuUtil();
		try {
			ggid = URLEncoder.encode(CacheUtils.getInstance().getDiskCache(
					"ggid"), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Skips the load if the fragment was detached before the thread started.
				if (getActivity() == null)
					return;
				bookMenuList = bookMenuUtil.getList(getActivity(), versionCode,
						bookId, false, appContext.isNetworkConnected(), mid,
						pid, ggid);
				// Cached entries are one-based chapter numbers as strings, so "3" flags the
				// BookMenu at index 2. The null check in the loop stops the marking when getList
				// returns null.
				List<String> list = BookMenuUtil.getCacheList(bookId);

				for (int i = 0; null != bookMenuList && i < list.size(); i++) {
					BookMenu menu = bookMenuList.get(Integer.valueOf(list.get(i)) - 1);
					menu.isCache = true;
				}

				// An empty or null list posts nothing, so the adapter, seek bar and host listener
				// are left untouched.
				if (null != bookMenuList && !bookMenuList.isEmpty()) {
					handler.obtainMessage(GET_BOOK_MENU_OK, bookMenuList)
							.sendToTarget();

				}

			}
		}).start();

	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case GET_BOOK_MENU_OK:
				refreshUI();
				// The host is notified on the main thread after the list has been rebound.
				listener.onRefreshProgress();
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void refreshUI() {
		if (menuAdapter == null) {
			// The adapter receives the zero-based current row as a string, plus the history
			// percent. It is built only once.
			menuAdapter = new BookMenuAdapter(getActivity(), bookMenuList, ""
					+ (Integer.parseInt(lastReadMenu) - 1), percent);
			menuLv.setAdapter(menuAdapter);
		} else {
			menuAdapter.notifyDataSetChanged();
		}

		// The maximum equals the chapter count, one past the last row index. With 50 chapters,
		// rows run 0–49 while the bar runs 0–50.
		fastSb.setMax(bookMenuList.size());
		fastSb.setProgress(Integer.parseInt(lastReadMenu) - 1);
		// On the first load the listener is attached only after setProgress, so the initial
		// position does not fire onProgressChanged.
		fastSb.setOnSeekBarChangeListener(fastChangeListener);

		// Delayed so the newly set adapter has laid out its rows before the list jumps to the
		// last-read chapter.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				menuLv.setSelection(Integer.parseInt(lastReadMenu) - 1);
			}
		}, 200);
		menuLv.setOnItemClickListener(this);

		menuLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// While the user drags or flings the list, the seek listener is removed.
				// onScroll's setProgress then cannot feed back into setSelection. The listener is
				// restored once scrolling is idle.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					fastSb.setOnSeekBarChangeListener(fastChangeListener);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					fastSb.setOnSeekBarChangeListener(null);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					fastSb.setOnSeekBarChangeListener(null);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// At the bottom, the bar is pushed to its end. For example, with 50 rows, 10
				// visible and first visible 40, progress becomes 50.
				if (firstVisibleItem == totalItemCount - visibleItemCount) {
					fastSb.setProgress(totalItemCount);
				} else {
					fastSb.setProgress(firstVisibleItem);
				}
			}
		});
	}

	public interface OnRefreshProgressListener {
		public void onRefreshProgress();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement OnRefreshProgressListener, or attaching fails with
			// a ClassCastException.
			listener = (OnRefreshProgressListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implementOnArticleSelectedListener");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("menu", String.valueOf(requestCode) + "," + resultCode);
		// Continues only for request 20320 with result 10102. It uses the info and bookmenu fields
		// saved by the tap that started OrderActivity.
		if (requestCode == 20320
				&& resultCode == 10102) {
			if (null != from && from.equals("intro")) {
				Intent intent;
				Bundle bundle;
				// Same reader choice as in onItemClick, but with the alpha_in/push_right_out
				// transition.
				if (!readStyle.equals("0") && !readStyle.equals("2")) {
					intent = new Intent(getActivity(),
							BookReadVerticalActivity.class);
				} else {
					intent = new Intent(getActivity(), BookReadActivity.class);
				}
				bundle = new Bundle();
				bundle.putSerializable("bookInfo", info);
				bundle.putInt("menuid", bookmenu.MenuId);
				intent.putExtra("continueread", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.alpha_in,
						R.anim.push_right_out);
			} else {
				setBackBookRead(info, bookmenu);
			}

		}
	}
}
