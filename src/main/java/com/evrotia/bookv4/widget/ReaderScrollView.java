package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.evrotia.bookv4.listener.ScrollListener;

/**
 * A ScrollView that reports each new scroll position to its ScrollListener (the store's
 * sticky tab row).
 */
public class ReaderScrollView extends ScrollView {
	private ScrollListener scrollListener;

	public ReaderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.ScrollChanged(l, t);
		}
	}
}
