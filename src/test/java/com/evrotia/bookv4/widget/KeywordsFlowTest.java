/*
 * Checks that KeywordsFlow ignores a word fed twice and shows the others as text views in the
 * order they were fed.
 */
package com.evrotia.bookv4.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeywordsFlowTest {

	@Test
	public void showsEachFedWordOnce() {
		// The flow is built with a null attribute set, as when made in code.
		KeywordsFlow flow = new KeywordsFlow(Robolectric.buildActivity(Activity.class).setup().get(), null);
		flow.feedKeyword("斗罗");
		flow.feedKeyword("凡人");
		flow.feedKeyword("斗罗");
		flow.go2Show(KeywordsFlow.ANIMATION_IN);

		// Three words are fed and one of them twice, giving two views.
		assertEquals(2, flow.getChildCount());
		assertEquals("凡人", ((TextView) flow.getChildAt(1)).getText().toString());
	}
}
