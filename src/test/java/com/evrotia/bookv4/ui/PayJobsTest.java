package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Chapter orders, tips, recharge and the pay result, started as their callers start them, on the server. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	/** The ggid the app keeps for the server's account reader01 (20 guli, 50 doudou). */
	private static final String CODE = "c3a91f07d2e4";
	@Rule
	public TestServer server = new TestServer();
	private final Context app = RuntimeEnvironment.getApplication();

	/** AppConfig.SDPATH is fixed at its first use; the kept ggid and caches would outlive a test. */
	@Before
	public void user() throws Exception {
		new File(AppConfig.SDPATH + "cache/cache_intro_reward_rank_1001.data").delete();
		CacheUtils.getInstance().setDiskCache("ggid", CODE);
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the latest dialog to show text in its view id, then lets 1.5 s pass. */
	private static Dialog dialog(int id, String text) {
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString().equals(text));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return ShadowDialog.getLatestDialog();
	}

	private int balance() {
		Map<String, String> q = new HashMap<String, String>();
		q.put("ggid", CODE);
		String info = server.server.store.userInfo(q).get("Content").getAsString();
		return Integer.parseInt(info.replaceAll(".*\"balance\":(\\d+).*", "$1"));
	}

	private static Intent order(int book, int menu) {
		BookInfo info = new BookInfo();
		info.BookId = book;
		return new Intent().putExtra("bookid", book).putExtra("menuid", menu).putExtra("bookInfo", info);
	}

	@Test
	public void orderBuysTheChapterWithGuliKeepsTheChoicesAndReopensTheReader() {
		AppConfig.getAppConfig(app).setPref("rdreadspecialeffects", "0");
		OrderActivity a = start(OrderActivity.class, order(1001, 3).putExtra("auto_order", "no_auto_order"));
		TestServer.await(() -> text(a, R.id.tv_book_name).equals("星河旅人"));
		assertEquals("订阅本章(8谷粒)", text(a, R.id.bt_order_typeA));
		assertEquals(View.GONE, a.findViewById(R.id.bt_order_typeB).getVisibility());
		assertEquals("订阅后面全部(24谷粒)", text(a, R.id.bt_order_typeC));
		assertEquals("优先使用豆豆（可抵5谷粒）", text(a, R.id.lb_order_tip2));
		a.findViewById(R.id.cb_order_tip2).performClick();
		a.findViewById(R.id.rb_load2).performClick();
		a.findViewById(R.id.bt_order_typeA).performClick();
		dialog(R.id.tv_dialog_load_title, "订阅成功");
		assertEquals(12, balance());
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(3, read.getIntExtra("menuid", 0));
		assertTrue(a.isFinishing());
		assertEquals("1", SharePreferenceUtils.getString(app, "USER_CONFIG", "IS_AUTO_BUY1001"));
		assertEquals("0", SharePreferenceUtils.getString(app, "USER_CONFIG", "IS_USE_DOUDOU1001"));
		assertEquals("10", SharePreferenceUtils.getString(app, "USER_CONFIG", "ADVACNED_READ"));
	}

	@Test
	public void tipShowsTheTopFansLowersTheBalanceAndWithoutGuliOffersRecharge() {
		Map<String, String> q = new HashMap<String, String>();
		q.put("bookid", "1001");
		q.put("guli", "5");
		q.put("ggid", CODE);
		server.server.store.reward(q);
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
		assertEquals(5, balance());
		assertEquals(5, ra.bookUser.balance);

		a.findViewById(R.id.bt_reward_1).performClick();
		a.findViewById(R.id.bt_reward_submit).performClick();
		dialog(R.id.tv_dialog3_content, "谷粒不足，打赏未成功").findViewById(R.id.bt_dialog3_confirm).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(4, pay.getIntExtra("pageid", 0));
		assertEquals(1001, pay.getIntExtra("bookid", 0));
		assertEquals(5, balance());
	}

	@Test
	public void payResultShowsNoOrderYetAndCountsDownAfterARefresh() {
		Map<String, String> q = new HashMap<String, String>();
		q.put("ggid", CODE);
		q.put("money", "10");
		String code = server.server.store.qifuOrder(q).get("Content").getAsString().replaceAll(".*\"mer_trade_code\":\"(\\w+)\".*", "$1");
		PayResultActivity a = start(PayResultActivity.class,
				new Intent().putExtra("ggid", "100001").putExtra("mer_trade_code", code).putExtra("money", "10"));
		TestServer.await(() -> text(a, R.id.tv_pay_num).equals("暂未查到订单"));
		assertEquals(code, text(a, R.id.tv_pay_number));
		assertEquals("点击刷新订单状态", text(a, R.id.tv_refresh_delay));
		a.findViewById(R.id.pay_refresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("30秒后可再刷新", text(a, R.id.tv_refresh_delay));
		assertFalse(a.findViewById(R.id.pay_refresh).isEnabled());
		TestServer.await(() -> a.findViewById(R.id.pay_refresh).isEnabled());
	}
}
