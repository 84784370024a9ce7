/*
 * A LinearLayout that inflates the progress layout into itself and exposes a setter for its text
 * label.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookweb3.R;

public class LoadingContentView extends LinearLayout {

	private TextView tvprogress;
	
	public LoadingContentView(Context context) {
		this(context, null);
	}

	public LoadingContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view makes the inflated layout its child, so the findViewById on the
		// next line searches it.
		LayoutInflater.from(context).inflate(R.layout.progressbar_layout, this, true);
		tvprogress = (TextView) this.findViewById(R.id.tvprogress);
	}

	public void SetProgressText(String text) {
		tvprogress.setText(text);
	}
}
