/*
 * Drives BookDetailActivity under Robolectric with a TestServer rule in place. The first test
 * reads the intro the server fills in, checks the intents the read and chapter-list buttons start,
 * then taps a related book and expects the same screen to switch to it. The second adds a book to
 * the shelf and checks that the home bookshelf lists it once the home screen resumes. Both reach
 * the screen through open and wait on texts or adapters before asserting, because those views fill
 * in only after the screen has loaded.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.logic.BookCollectionUtil;
import com.evrotia.bookweb3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {
	/**
	 * JUnit applies the rule around each test, so every test gets its own TestServer instance.
	 */
	@Rule
	public TestServer server = new TestServer();

	/**
	 * Matches by prefix, so a long intro only needs its opening words; the check goes to
	 * TestServer.until instead of being asserted once, because the text view fills in later.
	 */
	static void awaitText(final TextView tv, final String text) {
		TestServer.until(() -> tv.getText().toString().startsWith(text));
	}

	/**
	 * setup() runs create, start, resume and visible, so the activity comes back with its views
	 * built for the given book id and name.
	 */
	static BookDetailActivity open(int id, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
				.putExtra("bookInfo", TestServer.book(id, name));
		return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
	}

	@Test
	public void introShowsTheServersDetailOpensReaderAndChaptersAndARelatedBookReplacesIt() {
		BookDetailActivity activity = open(1004, "长安月下");
		TextView detail = (TextView) activity.findViewById(R.id.tv_intro_detail);
		awaitText(detail, "长安城的女画师沈月");
		awaitText((TextView) activity.findViewById(R.id.tv_intro_dashang_horn), activity.getString(R.string.intro_no_horn));
		assertEquals("第五章 月下", ((TextView) activity.findViewById(R.id.tv_intro_last_chapter)).getText().toString());

		activity.findViewById(R.id.bt_intro_read).performClick();
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
		// A book with no saved reading record here starts reading at menuid 1.
		assertEquals(1, read.getIntExtra("menuid", 0));
		activity.findViewById(R.id.bt_intro_book_menu).performClick();
		Intent menu = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(1004, menu.getIntExtra("bookId", 0));

		// Related tab: the other female books, most read first; a tap shows that book's intro.
		GridView related = (GridView) activity.bookRelatedFgm.getView().findViewById(R.id.gv_book_related);
		// The related fragment's grid has no adapter until its list has loaded, so the count is
		// read only after this wait.
		TestServer.await(() -> related.getAdapter() != null);
		assertEquals(2, related.getAdapter().getCount());
		((ViewPager) activity.findViewById(R.id.vp_book_detail)).setCurrentItem(1);
		// The pager was moved to item 1 first so the later assert can show that opening another
		// book sends the pager back to the intro page, item 0.
		related.performItemClick(null, 0, 0);
		awaitText(detail, "客栈老板娘温十娘");
		// The activity's own bookInfo field is replaced, so the intro refreshes on this activity
		// and no new one is started.
		assertEquals(1005, activity.bookInfo.BookId);
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp_book_detail)).getCurrentItem());
	}

	@Test
	public void aBookAddedToTheShelfShowsOnTheHomeBookshelf() {
		// The controller is kept, not just the activity, so the home screen can later be paused
		// and resumed like a return from the detail screen.
		ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
		home.get().findViewById(R.id.bt_index_bookself).performClick();
		BookDetailActivity detail = open(1004, "长安月下");
		Button add = (Button) detail.findViewById(R.id.bt_intro_add_to_bookself);
		add.performClick();
		// The button label changes straight after the click, while the collection write is awaited
		// on its own.
		assertEquals(detail.getString(R.string.book_had_collected), add.getText().toString());
		TestServer.await(() -> BookCollectionUtil.isExistCollection(1004));

		home.pause().resume(); // back from the detail screen
		final AdapterView<?> shelf = (AdapterView<?>) home.get().getIndexView().getFragmentBookself().getView()
				.findViewById(R.id.gr_bookself);
		// The shelf is expected to list one book only after the resume, so the count is awaited
		// rather than read at once.
		TestServer.await(() -> shelf.getCount() == 1);
		assertEquals("长安月下", ((BookInfo) shelf.getAdapter().getItem(0)).BookName);
	}
}
