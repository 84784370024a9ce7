package com.evrotia.bookv4.bitmap;

import android.graphics.Bitmap;
import android.view.animation.Animation;

/**
 * Per-call display settings for FinalBitmap: the images shown while loading and on failure
 * (they take the place of FinalBitmap's configured ones) and an animation played on success.
 */
public class BitmapDisplayConfig {
	private Animation animation;
	private Bitmap loadingBitmap;
	private Bitmap loadfailBitmap;

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	/** Callers pass 1; there is only one way to show the image, so the type is not kept. */
	public void setAnimationType(int animationType) {
	}

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return loadfailBitmap;
	}

	public void setLoadfailBitmap(Bitmap loadfailBitmap) {
		this.loadfailBitmap = loadfailBitmap;
	}
}
