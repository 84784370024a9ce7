package com.evrotia.bookv4.widget;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
/* SKELETON: compile-only, to be replaced with the real class. */
public class PageWidget3D extends View {
	public int ANIM_DURATION = 400;
	public PageWidget3D(Context c, int w, int h) { super(c); }
	public void setBitmaps(Bitmap a, Bitmap b) {}
	public void setCurreBackbgColor(int color) {}
	public void calcCornerXY(float x, float y) {}
	public void startAnimation(int d, int x, int y) {}
	public boolean doTouchEvent(MotionEvent e) { return false; }
	public boolean getScrollerIsFinish() { return true; }
	public boolean DragToRight() { return false; }
	public boolean canDragOver() { return false; }
	public void abortAnimation() {}
}
