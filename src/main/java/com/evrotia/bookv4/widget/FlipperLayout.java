package com.evrotia.bookv4.widget;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
/* SKELETON: compile-only, to be replaced with the real class. */
public class FlipperLayout extends FrameLayout {
	public interface OnOpenListener { void open(); }
	public interface OnCloseListener { void close(); }
	public FlipperLayout(Context c) { super(c); }
	public void setOnOpenListener(OnOpenListener l) {}
	public int getScreenState() { return 0; }
	public void open() {}
	public void close(View v) {}
}
