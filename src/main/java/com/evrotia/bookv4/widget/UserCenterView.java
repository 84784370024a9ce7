/*
 * Builds and runs the user-centre panel. It inflates one layout, routes every button to a single
 * click handler, and fills the name, counters, avatar, level bar and VIP badge from the BookUser
 * shared on the application object. The constructor schedules delayed jobs on the main handler:
 * user info after 500 ms, notices and the gift list after 3 s, and the update check after 5 s.
 * Each job hands its result to a Handler callback that updates the views. The host must be an
 * IndexActivity that receives the request codes below and reads the picked file's name through
 * getImagePath.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookv4.been.Advice;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookUser;
import com.evrotia.bookv4.been.UpdateApp;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.ActivityGiftListUtil;
import com.evrotia.bookv4.logic.ActivityGiftObtainUtil;
import com.evrotia.bookv4.logic.ActivityGiftUtil;
import com.evrotia.bookv4.logic.AdviceUtil;
import com.evrotia.bookv4.logic.BookInfoUtil;
import com.evrotia.bookv4.logic.BookUserUtil;
import com.evrotia.bookv4.ui.AboutActivity;
import com.evrotia.bookv4.ui.ConsumerRechargeActivity;
import com.evrotia.bookv4.ui.DownLoadCPActivity;
import com.evrotia.bookv4.ui.IndexActivity;
import com.evrotia.bookv4.ui.PlugListActivity;
import com.evrotia.bookv4.ui.QifuWebActivity;
import com.evrotia.bookv4.ui.ReadSettingActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookweb3.R;

import java.io.File;
import java.util.List;

/**
 * The host keeps one instance, places the panel returned by getView, and forwards activity results
 * itself, since this class only starts activities.
 */
public class UserCenterView implements View.OnClickListener {
	private Activity activity;
	private Context context;
	private View userCenterView;
	/**
	 * Set true while a user-info request is outstanding and cleared by refreshUI;
	 * showLoadingDialog shows the spinner only while it is true.
	 */
	public boolean loading = false;
	// 这是获取动画金币
	public static final int GET_ATTEND_MONEY = 1000;
	/**
	 * Same value as GET_ATTEND_MONEY, so a result code and the request code that produced it
	 * compare equal.
	 */
	public static final int RESULT_ATTEND_MONEY = 1000;
	/**
	 * These values are used twice: as startActivityForResult request codes and as the state the
	 * avatar dialog passes to its listener to pick camera or gallery.
	 */
	public static final int GET_USER_CAMERA = 10001;
	public static final int GET_USER_GALLERY = 10002;
	/**
	 * 图书ID--BookId
	 */
	int bookId;
	/**
	 * guliTv shows bookUser.balance and doudouTv shows bookUser.doudou; both are public so the
	 * host can update them directly.
	 */
	public TextView doudouTv, guliTv;
	private FinalBitmap fb;
	BitmapDisplayConfig bitmapDisplayConfig;
	/**
	 * 方案Id
	 */
	int pid = 0;
	private ViewFlipper adviseVF;
	private List<Advice> adviceList;
	private Button attendBt, loginOrCancelBt, rechargeBt, consumerBt,
			settingBt, aboutBt;
	private List<ActivityGift> activityGiftList;// 活动列表
	private ImageView ivGigMsg;
	private ImageView giftBt;
	private RelativeLayout gift_layout;
	private LinearLayout userGuli, userDoudou;
	private ImageView iv_new_msg;
	private ReaderApplication readerApplication;
	private TextView userNameTv, levelNameTv;
	private ImageView userIcon, vipIcon;
	/**
	 * Last value read from the disk cache key "ggid". The code treats a non-empty value as a
	 * signed-in user, and it is read again before each upload, claim and avatar lookup.
	 */
	private String ggid;
	private ReaderDialog readerDialog;
	private ProgressBar progressBar;
	private ProgressBar loadingPb;
	private String m_ver;
	/**
	 * 版本名字
	 */
	private String curVersionName;
	/**
	 * 版本代码
	 */
	private int curVersionCode;
	private ReaderDialog imageDialog;
	/**
	 * A fresh timestamped file path under the external images folder, set when the user picks
	 * camera or gallery in the avatar dialog.
	 */
	private String imagePath = null;
	/**
	 * isGiftFlag (a claimable gift exists) and isNew (a newer version exists) are ORed in
	 * setIndexNewTip to drive the host's tip badge.
	 */
	public boolean isGiftFlag = false;
	public boolean isNew = false;
	public static final String TYPE_USER_VIEW = "userCenterView";

