package com.evrotia.bookv4.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class FinalBitmapTest {

	private HttpServer server;
	private String base;
	private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
	private final Bitmap fail = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();

	@Before
	public void serve() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cover.png", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		config.setLoadfailBitmap(fail);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Idles the main looper until the view shows something other than the loading image. */
	private Bitmap shown() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (view.getDrawable() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void showsTheServedImage() throws InterruptedException {
		FinalBitmap.create(RuntimeEnvironment.getApplication()).display(view, base + "/cover.png", config);
		assertEquals(7, shown().getWidth());
	}

	@Test
	public void showsTheFailImageForAMissingOrEmptyUrl() throws InterruptedException {
		FinalBitmap fb = FinalBitmap.create(RuntimeEnvironment.getApplication());
		fb.display(view, base + "/missing.png", config);
		assertSame(fail, shown());
		view.setImageDrawable(null);
		fb.display(view, "", config);
		assertSame(fail, ((BitmapDrawable) view.getDrawable()).getBitmap());
	}
}
