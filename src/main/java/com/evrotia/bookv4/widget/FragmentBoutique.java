/*
 * Shows a book storefront page inside a fragment: it inflates a scrolling layout with head,
 * limited, hot-new, male, female, sell-well and new-rank sections, then starts six background
 * loaders that all report to one shared handler. When a message arrives with a non-empty list, the
 * handler fills that section's adapter. A null result while offline swaps the main content for an
 * error view, and that view's retry callback restarts every loader and shows a loading dialog.
 * Category labels and "more" buttons open RankActivity with a rank_type extra. Scroll callbacks
 * compare the scroll offset with the header height to show or hide a second label row.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.adapter.BoutiqueFemaleAdapter;
import com.evrotia.bookv4.adapter.BoutiqueHeadAdapter;
import com.evrotia.bookv4.adapter.BoutiqueHotNewAdapter;
import com.evrotia.bookv4.adapter.BoutiqueLimitedAdapter;
import com.evrotia.bookv4.adapter.BoutiqueMaleAdapter;
import com.evrotia.bookv4.adapter.BoutiqueNewRankAdapter;
import com.evrotia.bookv4.adapter.BoutiqueSellwellAdapter;
import com.evrotia.bookv4.adapter.NetworkErrorAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.ReaderAsyncTask;
import com.evrotia.bookv4.listener.ScrollListener;
import com.evrotia.bookv4.logic.BoutiqueFemaleUtil;
import com.evrotia.bookv4.logic.BoutiqueHeadUtil;
import com.evrotia.bookv4.logic.BoutiqueLimitedUtil;
import com.evrotia.bookv4.logic.BoutiqueMaleUtil;
import com.evrotia.bookv4.logic.BoutiqueNewRankUtil;
import com.evrotia.bookv4.logic.BoutiqueSellwellUtil;
import com.evrotia.bookv4.ui.RankActivity;
import com.evrotia.bookweb3.R;

import java.util.List;

public class FragmentBoutique extends Fragment implements View.OnClickListener,
		ScrollListener {
	/**
	 * Root of the inflated layout; every other view is looked up from it in onCreateView.
	 */
	private View boutiqueV;
	private View headV;
	private View limitedTimeV;
	private View hotNewV;
	private View maleV;
	private View femaleV;
	private View sellWellV;
	private View rankingV;

	/**
	 * The main content and the error view are shown one at a time: the handler makes one VISIBLE
	 * and the other GONE.
	 */
	private View boutiqueMainView;
	private View networkErrorView;
	
	
	private ImageView moreMaleBt;
	private ImageView moreFemaleBt;
	private ImageView moreSellBt;
	private ImageView moreRankBt;

	/**
	 * Lists are kept only after a message brings a non-empty result, so each holds its last good
	 * data or stays null.
	 */
	private List<BookInfo> headList;
	private List<BookInfo> limitedList;
	private List<BookInfo> maleList;
	private List<BookInfo> femaleList;
	private List<BookInfo> sellwellList;
	private List<BookInfo> newRankList;

	private BoutiqueHeadAdapter headAdapter;
	private BoutiqueLimitedAdapter limitedAdapter;
	private BoutiqueMaleAdapter maleAdapter;
	private BoutiqueFemaleAdapter femaleAdapter;
	private BoutiqueSellwellAdapter sellwellAdapter;
	private BoutiqueNewRankAdapter newRankAdapter;

	private NetworkErrorAdapter networkErrorAdapter;

	private BoutiqueHeadUtil boutiqueHeadUtil;
	private BoutiqueLimitedUtil limitedUtil;
	private BoutiqueMaleUtil maleUtil;
	private BoutiqueFemaleUtil femaleUtil;
	private BoutiqueSellwellUtil sellwellUtil;
	private BoutiqueNewRankUtil newRankUtil;

	private ReaderDialog readerDialog;

	/**
	 * Set to true by requestDate and back to false by dismissDialog; showDialog shows the dialog
	 * only while it is true.
	 */
	private boolean loading = false;
	
	private LinearLayout lo_index_r_label;
	/**
	 * Second copy of the label row, made visible by ScrollChanged once the scroll offset reaches
	 * the header height.
	 */
	LinearLayout lo_index_r_label_above;
	
	ReaderScrollView myScrollView;
	
	/**
	 * This row and the tv_index_*1 row below are two sets of the same four labels, and onClick
	 * gives both the same rank_type values.
	 */
	private TextView tv_index_boy;
	private TextView tv_index_girl;
	private TextView tv_index_sell;
	private TextView tv_index_rank;
	
	private TextView tv_index_boy1;
	private TextView tv_index_girl1;
	private TextView tv_index_sell1;
	private TextView tv_index_rank1;
	
	/**
	 * Pixel height of boutique_head, read fresh by refreshHeight; it stays 0 until that view has
	 * been laid out.
	 */
	private int headerHight = 0;
	private LinearLayout boutique_head;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Views are looked up and adapters built here, before requestData starts, because the
		// handler writes into them when results come back.
		boutiqueV = inflater.inflate(R.layout.fragment_boutique, container,
				false);
		
		myScrollView = (ReaderScrollView) boutiqueV.findViewById(R.id.boutique_scrollView);
		myScrollView.setScrollListener(this);
		
		boutique_head = (LinearLayout) boutiqueV.findViewById(R.id.boutique_head);
		
		lo_index_r_label_above = (LinearLayout) boutiqueV
				.findViewById(R.id.lo_index_r_label_above);
		
		lo_index_r_label = (LinearLayout) boutiqueV
				.findViewById(R.id.lo_index_r_label);

		headV = (View) boutiqueV.findViewById(R.id.lo_index_r_head);
		limitedTimeV = (View) boutiqueV
				.findViewById(R.id.lo_index_r_limited);
		hotNewV = (View) boutiqueV
				.findViewById(R.id.lo_index_r_hot_new);
		maleV = (View) boutiqueV.findViewById(R.id.lo_index_male_rank);
		femaleV = (View) boutiqueV.findViewById(R.id.lo_index_female);
		sellWellV = (View) boutiqueV
				.findViewById(R.id.lo_index_sellwell);
		rankingV = (View) boutiqueV.findViewById(R.id.lo_index_new_rank);

		boutiqueMainView = boutiqueV
				.findViewById(R.id.lo_boutique_main);
		networkErrorView = boutiqueV.findViewById(R.id.lo_network_error);

		// The OnNetworkViewClick callback gives the error view its retry behaviour.
		networkErrorAdapter = new NetworkErrorAdapter(getActivity(),
				new OnNetworkViewClick(), networkErrorView);

		moreMaleBt = (ImageView) maleV.findViewById(R.id.bt_index_male_more);
		moreFemaleBt = (ImageView) femaleV
				.findViewById(R.id.bt_index_female_more);
		moreSellBt = (ImageView) sellWellV
				.findViewById(R.id.bt_index_sellwell_more);
		moreRankBt=(ImageView) rankingV.findViewById(R.id.bt_new_rank_more);
		
		moreMaleBt.setOnClickListener(this);
		moreFemaleBt.setOnClickListener(this);
		moreSellBt.setOnClickListener(this);
		moreRankBt.setOnClickListener(this);
		
		
		tv_index_boy = (TextView) boutiqueV.findViewById(R.id.tv_index_boy);
		tv_index_girl = (TextView) boutiqueV.findViewById(R.id.tv_index_girl);
		tv_index_sell = (TextView) boutiqueV.findViewById(R.id.tv_index_sell);
		tv_index_rank = (TextView) boutiqueV.findViewById(R.id.tv_index_rank);
		
		tv_index_boy.setOnClickListener(this);
		tv_index_girl.setOnClickListener(this);
		tv_index_sell.setOnClickListener(this);
		tv_index_rank.setOnClickListener(this);
		
		tv_index_boy1 = (TextView) boutiqueV.findViewById(R.id.tv_index_boy1);
		tv_index_girl1 = (TextView) boutiqueV.findViewById(R.id.tv_index_girl1);
		tv_index_sell1 = (TextView) boutiqueV.findViewById(R.id.tv_index_sell1);
		tv_index_rank1 = (TextView) boutiqueV.findViewById(R.id.tv_index_rank1);
		
		tv_index_boy1.setOnClickListener(this);
		tv_index_girl1.setOnClickListener(this);
		tv_index_sell1.setOnClickListener(this);
		tv_index_rank1.setOnClickListener(this);
		
		// The head and limited adapters are built up front and later fed with loadData or
		// initData; the other sections get new adapters inside the handler.
		headAdapter = new BoutiqueHeadAdapter(getActivity(), headV);
		limitedAdapter = new BoutiqueLimitedAdapter(getActivity(),
				limitedTimeV);

		requestData();
		return boutiqueV;
	}

	@SuppressLint("NewApi")
	private void requestData() {
		// Guards against starting loaders while the fragment has no activity, since every loader
		// is built with getActivity().
		if (getActivity() != null) {		
			boutiqueHeadUtil = new BoutiqueHeadUtil(getActivity(), handler);
			limitedUtil = new BoutiqueLimitedUtil(getActivity(), handler);
			maleUtil = new BoutiqueMaleUtil(getActivity(), handler);
			femaleUtil = new BoutiqueFemaleUtil(getActivity(), handler);
			sellwellUtil = new BoutiqueSellwellUtil(getActivity(), handler);
			newRankUtil=new BoutiqueNewRankUtil(getActivity(), handler);
			
			// All six tasks go on the thread-pool executor, so they run side by side and their
			// messages can reach the handler in any order.
			boutiqueHeadUtil.executeOnExecutor(
					ReaderAsyncTask.THREAD_POOL_EXECUTOR, "");
			limitedUtil.executeOnExecutor(
					ReaderAsyncTask.THREAD_POOL_EXECUTOR);
			maleUtil.executeOnExecutor(
					ReaderAsyncTask.THREAD_POOL_EXECUTOR);
			femaleUtil.executeOnExecutor(
					ReaderAsyncTask.THREAD_POOL_EXECUTOR);
			sellwellUtil.executeOnExecutor(
					ReaderAsyncTask.THREAD_POOL_EXECUTOR);
			newRankUtil.executeOnExecutor(
					ReaderAsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onClick(View v) {
		// rank_type mapping: 0 for new rank, 1 for male, 2 for female, 3 for sell-well, whether
		// the click comes from a "more" button or from either label row. Every view that registers
		// this listener has a case here.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_index_male_more:
			intent.putExtra("rank_type", 1);
			break;
		case R.id.bt_index_female_more:
			intent.putExtra("rank_type", 2);
			break;
		case R.id.bt_new_rank_more:
			intent.putExtra("rank_type", 0);
			break;
		case R.id.bt_index_sellwell_more:
			intent.putExtra("rank_type", 3);
			break;
			
		case R.id.tv_index_rank:
			intent.putExtra("rank_type", 0);
			break;
		case R.id.tv_index_boy:
			intent.putExtra("rank_type", 1);
			break;
		case R.id.tv_index_girl:
			intent.putExtra("rank_type", 2);
			break;
		case R.id.tv_index_sell:
			intent.putExtra("rank_type", 3);
			break;
			
		case R.id.tv_index_rank1:
			intent.putExtra("rank_type", 0);
			break;
		case R.id.tv_index_boy1:
			intent.putExtra("rank_type", 1);
			break;
		case R.id.tv_index_girl1:
			intent.putExtra("rank_type", 2);
			break;
		case R.id.tv_index_sell1:
			intent.putExtra("rank_type", 3);
			break;
		}
		// The activity is started from getActivity(), so this assumes the fragment is still
		// attached when the click arrives.
		intent.setClass(getActivity(), RankActivity.class);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.alpha_out);
	}

	/**
	 * Built without an explicit Looper, so it uses the Looper of the thread that creates the
	 * fragment. The loaders post their results here, and the UI updates in the callback run on
	 * that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The error screen appears only when the result is null and there is also no
			// connection. A null result while online still shows the main view and leaves its
			// section unchanged.
			if (msg.obj == null
					&& !AppContext.isNetworkConnected(getActivity())) {
				boutiqueMainView.setVisibility(View.GONE);
				networkErrorView.setVisibility(View.VISIBLE);
				Log.i("boutique", "返回空");
				// Passing true dismisses the dialog after a 3000 ms delay, so the loading dialog
				// stays up for a while above the error view.
				dismissDialog(true);
			} else {
				Log.i("boutique", "没有返回空");
				networkErrorView.setVisibility(View.GONE);
				boutiqueMainView.setVisibility(View.VISIBLE);
				switch (msg.what) {
				// Each what code stands for one section: 1001 head, 1002 limited and hot-new, 1003
				// male, 1004 female, 1005 sell-well, 1006 new rank. An empty list is ignored so
				// the section keeps its earlier content.
				case 1001:

					if (msg.obj != null) {
						if (!((List<BookInfo>) msg.obj).isEmpty()) {
							headList = (List<BookInfo>) msg.obj;
							headAdapter.loadData(headList);
						}
					}
					// Only cases 1001 to 1003 re-read the header height after they fill their
					// data.
					refreshHeight();
					break;
				case 1002:
					if (msg.obj != null) {
						if (!((List<BookInfo>) msg.obj).isEmpty()) {
							limitedList = (List<BookInfo>) msg.obj;
							limitedAdapter.initData(limitedList);

							// The hot-new section is built from the same list as the limited
							// section; no field keeps the adapter.
							new BoutiqueHotNewAdapter(
									getActivity(), hotNewV, limitedList);
						}
					}
					
					refreshHeight();
					break;

				case 1003:
					if (msg.obj != null) {
						if (!((List<BookInfo>) msg.obj).isEmpty()) {
							maleList = (List<BookInfo>) msg.obj;
							maleAdapter = new BoutiqueMaleAdapter(
									getActivity(), maleV, maleList);
						}
					}
					refreshHeight();
					break;

				case 1004:
					if (msg.obj != null) {
						if (!((List<BookInfo>) msg.obj).isEmpty()) {
							femaleList = (List<BookInfo>) msg.obj;
							femaleAdapter = new BoutiqueFemaleAdapter(
									getActivity(), femaleV, femaleList);
						}
					}
					break;

				case 1005:
					if (msg.obj != null) {
						if (!((List<BookInfo>) msg.obj).isEmpty()) {
							sellwellList = (List<BookInfo>) msg.obj;
							sellwellAdapter = new BoutiqueSellwellAdapter(
									getActivity(), sellWellV, sellwellList);
						}
					}
					break;
				case 1006:
					if (msg.obj != null) {
						if (!((List<BookInfo>) msg.obj).isEmpty()) {
							newRankList = (List<BookInfo>) msg.obj;
							newRankAdapter = new BoutiqueNewRankAdapter(getActivity(), rankingV, newRankList);
						}
					}
					break;
				}
				// Any message that reaches this branch closes the dialog at once, so the first
				// section to arrive ends the loading indicator.
				dismissDialog(false);
			}
			return false;
		}
	});

	/**
	 * 创建加载提示框
	 */
	private void showDialog() {
		// Does nothing unless loading is true, so requestDate must run first. The dialog is
		// created once and reused on later retries.
		if (loading) {
			if (readerDialog == null) {
				String tips = getActivity().getString(R.string.boutique_refresh);
				readerDialog = new ReaderDialog(getActivity(),
						R.style.readerDialog, 1,
						tips);
			}
			if (!readerDialog.isShowing()) {
				readerDialog.show();
			}
		}
	}

	/**
	 * Clears loading before dismissing, so a later showDialog does nothing until another
	 * requestDate sets it again.
	 */
	private void dismissDialog(boolean hasNetwork) {
		loading = false;
		if (readerDialog != null && readerDialog.isShowing()) {
			if (hasNetwork) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						readerDialog.dismiss();
					}
				}, 3000);
			} else {
				readerDialog.dismiss();
			}
		}
	}

	/**
	 * Reacts only to click type 1, which reloads every section and then shows the loading dialog.
	 * Any other type is ignored.
	 */
	private class OnNetworkViewClick implements NetworkErrorAdapter.OnNetErrorListener {
		@Override
		public void onNetClick(int clickType) {
			switch (clickType) {
			case 1:
				requestDate();
				showDialog();
				break;
			}
		}
	}

	/**
	 * Builds a fresh set of the six loaders, since each task instance is started once, and
	 * launches them with execute() rather than the pool executor. It sets loading last so that
	 * showDialog, called right after, will show the dialog.
	 */
	private void requestDate() {
		boutiqueHeadUtil = new BoutiqueHeadUtil(getActivity(), handler);
		limitedUtil = new BoutiqueLimitedUtil(getActivity(), handler);
		maleUtil = new BoutiqueMaleUtil(getActivity(), handler);
		femaleUtil = new BoutiqueFemaleUtil(getActivity(), handler);
		sellwellUtil = new BoutiqueSellwellUtil(getActivity(), handler);
		newRankUtil=new BoutiqueNewRankUtil(getActivity(), handler);
		
		boutiqueHeadUtil.execute();
		limitedUtil.execute();
		maleUtil.execute();
		femaleUtil.execute();
		sellwellUtil.execute();
		newRankUtil.execute();
		loading = true;
	}
	
	/**
	 * getHeight() returns 0 before layout, so the value can be 0 early on and is re-read on each
	 * scroll.
	 */
	public void refreshHeight(){
		headerHight = boutique_head.getHeight();
	}
	@Override
	public void ScrollChanged(int x, int y) {
		
		refreshHeight();
		
		if(y >= headerHight) {
			lo_index_r_label_above.setVisibility(View.VISIBLE);
		}else {
			lo_index_r_label_above.setVisibility(View.GONE);
		}
		
	}
}
