package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Page-curl turn: the corner nearest the touch is folded towards the finger along two Bezier
 * curves. Outside the fold the current page shows, under it the next page, and the back of the
 * folded part is filled with the page colour. A Scroller carries the fold off the page.
 */
@SuppressLint("ViewConstructor")
public class PageWidget3D extends View {
	public int ANIM_DURATION = 400;							// 动画时间

	private int mWidth, mHeight;
	private int mCornerX = 0, mCornerY = 0;					// 被拖起的页角
	private PointF mTouch = new PointF();					// 拖拽点
	private PointF mBezierStart1 = new PointF(), mBezierControl1 = new PointF(), mBeziervertex1 = new PointF(), mBezierEnd1;
	private PointF mBezierStart2 = new PointF(), mBezierControl2 = new PointF(), mBeziervertex2 = new PointF(), mBezierEnd2;
	private Path mPath0 = new Path(), mPath1 = new Path(), mBackPath = new Path();
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private int mBackColor = Color.LTGRAY;
	private Paint mEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Scroller mScroller;

	public PageWidget3D(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		mScroller = new Scroller(context);
		mEdgePaint.setStyle(Paint.Style.STROKE);
		mEdgePaint.setColor(Color.argb(80, 0, 0, 0));
	}

	/** 设置当前页与下一页的图片 */
	public void setBitmaps(Bitmap cur, Bitmap next) {
		mCurPageBitmap = cur;
		mNextPageBitmap = next;
	}

	/** Colour of the folded page's back. */
	public void setCurreBackbgColor(int color) {
		mBackColor = color;
	}

	/** Picks the page corner in the quarter of the touch. */
	public void calcCornerXY(float x, float y) {
		mCornerX = x <= mWidth / 2 ? 0 : mWidth;
		mCornerY = y <= mHeight / 2 ? 0 : mHeight;
	}

	/** Carries the fold from (x, y) off the page over duration ms. */
	public void startAnimation(int duration, int x, int y) {
		mTouch.set(x, y);
		int dx = mCornerX > 0 ? -(mWidth + x) : 2 * mWidth - x;
		int dy = mCornerY > 0 ? mHeight - 1 - y : 1 - y;
		mScroller.startScroll(x, y, dx, dy, duration);
	}

