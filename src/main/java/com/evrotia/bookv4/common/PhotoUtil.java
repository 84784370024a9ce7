package com.evrotia.bookv4.common;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Display;
/* SKELETON: compile-only, to be replaced with the real class. */
public class PhotoUtil {
	public static void compressImage(String path, int q, Display d) {}
	public static Bitmap getBitpMap(Context c, Uri u, Display d) { return null; }
	public static String getFilePath(Context c, Uri u) { return null; }
	public static int readPictureDegree(String p) { return 0; }
	public static void writeToFile(String p, Bitmap b, int q) {}
	public static boolean isSDCardReady() { return false; }
}
