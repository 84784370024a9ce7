/*
 * Tests LabelSettingActivity opened from the guess page's label-setting button. A tapped label
 * must be written to label_boy.dat as selected, show its tick when the screen is opened again from
 * the same intent, and, once that second screen is left, the guess page must list books for the
 * label. firstBoyGroup locates the label grid through the pager adapter and waits for the page's
 * groups to load first, so both activities can be checked the same way.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.UserLabelUtil;
import com.evrotia.bookweb3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class LabelSettingActivityTest {
	@Rule
	public TestServer server = new TestServer();

	/** The label grid of the boy page's first group ("玄幻"), once the labels have loaded. */
	static GridView firstBoyGroup(LabelSettingActivity activity) {
		// Goes through the pager adapter to fragment 0, since its view is not reachable from the
		// activity's own layout.
		final ViewGroup content = (ViewGroup) ((ReaderPagerAdpater) ((ViewPager) activity
				.findViewById(R.id.lable_viewPager)).getAdapter()).getItem(0).getView()
				.findViewById(R.id.label_content);
		// Two children in label_content means the labels have loaded; the grid is read only after
		// that.
		TestServer.await(() -> content.getChildCount() == 2);
		// Inside the first group, the grid is child 1.
		return (GridView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
	}

	@Test
	public void aTappedLabelStaysChosenAndTheGuessPageThenListsItsBooks() {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		View guess = ((ReaderApplication) home.getApplication()).fragmentGuess.getView();
		guess.findViewById(R.id.bt_label_setting).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		LabelSettingActivity activity = Robolectric.buildActivity(LabelSettingActivity.class, open).setup().get();
		GridView grid = firstBoyGroup(activity);
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("修仙", ((TextView) row.findViewById(R.id.tv_label_name)).getText().toString());
		// An unchosen label hides its tick as INVISIBLE.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_label_select).getVisibility());
		grid.performItemClick(row, 0, 0);
		// The choice is saved as a file under UserLabelUtil.filepath, so the test waits until that
		// file holds a selected value of 1.
		TestServer.await(() -> FileUtils.ReadTxtFile(UserLabelUtil.filepath + "label_boy.dat").contains("\"selected\":1"));

		// The next visit shows it chosen; leaving it refreshes the guess page's label books.
		LabelSettingActivity again = Robolectric.buildActivity(LabelSettingActivity.class, open).setup().get();
		// This second activity reads the saved file, so the same row must now show its tick.
		grid = firstBoyGroup(again);
		row = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_label_select).getVisibility());
		// Leaving the screen is what refreshes the guess fragment's label books; its first book is
		// then expected to be 青云问道.
		again.onBackPressed();
		final AdapterView<?> books = (AdapterView<?>) guess.findViewById(R.id.lv_guess_label_book_list);
		TestServer.until(() -> books.getCount() > 0);
		assertEquals("青云问道", ((BookInfo) books.getAdapter().getItem(0)).BookName);
	}
}
