package com.evrotia.bookv4.widget;
import android.content.Context;
import android.view.View;
/* SKELETON: compile-only, to be replaced with the real class. */
public class BookReadPreview extends View {
	public BookReadPreview(Context c, int w, int h) { super(c); }
	public void setM_fontSize(int s) {}
	public void setM_fontpadding(int p) {}
	public void setM_backColor(int c) {}
	public void setM_textColor(int c) {}
}
