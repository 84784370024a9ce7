/*
 * Shows a paged book ranking for the "rank_type" and "rank_sort" arguments, ten books per page
 * fetched by RankUtil. onCreate requests page 1, and the handler takes each result as message
 * 1001, appends it to bookList and redraws. The first result sets up the adapter, the footer and
 * the listeners. After a scroll gesture, reaching the end of the list asks for the next page. An
 * empty page marks the footer as full and rolls the page counter back. isRefreshing blocks
 * requests from overlapping and controls the host RankActivity's loading bar during the first
 * page.
 */
package com.evrotia.bookv4.widget;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.adapter.BookRankAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.logic.RankUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.RankActivity;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜Fragment
 * 
 */
public class FragmentRank extends Fragment implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener {
	private int type;
	private int sort;
	private ListView bookListView;
	private BookRankAdapter rankAdapter;
	private View rankView;
	private RankUtil rankUtil;
	/**
	 * Used in every request and in onRefresh's page calculation.
	 */
	private int pageSize = 10;
	/**
	 * One-based page counter: onScroll raises it before each load, and an empty result lowers it
	 * again.
	 */
	private int pageNow = 1;
	private List<BookInfo> bookList = new ArrayList<BookInfo>();
	/**
	 * Set by requestData and cleared once the handler has processed 1001; it blocks scroll loads
	 * and decides whether the host's loading bar belongs to the first page.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set by any scroll-state change and cleared after a load, so the next page needs a new scroll
	 * gesture and does not chain from onScroll calls caused by layout.
	 */
	private boolean stateChanged = false;
	private TextView listFootMoreTv;
	private ProgressBar moreLoadingPb;
	private View listFootV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getInt("rank_type");
		sort = getArguments().getInt("rank_sort");
		Log.i("rank", "type-->" + type + ",sort-->" + sort);
		// The first page is requested here, before onCreateView has built the list.
		requestData(pageNow, pageSize);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rankView = inflater.inflate(R.layout.fragment_rank, container, false);
		// Inflated without a parent and attached to the list only when refreshUI runs for the
		// first time.
		listFootV = inflater.inflate(R.layout.item_pull_footer, null);
		bookListView = (ListView) rankView.findViewById(R.id.lv_rank_List);
		listFootMoreTv = (TextView) listFootV
				.findViewById(R.id.listview_foot_more);
		moreLoadingPb = (ProgressBar) listFootV
				.findViewById(R.id.listview_foot_progress);
		return rankView;
	}

	/**
	 * 更新UI
	 */
	private void refreshUI() {
		// Hides the host's loading bar only while the first page is loading; later pages use the
		// footer's progress bar.
		if (isRefreshing && pageNow == 1) {
			if (getActivity() != null
					&& ((RankActivity) getActivity()).loadingPb != null) {
				((RankActivity) getActivity()).loadingPb
						.setVisibility(View.GONE);
			}
		}

		if (rankAdapter == null) {
			rankAdapter = new BookRankAdapter(getActivity(), bookList,sort);
			// The footer is added before setAdapter, which older ListView versions require.
			bookListView.addFooterView(listFootV);
			bookListView.setAdapter(rankAdapter);
			bookListView.setOnScrollListener(this);
			bookListView.setOnItemClickListener(this);
		} else {
			rankAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 请求数据
	 */
	private void requestData(int pageNow, int pageSize) {
		isRefreshing = true;
		rankUtil = new RankUtil(getActivity(), handler);
		rankUtil.execute(type, sort, pageNow, pageSize);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// If the fragment becomes visible while page 1 is still loading, the host's shared
			// loading bar is shown for it.
			if (isRefreshing && pageNow == 1) {
				((RankActivity) getActivity()).loadingPb
						.setVisibility(View.VISIBLE);
			}
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// A non-empty page is appended; an empty page means there are no more books.
				if (msg.obj != null && !((List<BookInfo>) msg.obj).isEmpty()) {
					bookList.addAll((List<BookInfo>) msg.obj);
					refreshUI();
				} else if (msg.obj != null
						&& ((List<BookInfo>) msg.obj).isEmpty()) {
					moreLoadingPb.setVisibility(View.GONE);
					listFootMoreTv.setText(R.string.load_full);
					refreshUI();
					// Undoes the increment from onScroll: with pages 1 to 3 loaded, a request for
					// page 4 that comes back empty sets pageNow back to 3.
					if (pageNow > 1) {
						pageNow = pageNow - 1;
					}
				}
				Log.i("rank", "开始刷新");
				// Cleared after any 1001 message, even one with a null obj, so scrolling can
				// trigger a request again.
				isRefreshing = false;
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// Positions from bookList.size() upward are the footer row and are ignored.
		if (position >= bookList.size()) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("bookInfo", bookList.get(position));
		intent.setClass(getActivity(), BookDetailActivity.class);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.alpha_out);
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		int lvsumdata = bookList.size();
		// Integer division: with 25 books held, 25 / 10 + 1 asks for page 3.
		int pageIndex = lvsumdata / pageSize + 1;
		requestData(pageIndex, pageSize);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads only when the last adapter row (the footer included) is visible, nothing is
		// loading, the user has scrolled and some books are already shown.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& !isRefreshing && stateChanged && bookList.size() > 0) {
			isRefreshing = true;
			listFootMoreTv.setText(R.string.consumer_loading);
			moreLoadingPb.setVisibility(View.VISIBLE);
			requestData(++pageNow, pageSize);
			stateChanged = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		stateChanged = true;
	}
	
}
