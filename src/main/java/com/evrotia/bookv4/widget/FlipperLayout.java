package com.evrotia.bookv4.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Home shell with two layers of the full size: the first child (user centre) lies underneath, the
 * second (index view) on top. open() slides the top layer to the right until only a strip of it is
 * left on screen; close(View), or a tap on that strip, slides it back.
 */
public class FlipperLayout extends ViewGroup {

	/** Share of the width the top layer slides aside when open; the rest stays as a strip. */
	private static final float OPEN_SHARE = 0.8f;
	private static final int DURATION = 300;

	private Scroller mScroller;
	/** 0 closed, 1 open (or moving towards open). */
	private int mScreenState = 0;

	public FlipperLayout(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	/** The layer opens only through open(), so the listener is never called and not kept. */
	public void setOnOpenListener(OnOpenListener listener) {
	}

	public int getScreenState() {
		return mScreenState;
	}

	/** Slides the top layer aside to show the user centre. */
	public void open() {
		mScreenState = 1;
		slideTo((int) (getWidth() * OPEN_SHARE));
	}

	/** Slides the top layer (the view passed by the caller) back over the user centre. */
	public void close(View view) {
		mScreenState = 0;
		slideTo(0);
	}

	private View top() {
		return getChildAt(getChildCount() - 1);
	}

	private void slideTo(int left) {
		int from = top().getLeft();
		mScroller.forceFinished(true);
		mScroller.startScroll(from, 0, left - from, 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			View top = top();
			top.offsetLeftAndRight(mScroller.getCurrX() - top.getLeft());
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The top layer keeps its slide position: where the scroll is, or where it ended.
		int topLeft = !mScroller.isFinished() ? mScroller.getCurrX()
				: mScreenState == 1 ? (int) ((r - l) * OPEN_SHARE) : 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = child == top() ? topLeft : 0;
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	/** While open, touches on the visible strip of the top layer go to this layout, not to it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return onStrip(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!onStrip(ev)) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			close(top());
		}
		return true;
	}

	private boolean onStrip(MotionEvent ev) {
		return mScreenState == 1 && getChildCount() > 0 && ev.getX() >= top().getLeft();
	}

	public interface OnOpenListener {
		void open();
	}

	public interface OnCloseListener {
		void close();
	}
}
