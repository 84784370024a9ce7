/*
 * Shows a grid of cooperation sites to download from. DownloadCPListUtil fetches the list in the
 * background and posts it back as message 1001. Once a non-empty list is shown, the activity
 * listens for DownloadManager completion broadcasts. Each completion removes that download id from
 * AppService.downloadIdList and redraws the grid. receiverRegistered makes onDestroy unregister
 * only when registration actually happened.
 */
package com.evrotia.bookv4.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrotia.bookv4.adapter.CooperationDownloadAdapter;
import com.evrotia.bookv4.been.DownLoadCooperation;
import com.evrotia.bookv4.logic.DownloadCPListUtil;
import com.evrotia.bookv4.service.AppService;
import com.evrotia.bookweb3.R;

import java.util.List;

public class DownLoadCPActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backIv;
	private GridView gridView;
	private ProgressBar progressBar;
	
	private CooperationDownloadAdapter downloadAdapter;

	/** 下载合作站点 */
	private DownloadCPListUtil downloadCPListUtil;
	
	private List<DownLoadCooperation> cooperationList;

	/** 下载完成广播是否已注册 */
	private boolean receiverRegistered;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_cooperation);
		initUI();
		requestData();
	}

	private void initUI() {
		backIv = (ImageView) findViewById(R.id.iv_back_download_cp);
		gridView = (GridView) findViewById(R.id.gv_download_cp);
		progressBar = (ProgressBar) findViewById(R.id.pb_download_cp);
		backIv.setOnClickListener(this);
	}

	/** 请求下载合作站点列表 */
	private void requestData() {
		progressBar.setVisibility(View.VISIBLE);
		downloadCPListUtil = new DownloadCPListUtil(this, handler);
		downloadCPListUtil.execute();
	}
	
	/** 刷新UI */
	private void refreshUI() {
		if (downloadAdapter == null) {
			downloadAdapter = new CooperationDownloadAdapter(this, cooperationList);
			gridView.setAdapter(downloadAdapter);
		} else {
			downloadAdapter.notifyDataSetChanged();
		}
		// Registering only after the adapter exists means the receiver always has an adapter to
		// notify.
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		receiverRegistered = true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_download_cp:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, hence the flag.
		if (receiverRegistered) {
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}

	/** 处理消息 */
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1001: // 合作站点列表
				// A null or empty list leaves the grid without an adapter and the receiver
				// unregistered.
				if (msg.obj != null && !((List<DownLoadCooperation>) msg.obj).isEmpty()) {
					cooperationList = (List<DownLoadCooperation>) msg.obj;
					refreshUI();
				}
				break;
			}
			// The progress bar is hidden after any message, even one with no data.
			progressBar.setVisibility(View.GONE);
			return false;
		}
	});
	
	/** 下载完成广播接收者 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 stands in when the extra is absent. Long.valueOf makes the argument an object, so
			// the id is matched by value and never treated as a position.
			long ref = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
			AppService.downloadIdList.remove(Long.valueOf(ref));
			// Redraws the grid so items reflect the finished download.
			downloadAdapter.notifyDataSetChanged();
		}
	};
}
