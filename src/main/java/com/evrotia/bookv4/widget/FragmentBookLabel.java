/*
 * Shows the saved labels of one book in a list and lets the user jump to one of them. The book id
 * and an optional "from" value come from the fragment arguments, and a worker thread loads the
 * labels through BookLabelUtil. A non-empty result is posted to the main-thread handler, which
 * binds the adapter. A tap either starts BookReadActivity directly, when opened from "intro", or
 * hands the chosen label back to the calling activity as a result.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrotia.bookv4.adapter.BookLabelAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookLabel;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.logic.BookLabelUtil;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookweb3.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FragmentBookLabel extends Fragment implements AdapterView.OnItemClickListener {

	View bookselfV;
	private List<BookLabel> bookLabels = new ArrayList<BookLabel>();
	private ListView menuLv;
	private int bookId;
	private BookLabelAdapter labelAdapter;
	/**
	 * One-based chapter position used only to scroll the list. Nothing here changes it from "1",
	 * so refreshUI always scrolls to row 0.
	 */
	private String lastReadMenu = "1";
	private final static int GET_BOOK_MENU_OK = 1001;
	private AppContext appContext;
	private int versionCode, pid;
	private String mid, imei, m_ver, percent, ggid;
	private BookLabelUtil bookLabelUtil;
	private String from;
	/**
	 * Result code that the caller receives when a label was picked in the non-"intro" branch.
	 */
	public static final int ONCLICK_MENU_RESULT_CODE = 1002;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("bookself",
				"onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)");
		bookselfV = inflater.inflate(R.layout.activity_book_label, container,
				false);
		// getArguments() must not be null here. A missing "bookId" falls back to 0, and "from" may
		// be null.
		Bundle bundle = getArguments();
		bookId = bundle.getInt("bookId", 0);
		from = bundle.getString("from");
		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();
		menuLv = (ListView) bookselfV.findViewById(R.id.lv_book_menu);
		menuLv.setOnItemClickListener(this);
		requestData();
		return bookselfV;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BookInfo info = new BookInfo();
		info.BookId = bookId;
		// Opened from the introduction screen, the reader is started and this host is finished.
		// Otherwise the caller gets the label back through setResult.
		if (null != from && from.equals("intro")) {
			Intent intent = new Intent(getActivity(), BookReadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bookInfo", info);
			bundle.putInt("menuid", bookLabels.get(position).menu_id);
			// continueread 2 together with buf_begin hands the label's stored position to the
			// reader, not just its chapter.
			intent.putExtra("continueread", 2);
			intent.putExtra("buf_begin", bookLabels.get(position).buf_begin);
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);

		} else {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("bookInfo", info);
			intent.putExtra("continueread", 2);
			intent.putExtra("buf_begin", bookLabels.get(position).buf_begin);
			intent.putExtra("menuid", bookLabels.get(position).menu_id);

			intent.putExtras(bundle);

			getActivity().setResult(ONCLICK_MENU_RESULT_CODE, intent);
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.alpha_in,
					R.anim.push_right_out);

		}

	}

	private void requestData() {

		bookLabelUtil = new BookLabelUtil();
		try {
			ggid = URLEncoder.encode(CacheUtils.getInstance().getDiskCache(
					"ggid"), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Replaces the field from the worker thread. A null or empty result sends no
				// message, so no adapter is ever set and the list stays blank.
				bookLabels = bookLabelUtil.GetBookId(bookId);

				if (null != bookLabels && !bookLabels.isEmpty()) {
					handler.obtainMessage(GET_BOOK_MENU_OK, bookLabels)
							.sendToTarget();

				}

			}
		}).start();

	}

	/**
	 * Created with the fragment, so it runs on the looper of the thread that builds the fragment.
	 * The same handler is passed to BookLabelAdapter.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case GET_BOOK_MENU_OK:
				refreshUI();
				break;

			case 10102:

				// msg.arg1 is an int, so this removes by index. It relies on labelAdapter already
				// existing from refreshUI.
				bookLabels.remove(msg.arg1);
				labelAdapter.notifyDataSetChanged();

				break;

			default:
				break;
			}
			return false;
		}
	});

	private void refreshUI() {
		// The adapter is created once, on the first load. Later loads only notify it.
		if (labelAdapter == null) {
			labelAdapter = new BookLabelAdapter(getActivity(), bookLabels,
					handler);
			menuLv.setAdapter(labelAdapter);
		} else {
			labelAdapter.notifyDataSetChanged();
		}
		// The 200 ms delay gives the list time to lay out its new rows before it scrolls.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				menuLv.setSelection(Integer.parseInt(lastReadMenu) - 1);
			}
		}, 200);

	}

}
