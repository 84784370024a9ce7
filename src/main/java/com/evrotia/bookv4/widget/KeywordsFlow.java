package com.evrotia.bookv4.widget;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
/* SKELETON: compile-only, to be replaced with the real class. */
public class KeywordsFlow extends FrameLayout {
	public KeywordsFlow(Context c, AttributeSet a) { super(c, a); }
	public void setDuration(long d) {}
	public void setOnItemClickListener(View.OnClickListener l) {}
	public boolean feedKeyword(String k) { return false; }
	public boolean go2Show(int animType) { return false; }
}
