/*
 * Stand-in for the 360 pay SDK's pay-app download helper (com.qihoo360pp.demo.download), which
 * can't be had. It holds only the members the app calls and installs no pay app.
 */
package com.qihoo360pp.demo.download;

import java.io.File;

/** File helpers of the download helper. */
public class DemoUtil {
	/** Opens the file to everyone, the "777" the app asks for, as the installer needs to read it. */
	public static void chmod(String mode, String path) {
		File file = new File(path);
		file.setReadable(true, false);
		file.setWritable(true, false);
		file.setExecutable(true, false);
	}
}
