package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookweb3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

	@Test
	public void buildsOnePagePerSortForTheRankTypeAndTheFirstPageShowsItsList() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Offline, RankUtil reads its cache only: page rank_type 2, sort 0, pn 1, ps 10.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		CacheUtils.getInstance().setDiskCache("rank_2_0_1_10", "[{\"BookName\":\"女频一号\"}]");
		Intent intent = new Intent(app, RankActivity.class).putExtra("rank_type", 2);
		RankActivity activity = Robolectric.buildActivity(RankActivity.class, intent).setup().get();

		assertEquals(activity.getString(R.string.rank_female),
				((TextView) activity.findViewById(R.id.tv_rank_title)).getText().toString());
		ReaderPagerAdpater pages = (ReaderPagerAdpater) ((ViewPager) activity
				.findViewById(R.id.rank_viewPager)).getAdapter();
		assertEquals(4, pages.getCount());
		for (int sort = 0; sort < 4; sort++) {
			Bundle args = pages.getItem(sort).getArguments();
			assertEquals(2, args.getInt("rank_type"));
			assertEquals(sort, args.getInt("rank_sort"));
		}
		ListView list = (ListView) pages.getItem(0).getView().findViewById(R.id.lv_rank_List);
		for (long end = System.currentTimeMillis() + 5000; list.getAdapter() == null
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("女频一号", ((TextView) row.findViewById(R.id.tv_rank_item_book_name)).getText().toString());
		assertEquals(View.GONE, activity.loadingPb.getVisibility());
	}
}
