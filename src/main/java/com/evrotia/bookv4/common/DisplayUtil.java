package com.evrotia.bookv4.common;

import android.content.Context;

/**
 * Screen unit conversion.
 */
public class DisplayUtil {
	/** Pixels to density-independent pixels, rounded. */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
