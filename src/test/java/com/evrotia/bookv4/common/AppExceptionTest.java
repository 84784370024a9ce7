/*
 * Follows a crash from start to finish. At start the application decodes its five textures and
 * installs AppException as the default uncaught-exception handler. Calling that handler writes a
 * log file and sets the "appexception" preference. AppService, once its threads are woken, posts
 * the log to the server's feedback store and then clears both the flag and the file.
 */
package com.evrotia.bookv4.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.service.AppService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppExceptionTest {
	@Rule
	public TestServer server = new TestServer();

	@Test
	public void startDecodesTexturesACrashLeavesItsLogAndTheServiceUploadsIt() {
		ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();
		assertEquals(5, ReaderApplication.textures.length);
		assertNotNull(ReaderApplication.textures[4]);

		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof AppException);
		Thread.setDefaultUncaughtExceptionHandler(null);
		((AppException) handler).uncaughtException(Thread.currentThread(), new IllegalStateException("a+b&c=100%"));

		// The exception message holds +, & and %, which have meaning in URL query data. Finding
		// the same text in the server's feedback below shows that the upload kept it whole.
		File log = new File(AppException.filepath + AppException.filename);
		assertTrue(FileUtils.ReadTxtFile(log.getPath()).contains("IllegalStateException: a+b&c=100%"));
		SharedPreferences prefs = app.getSharedPreferences("com.evrotia.bookv4", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("appexception", false));

		// The service the app starts posts the log (woken from its 10 s wait) and then clears the flag and the file.
		Robolectric.buildService(AppService.class).create();
		// wakeServiceThreads interrupts and joins AppService's threads and returns how many it
		// found. Repeating it until the count is above zero covers a thread that has not yet
		// started when create returns.
		TestServer.await(() -> TestServer.wakeServiceThreads() > 0);
		assertFalse(log.exists());
		assertFalse(prefs.getBoolean("appexception", true));
		assertTrue(server.server.store.feedback.get(0).get("log").contains("IllegalStateException: a+b&c=100%"));
	}
}
