package com.evrotia.bookv4.widget;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
/* SKELETON: compile-only, to be replaced with the real class. */
public class ErrMsgView extends LinearLayout {
	public View refreshBt;
	public View netSetBt;
	public ErrMsgView(Context c, AttributeSet a) { super(c, a); }
	public void SetMsgText(String msg, boolean is_show_tel) {}
}
