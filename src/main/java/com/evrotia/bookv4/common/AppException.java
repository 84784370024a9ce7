package com.evrotia.bookv4.common;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Date;

/**
 * The checked exception of the API client, and the app's handler of uncaught exceptions: a
 * crash writes its log to filepath + filename and sets "appexception" in the preferences
 * "com.evrotia.bookv4", so that AppService uploads the log on a later start.
 */
public class AppException extends Exception implements UncaughtExceptionHandler {
	private static final long serialVersionUID = 1L;

	/** Folder of the crash log; ends with a separator. */
	public static String filepath = AppConfig.SDPATH + "log/";
	public static String filename = "crash.log";

	private Context context;
	private UncaughtExceptionHandler defaultHandler;

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}

	private AppException(Context context) {
		this.context = context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Installs the crash handler for every thread and gives it back.
	 */
	public static AppException getAppExceptionHandler(Context context) {
		AppException handler = new AppException(context);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		return handler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashLog(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		String log = DateUtil.getTime(new Date()) + " " + thread.getName() + "\n" + trace;
		if (FileUtils.WriterTxtFile(filepath, filename, log, false)) {
			context.getSharedPreferences("com.evrotia.bookv4", Context.MODE_PRIVATE).edit()
					.putBoolean("appexception", true).commit();
		}
	}
}
