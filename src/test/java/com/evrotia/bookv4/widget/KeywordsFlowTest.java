package com.evrotia.bookv4.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeywordsFlowTest {

	@Test
	public void showsEachFedWordOnceAndReportsATapWithItsTextView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		KeywordsFlow flow = new KeywordsFlow(activity, null);
		final View[] clicked = new View[1];
		flow.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked[0] = v;
			}
		});
		flow.feedKeyword("斗罗");
		flow.feedKeyword("凡人");
		flow.feedKeyword("斗罗");
		flow.go2Show(KeywordsFlow.ANIMATION_IN);

		assertEquals(2, flow.getChildCount());
		TextView second = (TextView) flow.getChildAt(1);
		assertEquals("凡人", second.getText().toString());
		second.performClick();
		assertSame(second, clicked[0]);
	}
}
