/*
 * Collects a phone-or-email and a password, checks their lengths, and hands them to RegistUtil,
 * which reports back through the handler with message 1002 (success) or 1003 (failure). On success
 * with a passport, refreshUI shows it in a banner, refreshes the application's user-center and
 * guess views, and converts a cached tourist ggid. Three seconds later it opens IndexActivity and
 * closes this screen. Both message codes hide the progress bar shown by regist().
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.RegistUtil;
import com.evrotia.bookweb3.R;

/**
 * 用户注册类
 */
public class UserRegistActivity extends BaseActivity implements View.OnClickListener {
	/** 手机或邮箱编辑框 */
	private EditText phoneEd;
	/** 密码编辑框 */
	private EditText passEd;
	/** 注册按钮 */
	private Button registBt;
	/** 返回按钮 */
	private ImageView backBt;
	/** 注册的网络类 */
	private RegistUtil registUtil;
	/** 电话号 */
	private String phoneStr;
	/** 密码 */
	private String password;

	/**
	 * Application object whose userCenterView and fragmentGuess are refreshed after a successful
	 * registration.
	 */
	private ReaderApplication readerApplication;

	/** 加载进度条 */
	private ProgressBar progressBar;
	/** 注册成功提示框 */
	private FrameLayout frameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		readerApplication = (ReaderApplication) getApplication();
		initUI();
	}

	/** 初始化UI */
	private void initUI() {
		phoneEd = (EditText) findViewById(R.id.ed_regist_username);
		passEd = (EditText) findViewById(R.id.ed_regist_password);
		registBt = (Button) findViewById(R.id.bt_regist);
		backBt = (ImageView) findViewById(R.id.bt_back_login);
		progressBar = (ProgressBar) findViewById(R.id.pb_regist);
		frameLayout = (FrameLayout) findViewById(R.id.fl_regist_success);
		registBt.setOnClickListener(this);
		backBt.setOnClickListener(this);
	}

	/**
	 * 开始调用网络注册
	 */
	private void regist() {
		// Stays visible until the handler receives 1002 or 1003.
		progressBar.setVisibility(View.VISIBLE);
		// A new RegistUtil is built on every attempt, with the handler that turns its result into
		// UI updates; execute receives the phone first and the password second, read from the
		// fields set in onClick.
		registUtil = new RegistUtil(this, handler);
		registUtil.execute(phoneStr, password);
	}

	/**
	 * 注册成功后刷新界面UI
	 */
	private void refreshUI(String passport) {
		Toast.makeText(UserRegistActivity.this, R.string.regist_success, Toast.LENGTH_SHORT).show();
		frameLayout.setVisibility(View.VISIBLE);
		// Banner text is left resource + passport + right resource, so the passport sits between
		// the two fixed phrases.
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.regist_success_tips_left));
		sb.append(passport);
		sb.append(getResources().getString(R.string.regist_success_tips_right));
		TextView tips = (TextView) frameLayout.findViewById(R.id.tv_regist_tips);
		tips.setText(sb.toString());

		readerApplication.userCenterView.getActivityList();

		readerApplication.userCenterView.getUserInfo();
		// 猜你喜欢
		readerApplication.fragmentGuess.requestGuess();

		// 游客插入
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		// Only a non-null, non-empty cached ggid triggers touristToUser; a missing one skips the
		// conversion.
		if(ggid != null && !ggid.equals("")){
			readerApplication.touristToUser(ggid);
		}
		
		// Posting with a 3000 ms delay keeps the success banner on screen for three seconds before
		// IndexActivity starts; onBackPressed then finishes this activity.
		frameLayout.postDelayed(new Runnable() {

			public void run() {
				startActivity(new Intent(UserRegistActivity.this, IndexActivity.class));
				onBackPressed();
			}
		}, 3000);

		// Hidden at once, even though navigation waits for the delayed runnable.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back_login:
			onBackPressed();
			break;
		case R.id.bt_regist:
			phoneStr = phoneEd.getText().toString();
			password = passEd.getText().toString();

			// Phone must have at least 5 characters: "1234" is rejected with a toast and a shake,
			// "12345" passes.
			if (TextUtils.isEmpty(phoneStr) || phoneStr.length() < 5) {
				Toast.makeText(UserRegistActivity.this, R.string.username_null, Toast.LENGTH_SHORT).show();
				Animation animation = AnimationUtils.loadAnimation(UserRegistActivity.this, R.anim.shake);
				phoneEd.setAnimation(animation);
				phoneEd.startAnimation(animation);
			} else if (TextUtils.isEmpty(password) || password.length() < 6) {
				Toast.makeText(UserRegistActivity.this, R.string.password_null, Toast.LENGTH_SHORT).show();
				Animation animation = AnimationUtils.loadAnimation(UserRegistActivity.this, R.anim.shake);
				passEd.setAnimation(animation);
				passEd.startAnimation(animation);
			} else {
				// Reached only when both checks pass; phoneStr and password already hold the text
				// regist() sends.
				regist();
			}
			break;
		default:
			break;
		}
	};

	/**
	 * Created with the activity, so it runs on the thread that built it; RegistUtil posts its
	 * result here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1002: // 注册成功消息

				// A success with null or empty obj only shows the toast and hides the bar: no
				// banner and no navigation.
				if ((msg.obj != null) && !TextUtils.isEmpty(msg.obj.toString())) {
					refreshUI(msg.obj.toString());
				} else {
					Toast.makeText(UserRegistActivity.this, R.string.regist_success, Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.GONE);
				}
				break;
			case 1003: // 注册失败消息
				if (msg.obj != null) {
					String errorCode = msg.obj.toString();

					// Each known code maps to its own toast; any other code shows nothing, but the
					// bar is still hidden below.
					if (errorCode.equals("401")) {
						Toast.makeText(UserRegistActivity.this, R.string.regist_user_exist, Toast.LENGTH_LONG).show();
					} else if (errorCode.equals("400")) {
						System.out.println("注册失败-->//参数错误");
						Toast.makeText(UserRegistActivity.this, R.string.regist_user_parameter_error,
								Toast.LENGTH_LONG).show();
					} else if (errorCode.equals("406")) {
						System.out.println("注册失败-->//账号名或密码合法性验证失败");
						Toast.makeText(UserRegistActivity.this, R.string.regist_user_legal_error, Toast.LENGTH_LONG)
								.show();
					} else if (errorCode.equals("101")) {
						System.out.println("注册失败-->//注册接口调用失败");
						Toast.makeText(UserRegistActivity.this, R.string.regist_user_system_error,
								Toast.LENGTH_LONG).show();
					} else if (errorCode.equals("reg_gt_3")) {
						System.out.println("注册失败-->//注册超过3次");
						Toast.makeText(UserRegistActivity.this, R.string.regist_too_more, Toast.LENGTH_LONG).show();
					}
				}
				progressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// for a plain Handler.
			return false;
		}
	});

	@Override
	public void onBackPressed() {
		// finish() and the slide transition run after the default back handling, so every exit
		// from this screen uses the same animation.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

}
