/*
 * Drives the local-book screens under Robolectric with native graphics. book() writes two TXT
 * files to the shadowed external storage. The tests walk the file browser and its scan dialog, and
 * pass each started activity's result back to its caller by hand with receiveResult. Reader
 * progress is read from the book's reading history, whose buf_begin is the start of the current
 * page. Because paging and saving finish after the tap returns, that value is polled with
 * TestServer.await rather than read once.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.TxtPlugin;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.SearchFile;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookImportUtil;
import com.evrotia.bookweb3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/** Local books: import from a folder, smart scan, reading through the TXT plug-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalBooksTest {
	/**
	 * As a JUnit rule it is set up before each test method and torn down after it, so no test sees
	 * files or settings another one left.
	 */
	@Rule
	public TestServer server = new TestServer(); // for a fresh app state: its files and reader settings

	/**
	 * books/story.txt on the mounted storage, over 10 KB and several pages long, and the small
	 * books/note.txt.
	 */
	static File book() throws Exception {
		// Sets the shadowed storage state to mounted before the path is built and the files are
		// written, so the app sees external storage as available for the writes and for the later
		// browsing and scanning.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dir = Environment.getExternalStorageDirectory() + "/books/";
		StringBuilder sb = new StringBuilder();
		// Each line is one numbered paragraph ending in CRLF, about 75 bytes in UTF-8 (23 Chinese
		// characters plus the leading one at 3 bytes each, the digits and the line break). 200
		// lines come to roughly 15 KB, over the 10 KB the scan test depends on.
		for (int i = 0; i < 200; i++) {
			sb.append("第").append(i).append("段，这一段文字足够长，需要折成好几行才能放下。\r\n");
		}
		FileUtils.WriterTxtFile(dir, "story.txt", sb.toString(), false);
		FileUtils.WriterTxtFile(dir, "note.txt", "短。", false);
		// Only story.txt is returned; note.txt is written so that the scan has a small TXT it
		// should leave out.
		return new File(dir, "story.txt");
	}

	/** Taps the row of the browser's list that shows name. */
	static void tap(ListView list, String name) {
		// Rows are matched through the adapter by SearchFile file name, so a row counts even if it
		// is not on screen. The first match wins, and the click passes the position as both
		// position and id with no row view. If no row carries the name, for example because the
		// folder was not entered first, the test fails here.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((SearchFile) list.getAdapter().getItem(i)).getFileName())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail(name + " not listed");
	}

	/**
	 * The empty shelf's add button starts the browser. Its result is handed back to the home
	 * screen by hand, after which the shelf must list one book, and tapping it must open the
	 * native reader on that file.
	 */
	@Test
	public void aTxtImportedFromTheEmptyShelfOpensInTheReaderOnItsText() throws Exception {
		// Installed before any screen starts, since opening the imported book goes through the TXT
		// plug-in.
		TxtPlugin.install();
		File txt = book();
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().visible().get();
		// Switches to the shelf tab so that the shelf fragment has a view to search.
		home.findViewById(R.id.bt_index_bookself).performClick();
		View shelf = home.getIndexView().getFragmentBookself().getView();
		shelf.findViewById(R.id.no_add).performClick();
		// The shelf's request intent is kept so that receiveResult below answers that same
		// request.
		Intent request = shadowOf(home).getNextStartedActivity();
		BookREActivity a = Robolectric.buildActivity(BookREActivity.class, request).setup().get();
		ListView list = (ListView) a.findViewById(R.id.explorer_lv);
		// The books folder must be entered first; its files are only listed after this tap.
		tap(list, "books");
		tap(list, "story.txt");
		a.findViewById(R.id.bottom_add).performClick();
		// The import finishes after the click returns, and the result code and intent are only set
		// once the browser finishes.
		TestServer.await(a::isFinishing);
		shadowOf(home).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());

		AdapterView<?> books = (AdapterView<?>) shelf.findViewById(R.id.gr_bookself);
		// The shelf refreshes after the result arrives, so the count is polled until it holds
		// exactly the one imported book.
		TestServer.until(() -> books.getCount() == 1);
		assertEquals("我的下载", TestServer.text(shelf, R.id.bookrack_style));
		books.performItemClick(null, 0, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(BookNativeReadActivity.class.getName(), open.getComponent().getClassName());
		BookInfo book = (BookInfo) open.getSerializableExtra("bookInfo");
		// The book keeps the canonical path of the written file, so the comparison uses
		// getCanonicalPath rather than the File as built.
		assertEquals(txt.getCanonicalPath(), book.nativeFilePath);
		Robolectric.buildActivity(BookNativeReadActivity.class, open).setup().visible();
		// Opening counts as done once the history holds page start 0 and its saved text begins
		// with the first paragraph's prefix.
		TestServer.await(() -> begin(book) == 0 && BookHistoryUtil.GetBookId(book.BookId).read_content.startsWith("第0段"));
	}

	/**
	 * Ticks row 0 inside books, goes up a level with bottom_back, then presses add. No import file
	 * may exist afterwards, so a tick must not survive leaving its folder.
	 */
	@Test
	public void aFileTickedBeforeGoingUpIsNotImported() throws Exception {
		book();
		BookREActivity a = Robolectric.buildActivity(BookREActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.explorer_lv);
		tap(list, "books");
		list.performItemClick(null, 0, 0);
		a.findViewById(R.id.bottom_back).performClick();
		a.findViewById(R.id.bottom_add).performClick();
		TestServer.await(a::isFinishing);
		assertFalse(new File(BookImportUtil.getFilePath()).exists());
	}

	@Test
	public void theSmartScanFindsTheTxtOverTenKilobytesForTheBrowser() throws Exception {
		File txt = book();
		BookREActivity browser = Robolectric.buildActivity(BookREActivity.class).setup().get();
		browser.findViewById(R.id.bottom_scan).performClick();
		Intent request = shadowOf(browser).getNextStartedActivity();
		// The scan dialog is built from the browser's own request, so its result can be handed
		// back through receiveResult.
		BookREDialogActivity scan = Robolectric.buildActivity(BookREDialogActivity.class, request).setup().get();
		((CheckBox) scan.findViewById(R.id.txt_check)).setChecked(true);
		((CheckBox) scan.findViewById(R.id.exclude_check)).setChecked(true);
		// With TXT and exclude both ticked, only story.txt (about 15 KB) is expected in the
		// result, not the few-byte note.txt.
		scan.findViewById(R.id.confirm).performClick();
		TestServer.await(scan::isFinishing);

		shadowOf(browser).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		ListView list = (ListView) browser.findViewById(R.id.explorer_lv);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(txt.getCanonicalPath(), ((SearchFile) list.getAdapter().getItem(0)).getFilePath());
	}

	/** Where the book's current page starts, as its reading history keeps it; -1 while it is written. */
	private static int begin(BookInfo book) {
		// Any RuntimeException from reading the history maps to -1. Since every caller waits for 0
		// or more, a -1 only makes the poll try again.
		try {
			return BookHistoryUtil.GetBookId(book.BookId).buf_begin;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/**
	 * Taps the reader's page at (x, y) (the lift only when the press was taken), lets the turn run
	 * and draws the screen, which ends it.
	 */
	private static void tap(BookNativeReadActivity a, float x, float y) {
		// The page view is the first child of viewrl; taps go straight to it rather than through
		// the window.
		View page = ((ViewGroup) a.findViewById(R.id.viewrl)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// ACTION_UP is sent only when ACTION_DOWN was consumed, following Android's touch
		// contract: a view that returns false for the down gets no more events of that gesture.
		if (page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)))
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// One second of main-looper time lets a page turn posted to the main thread run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View screen = a.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the activity must already be laid out at a
		// nonzero size (visible() does this); createBitmap rejects a zero width or height.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void anImportedTxtPagesForwardAndBackAndReopensAtTheSavedPage() throws Exception {
		TxtPlugin.install();
		BookInfo book = new BookInfo();
		// BookId -5 is the key begin() uses to look up this book's history.
		book.BookId = -5;
		book.BookName = "story";
		book.nativeFilePath = book().getCanonicalPath();
		// The same BookInfo and path go into both extras, so reopening with this intent reads the
		// same history entry.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), BookNativeReadActivity.class)
				.putExtra("native_book_path", book.nativeFilePath).putExtra("bookInfo", book);
		BookNativeReadActivity a = Robolectric.buildActivity(BookNativeReadActivity.class, open).setup().visible().get();
		// Taps at 90% of the width turn forward and at 10% turn back, 50 px from the top. On a 320
		// px wide screen these are x = 288 and x = 32.
		int width = a.getResources().getDisplayMetrics().widthPixels;

		tap(a, width * 0.9f, 50);
		TestServer.await(() -> begin(book) > 0);
		// The first forward turn moves buf_begin past 0; that start is kept as the second page's.
		int second = begin(book);
		tap(a, width * 0.9f, 50);
		TestServer.await(() -> begin(book) > second);
		int third = begin(book);
		tap(a, width * 0.1f, 50);
		// Turning back must restore the second page's start exactly, and the history now holds it.
		TestServer.await(() -> begin(book) == second);

		// A fresh activity from the same intent reopens the book. One forward tap then lands on
		// the third page's start, which shows that it resumed at the saved second page.
		a = Robolectric.buildActivity(BookNativeReadActivity.class, open).setup().visible().get();
		tap(a, width * 0.9f, 50);
		TestServer.await(() -> begin(book) == third);
		// The page shows on the texture of reading style 0.
		View page = ((ViewGroup) a.findViewById(R.id.viewrl)).getChildAt(0);
		Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(shot));
		// The page's pixel at (2, 2) must equal the style-0 texture's corner pixel, so the page is
		// drawn on that texture.
		assertEquals(ReaderApplication.textures[0].getPixel(0, 0), shot.getPixel(2, 2));
		// A tap in the middle of the screen opens the reading menu instead of turning a page.
		tap(a, width / 2, a.getResources().getDisplayMetrics().heightPixels / 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lo_reading_setting).getVisibility());
		// Back first hides the menu and leaves the book open.
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.lo_reading_setting).getVisibility());
		assertFalse(a.isFinishing());
	}
}
