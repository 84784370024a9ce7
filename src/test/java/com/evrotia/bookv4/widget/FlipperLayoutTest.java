/*
 * Checks the sliding two-layer layout: open() slides the top child, the second one added, aside to
 * 80% of the width and sets the screen state to 1. A tap on the strip of it still showing closes
 * it, back to 0. settle runs the slide's animation to its end before each position check.
 */
package com.evrotia.bookv4.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlipperLayoutTest {

	@Test
	public void openSlidesTheTopLayerAsideAndATapOnItsStripClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FlipperLayout flipper = new FlipperLayout(activity);
		View userCentre = new View(activity), index = new View(activity);
		flipper.addView(userCentre);
		flipper.addView(index);
		activity.setContentView(flipper);
		settle(flipper);
		// The width is known only after layout, which is why this comes after the first settle.
		int width = flipper.getWidth();

		flipper.open();
		assertEquals(1, flipper.getScreenState());
		settle(flipper);
		// Open leaves the top layer at 0.8 of the width, so a 480 px wide layout puts it at 384.
		assertEquals((int) (width * 0.8f), index.getLeft());

		// 0.9 of the width falls on the strip of the top layer that is still visible.
		float x = width * 0.9f;
		long now = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 100, 0));
		// The state changes on the tap itself, before the slide has run.
		assertEquals(0, flipper.getScreenState());
		settle(flipper);
		assertEquals(0, index.getLeft());
	}

	/** Lets the slide run to its end. */
	private static void settle(FlipperLayout flipper) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Calls computeScroll so that the layout takes up the scroller's final position after the
		// clock has run on.
		flipper.computeScroll();
	}
}
