/*
 * Opens RankActivity for a rank type and reads its pager. There is one FragmentRank page per sort,
 * and each page's list gets its adapter once loading ends. The first test cuts the network so the
 * list can only come from the disk cache. The second loads the male ranking from the rule's
 * server, pages past the end through the fragment's scroll callbacks, and opens a book.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.widget.FragmentRank;
import com.evrotia.bookweb3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {
	@Rule
	public TestServer server = new TestServer();

	private static RankActivity start(int type) {
		// rank_type selects the ranking; it sets the title and is passed on to each page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class).putExtra("rank_type", type);
		return Robolectric.buildActivity(RankActivity.class, intent).setup().get();
	}

	private static ReaderPagerAdpater pages(RankActivity activity) {
		return (ReaderPagerAdpater) ((ViewPager) activity.findViewById(R.id.rank_viewPager)).getAdapter();
	}

	/** The rank list of page i, once it has its adapter. */
	private static ListView list(RankActivity activity, int i) {
		// The page fragment already has its view after setup, but the list's adapter is set later,
		// so the wait holds until it exists.
		ListView list = (ListView) pages(activity).getItem(i).getView().findViewById(R.id.lv_rank_List);
		TestServer.await(() -> list.getAdapter() != null);
		return list;
	}

	private static String name(ListView list, int row) {
		// getView with no recycled view inflates a fresh row, so its text can be read whether or
		// not the row is on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_rank_item_book_name)).getText().toString();
	}

	@Test
	public void buildsOnePagePerSortForTheRankTypeAndOfflineTheFirstPageShowsItsCache() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Offline, RankUtil reads its cache only: page rank_type 2, sort 0, pn 1, ps 10.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// The cached value is a JSON array with one book that has only a BookName.
		CacheUtils.getInstance().setDiskCache("rank_2_0_1_10", "[{\"BookName\":\"女频一号\"}]");
		RankActivity activity = start(2);

		assertEquals(activity.getString(R.string.rank_female),
				((TextView) activity.findViewById(R.id.tv_rank_title)).getText().toString());
		// Rank type 2 has four sort pages, each given its type and its sort index 0 to 3 as
		// arguments.
		assertEquals(4, pages(activity).getCount());
		for (int sort = 0; sort < 4; sort++) {
			Bundle args = pages(activity).getItem(sort).getArguments();
			assertEquals(2, args.getInt("rank_type"));
			assertEquals(sort, args.getInt("rank_sort"));
		}
		assertEquals("女频一号", name(list(activity, 0), 0));
		// The loading spinner is hidden once the cached list is shown.
		assertEquals(View.GONE, activity.loadingPb.getVisibility());
	}

	@Test
	public void maleRankListsTheServersBooksScrollingPastTheLastPageSaysAllLoadedAndABookOpens() {
		RankActivity activity = start(1);
		FragmentRank latest = (FragmentRank) pages(activity).getItem(0);
		ListView list = list(activity, 0);
		assertEquals(4, list.getAdapter().getCount()); // the three male books and the footer
		assertEquals("星河旅人", name(list, 0)); // the latest update first

		// The user scrolls to the footer: page 2 comes back empty.
		latest.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// A first visible item of 0, 4 visible and 4 in total puts the footer in view, which makes
		// the fragment request page 2.
		latest.onScroll(list, 0, 4, 4);
		TextView foot = (TextView) list.findViewById(R.id.listview_foot_more);
		String full = activity.getString(R.string.load_full);
		// Page 2 is empty, so the footer turns to the all-loaded text and the count stays at 4.
		TestServer.await(() -> full.equals(foot.getText().toString()));
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 3, 0); // the footer opens nothing
		assertNull(shadowOf(activity).getNextStartedActivity());

		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1001, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookId);
	}
}
