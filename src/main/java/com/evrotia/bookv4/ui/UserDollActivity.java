/*
 * Shows the user's dolls in a grid and lets the user buy one. getData starts UserDollUtil with the
 * shared handler, and the handler reads message 1000 as the doll list, which refreshUI binds to
 * the grid. A buy tap in the adapter reaches OnBuy, which stores buyPosition and opens a confirm
 * dialog. Confirming starts DollBuyUtil for that doll's month, and message 1001 carries the Result
 * that either marks the doll owned or shows an error dialog. onBuyClick must set buyPosition
 * before the confirm callback and the 1001 handling read it.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrotia.bookv4.adapter.DollsAdapter;
import com.evrotia.bookv4.been.Doll;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.logic.DollBuyUtil;
import com.evrotia.bookv4.logic.UserDollUtil;
import com.evrotia.bookv4.widget.DollGridView;
import com.evrotia.bookv4.widget.ReaderDialog;
import com.evrotia.bookweb3.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserDollActivity extends Activity implements View.OnClickListener {

	private ImageView backIv;
	private DollGridView gridView;
	private ProgressBar progressBar;

	private List<Doll> dollList;

	private DollsAdapter dollsAdapter;

	private ReaderDialog readerDialog;
	private ReaderDialog rconfirmDialog;
	/**
	 * Index into dollList of the doll last tapped. The confirm listener and refreshBuy both read
	 * it, so it has to keep pointing at the same doll while a purchase request runs.
	 */
	private int buyPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_doll);
		initUI();
		getData();
	}

	private void initUI() {
		backIv = (ImageView) findViewById(R.id.iv_back_doll);
		gridView = (DollGridView) findViewById(R.id.gv_doll);
		progressBar = (ProgressBar) findViewById(R.id.pb_doll);

		backIv.setOnClickListener(this);
	}

	private void getData() {
		new UserDollUtil(this, handler).execute();
	}
	
	/**
	 * The first list creates the adapter and hands it OnBuy as the buy callback; later calls only
	 * ask the grid to redraw.
	 */
	private void refreshUI(){
		if(dollsAdapter == null){
			dollsAdapter = new DollsAdapter(this, dollList, new OnBuy());
			gridView.setAdapter(dollsAdapter);
		}else{			
			dollsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks the bought doll as owned in the local list by setting has_doll to 1 and redraws,
	 * instead of fetching the list again.
	 */
	private void refreshBuy() {
		dollList.get(buyPosition).has_doll = "1";
		dollsAdapter.notifyDataSetChanged();
	}
	
	ReaderDialog.OnDialogClickListener clickListener = new ReaderDialog.OnDialogClickListener() {
		
		@Override
		public void onDialogClick(int state) {
			// Only state 10001 starts a purchase; any other state does nothing here. DollBuyUtil
			// receives the month of the doll at buyPosition.
			if(10001 == state){
				showLoadingDialog();
				new DollBuyUtil(UserDollActivity.this, handler).execute(dollList.get(buyPosition).month);
			}
		}
	};

	
	private void showConfirmDialog(String message) {
		rconfirmDialog = new ReaderDialog(this, R.style.readerDialog, 4, getString(R.string.info_str), message, getString(R.string.sure), getString(R.string.cancle), clickListener);
		rconfirmDialog.show();
	}
	
	private void showLoadingDialog(){
		readerDialog = new ReaderDialog(this, R.style.readerDialog, 1,getString(R.string.doll_buy_loading));
		readerDialog.show();
	}

	private void showAttendFailedResult(String message) {
		readerDialog = new ReaderDialog(this, R.style.readerDialog, 2, getString(R.string.tips),message);
		readerDialog.show();
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Every message hides the progress bar, whatever its kind.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1000:
				// A null or empty list leaves dollList and the grid as they were.
				if(null != msg.obj && !((List<Doll>)msg.obj).isEmpty()){
					dollList = (List<Doll>)msg.obj;
					refreshUI();
				}
				break;
			case 1001:
				// Removes the loading dialog that showLoadingDialog opened before the purchase
				// request.
				if (null != readerDialog){
					readerDialog.dismiss();
				}
				if (msg.obj != null && ((Result) msg.obj).Success == true) {
					refreshBuy();
					Toast.makeText(UserDollActivity.this, R.string.doll_buy_success, Toast.LENGTH_LONG).show();
				} else if (msg.obj != null && ((Result) msg.obj).Success == false) {
					Result result = (Result) msg.obj;
					// ErrorMsg codes 2 to 5 each map to their own message text, and a null Result
					// shows the system error text.
					if (result.ErrorMsg.equals("2")) {
						showAttendFailedResult(getString(R.string.doll_buy_no_money));
					} else if (result.ErrorMsg.equals("3")) {
						showAttendFailedResult(getString(R.string.doll_buy_had_buy));
					} else if (result.ErrorMsg.equals("4")) {
						showAttendFailedResult(getString(R.string.doll_buy_pay_failed));
					} else if (result.ErrorMsg.equals("5")) {
						showAttendFailedResult(getString(R.string.doll_buy_system_error));
					}
				} else {
					showAttendFailedResult(getString(R.string.doll_buy_system_error));
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.iv_back_doll:
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Dismisses readerDialog when it is showing; otherwise plays the slide-out transition
		// after finish.
		if(null != readerDialog && readerDialog.isShowing()){
			readerDialog.dismiss();
		}else{		
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		}
	}

	private class OnBuy implements OnBuyDollListener {

		@Override
		public void onBuyClick(int position, String doll_date) {
			buyPosition = position;
			int date;
			try {
				// doll_date is read as yyyy-MM-dd, so characters 5 and 6 are the month: a month
				// part of 07 parses to 7. A match with the current month uses the plain confirm
				// text, and any other month uses the text formatted with that month number. A
				// string too short or not numeric throws, and the catch leaves no dialog shown.
				date = Integer.valueOf(doll_date.substring(5, 7));
				int systemDate = getTime();
				if (date == systemDate) {
					showConfirmDialog(getResources().getString(R.string.user_doll_confir_mtip));
				} else {
					showConfirmDialog(String.format(getResources().getString(R.string.user_doll_confir_mtip1),date));
				}
			} catch (Exception e) {
			}
		}
	}

	public interface OnBuyDollListener {
		void onBuyClick(int position, String doll_date);
	}
	
	/**
	 * Returns the current month as a number, cut from the same yyyy-MM-dd positions so it compares
	 * directly with the doll's month.
	 */
	private int getTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		return Integer.valueOf(formatter.format(curDate).substring(5, 7));
	}

}
