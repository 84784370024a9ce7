/*
 * Checks BookSearchActivity from the home screen's search icon through two searches. A hot keyword
 * picked from the KeywordsFlow lists that author's books, ends with the no-more footer and opens a
 * detail screen for the first row. A typed query with no match must then show the "none" footer on
 * its own. Each step waits for the footer text, since results arrive after the click.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.widget.KeywordsFlow;
import com.evrotia.bookweb3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookSearchActivityTest {
	@Rule
	public TestServer server = new TestServer();

	@Test
	public void hotKeywordSearchOpensABookAndATypedKeyWithNoResultSaysNone() {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.iv_index_search).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		BookSearchActivity activity = Robolectric.buildActivity(BookSearchActivity.class, open).setup().get();
		final KeywordsFlow flow = (KeywordsFlow) activity.findViewById(R.id.lo_keywords);
		// The flow is expected to hold six keyword views once the hot keywords have loaded.
		TestServer.await(() -> flow.getChildCount() == 6);
		TextView keyword = null;
		// Keeps the last child whose text equals the author; if none matches, keyword stays null
		// and the test fails at the click.
		for (int i = 0; i < flow.getChildCount(); i++)
			if (((TextView) flow.getChildAt(i)).getText().toString().equals("苏晚晴"))
				keyword = (TextView) flow.getChildAt(i);
		keyword.performClick();

		final ListView list = (ListView) activity.findViewById(R.id.lv_search_list);
		final TextView foot = (TextView) activity.findViewById(R.id.tv_foot_tips);
		final String noMore = activity.getString(R.string.book_search_no_more);
		// The footer turns to the no-more text once the whole result set has loaded, so the count
		// below is read only after it.
		TestServer.await(() -> noMore.equals(foot.getText().toString()));
		assertEquals(3, list.getAdapter().getCount()); // two books and the footer
		// Position 0 is the first book, not the footer, so the click starts BookDetailActivity
		// with that book as the bookInfo extra.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("苏晚晴", ((BookInfo) detail.getSerializableExtra("bookInfo")).Author);

		// A new search starts its count afresh: no result reads "none", not the last "no more".
		EditText input = (EditText) activity.findViewById(R.id.ed_book_search);
		input.setText("无此书");
		shadowOf(activity).setCurrentFocus(input); // the user typed into the input
		activity.findViewById(R.id.ibt_book_search).performClick();
		final String none = activity.getString(R.string.book_search_none);
		// The footer must change to the none text instead of keeping the no-more text left by the
		// keyword search.
		TestServer.await(() -> none.equals(foot.getText().toString()));
		// Only the footer row remains: one item, zero books.
		assertEquals(1, list.getAdapter().getCount());
	}
}
