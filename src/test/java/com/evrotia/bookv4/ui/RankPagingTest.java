package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.widget.FragmentRank;
import com.evrotia.bookweb3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RankPagingTest {
	@Rule
	public TestServer server = new TestServer();

	@Test
	public void maleRankListsTheServersBooksScrollingPastTheLastPageSaysAllLoadedAndABookOpens() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class).putExtra("rank_type", 1);
		RankActivity activity = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
		FragmentRank latest = (FragmentRank) ((ReaderPagerAdpater) ((ViewPager) activity
				.findViewById(R.id.rank_viewPager)).getAdapter()).getItem(0);
		final ListView list = (ListView) latest.getView().findViewById(R.id.lv_rank_List);
		TestServer.await(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount()); // the three male books and the footer
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_rank_item_book_name);
		assertEquals("星河旅人", first.getText().toString()); // the latest update first

		// The user scrolls to the footer: page 2 comes back empty.
		latest.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		latest.onScroll(list, 0, 4, 4);
		final TextView foot = (TextView) list.findViewById(R.id.listview_foot_more);
		final String full = activity.getString(R.string.load_full);
		TestServer.await(() -> full.equals(foot.getText().toString()));
		assertEquals(4, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1001, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookId);
	}
}
