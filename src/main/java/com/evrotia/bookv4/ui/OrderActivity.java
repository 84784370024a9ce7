/*
 * Shows the purchase options for one chapter of a book and places the chosen order. onCreate binds
 * the views, restores the saved choices, and then does one of two things: it sends the user to
 * login when no "ggid" is cached, or it starts a BooVipOrderUtil task whose reply is posted to
 * handler. Reply 1003 fills the option buttons and turns on ordering. Reply 1004 is the order
 * outcome: it is shown in a ReaderDialog, and after 1.5 seconds dismissDialog navigates according
 * to that outcome. The loading flag ties these together: Order sets it, showDialog needs it, and
 * dismissDialog clears it.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrotia.bookv4.been.BooVipOrder;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BooVipOrderUtil;
import com.evrotia.bookv4.widget.ReaderDialog;
import com.evrotia.bookweb3.R;

public class OrderActivity extends BaseActivity{
	private Button bt_order_typeA, bt_order_typeB,bt_order_typeC;
	private TextView tv_book_name, tv_menu_name, tv_menu_words, tv_menu_money;
	private RadioButton rb_load1, rb_load2, rb_load3;
	/**
	 * Read from the disk cache in initData; when it is empty the activity hands off to login
	 * instead of loading order data.
	 */
	private String ggid="";
	private int book_id, menu_id;
	/**
	 * The "auto_order" extra. After a successful order, "no_auto_order" opens the reader, while a
	 * null or empty value returns FINISH_BOOKREAD.
	 */
	private String isAutoOrderFrom;
	/**
	 * Becomes true only in bindDataUI. Before that, an order click disables the buttons but sends
	 * nothing, and they stay disabled until the next handler message.
	 */
	private boolean isLoadData = false;
	private TextView lb_order_tip2;
	private ImageView bt_back_about;
	/**
	 * Set just after an order task starts and cleared by dismissDialog. showDialog does nothing
	 * while it is false.
	 */
	private boolean loading = false;
	private ReaderDialog readerDialog;
	private CheckBox cb_order_tip,cb_order_tip2;
	/**
	 * Per-book preference keys built in initData once book_id is known, so each book keeps its own
	 * checkbox state.
	 */
	private String shareKey_buy = "";
	private String shareKey_doudou = "";
	public String readStyle;
	private BookInfo bookInfo;
	/**
	 * Result code returned to the caller when an order succeeds and no auto_order extra was given.
	 */
	public final static int FINISH_BOOKREAD = 10102;
	/**
	 * Each order click disables all three buttons, so any reply re-enables all three before the message
	 * is handled.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			bt_order_typeA.setEnabled(true);
			bt_order_typeB.setEnabled(true);
			bt_order_typeC.setEnabled(true);
			
			// 1003 carries the order info loaded at startup; 1004 carries the reply to Order.
			switch (msg.what) {
			case 1003:
				BooVipOrder model = (BooVipOrder) msg.obj;
				if (model != null)
					bindDataUI(model);
				break;
				
			case 1004:
				Result result_order = (Result) msg.obj;
				// A null result counts as a failure with a generic message. Page id 0 just closes
				// the dialog without navigating.
				if (result_order==null) {
					showDialog(getString(R.string.order_activity_tipC));
					dismissDialog(true,0);
				}else if (!result_order.Success) {
					showDialog(result_order.ErrorMsg);
					// Only a failure whose Content is "no_money" leads to page id 1, the web page
					// opened from dismissDialog; any other failure just closes the dialog.
					dismissDialog(true,result_order.Content.equals("no_money")?1:0);
				}else if (result_order.Success) {
					showDialog(getString(R.string.order_activity_tipD));
		        	dismissDialog(true,2);
		        	Log.i("order", "订阅成功");
				}
				break;
			}
			return false;
		}
	});
	
	private void bindDataUI(BooVipOrder model) {
		isLoadData = true;
		String wordtip = getString(R.string.order_activity_menuword_A);
		String pricetip = getString(R.string.order_activity_menumoneyA);
		tv_book_name.setText(model.book_name);
		tv_menu_name.setText(model.menu_name);
		tv_menu_words.setText(model.word_count + wordtip);
		tv_menu_money.setText(model.price + pricetip);

		String t1 = getString(R.string.order_activity_bta);
		bt_order_typeA.setText(t1 + "(" + model.money + pricetip + ")");
	
		// The ten-chapter option is hidden when fewer than ten are available, for example 9 hides
		// it and 10 shows it.
		if (model.type10_count < 10)
			bt_order_typeB.setVisibility(View.GONE);
		else{
			t1 = getString(R.string.order_activity_btb);
			bt_order_typeB.setText(t1 + "(" + model.money10 + pricetip + ")");
		}
		
		// The buy-all option appears only when more than one chapter remains.
		if (model.typeall_count <= 1){
			bt_order_typeC.setVisibility(View.GONE);
		}else{
			t1 = getString(R.string.order_activity_btc);
			bt_order_typeC.setText(t1 + "(" + model.moneyall + pricetip + ")");
		}
		
		// With a balance of 10 or less the tip keeps its layout text.
		if (model.user_doudou_balance > 10) {
			String txt = getString(R.string.order_activity_tipB);
			String txtnum = getString(R.string.order_activity_tipE);
			// Every "0" character in the tipE string is replaced by the balance divided by ten,
			// rounded down; for example, a balance of 25 puts "2" there.
			txtnum = txtnum.replace("0", String.valueOf(model.user_doudou_balance / 10));
			lb_order_tip2.setText(txt + txtnum);
		}
		
	}
	/**
	 * If a dialog is already showing it is kept as it is, so a second tip in a row does not change
	 * its text.
	 */
	private void showDialog(String tips) {
		if (loading) {
			if(readerDialog == null || !readerDialog.isShowing())
				readerDialog = new ReaderDialog(OrderActivity.this,R.style.readerDialog,1,tips);
		    if (!readerDialog.isShowing()) {
		        readerDialog.show();
		    }
		}

    }
    /**
     * Navigation happens only when the dialog is showing at call time. With delay, the dialog
     * closes after 1500 ms and then page id 1 opens the web page, page id 2 leaves after a
     * successful order, and page id 0 only closes.
     */
    private void dismissDialog(boolean delay, final int pageid) {
    	loading = false;
    	if(readerDialog!=null && readerDialog.isShowing()){
	    	if(delay){
		    	new Handler().postDelayed(new Runnable() {
		            public void run() {
		            	readerDialog.dismiss();
		            	if(pageid==1){
		            		String platformid = getResources().getString(R.string.platformid);
							// These two platform ids open QifuWebActivity with page 4 only; all
							// others open WebActivity and also pass the book and chapter ids.
							if (platformid.equals("100") || platformid.equals("116")){
								Intent it =new Intent(OrderActivity.this,QifuWebActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("pageid", 4);
								it.putExtras(bundle);
								startActivity(it);
								overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
								finish();
							}else{
								Intent it =new Intent(OrderActivity.this,WebActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("pageid", 4);
								bundle.putInt("bookid", book_id);
								bundle.putInt("menuid", menu_id);
								it.putExtras(bundle);
								startActivity(it);
								overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
								finish();
							}
		            	}else if(pageid==2){
		            		Log.i("order", "跳转页面、");
		            		// Any other non-empty auto_order value closes the dialog and stays on
		            		// this screen.
		            		if(isAutoOrderFrom!=null && !isAutoOrderFrom.equals("")){
		            			if(isAutoOrderFrom.equals("no_auto_order")){
		            				Intent it;
		            				// Reading styles "0" and "2" use the paged reader; every other
		            				// style uses the vertical reader.
		            				if(readStyle.equals("0") || readStyle.equals("2")){
		            				    it =new Intent( OrderActivity.this, BookReadActivity.class);
		            				}
		            				else{
		            				    it =new Intent( OrderActivity.this, BookReadVerticalActivity.class);
		            				}
									Bundle bundle = new Bundle();
									BookInfo info = new BookInfo();
									info.BookId = book_id;
									bundle.putSerializable("bookInfo", info);
									bundle.putInt("menuid", menu_id);
									it.putExtras(bundle);
									startActivity(it);
									overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
									finish();
		            			}
		            		}else {
		            			OrderActivity.this.setResult(FINISH_BOOKREAD);
				            	OrderActivity.this.finish();
							}
		            	}
		            }
		        }, 1500);
	    	}else{
	    		readerDialog.dismiss();
	    	}
    	}
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// The reader style is read before navigation can happen, because dismissDialog compares
		// readStyle directly.
		readStyle = AppConfig.getAppConfig(this).getPref("rdreadspecialeffects", "0");
		// initUI must run first, because both initData and initListener use the view fields.
		initUI();
		initData();
		initListener();
	}

	private void initUI() {
		tv_book_name = (TextView) findViewById(R.id.tv_book_name);
		tv_menu_name = (TextView) findViewById(R.id.tv_menu_name);
		tv_menu_words = (TextView) findViewById(R.id.tv_menu_words);
		tv_menu_money = (TextView) findViewById(R.id.tv_menu_money);
		lb_order_tip2 = (TextView)findViewById(R.id.lb_order_tip2);
		bt_order_typeA = (Button) findViewById(R.id.bt_order_typeA);
		bt_order_typeB = (Button) findViewById(R.id.bt_order_typeB);
		bt_order_typeC = (Button) findViewById(R.id.bt_order_typeC);
		rb_load1 = (RadioButton) findViewById(R.id.rb_load1);
		rb_load2 = (RadioButton) findViewById(R.id.rb_load2);
		rb_load3 = (RadioButton) findViewById(R.id.rb_load3);
		cb_order_tip = (CheckBox)findViewById(R.id.cb_order_tip);
		cb_order_tip2 = (CheckBox)findViewById(R.id.cb_order_tip2);
		bt_back_about = (ImageView)findViewById(R.id.bt_back_about);
	}

	/**
	 * The preload preference maps "5" to the first radio, "10" to the second and "0" to the third.
	 * An empty value selects the first radio and stores "5"; any other value leaves the radios as
	 * the layout set them.
	 */
	private void initData() {
		String count = SharePreferenceUtils.getString(OrderActivity.this,
				"USER_CONFIG", "ADVACNED_READ");
		if (StringUtils.isEmpty(count)) {
			changeCheck(0);
			SharePreferenceUtils.putString(OrderActivity.this,
					"USER_CONFIG", "ADVACNED_READ", "5");
		} else {
			if (count.equals("5")) {
				changeCheck(0);
			} else if (count.equals("10")) {
				changeCheck(1);
			} else if (count.equals("0")) {
				changeCheck(2);
			}
		}
		// Without extras the ids stay 0 and auto_order stays null.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			book_id = bundle.getInt("bookid", 0);
			menu_id = bundle.getInt("menuid", 0);
			isAutoOrderFrom = bundle.getString("auto_order");
		}
		bookInfo = (BookInfo) this.getIntent().getSerializableExtra("bookInfo");
		shareKey_buy = "IS_AUTO_BUY" + book_id;
		String is_auto_buy = SharePreferenceUtils.getString(OrderActivity.this, "USER_CONFIG", shareKey_buy);
		// Only "2" unchecks auto-buy; a missing value keeps the layout default.
		if(!StringUtils.isEmpty(is_auto_buy) && is_auto_buy.equals("2")){
			cb_order_tip.setChecked(false);
		}
		
		shareKey_doudou = "IS_USE_DOUDOU" + book_id;
		String is_use_doudou = SharePreferenceUtils.getString(OrderActivity.this, "USER_CONFIG", shareKey_doudou);
		// Only "0" unchecks the doudou option.
		if(!StringUtils.isEmpty(is_use_doudou) && is_use_doudou.equals("0")){
			cb_order_tip2.setChecked(false);
		}
		
		ggid = CacheUtils.getInstance().getDiskCache("ggid");
		if (StringUtils.isEmpty(ggid)) {
			// The book, chapter and auto_order extras are forwarded unchanged to the login screen.
			Intent it = new Intent(OrderActivity.this, UserLoginActivity.class);
			it.putExtra("bookInfo", bookInfo);
			it.putExtra("frompage", "order");
			it.putExtra("bookid", book_id);
			it.putExtra("menuid", menu_id);
			it.putExtra("auto_order", isAutoOrderFrom);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			finish();
		} else {
			// The parameter order is the mode "vipinfo", ggid, book id and chapter id.
			String[] params = new String[4];
			params[0] = "vipinfo";
			params[1] = ggid;
			params[2] = String.valueOf(book_id);
			params[3] = String.valueOf(menu_id);
			BooVipOrderUtil loader = new BooVipOrderUtil(OrderActivity.this, handler,bookInfo);
			loader.execute(params);
		}
	}

	private void initListener() {
		// Each order button first disables all three, so a second tap cannot send a duplicate
		// order before the handler answers.
		bt_order_typeA.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bt_order_typeA.setEnabled(false);
				bt_order_typeB.setEnabled(false);
				bt_order_typeC.setEnabled(false);
				if (isLoadData)
					Order("1");
			}
		});
		bt_order_typeB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bt_order_typeA.setEnabled(false);
				bt_order_typeB.setEnabled(false);
				bt_order_typeC.setEnabled(false);
				if (isLoadData)
					Order("10");
			}
		});
		bt_order_typeC.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bt_order_typeA.setEnabled(false);
				bt_order_typeB.setEnabled(false);
				bt_order_typeC.setEnabled(false);
				if (isLoadData)
					Order("all");
			}
		});
		
		rb_load1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCheck(0);
			}
		});
		rb_load2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCheck(1);
			}
		});
		rb_load3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCheck(2);
			}
		});

		bt_back_about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		cb_order_tip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveTipAutoBuy();
			}
		});
		
		cb_order_tip2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveTipUseDoudou();
			}
		});
		
	}
	
	/**
	 * The parameters are "order", ggid, book id, chapter id, type ("1", "10" or "all") and the
	 * doudou flag ("1" if checked, else "0").
	 */
	private void Order(String type) {
		String s = "0";
		if(cb_order_tip2.isChecked()){
			s = "1";
		}
		String[] params = new String[6];
		params[0] = "order";
		params[1] = ggid;
		params[2] = String.valueOf(book_id);
		params[3] = String.valueOf(menu_id);
		params[4] = type;
		params[5] = s;
		
		BooVipOrderUtil loader = new BooVipOrderUtil(OrderActivity.this, handler,bookInfo);
		loader.execute(params);
		// loading must be true by the time the 1004 reply is handled, or showDialog shows nothing.
		loading = true;
		
		// Both checkbox states are saved on every order, not only when they are clicked.
		saveTipAutoBuy();
		saveTipUseDoudou();
	}


	/**
	 * Shows the check drawable on the chosen radio only and saves the matching preload count:
	 * index 0 saves 5, index 1 saves 10, and any other index saves 0, which initData maps back to
	 * index 2.
	 */
	private void changeCheck(int index) {
		rb_load1.setCompoundDrawablesWithIntrinsicBounds(null, null,
				index == 0 ? getResources().getDrawable(
						R.drawable.option_select) : getResources().getDrawable(
						R.drawable.opt_def), null);
		rb_load2.setCompoundDrawablesWithIntrinsicBounds(null, null,
				index == 1 ? getResources().getDrawable(
						R.drawable.option_select) : getResources().getDrawable(
						R.drawable.opt_def), null);
		rb_load3.setCompoundDrawablesWithIntrinsicBounds(null, null,
				index == 2 ? getResources().getDrawable(
						R.drawable.option_select) : getResources().getDrawable(
						R.drawable.opt_def), null);

		rb_load1.setChecked(index == 0 ? true : false);
		rb_load2.setChecked(index == 1 ? true : false);
		rb_load3.setChecked(index == 2 ? true : false);
		
		int value = 0;
		if (index == 0) {
			value = 5;
		} else if (index == 1) {
			value = 10;
		} else {
			value = 0;
		}
		SharePreferenceUtils.putString(OrderActivity.this, "USER_CONFIG",
				"ADVACNED_READ", String.valueOf(value));
	}
	
	/**
	 * Saves "1" when checked and "2" when unchecked; initData reacts only to "2".
	 */
	private void saveTipAutoBuy(){
		SharePreferenceUtils.putString(OrderActivity.this, "USER_CONFIG", shareKey_buy, cb_order_tip.isChecked()?"1":"2");
	}
	
	private void saveTipUseDoudou(){
		String s = "0";
		if(cb_order_tip2.isChecked()){
			s = "1";
		}
		SharePreferenceUtils.putString(OrderActivity.this, "USER_CONFIG", shareKey_doudou, s);
	}
	
	/**
	 * Calls finish after the default back handling so that the custom exit animation can be set.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
	}
}
