/*
 * Exercises IndexActivity, the home screen, through its store, bookshelf, guess and user-centre
 * pages and its back-key steps. Each test first seeds local or server state: the ggid cache entry
 * and server collection through login, offline book ids, reading history, user labels or the
 * installed version code. It then builds the activity with start, which also stores it in the
 * field a so that v, click, next, shelf and flipper can reach its views and started intents. Pages
 * fill in from the server after start, so asserts come after a TestServer.until on the texts or
 * counts they depend on.
 */
package com.evrotia.bookv4.ui;

import static com.evrotia.bookv4.TestServer.CODE;
import static com.evrotia.bookv4.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.UserLabel;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.BookCollectionUtil;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookOfflineUtil;
import com.evrotia.bookv4.logic.UserLabelUtil;
import com.evrotia.bookv4.service.AppService;
import com.evrotia.bookv4.widget.FlipperLayout;
import com.evrotia.bookv4.widget.ReaderDialog;
import com.evrotia.bookweb3.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

/** The home screen (store, bookshelf, guess page, user centre, back steps) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	/**
	 * A rule, so each test gets its own server; login writes collections into it through
	 * server.server.store.
	 */
	@Rule
	public TestServer server = new TestServer();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Assigned by start; every view helper reads it, so they work only after start has run.
	 */
	private IndexActivity a;

	/** A known newer version would put the install prompt before the exit dialog. */
	@Before
	public void clean() {
		// A static flag keeps its value across tests in the same process, so each test starts with
		// it false.
		ReaderApplication.APK_READ_INSTALL = false;
	}


	/** Logs reader01 in as the app keeps it, with the books ids ("1001,") in the server's collection. */
	private void login(String collect) throws Exception {
		// Written before start so the activity finds a user when it builds; the same CODE keys the
		// server-side collection below.
		CacheUtils.getInstance().setDiskCache("ggid", CODE);
		server.server.store.addCollect(Map.of("ggid", CODE, "book_id", collect));
	}

	private IndexActivity start() {
		// Keeps the built activity in a as well as returning it.
		return a = Robolectric.buildActivity(IndexActivity.class).setup().visible().get();
	}

	private View v(int id) {
		return a.findViewById(id);
	}

	private void click(int id) {
		v(id).performClick();
	}

	private Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	private FlipperLayout flipper() {
		// The first child of the content view is the FlipperLayout; its screen state is 1 while
		// the user centre is open and 0 once it closes, as the tests assert.
		return (FlipperLayout) ((ViewGroup) v(android.R.id.content)).getChildAt(0);
	}

	private static BookInfo book(Intent i) {
		return (BookInfo) i.getSerializableExtra("bookInfo");
	}

	private AdapterView<?> shelf() {
		// Looked up on each call rather than cached, so it always reads the fragment's current
		// view.
		return (AdapterView<?>) a.getIndexView().getFragmentBookself().getView().findViewById(R.id.gr_bookself);
	}

	/** Saves a reading record of book id at chapter 2, as the readers do. */
	private static void read(int id, String name) {
		// Records chapter 2, titled 第二章, for the book; the shelf test then expects the continue
		// bar to reopen it at menuid 2.
		new BookHistoryUtil(TestServer.book(id, name), 2, "第二章", 0, 10, "5", "").saveHistory();
	}

	@Test
	public void storeFillsFromTheServerAndOpensBooksAndRanks() throws Exception {
		// Checked before start: AppService has already been started when the application itself
		// launched.
		assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		start();
		View store = a.getIndexView().getFragmentBoutique().getView();
		// The first book of each section: limited, hot new, male, female, sell-well, new rank.
		int[] firsts = { R.id.textView1, R.id.tv_index_hot_name_1, R.id.tv_index_male_name_1,
				R.id.tv_index_female_name_1, R.id.tv_index_sellwell_name_1, R.id.tv_index_rank_1_book_name };
		// Waits for the banner adapter and the first name of all six sections together, so the
		// later asserts never meet a half-filled store.
		TestServer.until(() -> ((AdapterView<?>) store.findViewById(R.id.banner_gallery)).getAdapter() != null
				&& Arrays.stream(firsts).allMatch(id -> text(store, id).length() > 0));
		// The store opens as pager item 1; the bookshelf is item 0, as the back-key test shows.
		assertEquals(1, a.getIndexView().viewPager.getCurrentItem());
		assertEquals("城南旧事务所", text(store, R.id.textView1));
		store.findViewById(R.id.iv_index_linearL1).performClick();
		Intent detail = next();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("城南旧事务所", book(detail).BookName);
		store.findViewById(R.id.bt_index_male_more).performClick();
		Intent rank = next();
		assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());
		// The male section's more button opens the rank list with rank_type 1.
		assertEquals(1, rank.getIntExtra("rank_type", -1));
	}

	@Test
	public void storeWithoutNetworkShowsTheErrorWhoseSettingsOpenTheNetworkSettingsAndRetryReloads() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The active network is saved before being cleared, so it can be restored before the retry
		// button is pressed.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		View store = a.getIndexView().getFragmentBoutique().getView();
		TestServer.until(() -> store.findViewById(R.id.lo_network_error).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, store.findViewById(R.id.lo_boutique_main).getVisibility());
		store.findViewById(R.id.bt_network_error_setting).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next().getAction());
		shadowOf(cm).setActiveNetworkInfo(online);
		store.findViewById(R.id.bt_network_error_fresh).performClick();
		// The retry shows a ReaderDialog that is already showing right after the click, before the
		// store text has been awaited.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ReaderDialog && ShadowDialog.getLatestDialog().isShowing());
		TestServer.until(() -> text(store, R.id.textView1).length() > 0);
		assertEquals(View.VISIBLE, store.findViewById(R.id.lo_boutique_main).getVisibility());
		assertEquals(View.GONE, store.findViewById(R.id.lo_network_error).getVisibility());
	}

	/** Picks the shelf named name in the style popup. */
	private void pickShelf(String name) {
		click(R.id.bookrack_style_layout);
		ListView pop = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_lv);
		// Starts at index 1, so row 0 is never compared; each row is built through the adapter to
		// read its name, and a match is clicked at its own position.
		for (int i = 1; i < pop.getCount(); i++) {
			View row = pop.getAdapter().getView(i, null, pop);
			if (text(row, R.id.bookrack_style_tv).equals(name))
				pop.performItemClick(row, i, i);
		}
	}

	@Test
	public void shelfShowsCollectionDownloadsAndRecordAndContinuesTheLastBook() throws Exception {
		// Three sources seed the shelves: collection 1001 and 1004, offline download 1002, and a
		// reading record for 1005.
		login("1001,1004,");
		BookUtil.saveBookids(BookOfflineUtil.filepath, BookOfflineUtil.filesname, "1002");
		read(1005, "江湖夜雨");
		start();
		click(R.id.bt_index_bookself);
		// The shelf first shows the collection, so it counts the two collected books.
		TestServer.until(() -> shelf().getCount() == 2);
		assertEquals("我的收藏", text(a.getIndexView().getFragmentBookself().getView(), R.id.bookrack_style));
		// Switches from the grid to lv_collection, which the two style picks below refill.
		click(R.id.tv_list_show);
		AdapterView<?> list = (AdapterView<?>) v(R.id.lv_collection);
		assertEquals(View.VISIBLE, v(R.id.lv_collection_layout).getVisibility());
		assertEquals(View.GONE, shelf().getVisibility());
		pickShelf("我的下载");
		TestServer.until(() -> list.getCount() == 1 && text(list.getAdapter().getView(0, null, list), R.id.tv_collection_bookname).equals("青云问道"));
		pickShelf("阅读记录");
		TestServer.until(() -> list.getCount() == 1 && text(list.getAdapter().getView(0, null, list), R.id.tv_collection_bookname).equals("江湖夜雨"));
		// The last-read bar shows once the reading record from read has loaded, and names that
		// book.
		TestServer.until(() -> v(R.id.current_read_layout).getVisibility() == View.VISIBLE);
		assertEquals("上次读到：《江湖夜雨》", text(a, R.id.current_read_book_name_tv));
		click(R.id.current_read_layout);
		// Peeking leaves the intent in place until it appears, so next() can take it afterwards.
		TestServer.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent read = next();
		assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(1005, book(read).BookId);
		// menuid 2 is the chapter that read saved.
		assertEquals(2, read.getIntExtra("menuid", 0));
	}

	@Test
	public void shelfDeleteRemovesTheChosenBookAlsoFromTheServerCollection() throws Exception {
		login("1001,1004,");
		start();
		click(R.id.bt_index_bookself);
		// Both the count and the laid-out children are awaited, because the long press below needs
		// getChildAt(0).
		TestServer.until(() -> shelf().getCount() == 2 && shelf().getChildCount() == 2);
		AdapterView<?> grid = shelf();
		// Calling the long-click listener directly enters delete mode; the item click then ticks
		// the first book, 1001.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, v(R.id.lo_bookself_delete_menu).getVisibility());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		click(R.id.bt_collection_delete);
		assertEquals(1, grid.getCount());
		assertEquals("长安月下", ((BookInfo) grid.getAdapter().getItem(0)).BookName);
		click(R.id.bt_collection_delete); // the book left was never ticked
		assertEquals(1, grid.getAdapter().getCount());
		// The server collection changes after the local one, so the test waits until its Content
		// no longer lists BookId 1001.
		TestServer.until(() -> !server.server.store.collectList(Map.of("ggid", CODE)).get("Content").getAsString().contains("\"BookId\":1001"));
		// Locally the book stays in the collection file with isDelete set instead of being erased.
		assertTrue(BookUtil.getBookInfo(BookCollectionUtil.filepath, BookCollectionUtil.filename, "1001").isDelete);
	}

	@Test
	public void guessShowsHistoryAndCollectRowsAndLabelBooks() throws Exception {
		login("1001,");
		read(1005, "江湖夜雨");
		// doInBackground is called directly, so both label calls run on the test thread before
		// start; the second saves label 22 as selected.
		new UserLabelUtil(app, new TestServer.Inbox(), 3, "1").doInBackground("1");
		UserLabel label = new UserLabel();
		label.StypeId = "22";
		label.selected = 1;
		new UserLabelUtil(app, 5, "1").doInBackground("2", label);
		start();
		click(R.id.bt_index_guess);
		View guess = ((ReaderApplication) a.getApplication()).fragmentGuess.getView();
		View record = guess.findViewById(R.id.lo_guess_by_record_layout);
		View collect = guess.findViewById(R.id.lo_guess_by_collect_layout);
		AdapterView<?> labels = (AdapterView<?>) guess.findViewById(R.id.lv_guess_label_book_list);
		// The record row, the collect row and the label list load separately, so all three are
		// awaited together.
		TestServer.until(() -> text(record, R.id.bookName_2).length() > 0 && text(collect, R.id.bookName_2).length() > 0
				&& labels.getCount() > 0);
		assertEquals("星河旅人", ((BookInfo) labels.getAdapter().getItem(0)).BookName);
		assertEquals("青云问道", text(collect, R.id.bookName_2));
		record.findViewById(R.id.rl_guess_book_2).performClick();
		Intent detail = next();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The record row's second book opens the detail screen for the same name the row shows.
		assertEquals(text(record, R.id.bookName_2), book(detail).BookName);
	}

	@Test
	public void userCentreShowsTheUserNoticesGiftAndUpdate() throws Exception {
		login("1001,");
		// The installed app is older than the version the server offers (1).
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		// The version code was changed in Robolectric's package info before start, so the update
		// check at startup sees 0.
		start();
		click(R.id.menu_click);
		// State 1: the flipper now shows the user centre.
		assertEquals(1, flipper().getScreenState());
		// Name, both notices and both message icons load separately, so one wait covers them all
		// before the plain asserts.
		TestServer.until(() -> text(a, R.id.tv_username).equals("小书虫")
				&& ((ViewGroup) v(R.id.vf_user_advice)).getChildCount() == 2
				&& v(R.id.iv_gif_msg).getVisibility() == View.VISIBLE && v(R.id.iv_new_msg).getVisibility() == View.VISIBLE);
		assertEquals("20", text(a, R.id.tv_guli));
		assertEquals("50", text(a, R.id.tv_doudou));
		assertEquals("120/200", text(a, R.id.tv_level_name));
		assertEquals(View.VISIBLE, v(R.id.iv_vip).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.iv_new_tip).getVisibility());
		assertEquals("注销", text(a, R.id.bt_exit));
	}

	@Test
	public void userCentreWithoutUserLeadsItsButtonsToLogin() throws Exception {
		start();
		click(R.id.menu_click);
		// None of the three buttons has a user to act for, so each must start UserLoginActivity
		// with frompage usercenter.
		for (int id : new int[] { R.id.bt_consumer, R.id.bt_user_attendence, R.id.gift_layout }) {
			click(id);
			Intent login = next();
			assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals("usercenter", login.getStringExtra("frompage"));
		}
	}

	@Test
	public void backClosesUserCentreLeavesDeleteModeGoesToStoreThenAsksToExit() throws Exception {
		login("1001,");
		start();
		click(R.id.bt_index_bookself);
		TestServer.until(() -> shelf().getChildCount() == 1);
		AdapterView<?> grid = shelf();
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		click(R.id.menu_click);
		assertEquals(1, flipper().getScreenState());
		// The first back only closes the user centre, so delete mode from the long press is still
		// showing.
		a.onBackPressed();
		assertEquals(0, flipper().getScreenState());
		assertEquals(View.VISIBLE, v(R.id.lo_bookself_delete_menu).getVisibility());
		// The second leaves delete mode but keeps the pager on the bookshelf, item 0.
		a.onBackPressed();
		assertEquals(View.GONE, v(R.id.lo_bookself_delete_menu).getVisibility());
		assertEquals(0, a.getIndexView().viewPager.getCurrentItem());
		// The third moves to the store, item 1, and no dialog may be showing yet.
		a.onBackPressed();
		assertEquals(1, a.getIndexView().viewPager.getCurrentItem());
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Only a back press on the store asks to exit through a ReaderDialog.
		a.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ReaderDialog && ShadowDialog.getLatestDialog().isShowing());
	}
}
