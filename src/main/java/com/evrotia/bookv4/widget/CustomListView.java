package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The label-book list of the guess page, placed in its layout; a plain ListView.
 */
public class CustomListView extends ListView {
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
