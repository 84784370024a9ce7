/*
 * Hosts a WebView whose page is chosen by the pageid extra: introduction, FAQ, feedback, recharge,
 * QQ login or Sina login. onCreate runs initUI, initData and regist_webview_Listener in that
 * order, because initData needs the extras and tv_head that initUI sets. initData builds signed
 * query parameters and loads the URL, and the listener wires up progress, load errors and a
 * JavaScript bridge named "pay". Bridge calls are posted to the UI thread. The login and SMS calls
 * act only when the current page's host matches ApiUrl.url_domain. backActive turns flags from the
 * page into navigation to reading, detail, menu or login, or into a delayed close.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.adapter.NetworkErrorAdapter;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.cache.WebViewCache;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookweb3.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: WebActivity
 * @Package: com.evrotia.bookv4.ui
 * @Description: Webview加载页面，反馈、订购等
 *
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backIv;
	private TextView tv_head;
	private AppContext appContext;

	private ProgressBar progressBar;
	private RelativeLayout lo_network_error;

	private WebView webView;
	// 页面ID
	private int pageid;
	/**
	 * The URL last chosen for loading; the network-error reload and onBackPressed read it again.
	 */
	private String strUrl;
	/**
	 * Created in regist_webview_Listener; it receives WebView progress (0–100) as msg.what.
	 */
	private Handler handler;
	private int bookid;
	/**
	 * Replaced with the disk-cached value in initData.
	 */
	private String ggid = "";// 用户ggid
	private String mid;// 手机设备id
	private String imei;// 手机串码
	private String m_ver;// 手机型号
	private int pid;// 平台id

	/**
	 * Sent to the server and signed in initData, and passed to BookReadActivity by backActive(1).
	 */
	private int menuid = 0;

	/**
	 * Caches the introduction and FAQ pages, keyed by their unsigned URL.
	 */
	private WebViewCache webViewCache = new WebViewCache();
	// 缓存中是否存在
	private boolean cacheExist = false;
	// 拼接Url、缓存Url
	private String StrTmpUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initUI();
		initData();
		regist_webview_Listener();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initUI() {
		backIv = (ImageView) findViewById(R.id.bt_back);
		backIv.setOnClickListener(this);
		tv_head = (TextView) findViewById(R.id.tv_head);

		// 获取webview控件
		webView = (WebView) findViewById(R.id.webView);
		// 启动javascript功能
		webView.getSettings().setJavaScriptEnabled(true);

		// 获取加载参数
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// With no extras, pageid stays 0, which falls to the default case, so nothing is
			// loaded.
			pageid = bundle.getInt("pageid", 0);
			strUrl = bundle.getString("url");
			// 书籍id
			bookid = bundle.getInt("bookid", 0);
			menuid = bundle.getInt("menuid", 0);
		}

		progressBar = (ProgressBar) findViewById(R.id.pb_attendance);
		lo_network_error = (RelativeLayout) findViewById(R.id.lo_network_error);
		// The adapter calls back OnNetworkViewClick with a view id; id 1 reloads strUrl.
		new NetworkErrorAdapter(this, new OnNetworkViewClick(), lo_network_error);
	}

	private void initData() {
		// 从缓存中读取ggid
		ggid = CacheUtils.getInstance().getDiskCache("ggid");

		appContext = AppContext.getInstance();
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();// 获取手机串号
		m_ver = appContext.GetMobileVersion();// 获取手机型号
		pid = appContext.GetPlatformId();// 获取平台号码

		// 获取pass
		EncryptUtils enUtils = new EncryptUtils();
		// The leading "" forces string concatenation: bookid 12 and menuid 3 contribute "123"
		// rather than the sum 15, followed by mid, pid and md5key with no separators.
		String md5str = "" + bookid + menuid + mid + pid + ApiUrl.md5key;
		String pass = enUtils.getMD5Str(md5str);

		Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put(ApiUrl.bookid, bookid);
		httpParams.put(ApiUrl.menuid, menuid);
		httpParams.put(ApiUrl.mid, mid);
		httpParams.put(ApiUrl.pid, pid);
		httpParams.put(ApiUrl.pass, pass);
		httpParams.put(ApiUrl.imei, imei);
		try {
			// If encoding throws, the m_ver parameter is left out of every URL built below.
			httpParams.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		switch (pageid) {
		/** 关于我们-软件介绍 */
		case 1:
			tv_head.setText(R.string.about_introduce);
			// 先刷新一下缓存，如果又网络就刷新
			StrTmpUrl = ApiUrl.url_domain + ApiUrl.url_webview_introduction;
			// When the cache check succeeds, the cached copy is loaded. Otherwise the signed URL
			// is loaded and setDiskCache records it under the unsigned key for the next visit.
			cacheExist = webViewCache.isCacheDataExist(StrTmpUrl, 1440,
					appContext.isNetworkConnected());
			if (cacheExist) {
				strUrl = webViewCache.getCachePath(StrTmpUrl);
				loadurl(webView, strUrl);
			} else {
				strUrl = ApiClient._MakeURL(StrTmpUrl, httpParams);
				loadurl(webView, strUrl);
				webViewCache.setDiskCache(StrTmpUrl, httpParams);
			}
			break;
		/** 关于我们-常见问题 */
		case 2:
			tv_head.setText(R.string.about_question);

			// 先刷新一下缓存，如果又网络就刷新
			StrTmpUrl = ApiUrl.url_domain + ApiUrl.url_webview_question;
			cacheExist = webViewCache.isCacheDataExist(StrTmpUrl, 1440,
					appContext.isNetworkConnected());
			if (cacheExist) {
				strUrl = webViewCache.getCachePath(StrTmpUrl);
				loadurl(webView, strUrl);
			} else {
				strUrl = ApiClient._MakeURL(StrTmpUrl, httpParams);
				loadurl(webView, strUrl);
				webViewCache.setDiskCache(StrTmpUrl, httpParams);
			}
			break;
		/** 点击意见反馈 */
		case 3:
			tv_head.setText(R.string.activity_advice);
			// Feedback loads the url extra as given, without the signed parameters.
			if (strUrl != null && !TextUtils.isEmpty(strUrl)) {
				loadurl(webView, strUrl);
			}
			break;
		/** 跳转支付 */
		case 4:
			tv_head.setText(R.string.user_recharge);

			// With no ggid, backActive(4) opens the login screen and finishes this one; the break
			// skips loading the pay page.
			if (StringUtils.isEmpty(ggid)) {
				// UI显示ggid为空的处理
				backActive(4);
				break;
			}
			// The ggid is appended directly to the pay path before the query parameters are added.
			strUrl = ApiClient._MakeURL(ApiUrl.url_domain + ApiUrl.url_webview_pay + ggid, httpParams);

			loadurl(webView, strUrl);
			break;
		/**
		 * QQ登录
		 */
		case 5:
			tv_head.setText(getString(R.string.qq_login));
			System.out.println("qq登录地址--->" + ApiUrl.url_domain + ApiUrl.url_qq_login_web);
			strUrl = ApiClient._MakeURL(ApiUrl.url_domain + ApiUrl.url_qq_login_web, httpParams);
			Log.i("qq", strUrl);
			loadurl(webView, strUrl);

			break;
		/**
		 * 新浪登录
		 */
		case 6:
			tv_head.setText(getString(R.string.sina_login));
			strUrl = ApiClient._MakeURL(ApiUrl.url_domain + ApiUrl.url_sina_login_web, httpParams);
			Log.i("qq", strUrl);
			loadurl(webView, strUrl);
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	// 加载url
	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	// 设置回调
	private void regist_webview_Listener() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					// Progress of 40 or more hides the bar and anything lower shows it: progress
					// 10 shows it, and 40 hides it.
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
				super.handleMessage(msg);
			}
		};

		// 覆盖WebView的默认通知处理程序（Override the default WebViewClient to handle notifications），保证
		// WebView接收通知的是本身，而不是系统的浏览器WebView
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading keeps every link inside this WebView instead of
				// handing it to a browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Hides the page and shows the error layout; OnNetworkViewClick reverses this and
				// reloads.
				if (lo_network_error.getVisibility() == View.GONE) {
					lo_network_error.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				}
			}
		});

		// 把加载进度交给handler控制进度条
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress travels as the message code, so the handler reads it from msg.what.
				handler.sendEmptyMessage(progress);
				super.onProgressChanged(view, progress);
			}
		});
		// 绑定同步页面与javascript
		webView.addJavascriptInterface(new Object() {
			/**
			 * 
			 * @Method: qqLogin
			 * @Description: QQ登录回调
			 * @param result
			 *            返回成功为ggid，返回失败为failed
			 */
			@JavascriptInterface
			public void qqLogin(final String result) {
				// JavaScript interface methods are called off the UI thread, so the work,
				// including webView.getUrl(), is posted to the WebView.
				webView.post(new Runnable() {

					@Override
					public void run() {
						// Ignored unless the page currently shown is on the ApiUrl.url_domain
						// host.
						if (!isDomainPage(webView.getUrl())) {
							return;
						}
						Log.i("qq_login_ggid--->", result);

						try {
							Intent intent = new Intent();
							// Any result other than "failed" is treated as a ggid and cached. Both
							// outcomes return result code 10001 with a "success" flag. If
							// setDiskCache throws IOException, setResult and finish are skipped
							// and the page stays open.
							if (!result.equals("failed")) {
								intent.putExtra("success", true);
								CacheUtils.getInstance().setDiskCache("ggid", result);
								setResult(10001, intent);
							} else {
								intent.putExtra("success", false);
								setResult(10001, intent);
							}
							finish();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				});

			}

			/**
			 * 
			 * @Method: sinaWeiboLogin
			 * @Description: 新浪微博登录回调
			 * @param result
			 *            返回成功为ggid，返回失败为failed
			 */
			@JavascriptInterface
			public void sinaWeiboLogin(final String result) {
				webView.post(new Runnable() {

					@Override
					public void run() {
						if (!isDomainPage(webView.getUrl())) {
							return;
						}
						Log.i("sina_login_ggid--->", result);

						try {
							Intent intent = new Intent();
							if (!result.equals("failed")) {
								intent.putExtra("success", true);
								CacheUtils.getInstance().setDiskCache("ggid", result);
								setResult(10001, intent);
							} else {
								intent.putExtra("success", false);
								setResult(10001, intent);
							}
							finish();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				});

			}

			/**
			 * 
			 * @Method: clickSendSms
			 * @Description: 点击短信支付，发送短信后加载结果页面。
			 * @return void
			 *
			 */
			@JavascriptInterface
			public void clickSendSms(final String mobile, final String smscontent, final String resulturl) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						if (!isDomainPage(webView.getUrl())) {
							return;
						}
						// The SMS goes out first, then the page named by the script is loaded as
						// the result view.
						sendSMS(mobile, smscontent);
						loadurl(webView, resulturl);
					}
				});

			}

			/**
			 * 
			 * @Method: clickBackRead
			 * @Description: 点击返回书籍阅读
			 * 
			 *
			 */
			@JavascriptInterface
			public void clickBackRead(final int flag) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						backActive(flag);
					}

				});

			}

			/**
			 * 
			 * @Method: clickBook
			 * @Description: 点击书籍，跳转到详情页
			 * @param bid
			 *
			 */
			@JavascriptInterface
			public void clickBook(final int bid) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						// bookid is overwritten first, so backActive(2) opens the detail page of
						// the tapped book.
						bookid = bid;
						backActive(2);
					}
				});

			}

			/**
			 * 
			 * @Method: clickBackBookMenu
			 * @Description: 点击返回书籍目录
			 *
			 */
			@JavascriptInterface
			public void clickBackBookMenu() {
				webView.post(new Runnable() {
					@Override
					public void run() {
						backActive(3);
					}
				});

			}

			/**
			 * 
			 * @Method: clickBackLogin
			 * @Description: 点击返回登录页面
			 *
			 */
			@JavascriptInterface
			public void clickBackLogin() {
				webView.post(new Runnable() {
					@Override
					public void run() {
						backActive(4);
					}
				});

			}

			/**
			 * 
			 * @Method: clickBackPayFinish
			 * @Description: 支付完成，刷新用户信息后关闭页面
			 *
			 */
			@JavascriptInterface
			public void clickBackPayFinish() {
				webView.post(new Runnable() {
					@Override
					public void run() {
						backActive(5);
					}
				});

			}
		}, "pay");

	}

	@Override
	public void onBackPressed() {
		// With history: a pay-status page (matched case-insensitively) closes and opens the book
		// detail; a QQ-login strUrl closes; anything else steps back in history. With no history,
		// the activity closes.
		if (webView.canGoBack()) {
			if (webView.getUrl().toLowerCase().contains("paynew/pay_status")) {
				super.onBackPressed();
				finish();
				backActive(2);
				overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
			} else {

				if (strUrl.contains("UserInf/qqlogin")) {
					super.onBackPressed();
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				} else {
					webView.goBack();
				}

			}
		} else {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		}
	}

	private boolean isDomainPage(String url) {
		if (url == null) {
			return false;
		}
		// Compares hosts case-insensitively, so a page on the same host as url_domain passes
		// whatever its path; a null URL or a null domain host fails.
		String domainHost = Uri.parse(ApiUrl.url_domain).getHost();
		return domainHost != null && domainHost.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	public void sendSMS(String phonenumber, String msg) {
		// An empty Intent serves as the sent-status callback, and no delivery callback is
		// requested.
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(), 0);
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phonenumber, null, msg, pi, null);
	}

	/**
	 * 
	 * @ClassName: OnNetworkViewClick
	 * @Description: 网络错误点击回调
	 * @Package: com.evrotia.bookv4.ui
	 *
	 */
	private class OnNetworkViewClick implements NetworkErrorAdapter.OnNetErrorListener {

		@Override
		public void onNetClick(int viewId) {
			switch (viewId) {
			// 重新加载
			case 1:
				// Restores the WebView only if an error had hidden it; the reload happens either
				// way.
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

	/**
	 * 
	 * @Method: backActive
	 * @Description: 点击返回跳转
	 * @param: @param flag 1-返回阅读；2-返回到详情页；3-返回书籍目录页；4-返回登录页；5-支付完成
	 * @return void
	 *
	 */
	private void backActive(int flag) {
		// Cases 1–3 start a screen and leave this one open; 4 finishes after opening login; 5
		// closes after a delay. Unlisted flags do nothing.
		switch (flag) {
		// 返回阅读
		case 1:
			// 跳转到阅读页
			BookInfo bookinfo = new BookInfo();
			bookinfo.BookId = bookid;
			Intent intent = new Intent(WebActivity.this, BookReadActivity.class);

			intent.putExtra("bookInfo", bookinfo);
			intent.putExtra("menuid", menuid);
			startActivity(intent);

			break;
		case 2:
			// 跳转到详情页
			BookInfo bookinfo2 = new BookInfo();
			bookinfo2.BookId = bookid;
			Intent intent2 = new Intent(WebActivity.this, BookDetailActivity.class);

			intent2.putExtra("bookInfo", bookinfo2);
			startActivity(intent2);

			break;
		case 3:
			// 跳转到书籍目录页
			BookInfo bookinfo3 = new BookInfo();
			bookinfo3.BookId = bookid;
			Intent intent3 = new Intent(WebActivity.this, BookMenuActivity.class);

			// The menu screen receives only the int bookId, not a BookInfo.
			intent3.putExtra("bookId", bookid);
			startActivity(intent3);

			break;
		case 4:
			// 跳转到登录页
			BookInfo bookinfo4 = new BookInfo();
			bookinfo4.BookId = bookid;
			Intent intent4 = new Intent(WebActivity.this, UserLoginActivity.class);

			intent4.putExtra("bookInfo", bookinfo4);
			intent4.putExtra("bookInfo", bookinfo4);
			startActivity(intent4);
			finish();

			break;
		case 5:
			// 支付完成：刷新用户信息，3秒后关闭页面
			ReaderApplication readerApplication = (ReaderApplication) getApplication();
			readerApplication.userCenterView.getUserInfo();
			// The Handler belongs to the calling UI thread; the 3000 ms delay leaves the finish
			// page visible while getUserInfo refreshes.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				}
			}, 3000);

			break;
		}
	}
}
