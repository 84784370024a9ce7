/*
 * Shows the current month's check-in calendar and banner, and lets the user check in for today or
 * for a tapped calendar day. onCreate sets image-loading defaults and views, then requests
 * attendance info for the cached ggid; the handler receives it as code 1000 and rebinds the
 * calendar. A check-in goes through attendance(), which shows a loading dialog and is answered as
 * code 1001. On success, the calendar entry at position is marked signed locally, info is
 * refetched with forced refresh, and the reward parsed from Content is shown and returned through
 * setResult(1000, ...). The position field links the chosen day to the entry updated on success.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.adapter.CalendarAdpter;
import com.evrotia.bookv4.been.AttendResult;
import com.evrotia.bookv4.been.AttendanceInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.AttendUtil;
import com.evrotia.bookv4.logic.AttendanceInfoUtil;
import com.evrotia.bookv4.widget.DollGridView;
import com.evrotia.bookv4.widget.ReaderDialog;
import com.evrotia.bookweb3.R;

/**
 * 用户签到
 * 
 */
public class UserAttendanceActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView themeIv, backIv;// 图片、列表背景和返回按钮
	private TextView monthTv;
	private DollGridView calendarGridView;// 日历列表
	private Button attendaceBt;// 购买娃娃
	private CalendarAdpter calendarAdpter;// 日历适配器
	private AttendanceInfo attendanceInfo;// 用户签到信息
	private AttendResult attendResult;// 签到结果
	private FinalBitmap fb;
	BitmapDisplayConfig bitmapDisplayConfig;
	Button bt_sign;
	private ReaderApplication application;
	/**
	 * Parses the reward JSON carried in a successful check-in result.
	 */
	private Gson gson = new GsonBuilder().create();
	private ProgressBar progressBar;// 请求进度条
	private ReaderDialog readerDialog;// 提示框
	/**
	 * Set by the sign button or by a calendar tap before the request; read when the 1001 success
	 * arrives.
	 */
	private int position;// 当前签到天数的对应在list里的index

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
		application = (ReaderApplication) getApplication();
		fb = FinalBitmap.create(this);// 初始化fb
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);// 没有动画
		bitmapDisplayConfig.setAnimationType(1);// 设置动画类型
		// Loading and failure placeholders use the same drawable.
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.img_default_3));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(this
				.getResources(), R.drawable.img_default_3));
		initUI();
		// false asks for a non-forced fetch, unlike the forced refetch after a successful
		// check-in.
		getUserAttenInfo(false);
	}

	private void initUI() {
		themeIv = (ImageView) findViewById(R.id.iv_banner);
		attendaceBt = (Button) findViewById(R.id.bt_buy_doll);
		backIv = (ImageView) findViewById(R.id.iv_back_attendance);
		calendarGridView = (DollGridView) findViewById(R.id.gv_calendar);
		progressBar = (ProgressBar) findViewById(R.id.pb_attendance);
		monthTv = (TextView) findViewById(R.id.tv_calendar_month);
		// Moves focus off the calendar grid and onto the banner.
		calendarGridView.clearFocus();
		calendarGridView.setFocusable(false);
		themeIv.setFocusable(true);
		themeIv.requestFocus();

		attendaceBt.setOnClickListener(this);
		backIv.setOnClickListener(this);
		// 签到
		bt_sign = (Button) findViewById(R.id.bt_sign);
		bt_sign.setOnClickListener(this);

		themeIv.setOnClickListener(this);
		
	}

	/**
	 * 用户签到
	 * 
	 * @param day
	 */
	private void attendance(String day) {
		showLoadingDialog();
		// The loading dialog shown here is dismissed in handler case 1001.
		new AttendUtil(this, handler).execute(day);
	}

	/**
	 * 获取用户签到信息
	 * 
	 * @param b 是否强制刷新
	 */
	private void getUserAttenInfo(boolean b) {
		// The cached ggid is sent as the user name.
		String userName = CacheUtils.getInstance().getDiskCache("ggid");
		new AttendanceInfoUtil(this, handler, b).execute(userName);
	}

	/**
	 * 显示加载提示
	 */
	private void showLoadingDialog() {
		readerDialog = new ReaderDialog(this, R.style.readerDialog, 1,
				getString(R.string.user_attendence_loading));
		readerDialog.show();
	}

	/**
	 * 显示签到结果
	 * 
	 * @param content
	 */
	private void showAttendOKResult(String content) {
		readerDialog = new ReaderDialog(this, R.style.readerDialog, 2,
				getString(R.string.attendance), content);
		readerDialog.show();
	}

	/**
	 * 取消提示
	 */
	public void cancelLoadingDialog() {
		if (readerDialog != null) {
			readerDialog.dismiss();
		}
	}

	/**
	 * 刷新签到信息
	 */
	private void refreshAttenInfo() {
		// Only the first call sets the month and banner. Later calls rebind the
		// calendar to the updated attendanceInfo.
		if (calendarAdpter == null) {
			// Characters at indexes 5 and 6 of month are parsed as the month number, and one is
			// subtracted to index application.months; e.g. month 3 selects entry 2.
			monthTv.setText(application.months[Integer
					.parseInt(attendanceInfo.month.substring(5, 7)) - 1]);
			fb.displayScale(themeIv, attendanceInfo.banner,
					bitmapDisplayConfig, true);
			Log.i("attendance", attendanceInfo.banner);
			calendarAdpter = new CalendarAdpter(this, attendanceInfo,
					new CalendarClick());
			calendarGridView.setAdapter(calendarAdpter);
		} else {
			calendarAdpter = new CalendarAdpter(this, attendanceInfo,
					new CalendarClick());
			calendarGridView.setAdapter(calendarAdpter);
		}

		// The text from index 8 onward is parsed as today's day number, and one is subtracted to
		// index the calendar list, which therefore must start at day 1; e.g. day 15 reads entry
		// 14. Unsigned ("0") enables the button; anything else disables it and relabels it as
		// already checked in.
		if (attendanceInfo.attendanceCalendars
				.get(Integer.parseInt(attendanceInfo.month.substring(8)) - 1).is_sign
				.equals("0")) {
			bt_sign.setEnabled(true);
		} else {
			bt_sign.setEnabled(false);
			bt_sign.setText(getResources().getString(R.string.al_attendance));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_attendance:
			onBackPressed();
			break;
		case R.id.iv_banner:
			startActivity(new Intent(this, UserDollActivity.class));
			overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
			break;
		case R.id.bt_sign:
			if (attendanceInfo != null) {
				// Same today index as in refreshAttenInfo, kept so a success can mark that entry.
				position = Integer.parseInt(attendanceInfo.month.substring(8)) - 1;
				attendance(attendanceInfo.attendanceCalendars.get(Integer
						.parseInt(attendanceInfo.month.substring(8)) - 1).date);
			}
			break;
		case R.id.bt_buy_doll:
			startActivity(new Intent(this, UserDollActivity.class));
			overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// If a dialog is still showing, only the dialog is dismissed; otherwise the activity
		// finishes with its slide-out animation.
		super.onBackPressed();
		if (readerDialog != null && readerDialog.isShowing()) {
			readerDialog.dismiss();
		} else {
			finish();
			overridePendingTransition(R.anim.alpha_in,
					R.anim.push_right_out);
		}

	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Hidden for every message code.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1000:
				if (msg.obj != null) {
					attendanceInfo = (AttendanceInfo) msg.obj;
					// refreshAttenInfo indexes into this list, so an empty or null list skips it.
					if (attendanceInfo.attendanceCalendars != null
							&& !attendanceInfo.attendanceCalendars.isEmpty()) {
						refreshAttenInfo();
					} else {
						System.out.println("获取用户签到信息失败");
					}
				}
				break;

			case 1001:// 签到请求返回,获得用户签到结果
				if (readerDialog!=null) {
					readerDialog.dismiss();
				}
				if (msg.obj != null) {
					Result result = (Result) msg.obj;

					if (result.Success) {
						// Marking the entry locally disables the button at once; the forced
						// refetch later replaces attendanceInfo through case 1000.
						attendanceInfo.attendanceCalendars.get(position).is_sign = "1";
						refreshAttenInfo();
						getUserAttenInfo(true);
						try {
							if (result.Content != null) {
								// A parse failure is caught and printed, so no reward dialog or
								// result is set, although the calendar has already been updated.
								attendResult = gson
										.fromJson(
												result.Content,
												new TypeToken<AttendResult>() {
												}.getType());// 签到的奖励信息
								if (attendResult != null) {
									String contentString;
									String moneyUnitStr;
									// Unit 1 labels the gift with the guli string; every other
									// unit uses the doudou string.
									if (attendResult.unit == 1) {
										moneyUnitStr = getString(R.string.money_guli);
										contentString = getString(R.string.attend_success)
												+ attendResult.gift
                                                + moneyUnitStr + "!";
									} else {
										moneyUnitStr = getString(R.string.money_doudou);
										contentString = getString(R.string.attend_success)
												+ attendResult.gift
												+ moneyUnitStr + "!";
									}
									showAttendOKResult(contentString);
									Intent data = new Intent();
									// money_kind is put only for units 1 and 2, while money_count
									// is always put; the caller receives result code 1000.
									if (attendResult.unit == 1) {
										data.putExtra("money_kind", 1);
									} else if (attendResult.unit == 2) {
										data.putExtra("money_kind", 2);
									}
									data.putExtra("money_count", attendResult.gift);
									setResult(1000, data);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						cancelLoadingDialog();
						// Error codes "1" to "3" each map to their own message; any other code
						// uses the fourth.
						if (result.ErrorMsg.equals("1")) {
							showAttendOKResult(getString(R.string.attend_failed_1));
						} else if (result.ErrorMsg.equals("2")) {
							showAttendOKResult(getString(R.string.attend_failed_2));

						} else if (result.ErrorMsg.equals("3")) {
							showAttendOKResult(getString(R.string.attend_failed_3));

						} else {
							showAttendOKResult(getString(R.string.attend_failed_4));
						}
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Receives taps from the calendar adapter; storing the tapped index in position lets a success
	 * mark that day instead of today.
	 */
	private class CalendarClick implements CalendarOnClickListener {

		@Override
		public void onCalendarClick(int index, String date) {
			position = index;
			attendance(date);

		}
	}

	/**
	 * Callback the calendar adapter receives, giving the tapped entry's list index and its date
	 * string.
	 */
	public interface CalendarOnClickListener {
		public void onCalendarClick(int index, String date);
	}
}
