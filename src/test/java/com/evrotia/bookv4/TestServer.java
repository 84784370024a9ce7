package com.evrotia.bookv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.logic.BookMenuNextLoad;
import com.evrotia.bookv4.logic.LoginUtil;
import com.evrotia.bookv4.service.AppService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/**
 * The stand-in API server (stubs/server) for tests: as a {@code @Rule} it starts a fresh server,
 * with the shipped data and no state, on 127.0.0.1 and a free port before each test, points
 * ApiUrl.url_domain and ApiUrl.url_get_domain_list at it, and stops it afterwards. {@link Inbox}
 * is a main-looper Handler that keeps the messages the app's tasks post, and {@link #await} waits
 * for them while running the main looper. Each test also starts with no app files: AppConfig.SDPATH
 * is fixed at its first use, so shelves, histories and caches would outlive a test; so would
 * AppConfig, which keeps the first test's app and with it that app's reader settings, and the
 * readers' preload list. Nor does AppService's log-upload thread outlive a test: it is woken from
 * its 10 s wait at the end.
 */
public class TestServer extends ExternalResource {
	/** The ggid the server keeps for its account reader01 (20 guli, 50 doudou, VIP 1). */
	public static final String CODE = "c3a91f07d2e4";
	public BookServer server;
	private String domain, domainList;

	@Override
	protected void before() throws Throwable {
		deleteAll(new File(AppConfig.SDPATH));
		ReflectionHelpers.setStaticField(AppConfig.class, "appConfig", null);
		BookMenuNextLoad.menuLoadCache.clear();
		server = BookServer.start(0, new File("stubs/server/data"));
		domain = ApiUrl.url_domain;
		domainList = ApiUrl.url_get_domain_list;
		ApiUrl.url_domain = server.url();
		ApiUrl.url_get_domain_list = server.url() + "index.php?m=ApkDomain&a=getList";
	}

	@Override
	protected void after() {
		wakeServiceThreads();
		server.stop();
		ApiUrl.url_domain = domain;
		ApiUrl.url_get_domain_list = domainList;
	}

	private static void deleteAll(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++)
			deleteAll(in[i]);
		f.delete();
	}

	/** Logs in the account the server ships with, reader01 (20 guli), and gives the ggid the app keeps. */
	public String login() {
		Inbox inbox = new Inbox();
		new LoginUtil(RuntimeEnvironment.getApplication(), inbox).execute("reader01", "123456");
		assertEquals(true, inbox.next().obj);
		return CacheUtils.getInstance().getDiskCache("ggid");
	}

	/** Starts screen c with intent, laid out and shown. */
	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().visible().get();
	}

	/** The text of the TextView id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the TextView id on screen a. */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** reader01's balance in guli, as the server keeps it. */
	public int balance() {
		String info = server.store.userInfo(Map.of("ggid", CODE)).get("Content").getAsString();
		return Integer.parseInt(info.replaceAll(".*\"balance\":(\\d+).*", "$1"));
	}

	/** A book as the screens pass it on: its id and name. */
	public static BookInfo book(int id, String name) {
		BookInfo b = new BookInfo();
		b.BookId = id;
		b.BookName = name;
		return b;
	}

	/** The text of view id in the latest dialog; "" while there is none. */
	public static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		View t = d == null ? null : d.findViewById(id);
		return t == null ? "" : ((TextView) t).getText().toString();
	}

	/** Calls the method name of the web page's script interface "pay" with args, as the page would. */
	public static void script(WebView view, String name, Object... args) throws Exception {
		Object pay = shadowOf(view).getJavascriptInterface("pay");
		for (Method m : pay.getClass().getMethods())
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(pay, args);
			}
	}

	/** Waits until done holds with the main looper's clock running, 100 ms a step, so delayed posts run too. */
	public static void until(BooleanSupplier done) {
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	/**
	 * Runs the main looper until done holds; fails after 60 seconds, well past the app's own 15 s
	 * network timeout, as a loaded machine can queue the app's requests that long.
	 */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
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

	/**
	 * Wakes the threads that AppService started (its crash-log upload first sleeps 10 s), so that
	 * they do their work now, and waits for them to end; gives how many there were.
	 */
	public static int wakeServiceThreads() {
		int n = 0;
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] s = t.getValue();
			if (s.length > 1 && s[s.length - 2].getClassName().startsWith(AppService.class.getName() + "$")) {
				t.getKey().interrupt();
				try {
					t.getKey().join();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				n++;
			}
		}
		return n;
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
