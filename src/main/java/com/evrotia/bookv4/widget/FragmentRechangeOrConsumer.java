/*
 * Shows either consumption or recharge records with a three-month total, chosen by a "type"
 * argument of "consumer" or "recharge". onCreateView starts the total request and the first page.
 * One handler takes the results: 1000/2000 carry the total text, 1001/2001 a page of records that
 * is appended and redrawn, and 1002/2002 the record count stored in total. currentTotal, the
 * number of records held, is compared with total to stop paging and to hide the footer. Reaching
 * the end of the list after a scroll gesture loads the next page, and the progress bar is borrowed
 * from the host ConsumerRechargeActivity.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.adapter.ConsumerRecordsAdapter;
import com.evrotia.bookv4.adapter.ReChargeRecordsAdapter;
import com.evrotia.bookv4.been.ConsumerRecords;
import com.evrotia.bookv4.been.RechargeRecords;
import com.evrotia.bookv4.logic.ConsumerCountUitl;
import com.evrotia.bookv4.logic.ConsumerRecordsUtil;
import com.evrotia.bookv4.logic.RechargeCountUtil;
import com.evrotia.bookv4.logic.RechargeRecordUtil;
import com.evrotia.bookv4.ui.ConsumerRechargeActivity;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentRechangeOrConsumer extends Fragment implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	/**
	 * Cached in onCreateView and passed to each request utility.
	 */
	private Activity activity;
	private String type;
	private View mainView;
	private TextView useGuliCountTv;
	private ListView useGuliLv;
	private ConsumerCountUitl consumerCountUitl;
	private ConsumerRecordsUtil consumerRecordsUtil;
	private ConsumerRecordsAdapter consumerAdapter;
	private List<ConsumerRecords> consumerList = new ArrayList<ConsumerRecords>();
	private View footView;
	private LayoutInflater inflater;
	/**
	 * Set in onScroll and cleared only when a page is drawn by refreshList or refreshReChargeList.
	 */
	private boolean loading;
	private int pageNow = 1;
	private int pageSize = 10;
	/**
	 * Size of the current record list, updated each time a page is drawn.
	 */
	private int currentTotal = 0;
	/**
	 * Record count from message 1002 or 2002; 0 means not yet known, and it is shared by both
	 * modes.
	 */
	public int total = 0;
	private boolean stateChanged = false;
	private ProgressBar progressBar;
	
	//充值
	/**充值记录访问工具类*/
	private RechargeRecordUtil rechargeRecordUtil;
	/**充值记录列表*/
	private List<RechargeRecords> rechargeRecords = new ArrayList<RechargeRecords>();
	/**充值记录适配器*/
	private ReChargeRecordsAdapter reChargeRecordsAdapter;
	/**充值统计访问工具类*/
	private RechargeCountUtil rechargeCountUtil;
	/**
	 * One handler serves both modes; which codes arrive depends on which utilities onCreateView
	 * started.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:// 三个月古里消费总额
				// A non-empty string becomes the total text; a null or empty one only hides the
				// progress bar.
				if (msg.obj!=null && !TextUtils.isEmpty(msg.obj.toString())) {
					refreshCount(msg.obj.toString());
				} else {
					progressBar.setVisibility(View.GONE);
				}
				break;
			case 1001:// 古里消费列表
				List<ConsumerRecords> consumerListNew=(List<ConsumerRecords>)msg.obj;
				
				// A null or empty page leaves the list and the adapter unchanged, and only the
				// progress bar is hidden.
				if(consumerListNew!=null && !consumerListNew.isEmpty()){
					consumerList.addAll(consumerListNew);
					System.out.println("列表的长度-->"+consumerList.size());
					refreshList();
				}else{
					System.out.println("有没有消费记录列表");
				}
				
				progressBar.setVisibility(View.GONE);
				break;
				case 1002://消费记录总数
					// The text must parse as an int, otherwise Integer.parseInt throws
					// NumberFormatException. A total that arrives later is only compared with
					// currentTotal when the next page is drawn.
					total=Integer.parseInt(msg.obj.toString());
					Log.i("consumer", "消费记录共-->"+total);
					break;
			case 2000:// 充值记录 三个月充值总额 
				if (msg.obj!=null && !TextUtils.isEmpty(msg.obj.toString())) {
					refreshCount(msg.obj.toString());
				} else {
					progressBar.setVisibility(View.GONE);
				}
				break;
			case 2001:// 充值记录
				List<RechargeRecords> reChargeListNew=(List<RechargeRecords>)msg.obj;
				if(reChargeListNew!=null && !reChargeListNew.isEmpty()){
					rechargeRecords.addAll(reChargeListNew);
					System.out.println("列表的长度-->"+rechargeRecords.size());
					refreshReChargeList();
				}else{
					System.out.println("有没有充值记录列表");
				}
				progressBar.setVisibility(View.GONE);
				break;
				case 2002://充值记录总数
					total=Integer.parseInt(msg.obj.toString());
					Log.i("consumer", "充值记录共-->"+total);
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
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		activity = getActivity();
		mainView = inflater.inflate(R.layout.item_consumer_recharge,
				container, false);
		initUI();
		// Any other type value starts no request, and the list stays empty.
		if (type.equals("consumer")) {
			getThreeMonthGuli();
			getConsumerList(pageNow, pageSize);
		}else if (type.equals("recharge")) {
			getThreeMonthRechargeGuli();
			getReChargeList(pageNow, pageSize);
		}
		return mainView;
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		// The tip text is set only for the two known types.
		TextView tips = (TextView) mainView.findViewById(R.id.textView2);
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("recharge")) {
				tips.setText(getResources().getString(R.string.recharge_tips));
			} else if (type.equals("consumer")) {
				tips.setText(getResources().getString(R.string.consumer_tips));
			}
		}
		useGuliCountTv = (TextView) mainView
				.findViewById(R.id.tv_consumer_count);
		useGuliLv = (ListView) mainView.findViewById(R.id.lv_consumer);
		progressBar=((ConsumerRechargeActivity)getActivity()).loadingPb;
		// Inflated without a parent and added before any adapter is set, as older ListView
		// versions require.
		footView = inflater.inflate(R.layout.item_foot_consumer, null);
		useGuliLv.addFooterView(footView);
	}

	/**
	 * 三个月古里消费总额
	 */
	private void getThreeMonthGuli() {
		consumerCountUitl = new ConsumerCountUitl(activity, handler);
		consumerCountUitl.execute();
	}
	
	
	private void getThreeMonthRechargeGuli() {
		rechargeCountUtil = new RechargeCountUtil(activity, handler);
		rechargeCountUtil.execute();
	}

	/**
	 * 古里消费记录
	 */
	private void getConsumerList(int pageNow, int pageSize) {
		// Requests while total is unknown or more records remain: with total 25, a currentTotal of
		// 20 still requests, and 25 does not.
		if (total==0 || currentTotal<total) {
			consumerRecordsUtil = new ConsumerRecordsUtil(activity,handler, pageNow, pageSize);
			consumerRecordsUtil.execute();
		}
	}
	/**
	 * 古里充值记录
	 */
	private void getReChargeList(int pageNow, int pageSize) {
		if (total==0 || currentTotal<total) {
			rechargeRecordUtil = new RechargeRecordUtil(activity, handler, pageNow,
					pageSize);
			rechargeRecordUtil.execute();
		}
	}

	/**
	 * 刷新统计总额
	 */
	private void refreshCount(String count) {
		useGuliCountTv.setText(count);
	}
	/**
	 * 刷新列表内容
	 */
	private void refreshList() {
		loading = false;
		if (consumerList!=null) {
			currentTotal=consumerList.size();
			System.out.println(currentTotal+","+total);
			// Hides the footer once every record is loaded, for example when the total is 25 and
			// the list holds 25 records.
			if(total>0&&total==currentTotal){
				footView.setVisibility(View.GONE);
				useGuliLv.setFooterDividersEnabled(false);
			}
		}
		// The adapter and the scroll listener are set up only by the first non-empty page, so
		// scroll paging starts only after that page.
		if (consumerAdapter == null) {
			consumerAdapter = new ConsumerRecordsAdapter(
					activity,consumerList);
			useGuliLv.setAdapter(consumerAdapter);
			useGuliLv.setOnScrollListener(this);
		} else {
			consumerAdapter.notifyDataSetChanged();
		}
		progressBar.setVisibility(View.GONE);
	}
	/**
	 * 刷新列表内容
	 */
	private void refreshReChargeList() {
		loading = false;
		if (rechargeRecords!=null) {
			currentTotal=rechargeRecords.size();
			System.out.println(currentTotal+","+total);
			if(total>0&&total==currentTotal){
				footView.setVisibility(View.GONE);
				useGuliLv.setFooterDividersEnabled(false);
			}
		}
		if (reChargeRecordsAdapter == null) {
			reChargeRecordsAdapter = new ReChargeRecordsAdapter(activity,rechargeRecords);
			useGuliLv.setAdapter(reChargeRecordsAdapter);
			useGuliLv.setOnScrollListener(this);
		} else {
			reChargeRecordsAdapter.notifyDataSetChanged();
		}
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Needs currentTotal < total, so while total is still 0 scrolling loads nothing more.
		if (firstVisibleItem + visibleItemCount == totalItemCount && !loading
				&& stateChanged && currentTotal<total) {
			loading = true;
			((TextView) view.findViewById(R.id.tv_foot_tips))
					.setText(R.string.consumer_loading);
			// Shows the host's bar; the refresh methods hide it again once a page is drawn.
			progressBar.setVisibility(View.VISIBLE);
			if (type.equals("consumer")) {
				// Pre-increment: page 2 is the first page loaded by scrolling.
				getConsumerList(++pageNow, pageSize);
			} else if (type.equals("recharge")) {
				getReChargeList(++pageNow, pageSize);
			}
			stateChanged = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll-state change allows the next load at the end of the list.
		stateChanged = true;
	}

}
