/*
 * Lets the user reward the book passed in the launching intent with one of four preset amounts or
 * a typed amount, and shows that book's fan reward ranking. onCreate wires the views and starts
 * the ranking request. The ranking and reward requests both report back through the shared
 * handler, which dispatches on codes 1002 (ranking list), 1003 (reward outcome) and 1004 (balance
 * too low). The fields guli, guliIndex and selectIndex carry the chosen amount between the radio
 * buttons, the text field's watcher and the submit path. Submitting without a cached ggid opens
 * the login screen instead of sending a request.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.evrotia.bookv4.adapter.RewardFansRankAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.RewardRank;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.RewardRankUtil;
import com.evrotia.bookv4.logic.RewardUtil;
import com.evrotia.bookv4.widget.ReaderDialog;
import com.evrotia.bookweb3.R;

import java.util.List;

/**
 * 打赏页面
 * 
 */
public class RewardActivity extends BaseActivity implements View.OnClickListener {
	private BookInfo bookInfo;// 介绍页带过来的booInfo
	private List<RewardRank> rankList;// 打赏榜单
	private RadioButton reward1Bt, reward2Bt, reward3Bt, reward4Bt;// 打赏金额选择按钮

	private Button submitBt;// 打赏提交按钮
	private RewardFansRankAdapter adapter;// 打赏榜单适配器
	/**
	 * Last preset chosen by a click, 1 to 4, or 5 for none; the text watcher restores this choice
	 * when the input is emptied.
	 */
	private int guliIndex = 5;
	/**
	 * True only while setRadioButtonCheck last received an index other than 5; submit needs this
	 * or a typed amount.
	 */
	private boolean selectIndex = false; // 标记没有选择reward
	private ImageView backIv;// 返回按钮
	private View listV;// 打赏列表
	private EditText rewardEd;// 输入框
	private ProgressBar progressBar;// 进度条
	private ReaderApplication readerApplication;// 应用单例
	private ReaderDialog readerDialog;// 提示框
	/**
	 * Amount sent with the reward and, on success, subtracted from the locally held user balance.
	 */
	private int guli;// 付出的股利
	private String ggid;// 用户ID
	private RewardUtil rewardUtil;// 打赏实现类
	/**
	 * Defaults to 0 when the extra is missing, in which case reward() sends nothing and only
	 * closes its dialog.
	 */
	private int bookId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward);
		readerApplication = (ReaderApplication) getApplication();
		bookId = getIntent().getIntExtra("bookId", 0);
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		initUI();
		requestList();
	}

	private void initUI() {
		reward1Bt = (RadioButton) findViewById(R.id.bt_reward_1);
		reward2Bt = (RadioButton) findViewById(R.id.bt_reward_2);
		reward3Bt = (RadioButton) findViewById(R.id.bt_reward_3);
		reward4Bt = (RadioButton) findViewById(R.id.bt_reward_4);
		submitBt = (Button) findViewById(R.id.bt_reward_submit);
		backIv = (ImageView) findViewById(R.id.iv_back_reward);
		rewardEd = (EditText) findViewById(R.id.ed_reward);
		progressBar = (ProgressBar) findViewById(R.id.pb_reward);
		listV = findViewById(R.id.lo_reward_rank);

		reward4Bt.setOnClickListener(this);
		reward3Bt.setOnClickListener(this);
		reward2Bt.setOnClickListener(this);
		reward1Bt.setOnClickListener(this);
		submitBt.setOnClickListener(this);
		backIv.setOnClickListener(this);
		rewardEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptying the field brings back the last clicked preset: click the 188 button
				// (guliIndex 2), type 50 (all buttons cleared, guli 50), delete it, and button 2
				// is checked again with guli back to 188.
				if (TextUtils.isEmpty(rewardEd.getText().toString())) {
					Log.i("reward", "输入为空");
					
					setRadioButtonCheck(guliIndex);
				} else {
					setRadioButtonCheck(5);
					Log.i("reward", "输入为不空");
					guli = Integer.parseInt(rewardEd.getText().toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 设置RadioButton的选中状态
	 * 
	 * @param index
	 */
	private void setRadioButtonCheck(int index) {
		// Any index other than 5 counts as a preset selection; 5 clears all four buttons.
		if (index == 5) {
			selectIndex = false;
		} else {
			selectIndex = true;
		}
		reward1Bt.setChecked(index == 1);
		reward1Bt
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						(index == 1) ? getResources().getDrawable(
								R.drawable.option_select) : getResources()
								.getDrawable(R.drawable.opt_def), null);
		// guli changes only for the selected button and otherwise keeps its value, so index 5
		// leaves a typed amount in place; e.g. index 3 sets 888.
		guli = (index == 1) ? 88 : guli;

		reward2Bt.setChecked(index == 2);
		reward2Bt
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						(index == 2) ? getResources().getDrawable(
								R.drawable.option_select) : getResources()
								.getDrawable(R.drawable.opt_def), null);
		guli = (index == 2) ? 188 : guli;

		reward3Bt.setChecked(index == 3);
		reward3Bt
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						(index == 3) ? getResources().getDrawable(
								R.drawable.option_select) : getResources()
								.getDrawable(R.drawable.opt_def), null);
		guli = (index == 3) ? 888 : guli;

		reward4Bt.setChecked(index == 4);
		reward4Bt
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						(index == 4) ? getResources().getDrawable(
								R.drawable.option_select) : getResources()
								.getDrawable(R.drawable.opt_def), null);
		guli = (index == 4) ? 1000 : guli;
	}

	/**
	 * 获取粉丝打赏排行榜
	 * 
	 */
	private void requestList() {
		// The ranking it fetches is consumed by handler case 1002.
		new RewardRankUtil(this, handler, bookId).execute();
	}

	/**
	 * 刷新打赏榜单
	 */
	private void refreshUI() {
		// The adapter is built only once, from the first non-empty list; later lists replace
		// rankList but do not rebuild it.
		if (adapter == null && rankList != null && !rankList.isEmpty()) {
			adapter = new RewardFansRankAdapter(listV, rankList);
		}
	}

	/**
	 * 打赏
	 */
	private void reward() {
		String content = this.getResources().getString(R.string.reward_ing);
		// The progress dialog opens before any check and is cancelled at the end unless a request
		// was actually started.
		readerDialog = new ReaderDialog(this, R.style.readerDialog, 1, content);
		readerDialog.show();

		if (0 != bookId) {

			// A typed amount overrides any preset at submit time.
			if (!TextUtils.isEmpty(rewardEd.getText().toString())) {
				guli = Integer.parseInt(rewardEd.getText().toString());
			}
			// A null or empty ggid in the disk cache is treated as not logged in.
			ggid = CacheUtils.getInstance().getDiskCache("ggid");
			if (ggid == null || ggid.equals("")) {
				Intent intent = new Intent(RewardActivity.this,
						UserLoginActivity.class);
				intent.putExtra("bookInfo", bookInfo);
				intent.putExtra("frompage", "reward");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			} else {
				rewardUtil = new RewardUtil(this, handler, bookId, guli, ggid);
				rewardUtil.execute();
				// Submit stays disabled until handler case 1003 or 1004 re-enables it; the return
				// keeps the dialog open for the handler to cancel.
				submitBt.setEnabled(false);
				return;
			}
		}
		// Reached when bookId is 0 or after redirecting to login.
		readerDialog.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_reward_1:
			// guliIndex is stored before setText(""), because if clearing the text fires the
			// watcher, it re-checks guliIndex and would otherwise restore the previous preset and
			// its amount.
			guli = 88;
			guliIndex = 1;
			setRadioButtonCheck(1);
            rewardEd.setText("");
			break;

		case R.id.bt_reward_2:

			guli = 188;
			guliIndex = 2;
			setRadioButtonCheck(2);
            rewardEd.setText("");
			break;

		case R.id.bt_reward_3:

			guli = 888;
			guliIndex = 3;
			setRadioButtonCheck(3);
            rewardEd.setText("");
			break;

		case R.id.bt_reward_4:

			guli = 1000;
			guliIndex = 4;
			setRadioButtonCheck(4);
            rewardEd.setText("");
			break;

		case R.id.bt_reward_submit:
			// Shakes the input when there is neither a typed amount nor a selected preset.
			if (TextUtils.isEmpty(rewardEd.getText().toString()) && !selectIndex) {
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				rewardEd.setAnimation(animation);
				rewardEd.startAnimation(animation);
			} else {
				reward();
			}
			break;

		case R.id.iv_back_reward:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (readerDialog != null && readerDialog.isShowing()) {
			readerDialog.cancel();
		}
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 获取粉丝打赏榜单
			case 1002:
				if (msg.obj != null) {
					rankList = (List<RewardRank>) msg.obj;
					refreshUI();
				}
				break;
			// 打赏结果
			case 1003:
				// Closes the progress dialog opened by reward().
				readerDialog.cancel();
				// obj carries a Boolean; null or false is treated as failure.
				if (msg.obj != null && (Boolean) msg.obj) {
					String content = RewardActivity.this.getResources()
							.getString(R.string.reward_success);
					readerDialog = new ReaderDialog(RewardActivity.this,
							R.style.readerDialog,
							2,
							getString(R.string.reward_dialog_tips), content);
					readerDialog.show();
					// The balance is decreased locally by guli rather than reloaded, and the user
					// center view is refreshed if one is registered.
					if (readerApplication.bookUser != null) {
						readerApplication.bookUser.balance = readerApplication.bookUser.balance
								- guli;
						if (readerApplication.userCenterView != null) {
							readerApplication.userCenterView.refreshUI();
						}
					}
					// guliIndex is reset before the text is cleared, so the watcher restores no
					// selection; guli 0 stays because index 5 leaves it untouched.
					guliIndex = 5;
					guli = 0;
					rewardEd.setText("");
					setRadioButtonCheck(5);
					submitBt.setEnabled(true);
				} else {
					String content = RewardActivity.this.getResources()
							.getString(R.string.reward_failed);
					readerDialog = new ReaderDialog(RewardActivity.this,
							R.style.readerDialog,
							2,
							getString(R.string.reward_dialog_tips), content);
					readerDialog.show();
					submitBt.setEnabled(true);
				}
				break;
			// 金额不足
			case 1004:
				// Replaces the progress dialog with a two-button dialog whose clicks go to
				// no_moneyListener.
				if (readerDialog != null) {
					readerDialog.cancel();
				}
				submitBt.setEnabled(true);
				readerDialog = new ReaderDialog(RewardActivity.this,
						R.style.readerDialog,
						4, RewardActivity.this.getResources().getString(
				                R.string.reward_dialog_tips),
				                RewardActivity.this.getResources().getString(
										R.string.reward_nomoney_failed),
										RewardActivity.this.getResources().getString(
												R.string.reward_nomoney_btn),
												RewardActivity.this.getResources().getString(
														R.string.cancle),
														no_moneyListener);
				readerDialog.show();
				
				break;

			default:
				break;
			}
			// The progress bar is hidden after every message, including unknown codes.
			progressBar.setVisibility(View.GONE);
			return false;
		}
	});
	ReaderDialog.OnDialogClickListener no_moneyListener = new ReaderDialog.OnDialogClickListener() {
		@Override
		public void onDialogClick(int id) {
			// Only button id 10001 opens WebActivity with pageid 4 and this bookId; other ids do
			// nothing here.
			if (id == 10001) {
				Intent intent = new Intent(RewardActivity.this, WebActivity.class);
				intent.putExtra("pageid", 4);
				intent.putExtra("bookid", bookId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		}
	};
}
