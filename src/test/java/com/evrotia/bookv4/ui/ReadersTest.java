/*
 * Drives the page reader and the vertical reader under Robolectric against the test server's
 * books, starting each with the same intent extras the shelf, the detail page and the bookmark
 * list use. Helpers advance the main looper's clock, tap or drag the page widget, press keys, and
 * poll with TestServer.until until a state appears. Progress is checked through the saved reading
 * history and the factory's fields, which are read by reflection. It also checks offline chapter
 * files, the battery level, the settings overlay, bookmarks, locked chapters and auto-buy, and the
 * handover from the page reader to the vertical one.
 */
package com.evrotia.bookv4.ui;

import static com.evrotia.bookv4.TestServer.CODE;
import static com.evrotia.bookv4.TestServer.book;
import static com.evrotia.bookv4.TestServer.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookLabel;
import com.evrotia.bookv4.been.ReadVerticalListData;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookLabelUtil;
import com.evrotia.bookv4.logic.BookNativeUtil;
import com.evrotia.bookv4.widget.BookPageFactory;
import com.evrotia.bookv4.widget.BookPageFactoryVertical;
import com.evrotia.bookweb3.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The page and vertical readers on the stand-in server's books, started as the shelf and the detail page start them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadersTest {
	@Rule
	public TestServer server = new TestServer();
	/**
	 * Every activity, preference and broadcast in these tests goes through this one application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The first-use hint is taken as seen. */
	@Before
	public void clean() {
		// If this key were not set to "1", the first-use hint would be shown over the reader and
		// could catch the test's taps and keys.
		pref("bookread_prompt", "1");
	}

	private void pref(String key, String value) {
		AppConfig.getAppConfig(app).setPref(key, value);
	}

	/** As the shelf's "continue" sends it: the book of the last history, at its chapter, resuming. */
	private static Intent continueRead(int id, String name, int menu) {
		return new Intent().putExtra("bookInfo", book(id, name)).putExtra("menuid", menu).putExtra("continueread", 1);
	}

	/** As the detail page's read button sends it for a book not read yet. */
	private static Intent detailRead(int id, String name) {
		return continueRead(id, name, 1);
	}

	/** Runs the main looper's clock on by ms: frames, layouts and delayed posts. */
	private static void idleFor(long ms) {
		// Robolectric's paused main looper runs only what falls due within the advanced time, so
		// the taps and keys below wait on this call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Waits until some activity has been started, then pops it: peek leaves the intent queued,
	 * while getNextStartedActivity removes it, so each call returns the next one in order.
	 */
	private static Intent next(Activity a) {
		TestServer.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static String history(int id) {
		BookHistory h = BookHistoryUtil.GetBookId(id);
		// Gives "" when the book has no history yet, otherwise "chapter:offset", for example
		// "2:18" for chapter 2 at offset 18.
		return h == null ? "" : h.menu_id + ":" + h.buf_begin;
	}

	/** The page reader's factory once chapter menu is open there and saved as read. */
	private static BookPageFactory at(BookReadActivity a, int menu) {
		int id = ((BookInfo) a.getIntent().getSerializableExtra("bookInfo")).BookId;
		// The wait ends only when the factory exists, its chapter list is loaded, it is on this
		// chapter and the history saved that chapter, so the page turn has both finished and been
		// recorded.
		TestServer.until(() -> {
			BookPageFactory f = ReflectionHelpers.getField(a, "pagefactory");
			return f != null && f.bookMenu != null && f.currentMenuId == menu && history(id).startsWith(menu + ":");
		});
		// Read again after the wait so the caller gets the factory the field holds at that moment.
		return ReflectionHelpers.getField(a, "pagefactory");
	}

	private static View widget(Activity a) {
		// The page widget is the first child of the reader's container view.
		return ((ViewGroup) a.findViewById(R.id.viewrl)).getChildAt(0);
	}

	/** Lets the last page turn run out, then touches the widget at the points x[i], y. */
	private static void touch(View w, int y, int... x) {
		// Runs any earlier turn's animation out and applies it, so the next touch does not land
		// mid-turn.
		idleFor(1000);
		w.computeScroll();
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < x.length; i++) {
			// The first point is DOWN, the last is UP and any in between are MOVE. Two equal x
			// values give a tap, for example (600, 600), and four falling ones give a leftward
			// drag; a single x would send only DOWN.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == x.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Events are 20 ms apart and share one down time, so a four-point drag takes 60 ms.
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, x[i], y, 0));
		}
	}

	private static void key(Activity a, int code) {
		idleFor(100);
		// The activity's key handlers are called directly, without going through the window, with
		// a down and then an up.
		a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		idleFor(100);
	}

	/** The vertical reader's rows as "chapter:offset", once it has any. */
	private static String rows(BookReadVerticalActivity a) {
		// The list object is read once and its size is polled, so this sees rows the activity adds
		// to that same list.
		List<ReadVerticalListData> rows = ReflectionHelpers.getField(a, "contents");
		TestServer.until(() -> rows.size() > 0);
		StringBuilder sb = new StringBuilder();
		for (ReadVerticalListData r : rows)
			sb.append(' ').append(r.currnetMenuId).append(':').append(r.begin);
		// Drops the leading space. The wait above ensures at least one row, so the string is never
		// empty here.
		return sb.substring(1);
	}

	@Test
	public void pageReaderTurnsThroughTheBookSavingEachPageAndEndsOnTheLastPage() {
		pref("rdreadspecialeffects", "0");
		BookReadActivity a = start(BookReadActivity.class, detailRead(1006, "夏日的回信"));
		BookPageFactory f = at(a, 1);
		// One tap or key below moves a whole chapter, so each chapter of this book fills a single
		// page at these settings, and its first page already reads 100.0%.
		assertEquals("100.0%", f.percent);
		// The next chapters are fetched ahead and kept for reading offline.
		TestServer.until(() -> new File(AppConfig.SDPATH + "bookcon/1006/3.t").exists());
		assertTrue(FileUtils.ReadTxtFile(AppConfig.SDPATH + "bookcon/1006/2.t").startsWith("林夏写了回信"));
		// A battery at level 40 of scale 100 must show as 0.4 in the factory.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 100));
		// Zero time still runs the tasks already due, which delivers the broadcast to the reader's
		// receiver.
		idleFor(0);
		assertEquals(0.4f, (float) ReflectionHelpers.getField(f, "electricity"), 0.001f);

		View w = widget(a);
		// The screen is 360dp at xhdpi, so 720 px wide: x 600 is right of the centre at 360 and x
		// 100 is left of it.
		touch(w, 300, 600, 600); // tap on the right half
		at(a, 2);
		touch(w, 300, 100, 100); // tap on the left half
		at(a, 1);
		touch(w, 300, 600, 400, 300, 200); // drag to the left
		at(a, 2);
		key(a, KeyEvent.KEYCODE_VOLUME_UP);
		at(a, 1);
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		at(a, 2);
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		at(a, 3);
		// The book heads the shelf's recent list.
		TestServer.until(() -> BookUtil.getCacheMap(BookNativeUtil.filepath, BookNativeUtil.filename).containsKey("1006"));

		touch(w, 300, 600, 600);
		// A forward tap on the last chapter's page leaves the reader for the end screen and
		// finishes the reader.
		Intent last = next(a);
		assertEquals(ReadLastActivity.class.getName(), last.getComponent().getClassName());
		assertEquals(1006, last.getIntExtra("bookid", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void verticalReaderResumesAtTheHistoryAndAddsChaptersAsItScrolls() {
		pref("rdreadspecialeffects", "1");
		// Big type and wide spacing make each chapter two screen-high rows.
		pref("rdfontsize", "72");
		pref("rdfontpadding", "400");
		// Seeds a history at chapter 2, offset 18, so that the reader resumes there.
		new BookHistoryUtil(book(1006, "夏日的回信"), 2, "第二章 回信", 18, 18, "50.0%", "").saveHistory();
		BookReadVerticalActivity a = start(BookReadVerticalActivity.class, continueRead(1006, "夏日的回信", 2));
		// On resume there is just the one row, starting at the saved offset.
		assertEquals("2:18", rows(a));
		key(a, KeyEvent.KEYCODE_VOLUME_UP); // the start of the chapter
		// Going back prepends the part of the chapter before offset 18, as the row 2:0.
		TestServer.until(() -> rows(a).equals("2:0 2:18"));
		key(a, KeyEvent.KEYCODE_VOLUME_UP); // the chapter before
		TestServer.until(() -> rows(a).startsWith("1:0 ") && rows(a).endsWith(" 2:0 2:18"));
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN); // the chapter after
		// Going forward appends both rows of chapter 3 after the rows already there.
		TestServer.until(() -> rows(a).endsWith(" 2:0 2:18 3:0 3:18"));
		// The history follows the top visible row, which is still the start of chapter 2.
		assertEquals("2:0", history(1006));
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		TestServer.until(() -> history(1006).equals("3:0"));
		// The title and bottom strips follow the top row.
		ListView list = (ListView) a.findViewById(R.id.msg_listView);
		ReadVerticalListData top = (ReadVerticalListData) list.getItemAtPosition(list.getFirstVisiblePosition());
		assertEquals(3, top.currnetMenuId);
		// The title strip and the bottom strip keep their text in fields named name and percent,
		// read here by reflection.
		assertEquals(top.getMenuName(), ReflectionHelpers.getField(a.findViewById(R.id.tv_read_title), "name"));
		assertEquals(top.percent, ReflectionHelpers.getField(a.findViewById(R.id.tv_read_bottom), "percent"));
	}

	/** A user's drag of the bar to progress. */
	private static void slide(Activity a, int id, int progress) {
		SeekBar bar = (SeekBar) a.findViewById(id);
		// The shadow hands back the listener the activity registered, so the calls below reach its
		// real handlers.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// Start, change, then stop, the order of a user's drag.
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		l.onStopTrackingTouch(bar);
		// Lets posts made by the handlers run.
		idleFor(10);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idleFor(10);
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void settingsOverlayOfBothReadersSetsTypeBackgroundAndBrightnessAndOpensTheOtherScreens() {
		// With effect 2 the page reader is used.
		pref("rdreadspecialeffects", "2");
		BookReadActivity a = start(BookReadActivity.class, detailRead(1006, "夏日的回信"));
		BookPageFactory f = at(a, 1);
		// y 640 and x 360 are the middle of the 720 by 1280 px screen, and a tap there opens the
		// settings overlay rather than turning the page.
		touch(widget(a), 640, 360); // the centre
		TestServer.until(() -> shown(a, R.id.lo_reading_setting) == View.VISIBLE);
		click(a, R.id.bt_reading_font);
		assertEquals(View.VISIBLE, shown(a, R.id.lo_reading_font_set));
		slide(a, R.id.sb_word_size, 30);
		// Progress 30 gives 24 + 30 = 54, which is also what gets stored.
		assertEquals(24 + 30, f.getM_fontSize());
		assertEquals("54", AppConfig.getAppConfig(app).getPref("rdfontsize", ""));
		click(a, R.id.bt_reading_bg);
		((AdapterView<?>) a.findViewById(R.id.gr_read_setting_bg)).performItemClick(null, 5, 5);
		assertEquals(5, f.getReadstyle());
		assertEquals("5", AppConfig.getAppConfig(app).getPref("rdreadstyle", ""));
		click(a, R.id.bt_reading_light);
		slide(a, R.id.sb_light_size, 102);
		// The asserted 0.4 is 102/255.
		assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals("102", AppConfig.getAppConfig(app).getPref("rdbrightness", ""));
		// Moving the bar by hand unchecks "follow system brightness".
		assertFalse(((CheckBox) a.findViewById(R.id.cb_reading_light_system)).isChecked());

		click(a, R.id.iv_reading_menu);
		// The chapter-list screen gets the book id under "bookId", and opening it closes the
		// overlay.
		assertEquals(1006, next(a).getIntExtra("bookId", 0));
		TestServer.until(() -> shown(a, R.id.lo_reading_setting) == View.GONE);
		// The menu key opens the overlay again, because the last click closed it.
		key(a, KeyEvent.KEYCODE_MENU);
		click(a, R.id.iv_reading_download);
		assertEquals(OfflineDnldChapterActvity.class.getName(), next(a).getComponent().getClassName());
		key(a, KeyEvent.KEYCODE_MENU);
		click(a, R.id.bt_reading_setting);
		assertEquals(ReadSettingActivity.class.getName(), next(a).getComponent().getClassName());

		// The vertical reader's: the menu key opens it.
		pref("rdreadspecialeffects", "1");
		BookReadVerticalActivity v = start(BookReadVerticalActivity.class, detailRead(1006, "夏日的回信"));
		// Waits until the vertical reader has rows before pressing keys.
		rows(v);
		key(v, KeyEvent.KEYCODE_MENU);
		TestServer.until(() -> shown(v, R.id.lo_reading_setting) == View.VISIBLE);
		click(v, R.id.bt_reading_bg);
		((AdapterView<?>) v.findViewById(R.id.gr_read_setting_bg)).performItemClick(null, 2, 2);
		assertEquals("2", AppConfig.getAppConfig(app).getPref("rdreadstyle", ""));
		// The vertical reader has its own factory, of another class, and the style chosen must
		// reach it too.
		BookPageFactoryVertical vf = ReflectionHelpers.getField(v, "pagefactory");
		assertEquals(2, vf.getReadstyle());
		click(v, R.id.iv_reading_menu);
		assertEquals(BookMenuActivity.class.getName(), next(v).getComponent().getClassName());
	}

	@Test
	public void volumeKeysTurnNoPageWhileTheReaderHasNoChapterList() {
		pref("rdreadspecialeffects", "0");
		// Book 4040 is not on the server, so the chapter list fails to load and the error view is
		// shown.
		BookReadActivity a = start(BookReadActivity.class, detailRead(4040, "不在书城的书"));
		TestServer.until(() -> shown(a, R.id.errmsg) == View.VISIBLE);
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		key(a, KeyEvent.KEYCODE_VOLUME_UP);
		// With no chapter list the keys leave the error view as it was.
		assertEquals(View.VISIBLE, shown(a, R.id.errmsg));
	}

	@Test
	public void aLocalFileOpensInBothReaders() throws Exception {
		pref("rdreadspecialeffects", "0");
		// "native_book_path" opens a file on the device rather than a server book.
		Intent local = new Intent().putExtra("bookInfo", book(4041, "story")).putExtra("native_book_path", LocalBooksTest.book().getPath());
		assertTrue(at(start(BookReadActivity.class, local), 1).getContentByBegin().startsWith("第0段"));
		pref("rdreadspecialeffects", "1");
		BookReadVerticalActivity v = start(BookReadVerticalActivity.class, local);
		// A local file is split into at least two rows of chapter 1.
		assertTrue(rows(v).startsWith("1:0 1:"));
		// The first line of the first row is the start of the file.
		assertTrue(((List<ReadVerticalListData>) ReflectionHelpers.getField(v, "contents")).get(0).getContent().get(0).startsWith("第0段"));
	}

	@Test
	public void bookmarkOnTheCurrentPageIsSavedAndTheOverlayThenShowsThePageMarked() {
		pref("rdreadspecialeffects", "0");
		// Seeds a history at chapter 2, offset 0, which is where the bookmark is expected.
		new BookHistoryUtil(book(1005, "江湖夜雨"), 2, "第二章 雨夜客", 0, 0, "0.0%", "").saveHistory();
		BookReadActivity a = start(BookReadActivity.class, continueRead(1005, "江湖夜雨", 2));
		at(a, 2);
		key(a, KeyEvent.KEYCODE_MENU);
		View mark = a.findViewById(R.id.iv_reading_label);
		// The bookmark button is enabled only once the overlay is shown for a page that has no
		// bookmark yet.
		TestServer.until(() -> shown(a, R.id.lo_reading_setting) == View.VISIBLE && mark.isEnabled());
		click(a, R.id.iv_reading_label);
		// Adding the bookmark disables the button, and the test waits for that before reading the
		// toast and the stored label.
		TestServer.until(() -> !mark.isEnabled());
		assertEquals("书签已添加", ShadowToast.getTextOfLatestToast());
		BookLabel label = new BookLabelUtil().GetBookId(1005).get(0);
		assertEquals(2, label.menu_id);
		assertEquals(0, label.buf_begin);

		// Opened again on the same page, the overlay shows the page marked.
		key(a, KeyEvent.KEYCODE_MENU);
		// The first press closes the overlay and the second opens it again on the same page, where
		// the button must now start out disabled.
		key(a, KeyEvent.KEYCODE_MENU);
		TestServer.until(() -> shown(a, R.id.lo_reading_setting) == View.VISIBLE && !mark.isEnabled());
	}

	@Test
	public void lockedChapterAsksForLoginThenOpensTheOrderOrTheRecharge() throws Exception {
		pref("rdreadspecialeffects", "2");
		// No "continueread" extra is given, so the reader opens chapter 3 directly.
		Intent vip = new Intent().putExtra("bookInfo", book(1001, "星河旅人")).putExtra("menuid", 3);
		BookReadActivity a = start(BookReadActivity.class, vip);
		// No user: the login screen, for a result; the error view waits behind it.
		Intent login = next(a);
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		// "frompage" set to "read" is what the login screen gets from the reader.
		assertEquals("read", login.getStringExtra("frompage"));
		TestServer.until(() -> shown(a, R.id.errmsg) == View.VISIBLE);
		click(a, R.id.read_net_setting);
		assertEquals(Settings.ACTION_SETTINGS, next(a).getAction());

		// Logged in, the login's result reloads the chapter: not bought, so the order page.
		CacheUtils.getInstance().setDiskCache("ggid", CODE);
		// Hands a result for the login intent back to the reader, which reloads the chapter.
		shadowOf(a).receiveResult(login, BookReadActivity.REQUEST_LOGIN, null);
		Intent order = next(a);
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(3, order.getIntExtra("menuid", 0));
		// The order page is told not to buy automatically, and the reader finishes once it has
		// started that page.
		assertEquals("no_auto_order", order.getStringExtra("auto_order"));
		assertTrue(a.isFinishing());

		// Auto-buy on and 5 guli left: the recharge page.
		server.server.store.reward(Map.of("ggid", CODE, "bookid", "1001", "guli", "15"));
		// The per-book auto-buy flag is kept under "IS_AUTO_BUY" plus the book id, in the
		// "USER_CONFIG" preferences.
		SharePreferenceUtils.putString(app, "USER_CONFIG", "IS_AUTO_BUY1001", "1");
		BookReadActivity b = start(BookReadActivity.class, vip);
		// A fresh reader is needed, because the first one finished.
		Intent recharge = next(b);
		assertEquals(WebActivity.class.getName(), recharge.getComponent().getClassName());
		assertEquals(4, recharge.getIntExtra("pageid", 0));
		assertEquals(1001, recharge.getIntExtra("bookid", 0));
	}

	@Test
	public void verticalReaderRetriesAnAutoBuyThriceAndItsErrorViewReloads() throws Exception {
		pref("rdreadspecialeffects", "1");
		BookReadVerticalActivity a = start(BookReadVerticalActivity.class,
				new Intent().putExtra("bookInfo", book(1001, "星河旅人")).putExtra("menuid", 3));
		// As in the page reader, with no user the reader first asks for a login.
		assertEquals(UserLoginActivity.class.getName(), next(a).getComponent().getClassName());
		TestServer.until(() -> shown(a, R.id.errmsg) == View.VISIBLE);
		// Logged in, with an auto-buy flag the server does not buy on: it keeps refusing.
		CacheUtils.getInstance().setDiskCache("ggid", CODE);
		// Flag "0": the reader still asks to buy, and the server keeps refusing.
		SharePreferenceUtils.putString(app, "USER_CONFIG", "IS_AUTO_BUY1001", "0");
		long t = SystemClock.uptimeMillis();
		click(a, R.id.read_errmsg_refresh);
		Intent order = next(a);
		// At least 3000 ms passed on the clock between the refresh and the order page, which shows
		// the retries were spaced out before the reader gave up.
		assertTrue(SystemClock.uptimeMillis() - t >= 3000);
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(3, order.getIntExtra("menuid", 0));
	}

	@Test
	public void pageReaderWithTheVerticalEffectHandsTheBookmarkOverToTheVerticalReader() {
		// With effect 1 the page reader should not read at all and should pass the book on.
		pref("rdreadspecialeffects", "1");
		// As the bookmark list opens a bookmark, whatever the effect.
		Intent mark = new Intent().putExtra("bookInfo", book(1006, null)).putExtra("menuid", 2).putExtra("continueread", 2)
				.putExtra("buf_begin", 18);
		// Only create() is run: the handover happens in onCreate, and the reader is finishing
		// before it would start.
		BookReadActivity a = Robolectric.buildActivity(BookReadActivity.class, mark).create().get();
		assertTrue(a.isFinishing());
		Intent v = shadowOf(a).getNextStartedActivity();
		assertEquals(BookReadVerticalActivity.class.getName(), v.getComponent().getClassName());
		// The passed-on intent keeps chapter 2 and offset 18, so the vertical reader resumes
		// exactly there.
		assertEquals("2:18", rows(start(BookReadVerticalActivity.class, v)));
	}
}
