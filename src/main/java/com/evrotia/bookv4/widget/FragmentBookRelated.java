/*
 * Shows books related to the current book as a grid inside BookDetailActivity. onCreate computes
 * the width of each cell and starts BookRelatedUtil for the host's current bookInfo. The handler's
 * 1001 reply copies a non-empty list into relatedBookList, and refreshUI then creates or updates
 * the adapter. Tapping a book loads it into the host's introduction fragment, makes it the host's
 * bookInfo, and switches to tab 0.
 */
package com.evrotia.bookv4.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evrotia.bookv4.adapter.BookRelatedAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.logic.BookRelatedUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentBookRelated extends Fragment implements AdapterView.OnItemClickListener {
	private View mainView;
	private BookDetailActivity activity;
	private GridView gridView;
	private BookRelatedUtil bookRelatedUtil;
	private LayoutInflater inflater;
	private List<BookInfo> relatedBookList;
	private BookRelatedAdapter relatedAdapter;
	/**
	 * Pixel width of one grid cell, computed once in onCreate and passed to BookRelatedAdapter.
	 */
	int width;

	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// A null or empty reply keeps the previous list, but refreshUI still runs.
			case 1001:
				if (null != msg.obj && !((List<BookInfo>) msg.obj).isEmpty()) {
					relatedBookList.clear();
					relatedBookList.addAll((List<BookInfo>) msg.obj);
				}
				refreshUI();
				break;

			default:
				break;
			}

			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The cast requires the host to be BookDetailActivity.
		activity = (BookDetailActivity) getActivity();

		relatedBookList = new ArrayList<BookInfo>();
		int mWidth = getResources().getDisplayMetrics().widthPixels;
		int marginLeftRight = (int) getResources().getDimension(
				R.dimen.bookself_iv_margin_5);
		int horizontalSpace = (int) getResources().getDimension(
				R.dimen.bookself_iv_margin_12);
		// The screen width minus two side margins, three gaps between four columns and a fixed
		// dimension. For example, on a 1080 px screen with those dimensions at 10, 24 and 80 px:
		// 1080 − 20 − 72 − 80 = 908.
		width = mWidth - marginLeftRight*2 - horizontalSpace * 3
				- (int) getResources().getDimension(R.dimen.bookself_iv_margin_40);

	
		// Split across four columns, so 908 gives 227 px per cell.
		width = width / 4;

		requestData();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;
		mainView = inflater
				.inflate(R.layout.fragment_book_related, container, false);
		initUI();
		return mainView;
	}

	private void initUI() {
		gridView = (GridView) mainView.findViewById(R.id.gv_book_related);
		// When the view is rebuilt after data has already arrived, the existing adapter and click
		// listener are reattached here.
		if (null != relatedAdapter) {
			gridView.setAdapter(relatedAdapter);
			gridView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The introduction fragment starts loading the tapped book before the host's bookInfo is
		// replaced and its tab is switched.
		activity.bookIntroduceFgm.requestData(relatedBookList.get(position));

		activity.bookInfo = relatedBookList.get(position);
		activity.turnTab(0);

	}

	private void requestData() {
		// With no host, handler or host bookInfo, nothing is requested and the grid stays empty.
		if (null != activity && null != handler &&null!= activity.bookInfo) {
			bookRelatedUtil = new BookRelatedUtil(activity, handler,
					activity.bookInfo.BookId);
			bookRelatedUtil.execute();
		}

	}

	private void refreshUI() {
		// An empty list leaves the grid as it is and creates no adapter.
		if (null != relatedBookList && !relatedBookList.isEmpty()) {

			if (null == relatedAdapter) {
				relatedAdapter = new BookRelatedAdapter(activity,
						relatedBookList, width);
				gridView.setAdapter(relatedAdapter);
				// The click listener is set together with the first adapter; initUI sets both again on a recreated grid.
				gridView.setOnItemClickListener(this);
			} else {
				relatedAdapter.notifyDataSetChanged();
			}
		}

	}
}
