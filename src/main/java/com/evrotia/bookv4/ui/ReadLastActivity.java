/*
 * Shows the page reached at the end of a book: up to four recommended book covers and a reward
 * form for tipping the current book from the user's balance. onCreate binds the views and starts a
 * recommendation request. The submit button starts a reward request. Both requests get the
 * activity's handler, and their results arrive there as messages that update the UI. The preset
 * radio buttons and the custom-amount field share the fields guli, guliIndex and selectIndex, so
 * whichever was touched last decides the amount sent.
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

import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.GuessInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.GuessUtil;
import com.evrotia.bookv4.logic.RewardUtil;
import com.evrotia.bookv4.widget.ReaderDialog;
import com.evrotia.bookweb3.R;

import java.util.List;

/**
* 最后一页 页面 Class
*/
public class ReadLastActivity extends BaseActivity implements View.OnClickListener
{
	private int bookId;																	// book id
	private GuessUtil guessUtil;
	private RewardUtil rewardUtil;
	private GuessInfo guessInfo;
	private ReaderApplication readerApplication;
	private ImageView guessIv1, guessIv2, guessIv3, guessIv4, backIv;					// 书籍图片、返回按钮
	private RadioButton reward1Bt, reward2Bt, reward3Bt, reward4Bt;						// 打赏选项
	private Button submitBt, findBt;													// 确定是否打赏、随便看看按钮
	private String ggid;																// 用户id
	private FinalBitmap fb;
	private ProgressBar progressBar;													// 进度条
	private int guli;																	// 财富数
	/**
	 * The value 5 means no preset is chosen. Values 1 to 4 match the four radio buttons. The text
	 * watcher uses this value to restore the chosen button when the custom field is cleared.
	 */
	private int guliIndex = 5;															// 打赏index
	private EditText rewardEd;															// 自定义打赏
	private BookInfo bookInfo;
	/**
	 * True only while a preset button (index 1 to 4) is checked. Submit needs either this flag or
	 * a non-empty custom amount.
	 */
	private boolean selectIndex = false;
	private ReaderDialog readerDialog;
	/**
	 * Runs on the main thread, so each case may touch views directly. Code 1001 brings
	 * recommendations, 1003 the reward result as a Boolean, and 1004 an insufficient-balance
	 * notice.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// A null payload keeps any earlier guessInfo, but the covers are still refreshed from
			// it.
			case 1001: // 猜你喜欢数据返回
				if (null != msg.obj)
					guessInfo = (GuessInfo) msg.obj;
				refreshGuessUI();
				break;

			case 1003: // 打赏结果返回
				readerDialog.cancel();	
				if (null != msg.obj && (Boolean) msg.obj)
				{
					String content = getResources().getString(R.string.reward_success);
					readerDialog = new ReaderDialog(ReadLastActivity.this, R.style.readerDialog, 2, "提示", content);
					readerDialog.show();
					if(readerApplication.bookUser != null)
					{
						// The balance is reduced locally by the amount just sent, so the user
						// centre view can redraw without a new fetch.
						readerApplication.bookUser.balance -= guli;
						if(readerApplication.userCenterView != null)
							readerApplication.userCenterView.refreshUI();
					}
					// guliIndex is reset before the text is cleared. The setText("") then fires
					// onTextChanged with empty text, which calls setRadioButtonCheck(guliIndex),
					// now 5, and unchecks every preset.
					guliIndex = 5;
					guli = 0;
					rewardEd.setText("");
					setRadioButtonCheck(5);
				}
				else
				{
					String content = getResources().getString(R.string.reward_failed);
					readerDialog = new ReaderDialog(ReadLastActivity.this, R.style.readerDialog, 2, "提示", content);
					readerDialog.show();
				}
				break;
			// Submit is re-enabled here. The dialog offers a recharge button, which is handled by
			// no_moneyListener.
			case 1004: // 余额不足
				if(readerDialog!=null)
					readerDialog.cancel();
				submitBt.setEnabled(true);
				readerDialog = new ReaderDialog(ReadLastActivity.this, R.style.readerDialog, 4, getResources().getString(R.string.reward_dialog_tips),
						getResources().getString(R.string.reward_nomoney_failed), getResources().getString(R.string.reward_nomoney_btn),getResources().getString(R.string.cancle), no_moneyListener);
				readerDialog.show();
				break;
			default:
				break;
			}
			// This runs after every message, including unknown codes, so the spinner shown by
			// requestGuessDate is always hidden once any reply arrives.
			progressBar.setVisibility(View.GONE);
			return false;
		}
	});
	ReaderDialog.OnDialogClickListener no_moneyListener = new ReaderDialog.OnDialogClickListener()
	{

		@Override
		public void onDialogClick(int state)
		{
			// The dialog reports 10001 for its confirm button. Any other state only dismisses it.
			// The book id is passed so the web page can refer back to this book.
			if(state == 10001)
			{
				Intent intent=new Intent(ReadLastActivity.this,WebActivity.class);
				intent.putExtra("pageid", 4);
				intent.putExtra("bookid", bookId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last_command);
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		readerApplication = (ReaderApplication)getApplication();
		// When the extra is missing, this defaults to 0, and reward() then closes its progress
		// dialog without sending anything.
		bookId = getIntent().getIntExtra("bookid", 0);
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		initGuessUI();
		initRewardUI();
		requestGuessDate();
	}
	
	/**
	 * 返回按钮捕获
	 */
	@Override
	public void onBackPressed()
	{
		// After the default back handling, the user is sent to the index screen instead of the
		// previous screen in the stack.
		super.onBackPressed();
		if(readerDialog != null && readerDialog.isShowing())
			readerDialog.cancel();
		Intent intent = new Intent(this, IndexActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	private void initGuessUI()
	{
		guessIv1 = (ImageView) findViewById(R.id.iv_guess_book_2);
		guessIv2 = (ImageView) findViewById(R.id.iv_guess_book_3);
		guessIv3 = (ImageView) findViewById(R.id.iv_guess_book_4);
		guessIv4 = (ImageView) findViewById(R.id.iv_guess_book_5);
	}

	private void initRewardUI()
	{
		reward1Bt = (RadioButton) findViewById(R.id.bt_reward_1);
		reward2Bt = (RadioButton) findViewById(R.id.bt_reward_2);
		reward3Bt = (RadioButton) findViewById(R.id.bt_reward_3);
		reward4Bt = (RadioButton) findViewById(R.id.bt_reward_4);
		submitBt = (Button) findViewById(R.id.bt_reward_submit);
		findBt = (Button) findViewById(R.id.bt_read_last_find);
		backIv = (ImageView) findViewById(R.id.iv_back_last_read);
		rewardEd = (EditText) findViewById(R.id.ed_reward);
		progressBar = (ProgressBar) findViewById(R.id.pb_last_read);
		findBt.setOnClickListener(this);
		reward4Bt.setOnClickListener(this);
		reward3Bt.setOnClickListener(this);
		reward2Bt.setOnClickListener(this);
		reward1Bt.setOnClickListener(this);
		submitBt.setOnClickListener(this);
		backIv.setOnClickListener(this);
		// Typing a custom amount unchecks the presets. Clearing the field brings back the last
		// preset stored in guliIndex.
		rewardEd.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (TextUtils.isEmpty(rewardEd.getText().toString()))
				{
					Log.i("reward", "输入为空");
					setRadioButtonCheck(guliIndex);
				}
				else
				{
					Log.i("reward", "输入为不空");
					// guli now holds the typed number, so a custom amount overrides any preset
					// value.
					guli = Integer.parseInt(rewardEd.getText().toString());
					setRadioButtonCheck(5);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
	}

	private void requestGuessDate()
	{
		progressBar.setVisibility(View.VISIBLE);
		guessUtil = new GuessUtil(this, handler);
		// The first history entry supplies the book id used for recommendations. With no history,
		// "0" is sent. The user id comes from the disk cache under the key "ggid".
		List<BookHistory> historyList = new BookHistoryUtil().GetList();
		guessUtil = new GuessUtil(this, handler);
		String bookid = "0";
		if(historyList != null && !historyList.isEmpty())
		{
			bookid = String.valueOf(historyList.get(0).book_id);
		}
		guessUtil.execute(CacheUtils.getInstance().getDiskCache("ggid"), bookid);
	}

	private void refreshGuessUI()
	{
		// Covers are only changed when isNew is 0 and the list has entries. Otherwise, the views
		// keep their current visibility.
		if (guessInfo != null)
			if (guessInfo.isNew == 0)
			{
				if (guessInfo.like != null && !guessInfo.like.isEmpty())
				{
					if (guessInfo.like != null && !guessInfo.like.isEmpty())
					{
						if (guessInfo.like.size() > 0)
						{
							guessIv1.setVisibility(View.VISIBLE);
							fb.display(guessIv1, guessInfo.like.get(0).Webface);
							guessIv1.setOnClickListener(this);
						}
						else
						{
							guessIv1.setVisibility(View.GONE);
						}
						// Each slot is shown only if the list reaches that position. With two
						// items, covers 1 and 2 load their Webface images, and covers 3 and 4 are
						// hidden.
						if (guessInfo.like.size() > 1)
						{
							guessIv2.setVisibility(View.VISIBLE);
							fb.display(guessIv2, guessInfo.like.get(1).Webface);
							guessIv2.setOnClickListener(this);
						}
						else
						{
							guessIv2.setVisibility(View.GONE);
						}
						if (guessInfo.like.size() > 2)
						{
							guessIv3.setVisibility(View.VISIBLE);
							fb.display(guessIv3, guessInfo.like.get(2).Webface);
							guessIv3.setOnClickListener(this);
						}
						else
						{
							guessIv3.setVisibility(View.GONE);
						}
						if (guessInfo.like.size() > 3)
						{
							guessIv4.setVisibility(View.VISIBLE);
							fb.display(guessIv4, guessInfo.like.get(3).Webface);
							guessIv4.setOnClickListener(this);
						}
						else
						{
							guessIv4.setVisibility(View.GONE);
						}
					}
				}

			}
	}

	/**
	 * Index 1 to 4 checks that button, sets the selected icon, and sets guli to 88, 188, 888 or
	 * 1000. Index 5 unchecks all four buttons, sets the default icons, and leaves guli unchanged.
	 */
	private void setRadioButtonCheck(int i)
	{
		if (i == 5)
		{
			selectIndex = false;
		}
		else
		{
			selectIndex = true;
		}
		reward1Bt.setChecked(i == 1);
		reward1Bt.setCompoundDrawablesWithIntrinsicBounds(null, null, i == 1 ? getResources().getDrawable(R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		// Each line like this keeps the previous guli unless its own index matches. So exactly one
		// preset amount, or none, is applied.
		guli = i == 1 ? 88 : guli;
		reward2Bt.setChecked(i == 2);
		reward2Bt.setCompoundDrawablesWithIntrinsicBounds(null, null, i == 2 ? getResources().getDrawable(R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		guli = i == 2 ? 188 : guli;
		reward3Bt.setChecked(i == 3);
		reward3Bt.setCompoundDrawablesWithIntrinsicBounds(null, null, i == 3 ? getResources().getDrawable(R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		guli = i == 3 ? 888 : guli;
		reward4Bt.setChecked(i == 4);
		reward4Bt.setCompoundDrawablesWithIntrinsicBounds(null, null, i == 4 ? getResources().getDrawable(R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		guli = i == 4 ? 1000 : guli;
	}

	private void reward()
	{
		String content = getResources().getString(R.string.reward_ing);
		readerDialog = new ReaderDialog(ReadLastActivity.this, R.style.readerDialog, 1, content);
		readerDialog.show();
		// The progress dialog is shown first, and each path that sends no request cancels it
		// again.
		if (bookId != 0)
		{
			// A non-empty custom field wins over the preset amount, using the same parse as the
			// text watcher.
			if (!TextUtils.isEmpty(rewardEd.getText().toString()))
				guli = Integer.parseInt(rewardEd.getText().toString());
			ggid = CacheUtils.getInstance().getDiskCache("ggid");
			// With no cached user id, the user is sent to login. The book info and the "reward"
			// tag go with the intent, so the login page knows where the user came from.
			if (ggid != null && !ggid.equals(""))
			{
				rewardUtil = new RewardUtil(this, handler, bookId, guli, ggid);
				rewardUtil.execute();
			}
			else
			{
				readerDialog.cancel();
				Intent intent = new Intent(this, UserLoginActivity.class);
				intent.putExtra("bookInfo",bookInfo);
				intent.putExtra("frompage", "reward");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		}
		else
			readerDialog.cancel();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		switch (v.getId())
		{
		case R.id.iv_back_last_read:
			onBackPressed();
			break;
		case R.id.bt_read_last_find:
			intent.setClass(this, IndexActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			break;
		case R.id.iv_guess_book_2:
			// Each cover passes the book at its position, or null when the list is too short. This
			// activity finishes itself, so back from the detail page does not return here.
			BookInfo bookInfo1 = guessInfo.like.size() > 0 ? guessInfo.like.get(0) != null ? guessInfo.like.get(0) : null : null;
			intent.putExtra("bookInfo", bookInfo1);
			intent.putExtra("readLast", "readLast");
			intent.setClass(this, BookDetailActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.iv_guess_book_3:
			BookInfo bookInfo2 = guessInfo.like.size() > 1 ? guessInfo.like.get(1) != null ? guessInfo.like.get(1) : null : null;
			intent.putExtra("bookInfo", bookInfo2);
			intent.setClass(this, BookDetailActivity.class);
			intent.putExtra("readLast", "readLast");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.iv_guess_book_4:
			BookInfo bookInfo3 = guessInfo.like.size() > 2 ? guessInfo.like.get(2) != null ? guessInfo.like.get(2) : null : null;
			intent.putExtra("bookInfo", bookInfo3);
			intent.setClass(this, BookDetailActivity.class);
			intent.putExtra("readLast", "readLast");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.iv_guess_book_5:
			BookInfo bookInfo4 = guessInfo.like.size() > 3 ? guessInfo.like.get(3) != null ? guessInfo.like.get(3) : null : null;
			intent.putExtra("bookInfo", bookInfo4);
			intent.setClass(this, BookDetailActivity.class);
			intent.putExtra("readLast", "readLast");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		// guliIndex is set before the field is cleared. The text watcher then sees empty text and
		// re-selects this same button instead of clearing it.
		case R.id.bt_reward_1:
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
			// With neither a custom amount nor a preset, no request is made. The custom field
			// shakes to show that an amount is needed.
			if (!TextUtils.isEmpty(rewardEd.getText().toString()) || selectIndex)
			{
				reward();
			}
			else
			{
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				rewardEd.setAnimation(shake);
				rewardEd.startAnimation(shake);
			}
			break;
		default:
			break;
		}
	}
}
