/*
 * Starts the screens the readers open, with the extras the readers send, against the rule's
 * server. Some state comes from the real helpers beforehand: a reading history written to file,
 * bookmarks and orders made through utils that report to the shared inbox, and chapters cached
 * through BookMenuUtil. The tests then check rows, results, started screens, saved preferences and
 * the server balance.
 */
package com.evrotia.bookv4.ui;

import static com.evrotia.bookv4.TestServer.book;
import static com.evrotia.bookv4.TestServer.dialogText;
import static com.evrotia.bookv4.TestServer.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.logic.BooVipOrderUtil;
import com.evrotia.bookv4.logic.BookLabelUtil;
import com.evrotia.bookv4.logic.BookMenuUtil;
import com.evrotia.bookv4.logic.BookOfflineUtil;
import com.evrotia.bookweb3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The screens around the readers, started with the extras the readers send, against the server. */
@RunWith(RobolectricTestRunner.class)
public class ReaderScreensTest {
	@Rule
	public TestServer server = new TestServer();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The utils below are given this inbox, and next() is called once for each task started,
	 * before any screen reads what it wrote.
	 */
	private final TestServer.Inbox inbox = new TestServer.Inbox();

	/** Reading history as the reader keeps it: book at chapter menu, 30% read, newest of all. */
	private static void history(int book, int menu) {
		// The history is a JSON object keyed by book id, marking chapter menu of that book as 30%
		// read.
		FileUtils.WriterTxtFile(AppConfig.SDPATH + "/user/", "book_history.dat", "{\"" + book + "\":{\"book_id\":" + book
				+ ",\"menu_id\":" + menu + ",\"percent\":\"30.0%\",\"read_time\":\"2030-01-01 00:00:00\"}}", false);
	}

	/** The chapter (page 0) or bookmark (page 1) list of a BookMenuActivity, once it has rows. */
	private static ListView list(Activity a, int page) {
		// Page 0 of menu_viewPager holds the chapter list and page 1 the bookmarks; rows load
		// after the screen starts, hence the wait.
		ReaderPagerAdpater pages = (ReaderPagerAdpater) ((ViewPager) a.findViewById(R.id.menu_viewPager)).getAdapter();
		ListView lv = (ListView) pages.getItem(page).getView().findViewById(R.id.lv_book_menu);
		TestServer.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return lv;
	}

	private static String mark(ListView lv, int row) {
		// tv_menu_type is the row's marker column: read percent, cached, bought or VIP.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_menu_type)).getText().toString();
	}

	private static void tap(Activity a, int id, int row) {
		((AdapterView<?>) a.findViewById(id)).performItemClick(null, row, row);
	}

