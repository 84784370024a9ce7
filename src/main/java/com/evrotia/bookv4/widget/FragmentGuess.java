/*
 * Shows a recommendations page with two rows of up to three books, one from the user's collection
 * and one from reading history, plus a list of label books. Guesses are fetched in two stages.
 * requestGuess runs BookHistoryUtil, and its callback starts GuessNewUtil with the cached "ggid"
 * and a book id. The results arrive on the shared handler as message 1001. Label books come
 * through UserLabelUtil on a plain thread, and the handler receives them as message 1002, while
 * message 7 starts UserLabelBookUtil. Both UI refreshes run 500 ms later and only while
 * refreshFlag is true. setUserVisibleHint toggles refreshFlag and loading, and cancels the guess
 * tasks when the page is left. Tapping a tile or a list row opens BookDetailActivity with the
 * chosen BookInfo under "bookInfo".
 */
package com.evrotia.bookv4.widget;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.adapter.LabelBookAdapter;
import com.evrotia.bookv4.adapter.NetworkErrorAdapter;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.GuessInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.DisplayUtil;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.GuessNewUtil;
import com.evrotia.bookv4.logic.UserLabelBookUtil;
import com.evrotia.bookv4.logic.UserLabelUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.LabelSettingActivity;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, item-click and scroll listener: the recommendation tiles, the empty-state
 * find button and the label list all call back into this instance.
 */
