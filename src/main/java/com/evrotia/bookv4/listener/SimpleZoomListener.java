package com.evrotia.bookv4.listener;
import android.view.MotionEvent;
import android.view.View;
import com.evrotia.bookv4.logic.ZoomState;
/* SKELETON: compile-only, to be replaced with the real class. */
public class SimpleZoomListener implements View.OnTouchListener {
	public void setZoomState(ZoomState s) {}
	public boolean onTouch(View v, MotionEvent e) { return false; }
}