	private static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog3_confirm).performClick();
	}

	@Test
	public void chapterListAndBookmarksFromTheReaderAndFromTheDetailPage() {
		AppConfig.getAppConfig(app).setPref("rdreadspecialeffects", "0");
		history(1005, 2);
		// Two bookmarks, for chapters 2 and 3 with page starts 10 and 20, are listed in the order
		// they were added.
		new BookLabelUtil(1005, "", "", "", 2, "第二章", 10, 40, "50.0%", "下雨的晚上", inbox).execute(12001);
		new BookLabelUtil(1005, "", "", "", 3, "第三章", 20, 60, "60.0%", "客人的刀鞘", inbox).execute(12001);
		inbox.next();
		inbox.next();
		// As BookReadActivity starts it: "bookId" only.
		BookMenuActivity a = start(BookMenuActivity.class, new Intent().putExtra("bookId", 1005));
		ListView chapters = list(a, 0), marks = list(a, 1);
		assertEquals(4, chapters.getAdapter().getCount());
		// Row 1 is chapter 2, the history's chapter, so it shows the saved 30.0%.
		assertEquals("[30.0%]", mark(chapters, 1));
		marks.getAdapter().getView(0, null, marks).findViewById(R.id.label_delete_btn).performClick();
		TestServer.await(() -> marks.getAdapter().getCount() == 1);
		chapters.performItemClick(null, 0, 0);
		// From the reader, a chapter click answers with result code 1002 and the chapter number,
		// here 1 for row 0.
		assertEquals(1002, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("menuid", 0));
		// After row 0 is deleted, the chapter 3 mark moves to row 0. Clicking it returns chapter
		// 3, continueread 2 and its page start 20.
		marks.performItemClick(null, 0, 0);
		Intent back = shadowOf(a).getResultIntent();
		assertEquals(3, back.getIntExtra("menuid", 0));
		assertEquals(2, back.getIntExtra("continueread", 0));
		assertEquals(20, back.getIntExtra("buf_begin", 0));

		// As the detail page starts it: a chapter opens the reader there.
		a = start(BookMenuActivity.class, new Intent().putExtra("bookId", 1005).putExtra("from", "intro"));
		// Opened from the detail page, the screen starts the reader itself; row 1 is chapter 2.
		list(a, 0).performItemClick(null, 1, 1);
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(2, read.getIntExtra("menuid", 0));
	}

	@Test
	public void vipChaptersAreMarkedAndAnUnboughtOneGoesToTheOrder() {
		String ggid = server.login();
		// Buys chapter 3 of book 1003 for the logged-in user before the list is built.
		new BooVipOrderUtil(app, inbox, null).execute("order", ggid, "1003", "3", "1", "0");
		inbox.next();
		// Fetches and caches chapter 2 of book 1003, so its row shows as cached.
		new BookMenuUtil().getNetMenuCon(1, 1003, 2, true, "mid", 0, "", "2", "0");
		BookMenuActivity a = start(BookMenuActivity.class, new Intent().putExtra("bookId", 1003));
		ListView chapters = list(a, 0);
		assertEquals("已缓存", mark(chapters, 1));
		assertEquals(a.getString(R.string.book_menu_has_buy), mark(chapters, 2));
		// Chapter 4 is VIP and not bought, so clicking its row starts OrderActivity for chapter 4
		// instead of the reader.
		assertEquals("[VIP]", mark(chapters, 3));
		chapters.performItemClick(null, 3, 3);
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(4, order.getIntExtra("menuid", 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the preview breaks lines with Paint.breakText
	public void settingsAreSavedAndBackReturns1001() {
		ReadSettingActivity a = start(ReadSettingActivity.class, new Intent());
		AppConfig prefs = AppConfig.getAppConfig(app);
		((SeekBar) a.findViewById(R.id.sb_word_size)).setProgress(0);
		// Progress 0 gives the smallest font, the screen width divided by 30; for example 320 px
		// gives 10.
		assertEquals(String.valueOf(a.getResources().getDisplayMetrics().widthPixels / 30), prefs.getPref("rdfontsize", ""));
		// The rows tapped in the background and effect grids are saved as their positions, 5 and
		// 2.
		tap(a, R.id.gr_read_setting_bg, 5);
		tap(a, R.id.gr_read_special_effects, 2);
		assertEquals("5", prefs.getPref("rdreadstyle", ""));
		assertEquals("2", prefs.getPref("rdreadspecialeffects", ""));
		a.findViewById(R.id.cb_light_system).performClick();
		assertEquals(false, prefs.getBooleanPref("rdbrightnessSystem", true));
		// Reset sets the style back to 0 and turns system brightness back on.
		a.findViewById(R.id.bt_reset).performClick();
		assertEquals("0", prefs.getPref("rdreadstyle", ""));
		assertEquals(true, prefs.getBooleanPref("rdbrightnessSystem", false));
		a.onBackPressed();
		// Back sets RESULT_SETTING as the result code; the test name gives it as 1001.
		assertEquals(ReadSettingActivity.RESULT_SETTING, shadowOf(a).getResultCode());
	}

	@Test
	public void lastPageOpensAGuessAndTakesATipOrOffersRechargeBeyondTheBalance() {
		server.login();
		history(1004, 5);
		ReadLastActivity a = start(ReadLastActivity.class,
				new Intent().putExtra("bookInfo", book(1004, null)).putExtra("bookid", 1004));
		View cover = a.findViewById(R.id.iv_guess_book_2);
		// The second guess cover becomes visible only after the guessed books load.
		TestServer.await(() -> cover.getVisibility() == View.VISIBLE);
		EditText amount = (EditText) a.findViewById(R.id.ed_reward);
		// The server refuses a tip of 0: the waiting dialog gives way to the failure.
		amount.setText("0");
		a.findViewById(R.id.bt_reward_submit).performClick();
		TestServer.await(() -> dialogText(R.id.tv_dialog2_content).equals(a.getString(R.string.reward_failed)));
		amount.setText("5");
		a.findViewById(R.id.bt_reward_submit).performClick();
		TestServer.await(() -> dialogText(R.id.tv_dialog2_content).equals(a.getString(R.string.reward_success)));
		// The 5-guli tip takes the balance from 20 to 15; the failed tip of 0 took nothing.
		assertEquals(15, server.balance());
		// 88 guli, beyond the 15 left: the dialog offers the recharge page.
		a.findViewById(R.id.bt_reward_1).performClick();
		a.findViewById(R.id.bt_reward_submit).performClick();
		TestServer.await(() -> dialogText(R.id.tv_dialog3_content).equals(a.getString(R.string.reward_nomoney_failed)));
		confirmDialog();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(4, web.getIntExtra("pageid", 0));
		// The second guess cover opens the detail page of book 1005.
		cover.performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1005, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookId);
	}

	@Test
	public void wholeBookIsBoughtThenDownloadedFromTheReader() {
		server.login();
		OfflineDnldChapterActvity a = start(OfflineDnldChapterActvity.class,
				new Intent().putExtra("bookInfo", book(1002, null)).putExtra("fromReadPage", 1));
		TextView label = (TextView) a.findViewById(R.id.tv_download_chapter_all_money);
		View all = a.findViewById(R.id.pb_download_chapter_all);
		// Book 1002: four chapters, the last two at 6 guli each.
		TestServer.await(() -> ((android.widget.ProgressBar) all).getMax() == 4 && label.getText().toString().contains("12"));
		all.performClick();
		confirmDialog();
		TestServer.await(() -> a.getString(R.string.offline_chapter_finsh).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(a.getString(R.string.offline_finish), label.getText().toString());
		// Chapter 4 is VIP: the server gives it only once bought.
		assertTrue(FileUtils.ReadTxtFile(AppConfig.SDPATH + "bookcon/1002/4.t").startsWith("无字书又浮出一行字"));
		// The id list is wrapped in commas so only a whole id matches; for example ",11002," does
		// not contain ",1002,".
		assertTrue(("," + BookUtil.getBookids(BookOfflineUtil.filepath, BookOfflineUtil.filesname) + ",").contains(",1002,"));
		a.findViewById(R.id.rb_advanced_read_10).performClick();
		assertEquals("10", SharePreferenceUtils.getString(a, "USER_CONFIG", "ADVACNED_READ"));
		// Once the download is done, pressing the button again closes the screen.
		all.performClick();
		assertTrue(a.isFinishing());
	}
}
