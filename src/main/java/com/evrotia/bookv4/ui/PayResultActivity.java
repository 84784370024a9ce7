/*
 * Shows a payment identified by ggid and mer_trade_code and queries its status with QifuQueryUtil,
 * whose reply reaches handler as message 1001. Status "1" shows the credited amounts, refreshes
 * the user info and marks success, so that going back returns result 12222. Status "0" and a
 * failed query both leave refresh enabled, and any other status shows a failure. Tapping refresh
 * starts a countdown on handler1 and queries again; the flag field stops the countdown once any
 * reply arrives.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.been.QifuQueryResult;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.QifuQueryUtil;
import com.evrotia.bookweb3.R;

public class PayResultActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_pay_merchant;
	private TextView tv_pay_number;
	private TextView tv_pay_money;
	private TextView tv_pay_num;
	private TextView tv_refresh_delay;
	private TextView tv_refresh_text;
	private LinearLayout pay_refresh;
	QifuQueryResult qifuQueryResult;
	
	
	private ProgressBar progressBar;
	private ImageView backBt;
	private String ggid = "";
	private String mer_trade_code = "";
	private String money = "";
	private Handler handler;
	Handler handler1;
	Runnable runnable;
	
	private ReaderApplication readerApplication;
	
	/**
	 * Seconds left in the countdown. A reply that stops the countdown leaves i where it was, so
	 * the next refresh continues from that value; only reaching 0 resets it to 30.
	 */
	private int i = 30;
	private boolean flag=true,success=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		readerApplication = (ReaderApplication) getApplication();
		Bundle bundle = this.getIntent().getExtras();
		ggid = bundle.getString("ggid");
		mer_trade_code = bundle.getString("mer_trade_code");
		money = bundle.getString("money");
		handler1 = new Handler();
		initUI();
		
	}

	private void initUI() {
		pay_refresh = (LinearLayout) findViewById(R.id.pay_refresh);
		tv_refresh_delay = (TextView) findViewById(R.id.tv_refresh_delay);
		tv_pay_merchant = (TextView) findViewById(R.id.tv_pay_merchant);
		tv_pay_number = (TextView) findViewById(R.id.tv_pay_number);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		tv_pay_num = (TextView) findViewById(R.id.tv_pay_num);
		tv_refresh_text = (TextView) findViewById(R.id.tv_refresh_text);
		backBt = (ImageView)findViewById(R.id.bt_back_about);
		backBt.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.pb_attendance);
		pay_refresh.setOnClickListener(this);
		tv_pay_merchant.setText(ggid);
		tv_pay_number.setText(mer_trade_code);
		tv_pay_money.setText(money);
		tv_refresh_delay.setText(getResources().getString(R.string.pay_order_click_refresh));
		runnable = new Runnable() {
			@Override
			public void run() {
				
				// When flag is false the runnable returns without posting again, which ends the
				// countdown.
				if(flag){
					// At zero the countdown re-enables refresh and restores the click prompt.
					if(i==0){
						flag=false;
						i=30;
						pay_refresh.setEnabled(true);
						tv_refresh_delay.setText(getResources().getString(R.string.pay_order_click_refresh));
						return;
					}
					tv_refresh_delay.setText(String.format(getResources().getString(R.string.pay_order_auto_refresh),i+""));
					i--;
					handler1.postDelayed(this, 1000);
				}
			}
		};handler = new Handler(){  
    		@Override  
    	        public void handleMessage(Message msg) {  
    			// Codes of 40 and above hide the progress bar and lower codes show it; 1001 is at
    			// least 40, so a reply always hides it.
    			if (!Thread.currentThread().isInterrupted()) { 
					if (msg.what >= 40) {
						if (progressBar.getVisibility() == View.VISIBLE)
							progressBar.setVisibility(View.GONE);
					} else {
						if (progressBar.getVisibility() == View.GONE)
							progressBar.setVisibility(View.VISIBLE);
					}
				}
    			//接收网络获取数据
    			switch(msg.what){
				
				case 1001:
					qifuQueryResult = (QifuQueryResult) msg.obj;
					if(qifuQueryResult!=null){
						// On success refresh stays disabled for good and the credited amount
						// replaces the passed-in money.
						if(qifuQueryResult.status.equals("1")){
							success=true;
							flag=false;
							pay_refresh.setEnabled(false);
							tv_refresh_delay.setText(getResources().getString(R.string.pay_order_refresh_success));
							tv_pay_money.setText(qifuQueryResult.money);
							tv_pay_num.setText(qifuQueryResult.guli+getResources().getString(R.string.doll_money));
							readerApplication.userCenterView.getUserInfo();
						}else if(qifuQueryResult.status.equals("0")){
							flag=false;
							pay_refresh.setEnabled(true);
							tv_pay_num.setText(getResources().getString(R.string.pay_order_refresh_noorder));
						}else{
							flag=false;
							pay_refresh.setEnabled(false);
							tv_pay_num.setText(getResources().getString(R.string.pay_order_failed));
							tv_refresh_delay.setVisibility(View.GONE);
							tv_refresh_text.setText(getResources().getString(R.string.pay_order_failed));
						}
					}else{
						flag=false;
						pay_refresh.setEnabled(true);
						Toast.makeText(PayResultActivity.this, getResources().getString(R.string.pay_order_refresh_failed), Toast.LENGTH_SHORT).show();
					}
					break;
				}
    			super.handleMessage(msg);
    	      }  
    	  };
		// The first query runs at startup without the countdown, and refresh stays disabled until
		// the reply arrives.
		getQifuParams(ggid,mer_trade_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back_about:
			onBackPressed();
			break;
		case R.id.pay_refresh:
			flag=true;
			// Removing any pending tick first keeps two countdowns from running together.
			handler1.removeCallbacks(runnable);
			handler1.post(runnable);
			pay_refresh.setEnabled(false);
			getQifuParams(ggid,mer_trade_code);
			break;
		}
	}
	
	private void getQifuParams(String ggid,String mer_trade_code){
		pay_refresh.setEnabled(false);
		QifuQueryUtil qifuQueryUtil = new QifuQueryUtil(this, handler);
		qifuQueryUtil.execute(ggid,mer_trade_code+"");
	}
	
	@Override
	public void onBackPressed() {
		if(success){
			// The result code is set before finish so that the caller receives it.
			setResult(12222);
		}
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		super.onBackPressed();
	}
}