	/**
	 * The handler field is initialised before this body runs and is bound to the constructing
	 * thread's looper, so the posted Runnables run on that thread. One decoded head drawable
	 * serves as both FinalBitmap's loading image and its failure image for the round avatar.
	 */
	public UserCenterView(Context context, Activity activity,
			ReaderApplication readerApplication) {
		this.readerApplication = (ReaderApplication) activity.getApplication();
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user_head));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user_head));
		this.context = context;
		this.activity = activity;
		this.readerApplication = readerApplication;
		userCenterView = LayoutInflater.from(context).inflate(
				R.layout.view_user_center, null);
		// Must come before the delayed jobs, because every callback they trigger writes into the
		// views looked up here.
		initView();
		handler.postDelayed(new Runnable() {
			public void run() {
				getUserInfo();
			}
		}, 500);
		handler.postDelayed(new Runnable() {
			public void run() {
				newVersion();
			}
		}, 5000);
		handler.postDelayed(new Runnable() {
			public void run() {
				getAdvice();
				getActivityList();
			}
		}, 3000);
	}

	/**
	 * Only re-renders from the BookUser already on the application; it does not fetch anything.
	 */
	public void setAvatar() {
		refreshUI();
	}

	/**
	 * Picks the book id sent with the update request from the version_type string. "all_book"
	 * gives 10000000. "collection_book" parses the collection id. Any other value uses the bundled
	 * asset's BookId, or 0 when there is none. It then checks for an update on a plain thread
	 * unless a newer version was already found.
	 */
	private void newVersion() {

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			curVersionName = pInfo.versionName;
			curVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		AppContext appContext = AppContext.getInstance();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();
		bookId = 0;
		if ("all_book".equals(activity.getString(R.string.version_type))) {
			bookId = 10000000;
		} else if ("collection_book".equals(activity
				.getString(R.string.version_type))) {
			bookId = Integer.parseInt(new BookInfoUtil().getCollectionBookInfo(
					activity).collection_book_id);
		} else {
			BookInfo bookInfo = new BookInfoUtil().getAssets(activity);
			if (bookInfo != null)
				bookId = bookInfo.BookId;
		}
		// Becomes true in the handler once a newer version is found, so later calls skip the
		// network check.
		if (!ReaderApplication.APK_READ_INSTALL) {
			new Thread() {
				public void run() {
					// The message is created before the try. If the request throws, a message with
					// what 0 and no obj is still sent, and the handler's switch ignores it.
					Message msg = new Message();
					try {
						Thread.sleep(1000);
						// The read-effects preference, default "0", is passed to the update
						// request unchanged.
						String readType = AppConfig.getAppConfig(activity)
								.getPref("rdreadspecialeffects",
										"0");
						UpdateApp update = UpdateApp.get(bookId, appContext.GetAndroidId(0), pid,
								curVersionName, curVersionCode, readType);
						msg.what = 1;
						msg.obj = update;
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Runs on the looper of the thread that created this panel and only acts on what 1. Example:
	 * installed code 12, server code 13 sets isNew, shows the red dot, lights the host tip, and
	 * stores the server's URL, log and code in ReaderApplication's static fields. A null result or
	 * an equal or lower code changes nothing.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.what == 1) {
					UpdateApp mUpdateApp = (UpdateApp) msg.obj;
					if (mUpdateApp != null
							&& curVersionCode < mUpdateApp.getVersionCode()) {
						isNew = true;
						ReaderApplication.APK_READ_INSTALL = true;
						iv_new_msg.setVisibility(View.VISIBLE);
						setIndexNewTip();
						ReaderApplication.APK_READ_INSTALL_URL = mUpdateApp
								.getDownloadUrl();
						ReaderApplication.APK_READ_INSTALL_MSG = mUpdateApp
								.getUpdateLog();
						ReaderApplication.APK_READ_INSTALL_CODE = mUpdateApp
								.getVersionCode();
					}
				}
				break;
			}
			return false;
		}
	});

	/**
	 * Casts the host to IndexActivity, so any other host makes this throw ClassCastException. The
	 * tip is on when either an update or a claimable gift exists.
	 */
	private void setIndexNewTip() {
		if (isNew || isGiftFlag) {
			((IndexActivity) activity).setNewTip(true);
		} else {
			((IndexActivity) activity).setNewTip(false);
		}
	}

	/**
	 * The exit button is looked up here, but it gets its click listener only in
	 * setLoginAndCancelBt, after the first getUserInfo run.
	 */
	private void initView() {
		iv_new_msg = (ImageView) userCenterView.findViewById(R.id.iv_new_msg);
		userGuli = (LinearLayout) userCenterView.findViewById(R.id.user_guli);
		userDoudou = (LinearLayout) userCenterView
				.findViewById(R.id.user_doudou);
		giftBt = (ImageView) userCenterView.findViewById(R.id.bt_gift);
		gift_layout = (RelativeLayout) userCenterView
				.findViewById(R.id.gift_layout);
		attendBt = (Button) userCenterView
				.findViewById(R.id.bt_user_attendence);
		consumerBt = (Button) userCenterView.findViewById(R.id.bt_consumer);
		rechargeBt = (Button) userCenterView.findViewById(R.id.bt_recharge);
		settingBt = (Button) userCenterView.findViewById(R.id.bt_setting);
		aboutBt = (Button) userCenterView.findViewById(R.id.bt_about);
		loginOrCancelBt = (Button) userCenterView.findViewById(R.id.bt_exit);
		userNameTv = (TextView) userCenterView.findViewById(R.id.tv_username);
		guliTv = (TextView) userCenterView.findViewById(R.id.tv_guli);
		doudouTv = (TextView) userCenterView.findViewById(R.id.tv_doudou);
		levelNameTv = (TextView) userCenterView
				.findViewById(R.id.tv_level_name);
		userIcon = (ImageView) userCenterView.findViewById(R.id.user_icon_iv);
		vipIcon = (ImageView) userCenterView.findViewById(R.id.iv_vip);
		ivGigMsg = (ImageView) userCenterView.findViewById(R.id.iv_gif_msg);
		progressBar = (ProgressBar) userCenterView.findViewById(R.id.pb_level);
		loadingPb = (ProgressBar) userCenterView
				.findViewById(R.id.pb_usercenter_loading);
		adviseVF = (ViewFlipper) userCenterView.findViewById(R.id.vf_user_advice);
		Button bt_plugin = (Button) userCenterView.findViewById(R.id.bt_plugin);

		gift_layout.setOnClickListener(this);
		attendBt.setOnClickListener(this);
		consumerBt.setOnClickListener(this);
		rechargeBt.setOnClickListener(this);
		settingBt.setOnClickListener(this);
		aboutBt.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		vipIcon.setOnClickListener(this);
		userGuli.setOnClickListener(this);
		userDoudou.setOnClickListener(this);
		bt_plugin.setOnClickListener(this);
	}

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * mkdir creates only the last folder in a path, so the three folders are created in order,
	 * parent first. If external storage is not ready, only a toast is shown.
	 */
	public void btnUploadPicture(View v) {

		if (PhotoUtil.isSDCardReady()) {
			try {
				ggid = CacheUtils.getInstance().getDiskCache("ggid");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/3GBOOK";
			File photoDir = new File(path);
			if (!photoDir.exists()) {
				photoDir.mkdir();
			}
			String path1 = Environment.getExternalStorageDirectory().getPath()
					+ "/3GBOOK/user";
			File userDir = new File(path1);
			if (!userDir.exists()) {
				userDir.mkdir();
			}
			String path2 = Environment.getExternalStorageDirectory().getPath()
					+ "/3GBOOK/user/images";
			File imagesDir = new File(path2);
			if (!imagesDir.exists()) {
				imagesDir.mkdir();
			}
			ReaderDialog.OnDialogClickListener listener = new ReaderDialog.OnDialogClickListener() {
				@Override
				public void onDialogClick(int state) {
					// Camera choice: the capture app is told to write straight to a new file such
					// as .../3GBOOK/user/images/12345user.jpg, where 12345 is the current
					// millisecond time.
					if (state == GET_USER_CAMERA) {
						imageDialog.dismiss();
						imagePath = Environment.getExternalStorageDirectory()
								.getPath() + "/3GBOOK/user/images/"
								+ System.currentTimeMillis() + "user.jpg";
						// Checks that the device reports a camera before firing the capture
						// intent; otherwise the user gets a toast.
						boolean autofocus = context.getPackageManager()
								.hasSystemFeature(
										PackageManager.FEATURE_CAMERA);
						if (autofocus) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(imagePath)));
							activity.startActivityForResult(intent,
									GET_USER_CAMERA);
						} else {
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.selectcameraapp_none),
									Toast.LENGTH_LONG).show();
						}

					} else if (state == GET_USER_GALLERY) {
						// Gallery choice also sets a fresh timestamped path before opening the
						// picker, so getImagePath returns a new name after either choice.
						imagePath = Environment.getExternalStorageDirectory()
								.getPath() + "/3GBOOK/user/images/"
								+ System.currentTimeMillis() + "user.jpg";
						imageDialog.dismiss();
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						activity.startActivityForResult(intent, GET_USER_GALLERY);
					}
				}
			};
			// Dialog type 6 shows the two source choices and reports the chosen state to the
			// listener above.
			imageDialog = new ReaderDialog(context, R.style.select_dialog, 6,
					context.getResources()
							.getString(R.string.dialog_change_avtar_title),
					R.drawable.dialog_tip_icon, "", listener);
			imageDialog.setCanceledOnTouchOutside(true);
			imageDialog.show();
		} else {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.selectsdkapp_none), Toast.LENGTH_SHORT)
					.show();
		}

	}

	public View getView() {
		return userCenterView;
	}

	/**
	 * state is the tapped row's position in activityGiftList. It is stored in giftIndex before the
	 * claim starts so that refreshGiftUI reports on that same entry, and the gift id string is
	 * parsed as an int.
	 */
	ReaderDialog.OnDialogClickListener giftObtain = new ReaderDialog.OnDialogClickListener() {
		@Override
		public void onDialogClick(int state) {
			giftIndex = state;
			obtainActvityGift(Integer
					.parseInt(activityGiftList.get(state).id));
			giftListDialog.dismiss();
		}
	};
	private ReaderDialog giftListDialog;
	/** Position in activityGiftList of the gift being claimed. */
	private int giftIndex;

	/**
	 * 请求有效活动接口
	 */
	private void obtainActvityGift(final int giftId) {
		try {
			ggid = CacheUtils.getInstance().getDiskCache("ggid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a cached ggid no claim is sent; the login screen opens instead.
		if (ggid != null && !TextUtils.isEmpty(ggid)) {
			loadingPb.setVisibility(View.VISIBLE);
			try {
				// 1004 with a true payload means the claim succeeded: the reward is shown and the
				// gift list is fetched again. 1005 with a false payload means it failed, and arg1
				// carries the error type passed to refreshGiftUI.
				Handler mHandler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						case 1004:// 访问接口成功
							if (msg.obj != null && (Boolean) msg.obj) {
								refreshGiftUI(true, 0);
								getActivityList();
							}
							break;
						case 1005:
							if (msg.obj != null && !(Boolean) msg.obj) {
								Log.i("activity", "没有领取成功");
								refreshGiftUI(false, msg.arg1);
							}
							break;
						}
						return false;
					}
				});
				ActivityGiftObtainUtil obtain = new ActivityGiftObtainUtil(
						activity, mHandler, ggid, String.valueOf(giftId));
				obtain.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Intent login = new Intent(activity, UserLoginActivity.class);
			activity.startActivity(login);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
		}

	}

	/**
	 * Desc： isSuccessed true 领取成功,false 没有领取成功
	 * 
	 * @param isSuccessed
	 *            void
	 */
	private void refreshGiftUI(boolean isSuccessed, int errorType) {
		// The spinner is hidden first, whatever the outcome.
		loadingPb.setVisibility(View.GONE);
		if (isSuccessed) {
			// Builds the message from the title and a success line, then each reward field that is
			// non-empty and not "0". Doudou and guli amounts are also added to the local BookUser,
			// so refreshUI shows new totals without a refetch. Example: doudou "50" on a balance
			// of 100 becomes 150; empiric and books only appear in the text.
			String gift = activityGiftList.get(giftIndex).title + "\n";// 领取标题
			gift += activity.getResources().getString(
					R.string.activity_gift_get_success)
					+ "\n";
			if (activityGiftList.get(giftIndex).doudou != null
					&& !activityGiftList.get(giftIndex).doudou.equals("")
					&& !activityGiftList.get(giftIndex).doudou.equals("0")) {
				gift += activity.getResources().getString(
						R.string.activity_gift_doudou)
						+ activityGiftList.get(giftIndex).doudou + " ";
				readerApplication.bookUser.doudou = readerApplication.bookUser.doudou
						+ Integer.parseInt(activityGiftList.get(giftIndex).doudou);
			}
			if (activityGiftList.get(giftIndex).guli != null
					&& !activityGiftList.get(giftIndex).guli.equals("")
					&& !activityGiftList.get(giftIndex).guli.equals("0")) {
				gift += activity.getResources().getString(
						R.string.activity_gift_guli)
						+ activityGiftList.get(giftIndex).guli + " ";
				readerApplication.bookUser.balance = readerApplication.bookUser.balance
						+ Integer.parseInt(activityGiftList.get(giftIndex).guli);
			}
			if (activityGiftList.get(giftIndex).empiric != null
					&& !activityGiftList.get(giftIndex).empiric.equals("")
					&& !activityGiftList.get(giftIndex).empiric.equals("0")) {
				gift += activity.getResources().getString(
						R.string.activity_gift_empiric)
						+ activityGiftList.get(giftIndex).empiric;
			}
			if (activityGiftList.get(giftIndex).books != null
					&& !activityGiftList.get(giftIndex).books.equals("")) {
				gift += activity.getResources().getString(
						R.string.activity_gift_book)
						+ activityGiftList.get(giftIndex).books;
			}
			showDilog(gift);
			refreshUI();
		} else {
			// Error types 0 and 1 both record the gift as obtained for this ggid and show a
			// dialog. Any other type shows nothing beyond hiding the spinner.
			if (errorType == 0) {
				ActivityGiftUtil.saveOntainActivityList(
						activityGiftList.get(giftIndex), ggid);
				String temp = activity.getResources().getString(
						R.string.activity_none);
				showDilog(temp);
			} else if (errorType == 1) {
				String temp = activity.getResources().getString(
						R.string.activity_gift_had_obtained);
				showDilog(temp);
				ActivityGiftUtil.saveOntainActivityList(
						activityGiftList.get(giftIndex), ggid);
			}
		}
	}

	private void refreshGiftList() {
		// A null or empty list hides both gift icons and clears the flag.
		if (activityGiftList == null || activityGiftList.isEmpty()) {
			giftBt.setVisibility(View.GONE);
			ivGigMsg.setVisibility(View.GONE);
			isGiftFlag = false;
		} else {
			giftBt.setVisibility(View.VISIBLE);
			// The flag is reset before the scan and becomes true if any gift has is_start "1" and
			// conditions "1". Example: gifts with (1,0) and (1,1) set it, while (0,1) alone does
			// not.
			isGiftFlag = false;
			for (ActivityGift activityGift : activityGiftList) {
				if ((activityGift.is_start.equals("1")
						&& activityGift.conditions.equals("1"))) {
					isGiftFlag = true;
				}
			}
			if (isGiftFlag) {
				ivGigMsg.setVisibility(View.VISIBLE);
			} else {
				ivGigMsg.setVisibility(View.GONE);
			}
		}
		// Runs on both paths so the host tip always reflects the latest gift and update state
		// together.
		setIndexNewTip();
	}

	/**
	 * 拉取活动列表
	 */
	public void getActivityList() {
		// Does nothing without a cached ggid. On 1003 the fetched list replaces activityGiftList
		// outright. It is called at startup and again after each successful claim.
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		if (ggid != null && !ggid.equals("")) {
			ActivityGiftListUtil util = new ActivityGiftListUtil(activity,
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							switch (msg.what) {
							case 1003:// 拉取活动成功
								activityGiftList = (List<ActivityGift>) msg.obj;
								refreshGiftList();
								break;
							}
							return false;
						}
					}));
			util.execute(ggid);
		}
	}

	/**
	 * 根据用户的ggid读取用户信息
	 */
	public void getUserInfo() {
		// With a ggid, the button switches to cancel mode at once, before the result arrives, and
		// refreshUI later clears loading and the spinner. Without one, the button is set to login
		// mode and nothing is fetched.
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		if (ggid != null && !ggid.equals("")) {
			loadingPb.setVisibility(View.VISIBLE);
			loading = true;
			BookUserUtil util = new BookUserUtil(context, new Handler(
					new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							switch (msg.what) {
							case 1001: // 拉取用户信息成功
								if (msg.obj != null) {
									readerApplication.bookUser = (BookUser) msg.obj;
									refreshUI();
								}
								break;
							}
							return false;
						}
					}), false);
			util.execute(ggid);
			setLoginAndCancelBt(false);
		} else {
			setLoginAndCancelBt(true);
		}
	}

	/**
	 * Both modes share the bt_exit click case, so only the label and background differ.
	 */
	private void setLoginAndCancelBt(boolean flag) {
		if (flag) {
			loginOrCancelBt.setText(R.string.login);
			loginOrCancelBt.setBackgroundResource(R.drawable.selector_bt_login);
		} else {
			loginOrCancelBt.setText(R.string.user_cancel);
			loginOrCancelBt.setBackgroundResource(R.drawable.selector_btn_exit);
		}
		loginOrCancelBt.setOnClickListener(this);
	}

	/**
	 * 使用AdviceUtil，在线程里执行，通过Handler来实现（消息队列）方式刷新UI。
	 */
	private void getAdvice() {
		// Only a non-empty notice list replaces adviceList and triggers refreshAdvise.
		try {
			AdviceUtil adviceUtils = new AdviceUtil(context, new Handler(
					new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							switch (msg.what) {
							case 1002: // 拉取公告成功
								if (msg.obj != null
										&& !((List<Advice>) msg.obj).isEmpty()) {

									adviceList = (List<Advice>) msg.obj;
									refreshAdvise();
								}
								break;
							}
							return false;
						}
					}));
			adviceUtils.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels any earlier result dialog, so at most one gift dialog (type 2) is open at a time.
	 */
	private void showDilog(String content) {
		if (readerDialog != null) {
			readerDialog.cancel();
		}
		readerDialog = new ReaderDialog(activity, R.style.readerDialog, 2,
				context.getResources().getString(R.string.book_gif_pop_title),
				content);
		readerDialog.show();
	}

	/**
	 * Renders whatever BookUser is on the application; with none, only the tourist name is set.
	 */
	public void refreshUI() {
		loading = false;
		if (readerApplication.bookUser != null) {
			String userFrad = context.getResources().getString(
					R.string.user_book_friend);
			// Example: with ggid "u1" and nickname "u1", or an empty nickname, the label reads the
			// book-friend prefix followed by "u1"; any other nickname is shown as is.
			if (TextUtils.isEmpty(readerApplication.bookUser.site_nick_name)
					|| readerApplication.bookUser.site_nick_name
							.equals(readerApplication.bookUser.ggid)) {
				userNameTv.setText(userFrad + readerApplication.bookUser.ggid);
			} else {
				userNameTv.setText(readerApplication.bookUser.site_nick_name);
			}
			guliTv.setText(readerApplication.bookUser.balance + "");
			doudouTv.setText(readerApplication.bookUser.doudou + "");
			// With no server avatar, it looks for the local file named ggid + "user.jpg" in the
			// images folder and falls back to the default head drawable.
			if (readerApplication.bookUser.face_pic.equals("")) {
				ggid = CacheUtils.getInstance().getDiskCache("ggid");
				String userpath = Environment.getExternalStorageDirectory()
						.getPath() + "/3GBOOK/user/images/" + ggid + "user.jpg"; // 拍照后的路径
				File imgfFile = new File(userpath);
				if (imgfFile.exists()) {
					fb.displayRound(userIcon, userpath, bitmapDisplayConfig,
							true);
				} else {
					userIcon.setImageResource(R.drawable.user_head);
				}
			} else {
				fb.displayRound(userIcon, readerApplication.bookUser.face_pic,
						bitmapDisplayConfig, true);
			}
			levelNameTv.setText(readerApplication.bookUser.all_grade + "/"
					+ readerApplication.bookUser.next_grade);
			// A VIP level n above 0 selects vipLevel[n - 1]; for example, level 3 uses index 2.
			// Level 0 hides the badge.
			int vip_level = readerApplication.bookUser.level;
			if (vip_level > 0) {
				vipIcon.setImageResource(readerApplication.vipLevel[vip_level - 1]);
				vipIcon.setVisibility(View.VISIBLE);
			} else {
				vipIcon.setVisibility(View.GONE);
			}
			// next_grade must parse as an int and all_grade as a float, which is truncated.
			// Example: "250.7" of "500" gives a bar at 250 out of 500.
			progressBar.setMax(Integer
					.parseInt(readerApplication.bookUser.next_grade));
			progressBar.setProgress((int) Float
					.parseFloat(readerApplication.bookUser.all_grade));
			progressBar.setIndeterminate(false);
		} else {
			userNameTv.setText(activity.getString(R.string.user_tourist));
		}

		// Flipping only makes sense with at least two notice rows.
		if (adviseVF != null && adviseVF.getChildCount() > 1) {
			adviseVF.startFlipping();
		} else {
			adviseVF.stopFlipping();
		}
		cancelLoadingDialog();
		// Leaves a reference to this panel on the application object after every refresh.
		readerApplication.userCenterView=this;
	}

	/**
	 * 刷新公告栏
	 */
	private void refreshAdvise() {
		// Adds one inflated row per notice. The final copy j gives each click listener its own
		// index. Type "url" opens WebActivity with pageid 3 and the notice URL, type "down" opens
		// the download screen, and other types do nothing.
		if (!adviceList.isEmpty()) {
			for (int i = 0; i < adviceList.size(); i++) {
				final int j = i;// 就是循环用
				View layout = LayoutInflater.from(context).inflate(
						R.layout.item_viewflipper_advice, null);
				TextView adviceTv = (TextView) layout.findViewById(R.id.tv_user_advise);
				adviceTv.setText((adviceList.get(j).content != null) ? adviceList
						.get(j).content : "");
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (adviceList.get(j).type.equals("url")) {
							Intent it = new Intent(activity, WebActivity.class);
							it.putExtra("pageid", 3);
							it.putExtra("url", adviceList.get(j).url);
							Log.i("activity", adviceList.get(j).url);
							context.startActivity(it);
						} else if (adviceList.get(j).type.equals("down")) {
							activity.startActivity(new Intent(activity,
									DownLoadCPActivity.class));
						}
					}
				});
				adviseVF.addView(layout);
			}
		}
		// Sets the slide animations and starts flipping.
		adviseVF.setInAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.flipper_left_in));
		adviseVF.setOutAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.flipper_left_out));
		adviseVF.startFlipping();
		adviseVF.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Each case is chosen by the clicked view's id. Every case that leaves this screen plays
		// the same push-left transition.
		switch (v.getId()) {
		case R.id.bt_recharge:// 网页充值
			// When the platformid resource is either "100" or "116", the recharge page opens in
			// QifuWebActivity; otherwise it opens in WebActivity. Both pass pageid 4.
			String platformid = context.getResources().getString(
					R.string.platformid);
			if (platformid.equals("100") || platformid.equals("116")) {
				Intent it = new Intent(context, QifuWebActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pageid", 4);
				it.putExtras(bundle);
				activity.startActivity(it);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			} else {
				Intent it = new Intent(context, WebActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pageid", 4);
				it.putExtras(bundle);
				activity.startActivity(it);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}
			break;
		case R.id.bt_consumer:// 消费记录
			// Consumption history, gifts and attendance all need a BookUser with a non-empty ggid;
			// otherwise login opens with frompage "usercenter".
			if (readerApplication.bookUser == null
					|| readerApplication.bookUser.ggid == null
					|| readerApplication.bookUser.ggid.equals("")) {
				Intent login = new Intent(activity, UserLoginActivity.class);
				login.putExtra("frompage", "usercenter");
				activity.startActivity(login);
			} else {
				activity.startActivity(new Intent(context,
						ConsumerRechargeActivity.class));
			}
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
			break;
		case R.id.gift_layout:// 领取礼物
			if (readerApplication.bookUser == null
					|| readerApplication.bookUser.ggid == null
					|| readerApplication.bookUser.ggid.equals("")) {
				Intent login = new Intent(activity, UserLoginActivity.class);
				login.putExtra("frompage", "usercenter");
				activity.startActivity(login);
			} else {
				// 显示列表对话框提示未领取的礼物
				if (activityGiftList != null) {
					giftListDialog = new ReaderDialog(context,
							R.style.select_dialog, 9, context.getResources()
									.getString(R.string.gift_list_tip),
							activityGiftList, giftObtain);
					giftListDialog.setCanceledOnTouchOutside(true);
					giftListDialog.show();
				}
			}
			break;
		case R.id.user_guli:// 只是提示框
			// Guli and doudou only show explanatory dialogs of type 7; nothing is fetched.
			ReaderDialog guliDialog = new ReaderDialog(context,
					R.style.select_dialog, 7, context.getResources()
							.getString(R.string.dialog_title_tip), context
							.getResources()
							.getString(R.string.dialog_guli_tv_tip), context
							.getResources().getString(
									R.string.dialog_guli_tv_content));
			guliDialog.setCanceledOnTouchOutside(true);
			guliDialog.show();
			break;
		case R.id.user_doudou:// 只是提示框
			ReaderDialog doudouDialog = new ReaderDialog(context,
					R.style.select_dialog, 7, context.getResources()
							.getString(R.string.dialog_title_tip), context
							.getResources().getString(
									R.string.dialog_doudou_tv_tip), context
							.getResources().getString(
									R.string.dialog_doudou_tv_content));
			doudouDialog.setCanceledOnTouchOutside(true);
			doudouDialog.show();
			break;
		case R.id.user_icon_iv:
			// A signed-in user gets the avatar source dialog; the break inside the if skips the
			// login fallback below.
			if (readerApplication.bookUser != null && !TextUtils.isEmpty(readerApplication.bookUser.ggid)) {
				btnUploadPicture(v);
				break;
			}
			activity.startActivity(new Intent(context, UserLoginActivity.class));
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
			break;
		case R.id.iv_vip:
			ReaderDialog vipDialog = new ReaderDialog(context,
					R.style.select_dialog, 8, context.getResources()
							.getString(R.string.dialog_title_tip), "");
			vipDialog.setCanceledOnTouchOutside(true);
			vipDialog.show();
			break;
		case R.id.bt_user_attendence:// 签到
			if (readerApplication.bookUser == null
					|| readerApplication.bookUser.ggid == null
					|| readerApplication.bookUser.ggid.equals("")) {
				Intent login = new Intent(activity, UserLoginActivity.class);
				login.putExtra("frompage", "usercenter");
				activity.startActivity(login);
			} else {
				// Started for a result with GET_ATTEND_MONEY, so the host can react when
				// attendance finishes.
				activity.startActivityForResult((new Intent(context,
						UserAttendanceActivity.class)), GET_ATTEND_MONEY);
			}
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
			break;
		case R.id.bt_plugin:
			// 插件
			Intent intent  = new Intent(activity,PlugListActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in,R.anim.alpha_out);
			break;
		case R.id.bt_setting:
			// 设置
			activity.startActivity(new Intent(context,
					ReadSettingActivity.class));
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
			break;
		case R.id.bt_about:
			// 关于
			activity.startActivity(new Intent(context, AboutActivity.class));
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
			break;
		case R.id.bt_exit:
			// Opens the login screen in both login and cancel modes.
			activity.startActivity(new Intent(context, UserLoginActivity.class));
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
			break;
		}
	}

	/**
	 * Splits the gift's vip field on commas and reports the gift as limited only when no entry
	 * equals the user's level or "999". An empty list or an empty vip field means not limited.
	 * Example: vip "2,3" with level 1 returns true, and with level 3 returns false. i must be a
	 * valid index into activityGiftList.
	 */
	private boolean isLimited(int vip, int i) {
		Log.i("activity", "用户的VIP等级" + vip);
		if (activityGiftList.size() <= 0 || activityGiftList.get(i).vip == null
				|| activityGiftList.get(i).vip.equals("")) {
			return false;
		}
		String[] stg = activityGiftList.get(i).vip.split(",");
		for (int i1 = 0; i1 < stg.length; i1++) {
			Log.i("activity", "vip显示-->" + stg[i1]);
			if (String.valueOf(vip).equals(stg[i1])
					|| stg[i1].equals("999")) {
				Log.i("activity", "是有相同的-->");
				return false;
			}
		}
		return true;
	}

	/**
	 * Only re-shows the spinner while a user-info fetch is still pending.
	 */
	public void showLoadingDialog() {
		if (loading) {
			loadingPb.setVisibility(View.VISIBLE);
		}
	}

	public void cancelLoadingDialog() {
		loadingPb.setVisibility(View.GONE);
	}
}
