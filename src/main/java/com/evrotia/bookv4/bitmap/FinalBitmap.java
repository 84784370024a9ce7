package com.evrotia.bookv4.bitmap;
import android.content.Context;
import android.widget.ImageView;
/* SKELETON: compile-only, to be replaced with the real class. */
public class FinalBitmap {
	public static FinalBitmap create(Context c) { return new FinalBitmap(); }
	public FinalBitmap configLoadingImage(int resId) { return this; }
	public FinalBitmap configLoadfailImage(int resId) { return this; }
	public void display(ImageView v, String url) {}
	public void display(ImageView v, String url, BitmapDisplayConfig c) {}
	public void displayRound(ImageView v, String url, BitmapDisplayConfig c, boolean b) {}
	public void displayScale(ImageView v, String url, BitmapDisplayConfig c, boolean b) {}
}
