package com.evrotia.bookv4.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppExceptionTest {

	@Test
	public void startDecodesTexturesAndACrashLeavesItsLogAndTheUploadFlag() {
		ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();
		assertEquals(5, ReaderApplication.textures.length);
		assertNotNull(ReaderApplication.textures[4]);

		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof AppException);
		Thread.setDefaultUncaughtExceptionHandler(null);
		((AppException) handler).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

		String log = FileUtils.ReadTxtFile(AppException.filepath + AppException.filename);
		assertTrue(log, log.contains("IllegalStateException: boom"));
		assertTrue(app.getSharedPreferences("com.evrotia.bookv4", Context.MODE_PRIVATE)
				.getBoolean("appexception", false));
		new File(AppException.filepath + AppException.filename).delete();
	}
}
