/*
 * Lets the user save a book's chapters for offline reading, as either the free chapters or all of
 * them, and pick a read-ahead setting kept in shared preferences. onCreate reads the intent extras
 * and wires the views, then starts two loaders: BookInfoUtil answers handler_book with what 1001
 * to size the progress bars, and BooVipOrderUtil answers handlerVipInfo with 1003 to store the
 * order and show its price. Each download start builds a five-string array (start, end, ggid, book
 * id, downType) for a new BookOfflineDownLoadUtil, which reports back through handler. The flags
 * bDowningFree and bDowningAll make each button switch between start and cancel, and once a label
 * reads the finish string the next tap returns to the reader.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.been.BooVipOrder;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BooVipOrderUtil;
import com.evrotia.bookv4.logic.BookInfoUtil;
import com.evrotia.bookv4.logic.BookOfflineDownLoadUtil;
import com.evrotia.bookv4.widget.ReaderDialog;
import com.evrotia.bookweb3.R;

public class OfflineDnldChapterActvity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private ImageView backIv;
	private TextView tv_download_chapter_all_free;
	private TextView bookNameTv;
	private TextView downloadAllMoneyTv;
	private ProgressBar loadingBar;
	private ProgressBar downloadFreeChapterPb;
	private ProgressBar downloadAllChapterPb; 
	private RadioGroup advancedReadRg;
	private RadioButton advanced5Rb;
	private RadioButton advanced10Rb;
	private RadioButton advancednoneRb;
	private ReaderDialog readerDialog; 
	private ReaderDialog downSureDialog;

	/**
	 * Chapter id handed to the reader, login and web screens; the extras default it to 0, and
	 * OnBackRead raises anything below 1 to 1.
	 */
	private int menuid = 1;
	/**
	 * Total price as text, filled from the vip order and placed between the two label halves by
	 * setDownLoadAllMoney.
	 */
	private String money = "0"; 
	private BookInfo bookInfo;
	private SpannableString spannableString;
	/**
	 * 1 for the free download and 2 for the full one; handler uses it to pick which progress bar
	 * to advance.
	 */
	private int downType = 1;
	private boolean bDowningFree = false;
	private boolean bDowningAll = false;
	/**
	 * Set after the first full-download tap, whatever the user answers in the confirm dialog, so
	 * later taps skip the dialog and go straight to downAllChapter.
	 */
	private boolean bDownAlert = false;

	private BookOfflineDownLoadUtil bookOfflineDownLoadUtil=null;
	/**
	 * Read from the disk cache; when empty, the all-chapter button opens the login screen instead
	 * of downloading.
	 */
	private String ggid = ""; 
	/**
	 * showDialog and showDownAllSureDialog do nothing until this is true, and only an all-chapter
	 * tap sets it.
	 */
	private boolean loading = false;
	/**
	 * A value of 1 makes OnBackRead just finish instead of opening a new reader screen.
	 */
	private int fromReadPage = 0;
	/**
	 * Stays null until message 1003 arrives, and downAllChapter ignores taps while it is null.
	 */
	private BooVipOrder bookviporder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_download);
		// initUI must run first: initData reads bookInfo.BookId from the extras, and the
		// read-ahead restore needs the radio buttons already found.
		initUI();
		initData();
		setUserDataAdvancedRead();
	}

	private void initUI() {
		ggid=CacheUtils.getInstance().getDiskCache("ggid"); 
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			bookInfo = (BookInfo) bundle.getSerializable("bookInfo");
			menuid = bundle.getInt("menuid", 0);
			fromReadPage = bundle.getInt("fromReadPage", 0);
		}
		bookNameTv = (TextView) findViewById(R.id.tv_down_book_name);
		backIv = (ImageView) findViewById(R.id.iv_back_download_chapter);
		loadingBar = (ProgressBar) findViewById(R.id.pb_download_chapter);
		downloadFreeChapterPb = (ProgressBar) findViewById(R.id.pb_download_chapter_all_free);
		downloadAllChapterPb = (ProgressBar) findViewById(R.id.pb_download_chapter_all);
		downloadAllMoneyTv = (TextView) findViewById(R.id.tv_download_chapter_all_money);
		tv_download_chapter_all_free=(TextView) findViewById(R.id.tv_download_chapter_all_free);
		

		advancedReadRg = (RadioGroup) findViewById(R.id.rg_advance_read);

		downloadFreeChapterPb.setProgress(0);
		downloadFreeChapterPb.setVisibility(View.GONE);  
		downloadAllChapterPb.setProgress(0);

		downloadAllChapterPb.setOnClickListener(this);

		advanced5Rb = (RadioButton) findViewById(R.id.rb_advanced_read_5);
		advanced10Rb = (RadioButton) findViewById(R.id.rb_advanced_read_10);
		advancednoneRb = (RadioButton) findViewById(R.id.rb_advanced_read_none);

		advancedReadRg.setOnCheckedChangeListener(this);
		backIv.setOnClickListener(this); 

		setDownLoadAllMoney();
		
		// Built up front so onBackPressed has an instance to cancel even if no download was
		// started.
		bookOfflineDownLoadUtil = new BookOfflineDownLoadUtil(this, handler);
		if(bookInfo!=null&&bookInfo.BookName!=null){
		     bookNameTv.setText(bookInfo.BookName); 
		}
	}

	private void initData() { 
		setloadingBarVisable(true); 
		// The result arrives in handler_book as what 1001.
		new BookInfoUtil(this, bookInfo.BookId, handler_book).execute(false);
		
		// Request arguments: request name, user id from the cache, book id and a fixed 1; the
		// reply comes to handlerVipInfo as what 1003.
		String[] vipInfoUrl = { "vipinfo", String.valueOf(ggid),
				String.valueOf(bookInfo.BookId), String.valueOf(1) };
		new BooVipOrderUtil(this, handlerVipInfo, bookInfo).execute(vipInfoUrl);
	} 

	private void setDownLoadAllMoney() {
		String allchapterText = this.getResources().getString(
				R.string.offline_chapter_all_left)
				+ money
				+ this.getResources()
						.getString(R.string.offline_chapter_all_right);
		spannableString = new SpannableString(allchapterText);
		// The span starts at character 6 and ends before the last character, so the text must be
		// at least 7 characters long; with 20 characters, indexes 6 to 18 shrink to 0.8 size and
		// the final one stays full size.
		spannableString.setSpan(new RelativeSizeSpan(0.8f), 6,
				allchapterText.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		downloadAllMoneyTv.setText(spannableString);
	}

	/**
	 * Maps the stored "0", "5" and "10" to changeCheck indexes 2, 0 and 1; any other number
	 * changes nothing, non-numeric text throws NumberFormatException, and a missing value selects
	 * 5 and saves "5".
	 */
	private void setUserDataAdvancedRead() {
		String advanced = SharePreferenceUtils.getString(this,
				"USER_CONFIG",
				"ADVACNED_READ");
		if (advanced != null && !advanced.equals("")) {
			if (Integer.parseInt(advanced) == 0) {
				changeCheck(2);
			} else if (Integer.parseInt(advanced) == 5) {
				changeCheck(0);
			} else if (Integer.parseInt(advanced) == 10) {
				changeCheck(1);
			}
		} else { 
			changeCheck(0);
			SharePreferenceUtils.putString(this,
					"USER_CONFIG",
					"ADVACNED_READ",
					"5");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_download_chapter:  
			onBackPressed();
			break;
		case R.id.pb_download_chapter_all_free: 
			if(!bDowningFree){
				int start=1;
				int end=bookInfo.free_web_max_menu_id;
				// A book with no free chapters makes the tap do nothing; start > end can only
				// happen when the limit is negative.
				if(bookInfo.free_web_max_menu_id==0){ 
					break;
				}
				if (start > end) { 
					Toast.makeText(this, this.getString(R.string.offline_error),
							Toast.LENGTH_SHORT).show(); 
					break;
				}
				bDowningFree=true;
				setloadingBarVisable(true);  
				downType=1;
				String[] str = { String.valueOf(start), String.valueOf(end), ggid,String.valueOf(bookInfo.BookId),
							String.valueOf(downType) };
				bookOfflineDownLoadUtil = new BookOfflineDownLoadUtil(OfflineDnldChapterActvity.this, handler);
				bookOfflineDownLoadUtil.execute(str);
				tv_download_chapter_all_free.setText(this.getString(R.string.offline_cancel));
			}
			else{
				bDowningFree=false;
				setloadingBarVisable(false);
				// The finish label is set by handler message -4, so a tap after completion returns
				// to the reader instead of cancelling.
				if(tv_download_chapter_all_free.getText().equals(this.getString(R.string.offline_finish))){
					OnBackRead();
				}
				else{ 
					bookOfflineDownLoadUtil.cancel(true);
					tv_download_chapter_all_free.setText(this.getString(R.string.offline_chapter_all_free));
				} 
			}
			break;
		case R.id.pb_download_chapter_all: 
			loading = true;
			if (StringUtils.isEmpty(ggid)) {
				OnBackLogin();
			} 
			else{
				// The confirm dialog's positive button calls downAllChapter through downListener.
				if (!bDownAlert){
					showDownAllSureDialog(this.getString(R.string.offline_down_sure));
					bDownAlert=true;
				}
				else{
					downAllChapter();
				} 
			}
			break;
		}
	}
	
	private void downAllChapter(){
		loading = true;
		if(!bDowningAll){ 
			if(bookviporder!=null){
				Log.e("donw", "user_balance:"+bookviporder.user_balance+",money:"+bookviporder.moneyall);
				// A balance below the total opens the top-up dialog, and nothing is downloaded.
				if(bookviporder.user_balance<bookviporder.moneyall){ 
					showDialog(this.getString(R.string.offline_order_tip)); 
				}
				else{ 
					bDowningAll=true;
					setloadingBarVisable(true);  
					downType=2;
					int start=1;
					int end=bookInfo.MaxMenuId;
					// The task only starts when the book reports at least one chapter.
					if (start <= end) { 
						String[] str = { String.valueOf(start), String.valueOf(end), ggid,String.valueOf(bookInfo.BookId),
								String.valueOf(downType) };
						bookOfflineDownLoadUtil = new BookOfflineDownLoadUtil(OfflineDnldChapterActvity.this, handler);
						bookOfflineDownLoadUtil.execute(str);
					} 
					downloadAllMoneyTv.setText(this.getString(R.string.offline_cancel));
				}
			}  
		}
		else{
			bDowningAll=false;
			setloadingBarVisable(false);
			// Label text set by handler message -5 marks completion.
			if(downloadAllMoneyTv.getText().equals(this.getString(R.string.offline_finish))){
				OnBackRead();
			}
			else{  
				// Cancelling restores the price label in place of the cancel text.
				bookOfflineDownLoadUtil.cancel(true); 
				setDownLoadAllMoney();
			} 
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed and cancels whichever download instance was created last.
		bookOfflineDownLoadUtil.cancel(true); 
		
		overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.i("advanced", checkedId+"");  
		switch (checkedId) {
		case R.id.rb_advanced_read_5:
			changeCheck(0);
			SharePreferenceUtils.putString(this,
					"USER_CONFIG",
					"ADVACNED_READ",
					"5");
			break;
		case R.id.rb_advanced_read_10:
			changeCheck(1);
			SharePreferenceUtils.putString(this,
					"USER_CONFIG",
					"ADVACNED_READ",
					"10");
			break;
		case R.id.rb_advanced_read_none:
			changeCheck(2);
			SharePreferenceUtils.putString(this,
					"USER_CONFIG",
					"ADVACNED_READ",
					"0");
			break;
		}
	}

	/**
	 * Index 0 is the 5-chapter option, 1 is 10 and 2 is none; the chosen button gets the selected
	 * right-hand drawable, the others the default one, and the checked states follow the same
	 * index.
	 */
	private void changeCheck(int selected) {
		advanced5Rb.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				(selected == 0) ? getResources().getDrawable(R.drawable.option_select) : getResources()
						.getDrawable(R.drawable.opt_def),
				null);
		advanced10Rb.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				(selected == 1) ? getResources().getDrawable(R.drawable.option_select) : getResources()
						.getDrawable(R.drawable.opt_def),
				null);
		advancednoneRb.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				(selected == 2) ? getResources().getDrawable(R.drawable.option_select) : getResources()
						.getDrawable(R.drawable.opt_def),
				null);
		advanced5Rb.setChecked(selected == 0);
		advanced10Rb.setChecked(selected == 1);
		advancednoneRb.setChecked(selected == 2);
	}
	
	private Handler handler_book = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1001: 
				if ((msg.obj != null)) {
					bookInfo = (BookInfo) msg.obj;
					Log.e("down", "freemaxid:"+bookInfo.free_web_max_menu_id); 
					if(bookInfo!=null){
						// A maximum is applied only when positive, so a zero count keeps the bar's
						// previous maximum.
						if(bookInfo.free_web_max_menu_id>0){
							downloadFreeChapterPb.setMax(bookInfo.free_web_max_menu_id);
						}
						if(bookInfo.MaxMenuId>0){
							downloadAllChapterPb.setMax(bookInfo.MaxMenuId); 
						}
					}
					// The spinner is hidden only when a book arrived; a null result leaves it
					// showing.
					setloadingBarVisable(false);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	// Positive what values are download progress; negative ones signal download events
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The positive value is used directly as progress, so what 12 on a bar whose maximum
			// is 40 shows 30 percent.
			if (msg.what > 0) {
				if (downType==1) {
					downloadFreeChapterPb.setProgress(msg.what);
				} else if(downType==2) {
					downloadAllChapterPb.setProgress(msg.what);
				}
			}
			// -1 ends a download, -2 and -3 reset the free and full bars, and -4 and -5 switch the
			// matching label to the finish text that the click handlers check.
			if (msg.what == -1) { 
				setloadingBarVisable(false);
				Toast.makeText(OfflineDnldChapterActvity.this,
						OfflineDnldChapterActvity.this.getString(R.string.offline_chapter_finsh),
						Toast.LENGTH_SHORT).show();  
			}
			if (msg.what == -2) {
				downloadFreeChapterPb.setProgress(0);
			}
			if (msg.what == -3) {
				downloadAllChapterPb.setProgress(0);
			}
			if(msg.what==-4){
				tv_download_chapter_all_free.setText(OfflineDnldChapterActvity.this.getString(R.string.offline_finish));
			}
			if(msg.what==-5){
				downloadAllMoneyTv.setText(OfflineDnldChapterActvity.this.getString(R.string.offline_finish));
			}
			return false;
		} 
	});

	private void setloadingBarVisable(boolean visable) {  
		// Only switches between VISIBLE and GONE, so a bar left INVISIBLE is never changed.
		if (visable && loadingBar.getVisibility() == View.GONE) {
			loadingBar.setVisibility(View.VISIBLE);
		} else if (!visable && loadingBar.getVisibility() == View.VISIBLE) {
			loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens web page 4 for this book and chapter, the top-up target of the balance dialog, and
	 * closes this screen.
	 */
	private void OnUserMoney() {
		Intent it = new Intent(this, WebActivity.class);
		Bundle bd = new Bundle();
		bd.putInt("pageid", 4);
		bd.putInt("bookid", bookInfo.BookId);
		bd.putInt("menuid", menuid);
		it.putExtras(bd);
		startActivity(it);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.alpha_out);
		finish();
	}
 
	private Handler handlerVipInfo = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1003) {
				// The spinner is hidden even when the order is null, and then the price stays "0".
				bookviporder = (BooVipOrder) msg.obj;
				if (bookviporder != null) {
					money = String.valueOf(bookviporder.moneyall);
					setDownLoadAllMoney();
				}
				setloadingBarVisable(false);
			}
			return false;
		}
	});

	ReaderDialog.OnDialogClickListener payListener = new ReaderDialog.OnDialogClickListener() {
		@Override
		public void onDialogClick(int state) {
			// 10001 is the positive button's state; any other state just closes the dialog.
			if (10001 == state) {
				readerDialog.dismiss();
				OnUserMoney();
			} else {
				readerDialog.dismiss();
			}
		}
	};
	
	ReaderDialog.OnDialogClickListener downListener = new ReaderDialog.OnDialogClickListener() {
		@Override
		public void onDialogClick(int state) {
			if (10001 == state) {
				downSureDialog.dismiss(); 
				downAllChapter();
			} else {
				downSureDialog.dismiss();
			}
		}
	};

	private void showDialog(String message) {
		if (loading) {
			// Built once and reused, so the message from the first call stays for later calls.
			if (readerDialog == null) {
				readerDialog = new ReaderDialog(this,
						R.style.readerDialog,
						4,
						"",
						message,
						this.getString(R.string.offline_pay_tip),
						this.getString(R.string.cancle),
						payListener);
			}
			if (!readerDialog.isShowing()) {
				readerDialog.show();
			}
		}
	}
	
	private void showDownAllSureDialog(String message) {
		if (loading) {
			if (downSureDialog == null) {
				// Like showDialog, the dialog is made once; its positive button starts the full
				// download through downListener.
				downSureDialog = new ReaderDialog(this,
						R.style.readerDialog,
						4,
						"",
						message,
						this.getString(R.string.download_start),
						this.getString(R.string.cancle),
						downListener);
			}
			if (!downSureDialog.isShowing()) {
				downSureDialog.show();
			}
		}
	}

	private void OnBackRead() {
		// When opened from the reader (fromReadPage 1) this only finishes, returning to that
		// reader; otherwise a new reader opens with a BookInfo carrying just the book id, e.g.
		// menuid 0 becomes chapter 1.
		if(fromReadPage!=1){
			if(menuid<=1){
				menuid=1;
			}
			Intent it=new Intent(this,BookReadActivity.class);
			Bundle bd=new Bundle();
			BookInfo tempBook=new BookInfo();
			tempBook.BookId=bookInfo.BookId;
			bd.putSerializable("bookInfo", tempBook);
			bd.putInt("menuid", menuid);  
			it.putExtras(bd); 
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
		}
		finish();
	}
 
	private void OnBackLogin() {
		// Passes the book, its id, the chapter and the "offlinedown" source tag to the login
		// screen, then closes this one.
		Intent it = new Intent(this, UserLoginActivity.class);
		it.putExtra("bookInfo", bookInfo); 
		it.putExtra("frompage", "offlinedown");
		it.putExtra("bookid", bookInfo.BookId);
		it.putExtra("menuid", menuid); 
		startActivity(it); 
		overridePendingTransition(R.anim.push_left_in,R.anim.alpha_out);
		finish();
	}
}
