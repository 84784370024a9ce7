/*
 * Signs a user in, either with username and password through LoginUtil or through a WebActivity
 * page for QQ or Sina login, and then routes to the next screen. Password login reports back
 * through the handler as message 1000 carrying a Boolean. Web login returns through
 * onActivityResult with a boolean extra named success. Both success paths call setUserInfo and
 * then pick a destination from the frompage extra read in initUI, passing bookid, menuid and
 * bookInfo along when forwarding to the order or offline download screen.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.LoginUtil;
import com.evrotia.bookv4.widget.ReaderDialog;
import com.evrotia.bookweb3.R;

public class UserLoginActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The QQ and Sina web logins share this request code, so onActivityResult handles both in one
	 * case.
	 */
	public static final int SINA_QQ_LOGIN_REQUEST = 10001;

	private Button loginBt;
	private ImageButton qqLoginBt;
	private ImageButton sinaLoginBt;

	private Button registBt;

	private EditText usernameEd;
	private EditText passEd;

	private String username;
	private String password;

	/**
	 * Stays empty when the intent has no extras; otherwise it comes from the frompage extra, which
	 * decides where a successful login leads.
	 */
	private String fromPage = "";
	/**
	 * Defaults to 0 when the extras lack bookid or menuid, and is forwarded unchanged to the next
	 * screen.
	 */
	private int bookid = 0;
	private int menuid = 0;
	private BookInfo bookInfo;

	private LoginUtil loginUtil;

	private ReaderDialog readerDialog;

	private ReaderApplication readerApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		readerApplication = (ReaderApplication) this.getApplication();
		initUI();
	}

	private void login() {
		showLoadingDialog();
		loginUtil = new LoginUtil(this, handler);
		System.out.println("用户名-->" + username);
		loginUtil.execute(username, password);
	}

	public void showLoadingDialog() {
		// Builds the dialog only while readerDialog is null. cancelLoadingDialog dismisses it and
		// clears the reference.
		if (null == readerDialog) {
			readerDialog = new ReaderDialog(this, R.style.readerDialog, 1,getString(R.string.login_loding));
			readerDialog.show();
		}
	}

	/**
	 * 取消加载动画
	 */
	public void cancelLoadingDialog() {
		if (null != readerDialog) {
			readerDialog.dismiss();
			readerDialog = null;
		}
	}

	private void qqLogin() {
		Intent intent = new Intent(this, WebActivity.class);
		// WebActivity opens with pageid 5 here and 6 for Sina, and both results come back under
		// SINA_QQ_LOGIN_REQUEST.
		intent.putExtra("pageid", 5);
		startActivityForResult(intent, SINA_QQ_LOGIN_REQUEST);
	}

	private void sinaLogin() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("pageid", 6);
		startActivityForResult(intent, SINA_QQ_LOGIN_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SINA_QQ_LOGIN_REQUEST:
			// A null result intent or a missing success extra counts as failure and shows the
			// failed toast.
			if (data != null && data.getBooleanExtra("success", false)) {
				setUserInfo();
				// Routes the same way as the password path, except that offlinedown is not matched
				// here and falls through to opening IndexActivity.
				if (!(StringUtils.isEmpty(fromPage)) && fromPage.equals("order")) {
					Intent it = new Intent(this, OrderActivity.class);
					it.putExtra("bookInfo", bookInfo);
					it.putExtra("bookid", bookid);
					it.putExtra("menuid", menuid);
					it.putExtra("auto_order", getIntent().getStringExtra("auto_order"));
					startActivity(it);
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				} else if (!(StringUtils.isEmpty(fromPage)) && fromPage.equals("read")) {
					setResult(1004);
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				} else if (!(StringUtils.isEmpty(fromPage)) && fromPage.equals("usercenter")) {
					readerApplication.userCenterView.getUserInfo();
					readerApplication.userCenterView.getActivityList();
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				} else if (!(StringUtils.isEmpty(fromPage)) && fromPage.equals("reward")) {
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				} else {
					readerApplication.userCenterView.getUserInfo();
					readerApplication.userCenterView.getActivityList();
					startActivity(new Intent(this, IndexActivity.class));
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				}
			} else {
				Toast.makeText(this, R.string.login_failed,Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void initUI() {
		loginBt = (Button) findViewById(R.id.bt_bogin);
		qqLoginBt = (ImageButton) findViewById(R.id.bt_qq);
		sinaLoginBt = (ImageButton) findViewById(R.id.bt_sina);

		usernameEd = (EditText) findViewById(R.id.ed_username);
		passEd = (EditText) findViewById(R.id.ed_password);
		registBt = (Button) findViewById(R.id.bt_to_regist);

		loginBt.setOnClickListener(this);
		qqLoginBt.setOnClickListener(this);
		sinaLoginBt.setOnClickListener(this);
		registBt.setOnClickListener(this);

		// getExtras returns null when the intent carries no extras, and then the fields keep their
		// defaults.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			fromPage = bundle.getString("frompage");
			bookid = bundle.getInt("bookid", 0);
			menuid = bundle.getInt("menuid", 0);
		}
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_bogin:
			username = usernameEd.getText().toString();
			password = passEd.getText().toString();
			// Username is checked before password, so when both are empty only the username field
			// shakes and its toast shows.
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(this, R.string.username_null,
						Toast.LENGTH_SHORT).show();
				Animation animation = AnimationUtils.loadAnimation(this,R.anim.shake);
				usernameEd.setAnimation(animation);
				usernameEd.startAnimation(animation);
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.password_null,
						Toast.LENGTH_SHORT).show();
				Animation animation = AnimationUtils.loadAnimation(this,R.anim.shake);
				passEd.setAnimation(animation);
				passEd.startAnimation(animation);
			} else {
				login();
			}
			break;
		case R.id.bt_qq:
			qqLogin();
			break;
		case R.id.bt_sina:
			sinaLogin();
			break;
		case R.id.bt_to_regist:
			startActivity(new Intent(this, UserRegistActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// While the loading dialog is up, back dismisses it and the activity stays open. The next
		// press refreshes user info when a user center view exists, then finishes.
		if (readerDialog != null && readerDialog.isShowing()){
			cancelLoadingDialog();
		}else{
			if (null != readerApplication.userCenterView) {
				readerApplication.userCenterView.getUserInfo();
			}
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		}
	}

	private void setUserInfo() {
		// A non-empty ggid from the disk cache is handed to readerApplication.touristToUser; a
		// null or empty value skips that step.
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		if (null != ggid && !ggid.equals("")) {
			Log.i("login", "ggid-->" + ggid);
			readerApplication.touristToUser(ggid);
		}
		if (readerDialog != null && readerDialog.isShowing())
			cancelLoadingDialog();
		if (null != readerApplication.userCenterView) {
			readerApplication.userCenterView.getUserInfo();
		}
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Dismissing first means every message, success or not, closes the loading dialog.
			cancelLoadingDialog();
			switch (msg.what) {
			case 1000:
				// requestGuess runs on every 1000 message before the result is checked, so it also
				// runs after a failed login.
				readerApplication.fragmentGuess.requestGuess();
				// msg.obj is read as a Boolean; null or false shows the failure toast and keeps
				// the activity open.
				if (msg.obj != null && (Boolean) msg.obj == true) {
					setUserInfo();
					cancelLoadingDialog();
					Toast.makeText(UserLoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();

					if (!(StringUtils.isEmpty(fromPage))
							&& fromPage.equals("order")) {
						Intent it = new Intent(UserLoginActivity.this,
								OrderActivity.class);
						it.putExtra("bookInfo", bookInfo);
						it.putExtra("bookid", bookid);
						it.putExtra("menuid", menuid);
						it.putExtra("auto_order", getIntent().getStringExtra("auto_order"));
						startActivity(it);
						finish();
						overridePendingTransition(R.anim.alpha_in,
								R.anim.push_right_out);
					} else if (!(StringUtils.isEmpty(fromPage))
							&& fromPage.equals("read")) {
						setResult(1004);
						finish();
						overridePendingTransition(R.anim.alpha_in,
								R.anim.push_right_out);
					} else if (!(StringUtils.isEmpty(fromPage))
							&& fromPage.equals("usercenter")) {
						readerApplication.userCenterView.getUserInfo();
						readerApplication.userCenterView.getActivityList();
						finish();
						overridePendingTransition(R.anim.alpha_in,
								R.anim.push_right_out);
					} else if (!(StringUtils.isEmpty(fromPage))
							&& fromPage.equals("reward")) {
						finish();
						overridePendingTransition(R.anim.alpha_in,
								R.anim.push_right_out);
					} else if (!(StringUtils.isEmpty(fromPage))
							&& fromPage.equals("offlinedown")) {
						// offlinedown builds a new BookInfo holding only bookid for
						// OfflineDnldChapterActvity, rather than forwarding the bookInfo extra.
						BookInfo bookInfo = new BookInfo();
						bookInfo.BookId = bookid;
						Intent it = new Intent(UserLoginActivity.this,
								OfflineDnldChapterActvity.class);
						it.putExtra("bookInfo", bookInfo);
						it.putExtra("menuid", menuid);
						startActivity(it);
						finish();
						overridePendingTransition(R.anim.alpha_in,
								R.anim.push_right_out);
					} else {
						// When frompage matches no known value, the user center is refreshed and
						// IndexActivity is opened.
						readerApplication.userCenterView.getUserInfo();
						readerApplication.userCenterView.getActivityList();
						startActivity(new Intent(UserLoginActivity.this, IndexActivity.class));
						finish();
						overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
					}
				} else {
					Toast.makeText(UserLoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			return false;
		}
	});
}
