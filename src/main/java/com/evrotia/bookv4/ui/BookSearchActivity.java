/*
 * Runs a book search screen. On start it fetches hot keywords in the background and shows them as
 * a floating keyword cloud. Typing a term or tapping a keyword starts a new search: the list is
 * cleared and page 1 is requested. Later pages are appended to searchList as the user scrolls to
 * the bottom. Both background helpers report through the single handler: message 1000 carries the
 * keyword list and 1002 carries one page of BookSearch rows. The paging rules depend on pageNow,
 * loading, currentTotal and stateChanged together.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.adapter.BookSearchAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookSearch;
import com.evrotia.bookv4.logic.BookSearchHotKeyUtil;
import com.evrotia.bookv4.logic.BookSearchUtil;
import com.evrotia.bookv4.widget.KeywordsFlow;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

public class BookSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private ImageView backIv;
	private EditText searchEd; // 搜索输入框
	private ImageButton searchIbt;
	private ImageView deleteInputIv;
	/** 每页条目数 */
	private int PAGE_SIZE = 20;
	/** 当前页页数 */
	private int pageNow = 1;

	private List<String> hotkeys;
	private String keyname = ""; // 搜索的关键词
	/**
	 * Size of searchList at the last refresh that grew it. refreshSearh compares against it to
	 * detect a page that added nothing.
	 */
	private int currentTotal = 0; // 保存当前页大小
	/**
	 * Set before every request and cleared when message 1002 arrives, so onScroll cannot start a
	 * second page request while one is pending.
	 */
	private boolean loading; // 是否正在加载数据

	private List<BookSearch> searchList = new ArrayList<BookSearch>();
	private BookSearchAdapter searchAdapter;
	private ListView searchLv;
	private View resultView; // 搜索结果框
	private View keyWordView; // 搜索关键词框
	private KeywordsFlow keywordsFlow;
	private ProgressBar progressBar;
	private View footView;

	private Animation animation; // 抖动控件

	/** 热门搜索关键词 */
	private BookSearchHotKeyUtil bookSearchHotKeyUtil;
	/** 书籍搜索 */
	private BookSearchUtil searchUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_search);
		initUI();
		requestHotkey();
	}

	private void initUI() {
		resultView = findViewById(R.id.lo_search_result);
		keyWordView = findViewById(R.id.lo_search_hotkey);
		footView = LayoutInflater.from(this).inflate(R.layout.item_foot_search,
				null);
		progressBar = (ProgressBar) findViewById(R.id.pb_search);
		backIv = (ImageView) findViewById(R.id.iv_back_search);
		searchIbt = (ImageButton) findViewById(R.id.ibt_book_search);
		searchEd = (EditText) findViewById(R.id.ed_book_search);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.lo_keywords);
		deleteInputIv = (ImageView) findViewById(R.id.iv_search_delete);
		searchLv = (ListView) findViewById(R.id.lv_search_list);
		// 添加脚布局
		searchLv.addFooterView(footView);
		backIv.setOnClickListener(this);
		deleteInputIv.setOnClickListener(this);
		searchIbt.setOnClickListener(this);
		searchEd.addTextChangedListener(new InputListener());
		searchLv.setOnItemClickListener(this);
		searchLv.setOnScrollListener(this);
	}

	/**
	 * 请求热门搜索关键词
	 */
	private void requestHotkey() {
		// The handler hides the bar again once any message arrives.
		progressBar.setVisibility(View.VISIBLE);
		bookSearchHotKeyUtil = new BookSearchHotKeyUtil(this, handler);
		bookSearchHotKeyUtil.execute();
	}

	/** 刷新关键词界面 */
	private void refreshHotKey() {
		// The handler calls this only with a non-empty list, so this check merely repeats that
		// condition.
		if (!hotkeys.isEmpty()) {
			keywordsFlow.setDuration(800l);
			keywordsFlow.setOnItemClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v instanceof TextView) {
						searchEd.setText(((TextView) v).getText().toString());
						// A keyword tap starts a fresh search: it takes the tapped text as the
						// term and resets the list and currentTotal so paging counts from zero.
						keyname = ((TextView) v).getText().toString();
						searchList.clear();
						currentTotal = 0;
						keyWordView.setVisibility(View.GONE);
						requestSearch(1, PAGE_SIZE);
					}
				}
			});
			// feed key to flow.
			feedKeywordsFlow(keywordsFlow, hotkeys);
			keywordsFlow.go2Show(1);
		}
	}

	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			List<String> arr) {
		for (int i = 0; i < arr.size(); i++) {
			String tmp = arr.get(i);
			keywordsFlow.feedKeyword(tmp);
		}
	}

	/** 请求书籍数据 */
	private void requestSearch(int pageNow, int pageSize) {
		// pageNow is recorded here so the handler can roll it back. The rows arrive later as
		// message 1002.
		loading = true;
		this.pageNow = pageNow;
		progressBar.setVisibility(View.VISIBLE);
		searchUtil = new BookSearchUtil(this, handler, pageNow, PAGE_SIZE,
				keyname);
		searchUtil.execute();
	}

	/** 刷新搜索结果界面 */
	private void refreshSearh() {
		// The adapter is built once around searchList itself, so a later addAll plus
		// notifyDataSetChanged shows the new rows.
		if (searchAdapter == null) {
			searchAdapter = new BookSearchAdapter(this, searchList);
			searchLv.setAdapter(searchAdapter);
		} else {
			searchAdapter.notifyDataSetChanged();
		}
		resultView.setVisibility(View.VISIBLE);
		footView.setVisibility(View.VISIBLE);
		// An unchanged size means the last page added nothing: the footer shows "none" if the list
		// is empty, otherwise "no more". For example, page 1 gives 20 rows, so 0 becomes 20 and
		// the tip is blanked; an empty page 2 leaves 20 == 20 and the footer says "no more".
		if (currentTotal == searchList.size()) {
			if (currentTotal == 0) {
				((TextView) footView.findViewById(R.id.tv_foot_tips))
						.setText(R.string.book_search_none);
			} else {
				((TextView) footView.findViewById(R.id.tv_foot_tips))
						.setText(R.string.book_search_no_more);
			}
			searchLv.setFooterDividersEnabled(false);
		} else {
			currentTotal = searchList.size();
			((TextView) footView.findViewById(R.id.tv_foot_tips)).setText("");
		}
		// A first page shorter than PAGE_SIZE is already the end. For example, 7 rows make
		// currentTotal 7, and 0 < 7 < 20, so "no more" shows without another request.
		if (currentTotal > 0 && currentTotal < PAGE_SIZE) {
			footView.setVisibility(View.VISIBLE);
			((TextView) footView.findViewById(R.id.tv_foot_tips))
					.setText(R.string.book_search_no_more);
			footView.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_search:
			onBackPressed();
			break;
		case R.id.ibt_book_search: {
			// The button stays disabled until a text change or any handler message re-enables it,
			// which blocks repeat taps while a request runs.
			v.setEnabled(false);
			keyname = searchEd.getText().toString();
			if (!TextUtils.isEmpty(keyname)) {
				searchList.clear();
				currentTotal = 0;
				// Hides the soft keyboard so the results list is not covered.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				requestSearch(1, PAGE_SIZE);
				keyWordView.setVisibility(View.GONE);
			} else {
				if (this.animation == null) {
					Animation animation = AnimationUtils.loadAnimation(this,
							R.anim.shake);
					searchEd.setAnimation(animation);
					searchEd.startAnimation(animation);
				} else {
					searchEd.startAnimation(this.animation);
				}
				Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case R.id.iv_search_delete: {
			// setText("") also fires InputListener, which re-enables the button and hides the
			// delete icon. The lines below then force the keyword view back even when results
			// exist.
			searchEd.setText("");
			progressBar.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			resultView.setVisibility(View.GONE);
			keyWordView.setVisibility(View.VISIBLE);
			keywordsFlow.go2Show(1);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	public void onScroll(AbsListView scrollView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so this holds once the footer row is visible.
		// onScroll can also fire without any user gesture, so stateChanged demands a scroll-state
		// change since the last request.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& !loading
				&& stateChanged) {
			loading = true;
			((TextView) scrollView.findViewById(R.id.tv_foot_tips))
					.setText(R.string.consumer_loading);
			progressBar.setVisibility(View.VISIBLE);
			// The page number moves ahead before the request. If that page comes back empty, the
			// handler moves it back.
			requestSearch(++pageNow, PAGE_SIZE);
			stateChanged = false;
		}
	}

	private boolean stateChanged = false; // scroll状态是否改变

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		stateChanged = true;
	}

	/** 监听EditText输入状态 */
	private class InputListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text returns to the keyword view only when no results are held. Any edit
			// re-enables the search button that onClick disabled.
			if (TextUtils.isEmpty(searchEd.getText().toString())) {
				if (searchList.isEmpty()) {
					keyWordView.setVisibility(View.VISIBLE);
					resultView.setVisibility(View.GONE);
				}
				deleteInputIv.setVisibility(View.GONE);
			} else {
				deleteInputIv.setVisibility(View.VISIBLE);
			}
			searchIbt.setEnabled(true);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/** 处理消息 */
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// Re-enabled on every message, whatever its outcome.
			searchIbt.setEnabled(true);
			switch (msg.what) {
			case 1000:// 请求热门搜索关键词数据
				// A null or empty keyword list leaves hotkeys unset, so refreshHotKey never runs.
				if (msg.obj != null && !((List<String>) msg.obj).isEmpty()) {
					hotkeys = (List<String>) msg.obj;
					refreshHotKey();
				}
				break;
			case 1002: // 书籍搜索
				// Cleared whatever the page holds, so a later scroll can try again.
				loading = false;
				if (msg.obj != null && !((List<BookSearch>) msg.obj).isEmpty()) {
					List<BookSearch> list = (List<BookSearch>) msg.obj;
					for (BookSearch bookSearch : list) {
						Log.i("search", bookSearch.BookName);
					}
					searchList.addAll((List<BookSearch>) msg.obj);
				} else if (pageNow > 1) {
					pageNow--;
				}
				refreshSearh();
				break;
			}
			progressBar.setVisibility(View.GONE);
			return false;
		}
	});

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// The footer row sits at position searchList.size(), so this bound keeps footer taps from
		// opening a book.
		if (position < searchList.size()) {
			// Only the id, name, author and Webface fields are copied into the BookInfo passed as
			// the "bookInfo" extra.
			BookInfo info = new BookInfo();
			info.BookId = searchList.get(position).BookId;
			info.BookName = searchList.get(position).BookName;
			info.Author = searchList.get(position).Author;
			info.Webface = searchList.get(position).Webface;
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("bookInfo", info);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}
}
