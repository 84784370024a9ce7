/*
 * Animates a horizontal page turn between two bitmaps. One page stays fixed, and the other is
 * drawn offset by mScrollDx, with a fading shadow strip along its right edge. doTouchEvent either
 * sets the offset straight from a drag distance or starts a Scroller animation. During the
 * animation, computeScroll turns the scroller's x into mScrollDx on each frame and redraws until
 * the scroller finishes. isNextFlag decides which bitmap moves: when it is true the current page
 * slides away, and when it is false the other page slides in from the left.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.evrotia.bookweb3.R;

@SuppressLint("ViewConstructor")
public class PageWidget extends View {
	private String TAG = "PageWidget";
	private int ANIM_DURATION = 400;						// 动画时间
	
	private int mWidth;										// 屏幕宽度
	private int mHeight;									// 屏幕高度
	private Bitmap mCurPageBitmap = null; 					// 当前页图片
	private Bitmap mNextPageBitmap = null;					// 另一页图片
	/**
	 * This is the x position of the moving bitmap: 0 means fully on screen and -mWidth means fully
	 * off to the left.
	 */
	private int mScrollDx = 0;
	private Scroller mScroller;
	private boolean bAutoScrollAnimal = false;				// 是否自动播放动画
	private boolean isNextFlag = false;						// true:向左翻页，false:向右翻页
	public int mEndAniX;
	public int mBeginAniX;
	private int shadowWidth;
	private GradientDrawable mBackShadowDrawableRL;

	/**
	 * 构造
	 */
	public PageWidget(Context context, int w, int h) {
		super(context);
		// Wide screens get a shorter 300 ms turn; all others get 400 ms.
		if (w >= 1080) {
			ANIM_DURATION = 300;
		} else {
			ANIM_DURATION = 400;
		}
		mWidth = w;
		mHeight = h;
		shadowWidth = (int) context.getResources().getDimension(R.dimen.dp_5);
		mScroller = new Scroller(getContext(), new LinearInterpolator());
		// Five steps fade from alpha 100 to 0, left to right, so the shadow is darkest at the
		// moving page's edge.
		int[] mBackShadowColors = new int[] { Color.argb(100, 100, 100, 100), Color.argb(80, 100, 100, 100),
				Color.argb(40, 100, 100, 100), Color.argb(20, 100, 100, 100), Color.argb(0, 100, 100, 100) };
		mBackShadowDrawableRL = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mBackShadowColors);
		mBackShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}
	
	public boolean doTouchEvent(boolean bnextflag, boolean animal, int xmove) {
		Log.d(TAG, "bnextflag:" + bnextflag + ",animal:" + animal + ",xmove:" + xmove);
		isNextFlag = bnextflag;
		bAutoScrollAnimal = animal;
		if (bAutoScrollAnimal) {
			startAnimation(bnextflag, xmove);
			// 刷新当前界面
			invalidate();
		} else {
			if (bnextflag) {
				// Dragging 300 pixels to the left slides the current page left by 300.
				mScrollDx = 0 - xmove;
			} else {
				// The other page starts at -mWidth. On a 1080-pixel screen, a drag of -300 gives
				// -780, so 300 pixels of it are visible.
				mScrollDx = -mWidth - xmove;
			}
			invalidate();
		}
		return true;
	}
	
	/**
	 * 设置左右翻页的图片
	 */
	public void setBitmaps(Bitmap bm1, Bitmap bm2) {
		mCurPageBitmap = bm1;
		mNextPageBitmap = bm2;
	}

	/**
	 * 绘制翻页的效果
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(TAG, "PageScrollWidget onDraw");
		if (mNextPageBitmap == null) {
			if (mCurPageBitmap != null) {
				Log.d("read", "mCurPageBitmap:null");
				canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			}
		} else {
			try {
				// The fixed page is drawn first, and the moving page is then drawn over it at
				// mScrollDx.
				if (isNextFlag) {
					canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
				} else {
					canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
				}
				if (isNextFlag) {
					canvas.drawBitmap(mCurPageBitmap, mScrollDx, 0, null);
				} else {
					canvas.drawBitmap(mNextPageBitmap, mScrollDx, 0, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The shadow is drawn only while at least shadowWidth of the moving page is still on
			// screen. Its left side sits at the moving page's right edge.
			if (mWidth - Math.abs(mScrollDx) >= shadowWidth) {
				GradientDrawable backShadowDrawable = mBackShadowDrawableRL;
				backShadowDrawable.setBounds(mScrollDx + mWidth, 0, mScrollDx + mWidth + shadowWidth, mHeight);
				backShadowDrawable.draw(canvas);
			}
		}
	}
	
	/**
	 * 停止动画
	 */
	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}
	public boolean getScrollerIsFinish(){
		return this.mScroller.isFinished();
	}
	/**
	 * 开始动画
	 */
	private void startAnimation(boolean bnextflag, int xmove) {
		mScrollDx = 0;
		if (bnextflag) {// 下翻
			// A drag in the wrong direction is treated as no drag, so the animation runs from the
			// start.
			if (xmove < 0) {
				xmove = 0;
			}
			if (xmove == 0) {
				mBeginAniX = 0;
				mEndAniX = mWidth; // 注意方向
			} else {
				// 起始翻了一般，再缩回去
				mBeginAniX = xmove;
				// startScroll takes a distance rather than an end point, so the scroller's x goes
				// from xmove to exactly mWidth.
				mEndAniX = mWidth - Math.abs(xmove);
			}

		} else {// 上翻
			if (xmove > 0) {
				xmove = 0;
			}
			if (xmove == 0) {
				mBeginAniX = 0;
				mEndAniX = mWidth;// 注意方向
			} else {
				// 起始翻了一般，再缩回去
				mBeginAniX = Math.abs(xmove);
				mEndAniX = mWidth - Math.abs(xmove);
			}
		}
		// The time scales with the part still to turn. With 300 ms, a 1080-pixel width and a begin
		// of 540, the animation lasts 150 ms.
		int anim_time = Math.round(ANIM_DURATION * (1 - (float) mBeginAniX / mWidth)); // 动画时间与翻过的状态相关
		Log.d(TAG, "mBeginAniX:" + mBeginAniX + ",mEndAniX:" + mEndAniX);
		mScroller.startScroll(mBeginAniX, 0, mEndAniX, 0, anim_time);
	}

	@Override
	public void computeScroll() {
		// 用于计算拖动的翻页的效果
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			if (isNextFlag) {// 下翻
				// The scroller's x runs toward mWidth, which pushes the current page fully off to
				// the left.
				mScrollDx = 0 - mScroller.getCurrX();
			} else {
				// As x reaches mWidth, mScrollDx reaches 0 and the incoming page covers the
				// screen.
				mScrollDx = -mWidth + mScroller.getCurrX();
			}
			Log.d(TAG, "computeScroll():" + mScrollDx);
			postInvalidate();
		}
	}

}