public class FragmentGuess extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	private static final String TAG = FragmentGuess.class.getSimpleName();
	/**
	 * Cover image loader created in onCreate with placeholder and failure drawables;
	 * refreshGuessUI calls display on it for every tile it shows.
	 */
	private FinalBitmap fb;
	private ReaderApplication readerApplication;
	
	private CacheUtils cacheUtils;
	
	private View guessView;
	
	private GuessNewUtil guessUtil;//喜欢
	/**
	 * Set true whenever a request starts; it is cleared by dismissDialog, or when the page becomes
	 * visible again after its first visit. It controls the dot animation in showDialog and whether
	 * setUserVisibleHint re-requests.
	 */
	private boolean loading = false;
	
	// 喜欢的数据
	private GuessInfo guessInfo;
	private ImageView settinglabelBt;
	// 标签书籍列表
	private List<BookInfo> labelBookList;
	// 适配器
	private LabelBookAdapter labelBookAdapter;
	/**
	 * Built around networkErrorView with OnNetworkViewClick, so a retry on the error view reaches
	 * onNetClick.
	 */
	private NetworkErrorAdapter networkErrorAdapter;
	// 是否在刷新
	private boolean isLoading;
	// 是否刷新UI
	private boolean refreshFlag = true; 
	
	/**
	 * Kept so setUserVisibleHint can cancel the history lookup when the page is left; each
	 * requestGuess replaces it.
	 */
	private BookHistoryUtil bookHistoryUtil;
	private Button findBt;
	// 第一次进入
	private boolean firstIn = true;
	
	/**
	 * Optional callback injected through setFindBoutiqueListen; the empty-state find button only
	 * calls it when it is non-null.
	 */
	private IndexView.FindBoutiqueListen  findBoutiqueListen;

	private RelativeLayout lo_guess_content;
	// 暂无喜欢
	private View tipsV;//暂无喜欢的布局
	// 网络错误
	private View networkErrorView;
	private View lo_guess_by_collect;
	private View lo_guess_by_record;
	/**
	 * The _1/_2/_3 tile fields map to layout ids ending _2/_3/_4 inside each row's included
	 * layout. For that reason onClick switches on those ids and then compares view references to
	 * tell the collect row from the record row.
	 */
	private RelativeLayout rl_guess_book_1_collect;
	private TextView bookName1_collect;
	private RelativeLayout rl_guess_book_2_collect;
	private TextView bookName2_collect;
	private RelativeLayout rl_guess_book_3_collect;
	private TextView bookName3_collect;
	private ImageView guessIv1_collect;
	private ImageView guessIv2_colloct;
	private ImageView guessIv3_collect;
	
	private RelativeLayout rl_guess_book_1_record;
	private TextView bookName1_record;
	private RelativeLayout rl_guess_book_2_record;
	private TextView bookName2_record;
	private RelativeLayout rl_guess_book_3_record;
	private TextView bookName3_record;
	private ImageView guessIv1_record;
	private ImageView guessIv2_record;
	private ImageView guessIv3_record;
	
	/** 标签书籍布局 */
	private View labelBookView;
	/** 标签书籍列表 */
	private CustomListView labelBookLv;

	/**
	 * Page number and page size, passed as strings to UserLabelBookUtil; ps is reset to "10" each
	 * time the page becomes visible again.
	 */
	private String pn = "1";
	private String ps = "10";

	// tips提示语
	private TextView tv_guess_tip;

	// 判断是否是刷新
	private boolean refresh = false;

	private boolean stateChanged;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The placeholder and failure images are configured right after creation, before any
		// display call uses the loader.
		fb = FinalBitmap.create(getActivity());
		
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);

		// The application object is kept so onCreateView can publish this fragment through
		// readerApplication.fragmentGuess.
		readerApplication = (ReaderApplication) getActivity().getApplication();
		
		// Singleton cache; requestGuess reads the "ggid" disk entry from it.
		cacheUtils= CacheUtils.getInstance();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.debug(TAG, "onCreateView");
		
		// Inflated without attaching, because the framework adds the returned view to the
		// container itself.
		guessView = inflater.inflate(R.layout.fragment_guess, container, false);
		
		lo_guess_by_collect = guessView.findViewById(R.id.lo_guess_by_collect);
		lo_guess_by_record = guessView.findViewById(R.id.lo_guess_by_record);
		lo_guess_content = (RelativeLayout)guessView.findViewById(R.id.lo_guess_content);
		labelBookView = guessView.findViewById(R.id.lo_label_book);
		labelBookLv = (CustomListView) guessView.findViewById(R.id.lv_guess_label_book_list);
		settinglabelBt = (ImageView)guessView.findViewById(R.id.bt_label_setting);
		// Both recommendation rows reuse the same included layout, so ids like guess_title and
		// rl_guess_book_2 are looked up inside each row's root. Searching from guessView would
		// return the first match for both rows.
		View lo_guess_by_collect_layout = guessView.findViewById(R.id.lo_guess_by_collect_layout);
		TextView guess_title_collect = (TextView) lo_guess_by_collect_layout.findViewById(R.id.guess_title);
		rl_guess_book_1_collect = (RelativeLayout)lo_guess_by_collect_layout.findViewById(R.id.rl_guess_book_2);
		rl_guess_book_2_collect = (RelativeLayout)lo_guess_by_collect_layout.findViewById(R.id.rl_guess_book_3);
		rl_guess_book_3_collect = (RelativeLayout)lo_guess_by_collect_layout.findViewById(R.id.rl_guess_book_4);
		guessIv1_collect = (ImageView)lo_guess_by_collect_layout.findViewById(R.id.iv_guess_book_2);
		guessIv2_colloct = (ImageView)lo_guess_by_collect_layout.findViewById(R.id.iv_guess_book_3);
		guessIv3_collect = (ImageView)lo_guess_by_collect_layout.findViewById(R.id.iv_guess_book_4);
		bookName1_collect = (TextView)lo_guess_by_collect_layout.findViewById(R.id.bookName_2);
		bookName2_collect = (TextView)lo_guess_by_collect_layout.findViewById(R.id.bookName_3);
		bookName3_collect = (TextView)lo_guess_by_collect_layout.findViewById(R.id.bookName_4);
		View lo_guess_by_record_layout = guessView.findViewById(R.id.lo_guess_by_record_layout);
		
		TextView guess_title_record = (TextView) lo_guess_by_record_layout.findViewById(R.id.guess_title);
		
		rl_guess_book_1_record = (RelativeLayout)lo_guess_by_record_layout.findViewById(R.id.rl_guess_book_2);
		rl_guess_book_2_record = (RelativeLayout)lo_guess_by_record_layout.findViewById(R.id.rl_guess_book_3);
		rl_guess_book_3_record = (RelativeLayout)lo_guess_by_record_layout.findViewById(R.id.rl_guess_book_4);
		
		guessIv1_record = (ImageView)lo_guess_by_record_layout.findViewById(R.id.iv_guess_book_2);
		guessIv2_record = (ImageView)lo_guess_by_record_layout.findViewById(R.id.iv_guess_book_3);
		guessIv3_record = (ImageView)lo_guess_by_record_layout.findViewById(R.id.iv_guess_book_4);
		
		bookName1_record = (TextView)lo_guess_by_record_layout.findViewById(R.id.bookName_2);
		bookName2_record = (TextView)lo_guess_by_record_layout.findViewById(R.id.bookName_3);
		bookName3_record = (TextView)lo_guess_by_record_layout.findViewById(R.id.bookName_4);
		
		// Each cover is a quarter of the screen width at a 3:4 ratio, and the integer division
		// runs first. For 1080 px the width is 270 and the height 270/3*4 = 360. For 1000 px the
		// width is 250 and the height 83*4 = 332, not 333.
		int iv_width = getActivity().getResources().getDisplayMetrics().widthPixels / 4;
		int iv_height = iv_width/3*4;
		
		LogUtils.debug("FragmentGuess", "iv_width:"+DisplayUtil.px2dip(getActivity(), iv_width)+";iv_height:"+DisplayUtil.px2dip(getActivity(), iv_height));
		
		// A single LayoutParams instance is shared by all six image views.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv_width,iv_height);
		guessIv1_collect.setLayoutParams(params);
		guessIv2_colloct.setLayoutParams(params);
		guessIv3_collect.setLayoutParams(params);
		guessIv1_record.setLayoutParams(params);
		guessIv2_record.setLayoutParams(params);
		guessIv3_record.setLayoutParams(params);
		
		guess_title_collect.setText(getResources().getString(R.string.guess_by_collect));
		guess_title_record.setText(getResources().getString(R.string.guess_by_record));
		
		
		tv_guess_tip = (TextView) guessView.findViewById(R.id.tv_guess_tip);	
		
		tipsV = guessView.findViewById(R.id.lo_guess_no_like);	
		// 网路错误布局的父布局
		networkErrorView =  guessView.findViewById(R.id.lo_network_error);
		
		// Content and label sections start hidden; refreshGuessUI and refreshLabelUI reveal them
		// once results arrive.
		lo_guess_content.setVisibility(View.GONE);
		labelBookView.setVisibility(View.GONE);

		labelBookLv.setOnScrollListener(this);

		
		// Connects the retry action of the error view to OnNetworkViewClick.
		networkErrorAdapter = new NetworkErrorAdapter(getActivity(), new OnNetworkViewClick(), networkErrorView);
		
		// Both requests start as soon as the views exist; their results come back through handler.
		requestGuess();
		
		requestLabelBook(false);
		 
		
		readerApplication.fragmentGuess = this;
		
		// Opens LabelSettingActivity. overridePendingTransition must follow startActivity for the
		// slide-in animation to apply.
		settinglabelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LabelSettingActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		});
		return guessView;
		
	}

	
	
	// 创建消息处理器
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message codes: 1001 carries a GuessInfo, 1002 a List of BookInfo, and 7 a style id
			// String; other codes are ignored.
			switch (msg.what) {
			// 获取喜好列表
			case 1001:
				// A null payload is stored as is, and refreshGuessUI treats it as having no
				// recommendations.
				guessInfo = (GuessInfo) msg.obj;

				LogUtils.debug(TAG, "guessInfo:" + guessInfo);

				// The refresh is delayed 500 ms. refreshGuessUI checks refreshFlag when it runs,
				// so leaving the page within that delay suppresses it.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshGuessUI();
					}

				}, 500);
				break;
			// 获取标签书列表
			case 1002:
				// A null or empty result keeps the previous list. An existing non-empty list has
				// its contents replaced in place, so an adapter built on that same object sees the
				// change. Otherwise the incoming list becomes the backing list.
				if (msg.obj != null && !((List<BookInfo>) msg.obj).isEmpty()) {
					if (labelBookList != null && !labelBookList.isEmpty()) {
						labelBookList.clear();
						labelBookList.addAll((List<BookInfo>) msg.obj);
					} else {
						labelBookList = (List<BookInfo>) msg.obj;
					}
				}
				// Delayed and gated the same way as message 1001.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLabelUI();
					}

				}, 500);
				break;
			
			case 7:
				{
					// The style id plus ps and pn are passed in that order, together with the
					// refresh value stored by the last requestLabelBook call.
					final String style_id = (String) msg.obj;
				
					// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread
					// pool executor lets this task run alongside the guess tasks. Older versions
					// already run in parallel with execute.
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					{
						new UserLabelBookUtil(getActivity(), handler, refresh).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ style_id,ps,pn});
					}
					else
					{
						new UserLabelBookUtil(getActivity(), handler, refresh).execute(new String[]{ style_id,ps,pn});
					}
				}
				
				break;
			
			
			}
			return false;
		}
	});
	
	
	public void requestGuess()
	{
		// Marks a load in progress; only dismissDialog or a later visible hint clears it.
		loading = true;
        // First stage: the history lookup's callback supplies the book id used by the guess
        // request.
        bookHistoryUtil = new BookHistoryUtil(new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				ArrayList<BookHistory> historyList = (ArrayList<BookHistory>) msg.obj;
				// With no history the guess request gets book id "0"; otherwise it uses book_id of
				// the first history entry.
				String bookid = "0";
				if(historyList!=null&&!historyList.isEmpty())
				{
					bookid =  String.valueOf(historyList.get(0).book_id);
				}
				
				{
					// If the fragment has lost its activity by the time the history result
					// arrives, no guess request is made.
					if(handler!=null&&getActivity()!=null)
					{
						// Stored in guessUtil so setUserVisibleHint can cancel it when the page is
						// left.
						guessUtil = new GuessNewUtil(getActivity(), handler);
						
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							// Arguments are the cached "ggid" value first, then the book id.
							guessUtil.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
										new String[]{cacheUtils.getDiskCache("ggid"), bookid});
						}
						else
						{
							guessUtil.execute(new String[]{cacheUtils.getDiskCache("ggid"), bookid});
						}
					}
				}
				return false;
			}
		}));
		 
		 // Starts the lookup; its result is handled by the callback above.
		 bookHistoryUtil.execute(7);

	}
	
	public void requestLabelBook(boolean refresh)
	{
		// Stores the flag for the UserLabelBookUtil that message 7 launches later.
		this.refresh = refresh;
		loading = true;
        // UserLabelUtil is run by calling doInBackground directly on a new thread rather than
        // through execute, and it is given the shared handler.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				UserLabelUtil userLabelUtil = new UserLabelUtil(getActivity(), handler,6, "");
				userLabelUtil.doInBackground();
			}
		}).start(); 
	}

	// 加载提示的省略号动画
	private String[] dot = { "", ".", "..", "..." };
	/**
	 * Index into dot, cycling through 0 to 3. When i is 3 the tip ends in "..." and i becomes 4.
	 * The next tick resets it to 0, so the tip shows the base text with no dots.
	 */
	private int i = 0;
	// 当前的省略号动画
	private Runnable tipRunnable;

	/**
	 * 显示tips
	 */
	private void showDialog() {
		// The tip is shown in every case, but the animation starts only while loading. Any earlier
		// runnable is removed first, so only one loop keeps reposting.
		tv_guess_tip.setVisibility(View.VISIBLE);

		if(loading)
		{
			if (tipRunnable != null) {
				handler.removeCallbacks(tipRunnable);
			}
			// The runnable is assigned to tipRunnable as it is posted, so a later call can remove
			// it.
			handler.post(tipRunnable = new Runnable() {
				@Override
				public void run() {
					if (i == 4) {
						i = 0;
					}
					tv_guess_tip.setText(getString(R.string.guess_tips_0) + dot[i]);
					i++;
					// Once started, the runnable reposts itself every 1000 ms while loading.
					if (loading) {
						handler.postDelayed(this, 1000);
					}
				}
			});
		}
		
	}

	/**
	 * 取消tips
	 * 
	 * @param isSuc
	 */
	private void dismissDialog(boolean isSuc) {
		// 刷新都完成
		loading = false;
		// loading is cleared unconditionally, which stops the dot loop at its next tick. The tip
		// itself is hidden one second later, and only when isSuc is true.
		if (isSuc) {
			
			// new Handler() binds to the calling thread's looper, so the hide runs on the same
			// thread that called dismissDialog.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					tv_guess_tip.setVisibility(View.GONE);
				}

			}, 1000);
		}
	}

	private void getLabelList() {
	}

	/**
	 * Acts only while refreshFlag is true. The adapter is created once, on the first non-empty
	 * list, and afterwards only notified. This works because message 1002 updates labelBookList in
	 * place. The label section is made visible even when the list is empty.
	 */
	private void refreshLabelUI() {
		isLoading = false;
		if(refreshFlag)
		{
			if (labelBookList != null && !labelBookList.isEmpty()) {
				if (labelBookAdapter == null) {
					labelBookAdapter = new LabelBookAdapter(getActivity(), labelBookList);
					labelBookLv.setAdapter(labelBookAdapter);
					labelBookLv.setOnItemClickListener(this);
				} else {
					labelBookAdapter.notifyDataSetChanged();
				}
				
				labelBookView.setVisibility(View.VISIBLE);
			}
	        labelBookView.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * 刷新喜欢页面 
	 */
	private void refreshGuessUI() {
		
		// Picks one state. With data it shows the rows. With no data while offline it shows the
		// network error view. With no data while online it shows the empty tip with a find button.
		// Every branch ends in dismissDialog(true), which stops the dot animation.
		if (refreshFlag)
		{
			if (guessInfo != null) {// 存在喜欢
				
				lo_guess_content.setVisibility(View.VISIBLE);
				
				tipsV.setVisibility(View.GONE);
				
				networkErrorView.setVisibility(View.GONE);
				
				// 根据数据内容展示View
				if (guessInfo.collect_like==null || guessInfo.collect_like.isEmpty()) {
					lo_guess_by_collect.setVisibility(View.GONE);
				} else {
					lo_guess_by_collect.setVisibility(View.VISIBLE);
					
					if(guessInfo.collect_like.size()>0)
					{
						rl_guess_book_1_collect.setVisibility(View.VISIBLE);
						// The cover URL comes from Webface and the title from BookName of the same
						// entry.
						fb.display(guessIv1_collect, guessInfo.collect_like.get(0).Webface);
						rl_guess_book_1_collect.setOnClickListener(this);
						bookName1_collect.setText(guessInfo.collect_like.get(0).BookName);
					}
					else
					{
						rl_guess_book_1_collect.setVisibility(View.GONE);
					}
					
					if(guessInfo.collect_like.size()>1)
					{
						rl_guess_book_2_collect.setVisibility(View.VISIBLE);
						fb.display(guessIv2_colloct, guessInfo.collect_like.get(1).Webface);
						rl_guess_book_2_collect.setOnClickListener(this);
						bookName2_collect.setText(guessInfo.collect_like.get(1).BookName);
					}
					else
					{
						rl_guess_book_2_collect.setVisibility(View.GONE);
					}
					
					if(guessInfo.collect_like.size()>2)
					{
						rl_guess_book_3_collect.setVisibility(View.VISIBLE);
						fb.display(guessIv3_collect, guessInfo.collect_like.get(2).Webface);
						rl_guess_book_3_collect.setOnClickListener(this);
						bookName3_collect.setText(guessInfo.collect_like.get(2).BookName);
					}
					else
					{
						rl_guess_book_3_collect.setVisibility(View.GONE);
					}
				}
				
				// Same per-tile rules as the collect row, applied to record_like.
				if (guessInfo.record_like==null || guessInfo.record_like.isEmpty()) {
					lo_guess_by_record.setVisibility(View.GONE);
				} else {
					lo_guess_by_record.setVisibility(View.VISIBLE);
					if(guessInfo.record_like.size()>0)
					{
						rl_guess_book_1_record.setVisibility(View.VISIBLE);
						fb.display(guessIv1_record, guessInfo.record_like.get(0).Webface);
						rl_guess_book_1_record.setOnClickListener(this);
						bookName1_record.setText(guessInfo.record_like.get(0).BookName);
					}
					else
					{
						rl_guess_book_1_record.setVisibility(View.GONE);
					}
					
					if(guessInfo.record_like.size()>1)
					{
						rl_guess_book_2_record.setVisibility(View.VISIBLE);
						fb.display(guessIv2_record, guessInfo.record_like.get(1).Webface);
						rl_guess_book_2_record.setOnClickListener(this);
						bookName2_record.setText(guessInfo.record_like.get(1).BookName);
					}
					else
					{
						rl_guess_book_2_record.setVisibility(View.GONE);
					}
					
					if(guessInfo.record_like.size()>2)
					{
						rl_guess_book_3_record.setVisibility(View.VISIBLE);
						fb.display(guessIv3_record, guessInfo.record_like.get(2).Webface);
						rl_guess_book_3_record.setOnClickListener(this);
						bookName3_record.setText(guessInfo.record_like.get(2).BookName);
					}
					else
					{
						rl_guess_book_3_record.setVisibility(View.GONE);
					}
				}
			} else if(guessInfo == null && !AppContext.isNetworkConnected(getActivity())){// 没有喜欢(网络错误显示网络错误布局 大布局隐藏 )
				lo_guess_content.setVisibility(View.GONE);
				networkErrorView.setVisibility(View.VISIBLE);
				Log.i("guess", "没有网络没有数据--->");
			}else if(guessInfo == null && AppContext.isNetworkConnected(getActivity())){//有网络没有请求到喜欢数据
				lo_guess_content.setVisibility(View.VISIBLE);
				networkErrorView.setVisibility(View.GONE);
				lo_guess_by_collect.setVisibility(View.GONE);
				lo_guess_by_record.setVisibility(View.GONE);
				tipsV.setVisibility(View.VISIBLE);
				// The find button's listener is attached only here, so the button responds only
				// after this empty state has been shown.
				findBt = (Button) tipsV.findViewById(R.id.bt_guess_find);
				findBt.setOnClickListener(this);
			}else {
				tipsV.setVisibility(View.VISIBLE);
			} 
			
			dismissDialog(true);
				
		}
	}

	
	@Override
	public void onClick(View v) {
		// bookInfo stays null, so when a ternary below finds no entry at that index, null is
		// stored under "bookInfo".
		Intent intent = new Intent();
		BookInfo bookInfo = null;
		
		
		// Both rows share the three tile ids because they come from one included layout. Within
		// each case, the clicked view is therefore compared by reference with the collect and
		// record fields.
		switch (v.getId()) {
		
		case R.id.bt_guess_find:
				if(findBoutiqueListen!=null)
				{
					findBoutiqueListen.onTurn();
				}
			// Returns early so the find button does not go on to open the detail screen.
			return;
		case R.id.rl_guess_book_2:
			//根据收藏猜你喜欢
			if(v == rl_guess_book_1_collect)
			{
				intent.putExtra("bookInfo",
						(guessInfo.collect_like.size()>0&&guessInfo.collect_like.get(0)!=null?guessInfo.collect_like.get(0) : bookInfo));
			}
			else
			//根据阅读记录猜你喜欢
			if(v == rl_guess_book_1_record)
			{
				intent.putExtra("bookInfo",
						(guessInfo.record_like.size()>0&&guessInfo.record_like.get(0)!=null?guessInfo.record_like.get(0) : bookInfo));
				
			}
			break;
			
		case R.id.rl_guess_book_3:
			//根据收藏猜你喜欢
			if(v == rl_guess_book_2_collect)
			{
				intent.putExtra("bookInfo",
						(guessInfo.collect_like.size()>1&&guessInfo.collect_like.get(1)!=null?guessInfo.collect_like.get(1) : bookInfo));
			}
			else
			//根据阅读记录猜你喜欢
			if(v == rl_guess_book_2_record)
			{
				intent.putExtra("bookInfo",
						(guessInfo.record_like.size()>1&&guessInfo.record_like.get(1)!=null?guessInfo.record_like.get(1) : bookInfo));
			}
			break;
			
		case R.id.rl_guess_book_4:
			//根据收藏猜你喜欢
			if(v == rl_guess_book_3_collect)
			{
				intent.putExtra("bookInfo",
						(guessInfo.collect_like.size()>2&&guessInfo.collect_like.get(2)!=null?guessInfo.collect_like.get(2) : bookInfo));
			}
			else
			//根据阅读记录猜你喜欢
			if(v == rl_guess_book_3_record)
			{
				intent.putExtra("bookInfo",
						(guessInfo.record_like.size()>2&&guessInfo.record_like.get(2)!=null?guessInfo.record_like.get(2) : bookInfo));
			}
			break;
			
		case R.id.iv_guess_book_5:
			intent.putExtra("bookInfo", (guessInfo.collect_like.size()>3&&guessInfo.collect_like.get(3)!=null?guessInfo.collect_like.get(3) : bookInfo));
			break;
		
		}
		// Opened with startActivityForResult, so returning triggers onActivityResult, which
		// re-requests guesses.
		intent.setClass(getActivity(), BookDetailActivity.class);
		startActivityForResult(intent, 0);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}

	/**
	 * Handles only type 1: it re-requests guesses, then starts the dot tip. requestGuess has
	 * already set loading to true, so the animation runs.
	 */
	private class OnNetworkViewClick implements NetworkErrorAdapter.OnNetErrorListener {
		@Override
		public void onNetClick(int type) {
			switch (type) {
			case 1:
				requestGuess();
				showDialog();
				break;
			}
		}
	}

	/**
	 * Visibility changes are ignored until the page has been visible once. After that, leaving
	 * sets loading true and refreshFlag false and cancels both guess tasks, and returning clears
	 * loading and sets refreshFlag true. The framework can call this before onCreateView, so the
	 * refresh below is guarded by a non-null lo_guess_content.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(!firstIn)
		{
			if(!isVisibleToUser)//离开时
			{
				loading = true;
				refreshFlag = false;
				if(bookHistoryUtil!=null)
				{
					bookHistoryUtil.cancel(true);
					bookHistoryUtil = null;
				}
				
				if(guessUtil!=null)
				{
					guessUtil.cancel(true);
					guessUtil = null;
				}
			}
			else//进入时
			{
				loading = false;
				refreshFlag = true;
			}
		}
		
		// firstIn is cleared only after the toggling above. On the first visible call the toggle
		// is skipped and loading stays true from the onCreateView requests, so nothing is
		// requested twice.
		if(isVisibleToUser)
		{
			firstIn = false;
		}
		
		if(isVisibleToUser && !loading && lo_guess_content != null)//可见并可刷新时
		{
			Log.i("guess", "刷新数据");
			// With neither guesses nor label books, the content area is hidden until the new
			// results arrive.
			if(guessInfo==null&&(labelBookList == null || labelBookList.isEmpty()))
			{
				if(labelBookList == null || labelBookList.isEmpty())
				{
					lo_guess_content.setVisibility(View.GONE);
				}
				else
				{
					lo_guess_content.setVisibility(View.VISIBLE);
				}
				
			}
			
			// 重置显示数量
			ps = "10";
			// Runs just after ps is reset to "10"; label books are requested with refresh set to
			// false.
			requestGuess();
			requestLabelBook(false);
		}
		Log.i("guess", "setUserVisibleHint="+isVisibleToUser);
	}
	
	public void setFindBoutiqueListen(IndexView.FindBoutiqueListen findBoutiqueListen) {
		this.findBoutiqueListen = findBoutiqueListen;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		// position indexes labelBookList directly, which matches the adapter's rows because the
		// adapter was built on this same list object.
		intent.putExtra("bookInfo", labelBookList.get(position));
		startActivityForResult(intent, 0);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		
	}


	/**
	 * Any return from the detail screen, whatever the request and result codes, re-runs the
	 * history lookup and the guess request.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.debug(TAG, "onActivityResult");
		requestGuess();
	}
	
}
