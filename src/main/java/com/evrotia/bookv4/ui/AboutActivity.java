/*
 * Shows the about screen: the app's version name, plus buttons that open web pages, the feedback
 * screen or an app update check. onCreate gets the shared AppContext before initUI runs, because
 * initUI reads the package version from it. onClick then routes each tapped view by its id. The
 * update check gathers a book id, a mobile version and a platform id and hands them to
 * UpdateManager together with the tapped layout.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.UpdateManager;
import com.evrotia.bookv4.logic.BookInfoUtil;
import com.evrotia.bookweb3.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backBt;
	private Button functionBt;
	private Button questionBt;
	private Button adviceBt;
	private RelativeLayout newBt;
	private TextView versionTv;
	private AppContext appContext;
	private ProgressBar progressBar;
	ImageView iv_new_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Must be assigned before initUI. Both the version label and the update check read from
		// this field, so calling initUI first would use a null field.
		appContext = AppContext.getInstance();
		initUI();

	}

	private void initUI() {
		iv_new_msg = (ImageView) findViewById(R.id.iv_new_msg);
		backBt = (ImageView) findViewById(R.id.bt_back_about);
		functionBt = (Button) findViewById(R.id.bt_about_introduce);
		questionBt = (Button) findViewById(R.id.bt_about_question);
		adviceBt = (Button) findViewById(R.id.bt_about_advice);
		newBt = (RelativeLayout) findViewById(R.id.bt_about_check_new);
		versionTv = (TextView) findViewById(R.id.tv_about_version);
		backBt.setOnClickListener(this);
		functionBt.setOnClickListener(this);
		questionBt.setOnClickListener(this);
		adviceBt.setOnClickListener(this);
		newBt.setOnClickListener(this);

		String verStr = "Version ";
		// The label is the literal "Version " followed by the installed package's versionName.
		versionTv.setText(verStr + appContext.getPackageInfo().versionName);
		progressBar = (ProgressBar) findViewById(R.id.pb_attendance);
		// The marker is only ever made visible here. When the flag is false, its visibility stays
		// as the layout sets it.
		if (ReaderApplication.APK_READ_INSTALL) {
			iv_new_msg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back_about:
			finish();
			// The transition is set right after finish, so the screen underneath fades in while
			// this one slides out to the right.
			this.overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
			break;
		case R.id.bt_about_introduce:
			Intent it = new Intent(AboutActivity.this, WebActivity.class);
			Bundle bundle = new Bundle();
			// WebActivity learns which page to show from the "pageid" extra. It is 1 for the
			// introduction button and 2 for the question button below.
			bundle.putInt("pageid", 1);
			it.putExtras(bundle);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.bt_about_question:
			it = new Intent(AboutActivity.this, WebActivity.class);
			bundle = new Bundle();
			bundle.putInt("pageid", 2);
			it.putExtras(bundle);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.bt_about_advice:
			it = new Intent(AboutActivity.this, UserFeedbackActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.bt_about_check_new:
			// The bar is shown only if it was hidden, so repeated taps leave it as it is.
			if (progressBar.getVisibility() == View.GONE)
				progressBar.setVisibility(View.VISIBLE);
			int bookid = 0;
			// The book id stays 0 unless the assets yield a BookInfo, in which case its BookId is
			// used.
			BookInfo bookinfo = new BookInfoUtil(AboutActivity.this, 0, null).getAssets(AboutActivity.this);
			if(bookinfo != null) bookid = bookinfo.BookId;
			String m_ver = appContext.GetMobileVersion();
			int pid = appContext.GetPlatformId();
			// 全本版本使用固定的书籍ID检查更新
			if(AboutActivity.this.getString(R.string.version_type).equals("all_book")) bookid = 10000000;
			// For an all_book build, the id passed here is always 10000000, whatever the assets
			// hold. The tapped layout is handed over as the last argument.
			UpdateManager.getUpdateManager().checkAppUpdate(AboutActivity.this, true, bookid, m_ver, pid,newBt);
			// The bar is hidden as soon as checkAppUpdate returns, so it is visible only for the
			// length of that call.
			progressBar.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}
	
	@Override  
    public void onBackPressed() {  
		super.onBackPressed();
		finish();
		this.overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);  
	}

}
