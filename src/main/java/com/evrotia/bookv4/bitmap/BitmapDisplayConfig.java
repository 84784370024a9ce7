package com.evrotia.bookv4.bitmap;
import android.graphics.Bitmap;
import android.view.animation.Animation;
/* SKELETON: compile-only, to be replaced with the real class. */
public class BitmapDisplayConfig {
	public void setAnimation(Animation a) {}
	public void setAnimationType(int t) {}
	public void setLoadingBitmap(Bitmap b) {}
	public void setLoadfailBitmap(Bitmap b) {}
}
