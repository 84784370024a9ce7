/*
 * Checks that FinalBitmap.display gives an ImageView the image the server serves, or the
 * configured failure bitmap when the URL fails or is empty. The TestServer rule supplies a fresh
 * server and no app files for each test, and shown runs the main looper until the view has a
 * drawable.
 */
package com.evrotia.bookv4.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evrotia.bookv4.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FinalBitmapTest {
	@Rule
	public TestServer server = new TestServer();
	private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
	/**
	 * A 3 x 3 bitmap that is compared by identity with assertSame, so only this exact object
	 * counts as the failure image.
	 */
	private final Bitmap fail = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();
	private final FinalBitmap fb = FinalBitmap.create(RuntimeEnvironment.getApplication());

	/** The image the view shows once it shows one other than the loading image. */
	private Bitmap shown() {
		TestServer.await(() -> view.getDrawable() != null);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void showsTheServedImage() {
		fb.display(view, server.server.url() + "img/b1001.png", config);
		assertEquals(90, shown().getWidth()); // stubs/server/data/img/b1001.png is 90 x 120
	}

	@Test
	public void showsTheFailImageForAMissingOrEmptyUrl() {
		config.setLoadfailBitmap(fail);
		fb.display(view, server.server.url() + "img/missing.png", config);
		assertSame(fail, shown());
		// The drawable is cleared first, so the next check sees only what the empty-URL call sets;
		// that result is read at once, without waiting.
		view.setImageDrawable(null);
		fb.display(view, "", config);
		assertSame(fail, ((BitmapDrawable) view.getDrawable()).getBitmap());
	}
}
