package com.evrotia.bookv4;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrotia.bookv4.api.ApiUrl;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/**
 * The stand-in API server (stubs/server) for tests: as a {@code @Rule} it starts a fresh server,
 * with the shipped data and no state, on 127.0.0.1 and a free port before each test, points
 * ApiUrl.url_domain and ApiUrl.url_get_domain_list at it, and stops it afterwards. {@link Inbox}
 * is a main-looper Handler that keeps the messages the app's tasks post, and {@link #await} waits
 * for them while running the main looper.
 */
public class TestServer extends ExternalResource {
	public BookServer server;
	private String domain, domainList;

	@Override
	protected void before() throws Throwable {
		server = BookServer.start(0, new File("stubs/server/data"));
		domain = ApiUrl.url_domain;
		domainList = ApiUrl.url_get_domain_list;
		ApiUrl.url_domain = server.url();
		ApiUrl.url_get_domain_list = server.url() + "index.php?m=ApkDomain&a=getList";
	}

	@Override
	protected void after() {
		server.stop();
		ApiUrl.url_domain = domain;
		ApiUrl.url_get_domain_list = domainList;
	}

	/** Runs the main looper until done holds; fails after 10 seconds. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A main-looper Handler that keeps a copy of each message it gets. */
	public static class Inbox extends Handler {
		public final List<Message> messages = new ArrayList<Message>();

		public Inbox() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}

		private int taken;

		/** The next message not yet taken, waiting for it. */
		public Message next() {
			TestServer.await(() -> messages.size() > taken);
			return messages.get(taken++);
		}
	}
}
