/*
 * Collects feedback text and a phone number and submits them. initUI pre-fills the phone field
 * from the device's line number when the system reports one. submitContent validates both fields
 * and shakes the one that fails. It then disables the submit button and hands both strings to
 * FeedBackUtil with the handler, whose message 1001 re-enables the button and reports success or
 * failure.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrotia.bookv4.logic.FeedBackUtil;
import com.evrotia.bookweb3.R;

public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backIv;
	private Button submitBt;
	private EditText contentEv;
	private EditText phoneEv;

	private String contentStr;
	private String phonestr;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initUI();
	}

	private void initUI() {
		backIv = (ImageView) findViewById(R.id.iv_back_feedback);
		submitBt = (Button) findViewById(R.id.bt_feedback_submit_bt);
		contentEv = (EditText) findViewById(R.id.ed_feed_content);
		phoneEv = (EditText) findViewById(R.id.ed_feedback_phone);
		progressBar = (ProgressBar) findViewById(R.id.pb_feedback);

		submitBt.setOnClickListener(this);
		backIv.setOnClickListener(this);

		// 电话号码 
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null or an empty string, and in either case the field is left
		// blank for the user to fill.
		if (tm.getLine1Number() != null && !tm.getLine1Number().equals("")) {
			phonestr = tm.getLine1Number();
			phoneEv.setText(phonestr);
		}
	}

	private void submitContent() {
		contentStr = contentEv.getText().toString();
		phonestr = phoneEv.getText().toString();
		// Feedback needs at least 5 characters, so a 4-character entry is rejected here and
		// nothing is sent.
		if (TextUtils.isEmpty(contentStr) || contentStr.length() < 5) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
			contentEv.setAnimation(animation);
			contentEv.startAnimation(animation);
			return;
		}
		// The phone number must be exactly 11 characters long; only its length is checked, not
		// whether it holds digits.
		if (TextUtils.isEmpty(phonestr) || phonestr.length() != 11) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
			phoneEv.setAnimation(animation);
			phoneEv.startAnimation(animation);
			return;
		}
		// The button stays disabled until the handler's 1001 message, so repeated taps cannot send
		// the same feedback twice.
		submitBt.setEnabled(false);
		requestData();
	}

	private void requestData() {
		progressBar.setVisibility(View.VISIBLE);
		new FeedBackUtil(this, handler).execute(contentStr, phonestr);
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1001:
				submitBt.setEnabled(true);
				// msg.obj is read as a Boolean, and null counts as failure. On success only the
				// content is cleared, so the phone number stays for the next submission.
				if (null != msg.obj && (Boolean) msg.obj) {
					contentEv.setText("");
					Toast.makeText(UserFeedbackActivity.this, R.string.feed_submit_success, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(UserFeedbackActivity.this, R.string.feed_submit_failed, Toast.LENGTH_LONG).show();
				}
				break;
			}

			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_feedback_submit_bt:
			submitContent();
			break;
		case R.id.iv_back_feedback:
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

}