	/** The fold follows the finger; on release it turns over, or falls back when barely dragged. */
	public boolean doTouchEvent(MotionEvent event) {
		mTouch.set(event.getX(), event.getY());
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (canDragOver()) {
				startAnimation(ANIM_DURATION, (int) mTouch.x, (int) mTouch.y);
			} else {
				mTouch.set(mCornerX, mCornerY);
			}
		}
		postInvalidate();
		return true;
	}

	public boolean getScrollerIsFinish() {
		return mScroller.isFinished();
	}

	/** Whether the left corner is dragged, that is a turn back. */
	public boolean DragToRight() {
		return mCornerX == 0;
	}

	/** Whether the fold is more than a tenth of the width from its corner. */
	public boolean canDragOver() {
		return Math.hypot(mTouch.x - mCornerX, mTouch.y - mCornerY) > mWidth / 10;
	}

	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			mTouch.set(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurPageBitmap == null) {
			return;
		}
		// No fold: the current page alone.
		if (mNextPageBitmap == null || Math.hypot(mTouch.x - mCornerX, mTouch.y - mCornerY) < 2) {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			return;
		}
		calcPoints();
		mPath0.reset();
		mPath0.moveTo(mBezierStart1.x, mBezierStart1.y);
		mPath0.quadTo(mBezierControl1.x, mBezierControl1.y, mBezierEnd1.x, mBezierEnd1.y);
		mPath0.lineTo(mTouch.x, mTouch.y);
		mPath0.lineTo(mBezierEnd2.x, mBezierEnd2.y);
		mPath0.quadTo(mBezierControl2.x, mBezierControl2.y, mBezierStart2.x, mBezierStart2.y);
		mPath0.lineTo(mCornerX, mCornerY);
		mPath0.close();
		mPath1.reset();
		mPath1.moveTo(mBezierStart1.x, mBezierStart1.y);
		mPath1.lineTo(mBeziervertex1.x, mBeziervertex1.y);
		mPath1.lineTo(mBeziervertex2.x, mBeziervertex2.y);
		mPath1.lineTo(mBezierStart2.x, mBezierStart2.y);
		mPath1.lineTo(mCornerX, mCornerY);
		mPath1.close();
		mBackPath.reset();
		mBackPath.moveTo(mBeziervertex2.x, mBeziervertex2.y);
		mBackPath.lineTo(mBeziervertex1.x, mBeziervertex1.y);
		mBackPath.lineTo(mBezierEnd1.x, mBezierEnd1.y);
		mBackPath.lineTo(mTouch.x, mTouch.y);
		mBackPath.lineTo(mBezierEnd2.x, mBezierEnd2.y);
		mBackPath.close();

		// Current page outside the fold.
		canvas.save();
		canvas.clipPath(mPath0, Region.Op.DIFFERENCE);
		canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
		canvas.restore();
		// Next page where the fold has lifted off.
		canvas.save();
		canvas.clipPath(mPath0);
		canvas.clipPath(mPath1);
		canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
		canvas.restore();
		// Back of the folded part, with its edge.
		canvas.save();
		canvas.clipPath(mPath0);
		canvas.clipPath(mPath1, Region.Op.DIFFERENCE);
		canvas.drawColor(mBackColor);
		canvas.drawPath(mBackPath, mEdgePaint);
		canvas.restore();
	}

	/** Bezier points of the fold for the touch point and corner. */
	private void calcPoints() {
		// Off the corner's row and column, so no slope below is infinite.
		if (Math.abs(mTouch.x - mCornerX) < 1) {
			mTouch.x = mCornerX == 0 ? 1 : mCornerX - 1;
		}
		if (Math.abs(mTouch.y - mCornerY) < 1) {
			mTouch.y = mCornerY == 0 ? 1 : mCornerY - 1;
		}
		for (int pass = 0; pass < 2; pass++) {
			float middleX = (mTouch.x + mCornerX) / 2;
			float middleY = (mTouch.y + mCornerY) / 2;
			mBezierControl1.set(middleX - (mCornerY - middleY) * (mCornerY - middleY) / (mCornerX - middleX), mCornerY);
			mBezierControl2.set(mCornerX, middleY - (mCornerX - middleX) * (mCornerX - middleX) / (mCornerY - middleY));
			mBezierStart1.set(mBezierControl1.x - (mCornerX - mBezierControl1.x) / 2, mCornerY);
			// A fold starting past the page edge would tear the page: pull the touch point back once.
			if (pass == 1 || mTouch.x <= 0 || mTouch.x >= mWidth || (mBezierStart1.x >= 0 && mBezierStart1.x <= mWidth)) {
				break;
			}
			if (mBezierStart1.x < 0) {
				mBezierStart1.x = mWidth - mBezierStart1.x;
			}
			float f1 = Math.abs(mCornerX - mTouch.x);
			float f2 = mWidth * f1 / mBezierStart1.x;
			mTouch.x = Math.abs(mCornerX - f2);
			float f3 = Math.abs(mCornerX - mTouch.x) * Math.abs(mCornerY - mTouch.y) / f1;
			mTouch.y = Math.abs(mCornerY - f3);
		}
		mBezierStart2.set(mCornerX, mBezierControl2.y - (mCornerY - mBezierControl2.y) / 2);
		mBezierEnd1 = cross(mTouch, mBezierControl1, mBezierStart1, mBezierStart2);
		mBezierEnd2 = cross(mTouch, mBezierControl2, mBezierStart1, mBezierStart2);
		mBeziervertex1.set((mBezierStart1.x + 2 * mBezierControl1.x + mBezierEnd1.x) / 4, (2 * mBezierControl1.y + mBezierStart1.y + mBezierEnd1.y) / 4);
		mBeziervertex2.set((mBezierStart2.x + 2 * mBezierControl2.x + mBezierEnd2.x) / 4, (2 * mBezierControl2.y + mBezierStart2.y + mBezierEnd2.y) / 4);
	}

	/** Where line p1-p2 meets line p3-p4. */
	private static PointF cross(PointF p1, PointF p2, PointF p3, PointF p4) {
		float a1 = (p2.y - p1.y) / (p2.x - p1.x);
		float b1 = (p1.x * p2.y - p2.x * p1.y) / (p1.x - p2.x);
		float a2 = (p4.y - p3.y) / (p4.x - p3.x);
		float b2 = (p3.x * p4.y - p4.x * p3.y) / (p3.x - p4.x);
		float x = (b2 - b1) / (a1 - a2);
		return new PointF(x, a1 * x + b1);
	}
}
