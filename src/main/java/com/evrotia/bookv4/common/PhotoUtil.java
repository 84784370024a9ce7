package com.evrotia.bookv4.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for the avatar photo: shrinking a taken or picked photo to the screen, reading its
 * stored rotation and writing it as JPEG.
 */
public class PhotoUtil {

	/** Shrinks the photo at path towards the screen size and writes it back as JPEG. */
	public static void compressImage(String path, int quality, Display display) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts, display);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap != null) {
			writeToFile(path, bitmap, quality);
			bitmap.recycle();
		}
	}

	/** Decodes the picked image, shrunk towards the screen size; null if it cannot be read. */
	public static Bitmap getBitpMap(Context context, Uri uri, Display display) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decode(context, uri, opts);
			opts.inSampleSize = sampleSize(opts, display);
			opts.inJustDecodeBounds = false;
			return decode(context, uri, opts);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts)
			throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	/** The largest power of two that still leaves the image at least as big as the screen. */
	private static int sampleSize(BitmapFactory.Options opts, Display display) {
		int size = 1;
		while (opts.outWidth / (size * 2) >= display.getWidth()
				&& opts.outHeight / (size * 2) >= display.getHeight())
			size *= 2;
		return size;
	}

	/** The file path behind a content: URI, or null when the provider gives none. */
	public static String getFilePath(Context context, Uri uri) {
		try {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor == null)
				return null;
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		} catch (RuntimeException e) {
			// Providers without a _data column refuse the query.
			return null;
		}
	}

	/** The rotation stored in the photo's EXIF data: 0, 90, 180 or 270 (0 when unknown). */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			// No file, a null path or no EXIF data.
		}
		return 0;
	}

	/** Writes the bitmap to path as JPEG at the given quality. */
	public static void writeToFile(String path, Bitmap bitmap, int quality) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
