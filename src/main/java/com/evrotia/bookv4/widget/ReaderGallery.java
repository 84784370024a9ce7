package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The store's banner carousel; its public onKeyDown with the D-pad keys moves it one banner.
 */
@SuppressWarnings("deprecation")
public class ReaderGallery extends Gallery {
	public ReaderGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
