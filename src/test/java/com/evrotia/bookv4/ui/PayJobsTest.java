/*
 * Starts the pay screens with the extras their callers pass, under Robolectric against the rule's
 * server. The tests check which screen each one starts, the balance the server keeps and the
 * choices saved to preferences. The @Before step puts the test user's ggid in the disk cache;
 * tests that want no user overwrite it before starting screens. The helpers wait for dialog text,
 * call the pay page's script bridge and read a WebView's last loaded URL.
 */
package com.evrotia.bookv4.ui;

import static com.evrotia.bookv4.TestServer.CODE;
import static com.evrotia.bookv4.TestServer.start;
import static com.evrotia.bookv4.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookUser;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookweb3.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Chapter orders, tips, recharge and the pay result, started as their callers start them, on the server. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	@Rule
	public TestServer server = new TestServer();
	/**
	 * The application context is shared by the preference reads and by home().
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** reader01 is the user, unless a test says otherwise. */
	@Before
	public void user() throws Exception {
		CacheUtils.getInstance().setDiskCache("ggid", CODE);
	}

	/** Waits for the latest dialog to show text in its view id, then lets 1.5 s pass. */
	private static Dialog dialog(int id, String text) {
		// The extra 1.5 s of looper time runs work posted after the dialog, such as starting the
		// next screen, which callers then read with getNextStartedActivity.
		TestServer.await(() -> TestServer.dialogText(id).equals(text));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return ShadowDialog.getLatestDialog();
	}

	private static Intent order(int book, int menu) {
		// An order intent carries the book id, the chapter (menu) id and a BookInfo for that book
		// from the server helper.
		return new Intent().putExtra("bookid", book).putExtra("menuid", menu).putExtra("bookInfo", TestServer.book(book, null));
	}

	/** The home screen below: login refreshes its guess page, a finished payment its user centre. */
	private void home() {
		// setup() alone does not populate the fields; the wait holds until the application has
		// both the guess fragment and the user centre view.
		Robolectric.buildActivity(IndexActivity.class).setup();
		ReaderApplication ra = (ReaderApplication) app;
		TestServer.await(() -> ra.fragmentGuess != null && ra.userCenterView != null);
	}

	/** Calls pay.name(args) as the page's script would, and gives the screen that started. */
	private static Intent js(Activity a, String name, Object... args) throws Exception {
		// idle() runs the work the bridge posts to the main thread before the started screen is
		// read; the result is null when nothing started.
		TestServer.script((WebView) a.findViewById(R.id.webView), name, args);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String url(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static void assertScreen(Class<?> c, Intent started) {
		assertEquals(c.getName(), started.getComponent().getClassName());
	}

	@Test
	public void orderWithoutUserLogsInFirstThenBuysWithGuliKeepsTheChoicesAndReopensTheReader() throws Exception {
		CacheUtils.getInstance().setDiskCache("ggid", "");
		home();
		// The reader effect setting is fixed before the purchase reopens the reader.
		AppConfig.getAppConfig(app).setPref("rdreadspecialeffects", "0");
		// With no user, the order screen sends the user to login and tags the request with
		// frompage order.
		OrderActivity first = start(OrderActivity.class, order(1001, 3).putExtra("auto_order", "no_auto_order"));
		Intent toLogin = shadowOf(first).getNextStartedActivity();
		assertEquals("order", toLogin.getStringExtra("frompage"));
		UserLoginActivity login = start(UserLoginActivity.class, toLogin);
		((EditText) login.findViewById(R.id.ed_username)).setText("reader01");
		((EditText) login.findViewById(R.id.ed_password)).setText("123456");
		login.findViewById(R.id.bt_bogin).performClick();
		TestServer.await(login::isFinishing);

		// After login a new OrderActivity is started with the order's extras, not the finished
		// first one.
		Intent back = shadowOf(login).getNextStartedActivity();
		assertScreen(OrderActivity.class, back);
		OrderActivity a = start(OrderActivity.class, back);
		TestServer.await(() -> text(a, R.id.tv_book_name).equals("星河旅人"));
		// The chapter costs 8 guli, the rest of the book 24, and the middle option is hidden.
		assertEquals("订阅本章(8谷粒)", text(a, R.id.bt_order_typeA));
		assertEquals(View.GONE, a.findViewById(R.id.bt_order_typeB).getVisibility());
		assertEquals("订阅后面全部(24谷粒)", text(a, R.id.bt_order_typeC));
		assertEquals("优先使用豆豆（可抵5谷粒）", text(a, R.id.lb_order_tip2));
		// The bean box is clicked before buying, and the saved per-book choices are checked
		// afterwards.
		a.findViewById(R.id.cb_order_tip2).performClick();
		a.findViewById(R.id.rb_load2).performClick();
		a.findViewById(R.id.bt_order_typeA).performClick();
		dialog(R.id.tv_dialog_load_title, "订阅成功");
		// The balance of 20 less the chapter's 8 guli leaves 12, so no bean credit was taken off
		// the price.
		assertEquals(12, server.balance());
		Intent read = shadowOf(a).getNextStartedActivity();
		assertScreen(BookReadActivity.class, read);
		// The reader reopens on the chapter that was bought, 3.
		assertEquals(3, read.getIntExtra("menuid", 0));
		// The choices are saved under USER_CONFIG keys suffixed with the book id 1001; the
		// advance-read value has no suffix.
		assertEquals("1", SharePreferenceUtils.getString(app, "USER_CONFIG", "IS_AUTO_BUY1001"));
		assertEquals("0", SharePreferenceUtils.getString(app, "USER_CONFIG", "IS_USE_DOUDOU1001"));
		assertEquals("10", SharePreferenceUtils.getString(app, "USER_CONFIG", "ADVACNED_READ"));
	}

	@Test
	public void orderBeyondTheBalanceOffersRecharge() {
		OrderActivity a = start(OrderActivity.class, order(1001, 3));
		TestServer.await(() -> text(a, R.id.tv_book_name).equals("星河旅人"));
		a.findViewById(R.id.cb_order_tip2).performClick();
		// With the bean box clicked, the 24-guli rest of the book is more than the 20 held.
		a.findViewById(R.id.bt_order_typeC).performClick();
		assertFalse(a.findViewById(R.id.bt_order_typeA).isEnabled()); // no second order while it runs
		dialog(R.id.tv_dialog_load_title, "余额不足");
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertScreen(WebActivity.class, pay);
		// pageid 4 is the recharge page, and the book and chapter travel with it so the user can
		// return to them.
		assertEquals(4, pay.getIntExtra("pageid", 0));
		assertEquals(1001, pay.getIntExtra("bookid", 0));
		assertEquals(3, pay.getIntExtra("menuid", 0));
		// The refused order leaves the server balance at 20.
		assertEquals(20, server.balance());
	}

	@Test
	public void rechargePageCarriesTheUserAndItsScriptRoutesAsTheCodeDoes() throws Exception {
		// First with no user (before the home screen's user refresh could keep one again).
		CacheUtils.getInstance().setDiskCache("ggid", "");
		// Without a user, the recharge page sends the user to login and finishes itself.
		WebActivity c = start(WebActivity.class, new Intent().putExtra("pageid", 4));
		assertScreen(UserLoginActivity.class, shadowOf(c).getNextStartedActivity());
		assertTrue(c.isFinishing());
		CacheUtils.getInstance().setDiskCache("ggid", CODE);
		home();
		WebActivity a = start(WebActivity.class, new Intent().putExtra("pageid", 4).putExtra("bookid", 1001).putExtra("menuid", 3));
		// The URL starts with the server's PayNew index and the cached ggid, followed by further
		// parameters.
		assertTrue(url(a).startsWith(server.server.url() + "index.php?m=PayNew&a=index&ggid=" + CODE + "&"));
		// Each call imitates one page button. clickBackRead opens the reader at the extras' book
		// and chapter, and clickBook opens a detail page.
		Intent read = js(a, "clickBackRead", 1);
		assertScreen(BookReadActivity.class, read);
		assertEquals(1001, ((BookInfo) read.getSerializableExtra("bookInfo")).BookId);
		assertEquals(3, read.getIntExtra("menuid", 0));
		Intent book = js(a, "clickBook", 1002);
		assertScreen(BookDetailActivity.class, book);
		assertEquals(1002, ((BookInfo) book.getSerializableExtra("bookInfo")).BookId);
		// Called with no argument, clickBackBookMenu carries 1002, the id clickBook was given just
		// before.
		assertEquals(1002, js(a, "clickBackBookMenu").getIntExtra("bookId", 0));
		assertScreen(UserLoginActivity.class, js(a, "clickBackLogin"));
		assertTrue(a.isFinishing());

		WebActivity b = start(WebActivity.class, new Intent().putExtra("pageid", 4));
		js(b, "clickBackPayFinish");
		// The finish after clickBackPayFinish is delayed, so three seconds of looper time pass
		// before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(b.isFinishing());
	}

	@Test
	public void pay360OrderReachesTheStandInWhichAnswersUnpaid() throws Exception {
		QifuWebActivity a = start(QifuWebActivity.class, new Intent().putExtra("pageid", 4));
		// The payment page loads the server's qifu path with the ggid among its query parameters.
		assertTrue(url(a).startsWith(server.server.url() + "PayNew/qifu?"));
		assertTrue(url(a).contains("ggid=" + CODE));
		js(a, "clickToOrder", 10);
		// The server answers the order as unpaid, so only a failure toast shows; the entered
		// amount is still kept on the activity.
		TestServer.await(() -> "下订单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("10", a.qifuParams.rec_amount);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void tipShowsTheTopFansLowersTheBalanceAndWithoutGuliOffersRecharge() {
		// Seeds a 5-guli tip by the same user. The server balance drops from 20 to 15, matching
		// the 15 set locally below, and that user becomes the top fan.
		server.server.store.reward(Map.of("bookid", "1001", "guli", "5", "ggid", CODE));
		ReaderApplication ra = (ReaderApplication) app;
		ra.bookUser = new BookUser();
		ra.bookUser.balance = 15;
		RewardActivity a = start(RewardActivity.class, new Intent().putExtra("bookId", 1001));
		TestServer.await(() -> a.findViewById(R.id.lo_reward_top_1).getVisibility() == View.VISIBLE);
		assertEquals("小书虫", text(a, R.id.tv_reward_name_1));
		assertEquals("5", text(a, R.id.tv_fans_key_1));
		((EditText) a.findViewById(R.id.ed_reward)).setText("10");
		a.findViewById(R.id.bt_reward_submit).performClick();
		dialog(R.id.tv_dialog2_content, "打赏成功，感谢支持！");
		// Tipping 10 leaves 5 on the server and in the application's cached user, so both are
		// updated.
		assertEquals(5, server.balance());
		assertEquals(5, ra.bookUser.balance);

		a.findViewById(R.id.bt_reward_1).performClick();
		a.findViewById(R.id.bt_reward_submit).performClick();
		// The preset on bt_reward_1 is more than the 5 left. Confirming the shortage dialog opens
		// recharge for this book, and the balance stays 5.
		dialog(R.id.tv_dialog3_content, "谷粒不足，打赏未成功").findViewById(R.id.bt_dialog3_confirm).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertScreen(WebActivity.class, pay);
		assertEquals(4, pay.getIntExtra("pageid", 0));
		assertEquals(1001, pay.getIntExtra("bookid", 0));
		assertEquals(5, server.balance());
	}

	@Test
	public void payResultShowsNoOrderYetAndCountsDownAfterARefresh() {
		// Takes the mer_trade_code value out of the order's Content text; if the pattern did not
		// match, replaceAll would return the whole text.
		String code = server.server.store.qifuOrder(Map.of("ggid", CODE, "money", "10")).get("Content").getAsString().replaceAll(".*\"mer_trade_code\":\"(\\w+)\".*", "$1");
		PayResultActivity a = start(PayResultActivity.class,
				new Intent().putExtra("ggid", "100001").putExtra("mer_trade_code", code).putExtra("money", "10"));
		// The order is found unpaid, so the result page shows no order yet along with the trade
		// code.
		TestServer.await(() -> text(a, R.id.tv_pay_num).equals("暂未查到订单"));
		assertEquals(code, text(a, R.id.tv_pay_number));
		assertEquals("点击刷新订单状态", text(a, R.id.tv_refresh_delay));
		// A refresh disables the button and shows a 30 s countdown; the wait then holds until it
		// is enabled again.
		a.findViewById(R.id.pay_refresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("30秒后可再刷新", text(a, R.id.tv_refresh_delay));
		assertFalse(a.findViewById(R.id.pay_refresh).isEnabled());
		TestServer.await(() -> a.findViewById(R.id.pay_refresh).isEnabled());
	}
}
