package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that measures to the full height of all its rows, so that it can stand inside a
 * scrolling page (label groups, calendar, dolls, reading settings) without scrolling itself.
 */
public class DollGridView extends GridView {
	public DollGridView(Context context) {
		super(context);
	}

	public DollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
