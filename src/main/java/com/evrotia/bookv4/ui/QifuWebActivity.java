/*
 * Hosts a recharge page in a WebView and drives an in-app payment from it. initData builds a
 * signed query from book, menu and device values plus the cached ggid and loads it, or sends the
 * user to login when ggid is empty. Page JavaScript calls pay.clickToOrder, which fetches order
 * parameters through QifuUtil; a 10005 message on the shared handler then triggers a create-order
 * POST. The reply is checked by vertifyOrderSign before the external payment app is launched or
 * installed, and a token-keyed broadcast receiver reports the result. The clickFlag field gates
 * new orders until each attempt ends.
 */
package com.evrotia.bookv4.ui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.adapter.NetworkErrorAdapter;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.QifuParams;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.QifuUtil;
import com.evrotia.bookweb3.R;
import com.qihoo360pp.demo.download.DemoApkDownload;
import com.qihoo360pp.demo.download.DemoConfig;
import com.qihoo360pp.demo.download.DemoUtil;
import com.qihoopp.framework.HttpCreater;
import com.qihoopp.framework.HttpLoadThread;
import com.qihoopp.framework.HttpLoaderCallback;
import com.qihoopp.framework.HttpRequestMode;
import com.qihoopp.framework.LogUtil;
import com.qihoopp.framework.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QifuWebActivity extends BaseActivity implements
		View.OnClickListener {

	private Context contetxt;
	private String strUrl;
	private ImageView backIv;

	private WebView webView;
	private int pageid;
	private AppContext appContext;
	private int bookid;
	private String mid;
	private String imei;
	private String m_ver;
	private int pid;
	private TextView tv_head;
	private ReaderApplication readerApplication;
	private Handler handler;
	private RelativeLayout lo_network_error;
	QifuParams qifuParams = null; // 启标里面包含了创建订单需要的一些参数，通过webview 的js 协议传回来
	private HttpLoadThread mCreateOrderTask;

	private ProgressDialog mOnlineInstallDialog;
	private ProgressBar progressBar;
	private String ggid;
	/**
	 * True while a new order may start; clickToOrder sets it false, and it is set back to true on
	 * each failure path, on every result broadcast, and when startApp falls back to installing the
	 * payment app.
	 */
	private boolean clickFlag;
	/**
	 * Listens for the current order's result broadcast; it is replaced for each new order and
	 * unregistered in onDestroy.
	 */
	private ResultReceiver mResultReceiver;

	public static final String BASE_URL = "https://api.360pay.cn";
	/**
	 * CREATE_ORDER is the endpoint requestCreateOrder posts to.
	 */
	public static final String CREATE_ORDER = BASE_URL
			+ "/securePay/createOrder";
	public static final String QUERY_ORDER = BASE_URL + "/trans/get";
	public static final String UPDATE_APK = BASE_URL + "/app/merapkCheck";
	private static final String TAG = "QifuWebActivity";
	/**
	 * Stays 0 when the extra is absent, and that 0 still goes into the MD5 pass.
	 */
	private int menuid = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		readerApplication = (ReaderApplication) getApplication();
		contetxt = this;
		ggid = "";
		clickFlag = true;
		// initUI must run first, because initData reads pageid, bookid and menuid from the extras
		// and uses tv_head and webView.
		initUI();
		initData();
		regist_webview_Listener();
	}

	private void initUI() {
		backIv = (ImageView) findViewById(R.id.bt_back);
		backIv.setOnClickListener(this);
		tv_head = (TextView) findViewById(R.id.tv_head);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true); // 设置webview支持javascript脚本
		Bundle bundle = getIntent().getExtras();
		// With no extras, pageid stays 0, so initData's switch loads nothing.
		if (bundle != null) {
			pageid = bundle.getInt("pageid", 0);
			strUrl = bundle.getString("url");
			bookid = bundle.getInt("bookid", 0);
			menuid = bundle.getInt("menuid", 0);

		}
		progressBar = (ProgressBar) findViewById(R.id.pb_attendance);

		lo_network_error = (RelativeLayout) findViewById(R.id.lo_network_error);
		// Routes clicks on the error layout's views to OnNetworkViewClick.
		NetworkErrorAdapter networkadapter = new NetworkErrorAdapter(this,
				new OnNetworkViewClick(), lo_network_error);
	}

	private void initData() {
		ggid = CacheUtils.getInstance().getDiskCache("ggid");
		appContext = AppContext.getInstance();
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();
		String bookid_str = "" + bookid;
		String menuidStr = "" + menuid;
		String md5pass = "";
		EncryptUtils encryptUtils = new EncryptUtils();
		// The pass is the MD5 of the values concatenated as strings; e.g. bookid 12, menuid 3, mid
		// "abc", pid 2 hashes "123abc2" followed by md5key. menuid is hashed but not sent as a
		// parameter.
		md5pass = encryptUtils.getMD5Str(bookid_str + menuidStr + mid + pid
				+ ApiUrl.md5key);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ApiUrl.bookid, bookid);
		params.put(ApiUrl.mid, mid);
		params.put(ApiUrl.pid, pid);
		params.put(ApiUrl.pass, md5pass);
		params.put(ApiUrl.imei, imei);
		params.put(ApiUrl.m_ver, m_ver);
		// Only pageid 4 is handled; any other value leaves the page blank and the title unchanged.
		switch (pageid) {
		case 4:
			tv_head.setText(R.string.user_recharge);
			// 用户充值
			if (!StringUtils.isEmpty(ggid)) {
				params.put("ggid", ggid);
				strUrl = ApiClient._MakeURL(ApiUrl.url_domain
						+ ApiUrl.url_webview_360pay, params);
				loadurl(webView, strUrl);
			} else {
				backActive(4);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		}
	}

	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	private void regist_webview_Listener() {

		// 处理加载进度和启标参数回调
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The handler receives both progress percentages and the 10005 parameter message.
				// What values of 40 or more hide the bar and lower values show it; e.g. 35 shows
				// it and 40 hides it, so the 10005 message also hides it.
				if (!Thread.currentThread().isInterrupted()) {
					if (msg.what >= 40) {
						if (progressBar.getVisibility() == View.VISIBLE) {
							progressBar.setVisibility(View.GONE);
						}
					} else {
						if (progressBar.getVisibility() == View.GONE) {
							progressBar.setVisibility(View.VISIBLE);
						}
					}
				}

				// The message object is the QifuParams produced for this order; a null object
				// re-enables the pay button so the user can try again.
				if (msg.what == 10005) {
					// 启标回调回来
					qifuParams = (QifuParams) msg.obj;
					if (qifuParams != null) {
						requestCreateOrder(qifuParams.mer_code,
								qifuParams.mer_trade_code,
								qifuParams.rec_amount, qifuParams.product_name,
								qifuParams.notify_url, qifuParams.sign_type,
								qifuParams.sign, qifuParams.ret_params);

					} else {
						clickFlag = true;
					}

				}
				super.handleMessage(msg);
			}
		};
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView rather than in an external browser.
				view.loadUrl(url);
				return true; // 表示要自己处理该url
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error, the error layout replaces the WebView until OnNetworkViewClick
				// restores it.
				if (lo_network_error.getVisibility() == View.GONE) {
					lo_network_error.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Forwards the 0–100 percentage as the message's what value.
				handler.sendEmptyMessage(progress);
				super.onProgressChanged(view, progress);
			}
		});

		// Exposed to page scripts as "pay". JavaScript interface methods run off the UI thread, so
		// the work is posted to the WebView's thread before views and clickFlag are touched.
		webView.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void clickToOrder(final int money) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						// Drops repeated taps while an order is still in progress.
						if (clickFlag) {
							progressBar.setVisibility(View.VISIBLE);
							clickFlag = false;
							getQifuParams(ggid, money);
						}
					}
				});
			}
		}, "pay");

	}

	/**
	 * 请求启标上传参数和金额
	 * 
	 * @param ggid
	 *            ,
	 * @param money
	 *            金额
	 */
	private void getQifuParams(String ggid, int money) {
		QifuUtil qifuUtil = new QifuUtil(this, handler);
		// Arguments are ggid and the amount as a decimal string; e.g. money 30 is passed as "30".
		qifuUtil.execute(new String[] { ggid, money + "" });
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			// Once the page has reached pay_status, Back leaves the activity instead of stepping
			// back into the payment pages; the URL is compared case-insensitively.
			if (webView.getUrl().toLowerCase().contains("paynew/pay_status")) {
				super.onBackPressed();
				finish();
				overridePendingTransition(R.anim.alpha_in,
						R.anim.push_right_out);
			} else {
				webView.goBack();
			}
		} else {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// 13333 is the request code ResultReceiver uses for PayResultActivity; result 12222
		// reloads the recharge page.
		case 13333:
			if (resultCode == 12222) {
				loadurl(webView, strUrl);
			}
			break;
		default:
			break;
		}
	}

	public void sendSMS(String phonenumber, String msg) {
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(), 0);
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phonenumber, null, msg, pi, null);
	}

	private void backActive(int payflag) {
		switch (payflag) {
		case 4:
			// Only BookId is filled in before the login screen opens, and this activity is closed.
			BookInfo bookInfo = new BookInfo();
			bookInfo.BookId = bookid;
			Intent it = new Intent(this, UserLoginActivity.class);
			it.putExtra("bookInfo", bookInfo);
			it.putExtra("bookInfo", bookInfo);
			startActivity(it);
			finish();
			break;
		}

	}

	/**
	 * 请求服务器创建订单
	 * 
	 * @param mer_code
	 *            商户号，针对qifu不同商户
	 * @param mMerTradeCode
	 *            商户生成的订单号。保证自身系统生成唯一值
	 * @param payAmount
	 *            充值金额
	 * @param mProductName
	 *            商品描述
	 */
	private void requestCreateOrder(String mer_code, String mMerTradeCode,
			String payAmount, String mProductName, String params_notify_url,
			String params_sign_type, String sign, String ret_params) {
		// LinkedHashMap keeps the fields in insertion order for the POST. The sign comes from
		// QifuParams ready-made, and payAmount is sent as both rec_amount and bus_amount.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("mer_code", mer_code);
		params.put("mer_trade_code", mMerTradeCode);
		params.put("notify_url", params_notify_url);
		params.put("product_name", mProductName);
		params.put("rec_amount", payAmount + "");
		params.put("sign_type", params_sign_type);
		params.put("bus_amount", payAmount + "");
		params.put("ret_params", ret_params); // 给qifu服务器使用
		params.put("sign", sign);

		// The POST runs on an HttpLoadThread, and its outcome arrives in mCreateOrderCallback.
		mCreateOrderTask = new HttpCreater().create(this, HttpRequestMode.POST,
				CREATE_ORDER, params, null, mCreateOrderCallback);
		mCreateOrderTask.start();

	}

	// 下订单的回调
	private HttpLoaderCallback mCreateOrderCallback = new HttpLoaderCallback() {

		@Override
		public void callback(int stateCode, JSONObject json) {
			// stateCode 1 means the HTTP request succeeded; any other code gets a toast from
			// processErrorCode and re-enables ordering.
			if (stateCode == 1) {// 请求成功
				if (json != null) {
					String key = null, value = null, token = null, seckey = null;
					String result_code = null, result_msg = null;
					// If result_code is missing, it stays null and record parsing is skipped,
					// which later ends in the order-failed toast.
					try {
						result_code = json.getString("result_code");
						result_msg = json.getString("result_msg");
						LogUtil.d(TAG, result_code + " ; " + result_msg);
					} catch (JSONException exc) {
						LogUtil.e(TAG, "JSONException", exc);
					}

					HashMap<String, String> paramsMap = new HashMap<String, String>();

					if (result_code != null && "0000".equals(result_code)) {
						try {

							// Every record field is copied as a string so the signature can be
							// checked over all of them; token and seckey are also kept for
							// launching the payment app.
							JSONObject record = json.getJSONObject("record");
							Iterator<String> it = record.keys();
							while (it.hasNext()) {
								key = it.next();
								value = record.getString(key);
								paramsMap.put(key, value);

								if (key.equals("seckey")) {
									seckey = value; // 安全密钥
								}
								if (key.equals("token")) {
									token = value; // 支付订单编号
								}

							}

						} catch (JSONException exc) {
							LogUtil.e(TAG, "JSONException", exc);
						}
					}

					// Both token and seckey are required; without either, the order counts as
					// failed.
					if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(seckey)) {
						// 对订单数据的校验
						if (!vertifyOrderSign(paramsMap)) {
							Toast.makeText(QifuWebActivity.this, "验签失败", 1)
									.show();
							clickFlag = true;
						} else {
							// 启派支付SDK登场
							// 派支付Result广播注册
							registResultReceiver(token);
							startApp(token, seckey);
							progressBar.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(QifuWebActivity.this, "下订单失败", 1)
								.show();
						clickFlag = true;
					}

				} else {
					clickFlag = true;
					Toast.makeText(QifuWebActivity.this, "下订单失败", 1).show();
				}
			} else {

				processErrorCode(stateCode); // 下订单失败统一提示
				clickFlag = true;
			}
		}

	};

	/**
	 * 下订单失败统一提示
	 * 
	 * @param stateCode
	 */
	private void processErrorCode(int stateCode) {
		// Codes 2, 4 and 5 share the network message, 3 means timeout and -1 means cancelled; any
		// other code shows nothing.
		if (stateCode == 2) {
			Toast.makeText(QifuWebActivity.this, "网络异常，下订单失败", 1).show();
		} else if (stateCode == 3) {
			Toast.makeText(QifuWebActivity.this, "超时连接，下订单失败", 1).show();
		} else if (stateCode == 5) {
			Toast.makeText(QifuWebActivity.this, "网络异常，下订单失败", 1).show();
		} else if (stateCode == 4) {
			Toast.makeText(QifuWebActivity.this, "网络异常，下订单失败", 1).show();
		} else if (stateCode == -1) {
			Toast.makeText(QifuWebActivity.this, "查询订单已经取消", 1).show();
		}
	}

	/**
	 * 派支付Result广播注册
	 * 
	 * @param actionId
	 */
	private void registResultReceiver(String actionId) {
		IntentFilter mFilter;
		// The action is the token followed by a fixed suffix, so only this order's result matches.
		// The previous receiver is unregistered first, so one receiver is active at a time.
		mFilter = new IntentFilter(actionId + "com.qihoopay.result");
		unregistResultReceiver();
		mResultReceiver = new ResultReceiver();
		registerReceiver(mResultReceiver, mFilter);
	}

	/**
	 * 广播接收者接收派支付支付结果
	 */
	private class ResultReceiver extends BroadcastReceiver {

		private static final int CODE_SUCCESS = 100;
		private static final int CODE_FAILED = 200;
		private static final String PAY_STATE = "pay_state";

		public void onReceive(Context context, Intent intent) {
			// A missing pay_state reads as 0 and falls into the unknown-result branch.
			int mPayState = intent.getExtras().getInt(PAY_STATE);
			switch (mPayState) {
			case CODE_SUCCESS:
				Intent resultIntent = new Intent(QifuWebActivity.this,
						PayResultActivity.class);
				resultIntent.putExtra("ggid", readerApplication.bookUser.ggid);
				// Empty strings stand in when qifuParams is null.
				resultIntent.putExtra("money", qifuParams != null ? qifuParams.rec_amount : "");
				resultIntent.putExtra("mer_trade_code", qifuParams != null ? qifuParams.mer_trade_code : "");
				startActivityForResult(resultIntent, 13333);
				clickFlag = true;
				Toast.makeText(QifuWebActivity.this, getResources()
						.getString(R.string.pay_order_success),
						Toast.LENGTH_SHORT).show();
				break;
			case CODE_FAILED:
				Toast.makeText(
						QifuWebActivity.this,
						getResources().getString(R.string.pay_order_failed), 1)
						.show();
				clickFlag = true;
				break;
			default:
				clickFlag = true;
				Toast.makeText(QifuWebActivity.this, getResources()
						.getString(R.string.pay_order_unknown),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregistResultReceiver();
	}

	/**
	 * 注销派支付result广播
	 */
	private void unregistResultReceiver() {
		if (mResultReceiver != null) {
			unregisterReceiver(mResultReceiver);
		}
	}

	/**
	 * 对订单数据的校验规则：去除key为sign的参数，将其余参数按key进行字典排序，
	 * 拼接成字符串并加上商户的sec_key，
	 * 再做MD5处理，最后和sign的值进行判断，相等则成功，不相等则失败
	 * 
	 * @param lastestSign
	 */
	private boolean vertifyOrderSign(HashMap<String, String> lastestSign) {
		String sign = "";
		List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
				lastestSign.entrySet());

		// 排序
		Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
			public int compare(Map.Entry<String, String> o1,
					Map.Entry<String, String> o2) {
				return (o1.getKey().toString().compareTo(o2.getKey()));
			}
		});

		StringBuilder buf = new StringBuilder();
		// 构造签名键值对的格式
		for (Map.Entry<String, String> item : infoIds) {
			// The sign entry is excluded from the signed text and kept for comparison. E.g. {b=2,
			// a=1, sign=x} builds "a=1&b=2", appends sec_key, and the MD5 of that must equal x.
			if ("sign".equals(item.getKey())) {
				sign = item.getValue();
				continue;
			}
			buf.append(item.getKey()).append("=").append(item.getValue())
					.append("&");
		}
		// Removes the trailing '&'. paramsMap always holds token and seckey here, so the buffer is
		// never empty.
		buf.deleteCharAt(buf.length() - 1);

		// 加上商户的sec_key
		buf.append(qifuParams != null ? qifuParams.sec_key : "");

		String resultSign = MD5.getMD5(buf.toString());

		LogUtil.d(TAG, "sign=" + resultSign + "order.sign=" + sign);
		return resultSign.equals(sign);
	}

	/**
	 * 通过action调起派支付app
	 */
	private void startApp(String token, String seckey) {
		// 先判断是否有安装派支付app，如果有则调起
		String payAction = getPayAction();
		// getPayAction returns null when the payment app package is not installed.
		if (TextUtils.isEmpty(payAction)) {// 没有安装派支付app ， 则使用apk下载安装
			clickFlag = true;
			// DemoConfig.APKPATH is shared static state; copyApkFromAssets and the install dialog
			// both read it, so it must be set before either runs.
			DemoConfig.APKPATH = getCacheDir().getAbsolutePath()
					+ "/tempqihoopay.apk"; // demo中存放下载apk的路径
			File file = new File(DemoConfig.APKPATH);
			// An APK already in the cache is offered for installation as it is.
			if (file.exists()) {
				showInstallConfirmDialog(this);
			} else {
				// 检测当前项目中是否存在支付apk.存在直接安装，不存在走联网升级
				try {
					// open throws IOException when the asset is absent, which sends control to the
					// online download below.
					copyApkFromAssets("QihooPay.apk");
					Log.d(TAG, "assets中有捆绑支付Apk可以使用");
					showInstallConfirmDialog(this);
				} catch (IOException e) {
					Log.d(TAG, "assets中无捆绑支付Apk可以使用，需要联网下载安装支付Apk");
					showOnlineInstallDialog();
					DemoApkDownload apkd = new DemoApkDownload(QifuWebActivity.this,
							new DownloadApkHandler(this));
					// The update check is keyed by mer_code, and its outcome arrives in
					// DownloadApkHandler.
					apkd.checkUpdate(qifuParams != null ? qifuParams.mer_code : "");
				}
			}
		} else {// 已安装派支付app ， 直接调起
			Intent intent = new Intent(payAction);
			// Setting the package restricts the intent to the payment app. It receives the token,
			// the seckey and this app's package name.
			intent.setPackage("com.qihoo360pp.qihoopay");
			intent.putExtra("token", token);
			intent.putExtra("seckey", seckey);
			intent.putExtra("pkg", this.getPackageName());
			startActivity(intent);
		}
	}

	/**
	 * 获取派支付 app指定的action，为空表示没有安装对应版本的派支付 app
	 */
	private String getPayAction() {
		// Installed packages are matched case-insensitively; a match returns the fixed pay action.
		List<PackageInfo> packages = getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo p : packages) {
			if (p.packageName.equalsIgnoreCase("com.qihoo360pp.qihoopay")) {
				return "com.qihoopay.pay";
			}
		}
		return null;
	}

	/**
	 * 另存Apk到路径
	 * 
	 * @param assetsApkName
	 *            asset中的apk名字
	 * @throws IOException
	 */
	private void copyApkFromAssets(String assetsApkName) throws IOException {
		// 打开assets中的支付Apk，不存在时抛出IOException
		InputStream is = getAssets().open(assetsApkName);

		File file = new File(DemoConfig.APKPATH);
		FileOutputStream fos = null;
		// done stays false if copying fails, so the partial file is deleted and a later exists
		// check never offers a truncated APK.
		boolean done = false;
		try {
			file.createNewFile();

			fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			done = true;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
			is.close();
			if (!done) {
				file.delete();
			}
		}
	}

	/**
	 * 安装支付app确认对话框
	 * 
	 * @param context
	 */
	private void showInstallConfirmDialog(final Context context) {
		AlertDialog.Builder installDialog = new AlertDialog.Builder(context);
		installDialog.setTitle(getResources().getString(R.string.info_str));
		installDialog.setMessage(getResources().getString(
				R.string.pay_order_install_360));
		installDialog.setPositiveButton(
				getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Makes the file in the private cache directory world-readable so the
						// package installer, a separate app, can open it through the file URI.
						DemoUtil.chmod("644", DemoConfig.APKPATH);
						Intent installerIntent = new Intent(
								Intent.ACTION_VIEW);
						installerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installerIntent.setDataAndType(
								Uri.parse("file://" + DemoConfig.APKPATH),
								"application/vnd.android.package-archive");
						context.startActivity(installerIntent); // 安装支付app
					}
				});
		installDialog.setNegativeButton(
				getResources().getString(R.string.cancel_str), null);
		installDialog.show();

	}

	/**
	 * 在线安装支付app提示对话框
	 */
	private void showOnlineInstallDialog() {
		// The dialog is created once and reused. It cannot be cancelled, so it stays up until
		// DownloadApkHandler closes it.
		if (null == mOnlineInstallDialog) {
			mOnlineInstallDialog = new ProgressDialog(this);
			mOnlineInstallDialog.setTitle(getResources().getString(
					R.string.pay_order_check));
			mOnlineInstallDialog.setMessage(getResources().getString(
					R.string.pay_order_check_tip));
			mOnlineInstallDialog.setIndeterminate(true);
			mOnlineInstallDialog.setCancelable(false);
		}

		mOnlineInstallDialog.show();
	}

	/**
	 * 关闭在线安装支付app提示对话框
	 */
	private void closeOnlineInstallDialog() {
		if (null != mOnlineInstallDialog) {
			mOnlineInstallDialog.dismiss();
		}
	}

	/**
	 * 处理支付Apk下载结果，使用弱引用持有Activity
	 */
	private class DownloadApkHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while a download is still pending.
		 */
		private WeakReference<QifuWebActivity> mActReference;

		public DownloadApkHandler(QifuWebActivity mainact) {
			mActReference = new WeakReference<QifuWebActivity>(mainact);
		}

		@Override
		public void handleMessage(Message msg) {
			// For what values, 1 means the download is ready to install, 2 means already newest, 3
			// means the version is too low, and 4 means a request error with its text in obj. The
			// progress dialog is closed for every code.
			QifuWebActivity theClass = mActReference.get();
			int what = msg.what;
			theClass.closeOnlineInstallDialog();
			if (what == 1) {
				// 对下载好的Apk进行安装
				theClass.showInstallConfirmDialog(theClass);
			} else if (what == 3) {
				// 低版本
				Toast.makeText(
						theClass,
						contetxt.getResources().getString(
								R.string.pay_download_apk_low),
						Toast.LENGTH_SHORT).show();
			} else if (what == 2) {
				// 最新版本
				Toast.makeText(
						theClass,
						contetxt.getResources().getString(
								R.string.pay_download_apk_new),
						Toast.LENGTH_SHORT).show();
			} else if (what == 4) {
				// 请求接口出错
				if (msg.obj != null)
					Toast.makeText(theClass, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class OnNetworkViewClick implements NetworkErrorAdapter.OnNetErrorListener {

		@Override
		public void onNetClick(int viewId) {
			// viewId 1 is the retry action: it swaps the WebView back in and reloads strUrl.
			switch (viewId) {
			case 1:
				if (lo_network_error.getVisibility() == View.VISIBLE) {
					lo_network_error.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
				loadurl(webView, strUrl);
				break;
			default:
				break;
			}
		}
	}
}
