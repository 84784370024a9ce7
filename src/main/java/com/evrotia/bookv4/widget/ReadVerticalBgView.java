/*
 * A background view that stores the page factory it is handed and asks it to draw onto the canvas.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ReadVerticalBgView extends View{
	BookPageFactoryVertical factory;
	
	public ReadVerticalBgView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	public ReadVerticalBgView(Context context) {
		super(context);
	}
	
	/**
	 * Replaces the stored factory and redraws; the view draws nothing of its own until this is
	 * called.
	 */
	public boolean doTouchEvent(BookPageFactoryVertical factory){
		this.factory = factory;
		invalidate();
		return true;
	}
	
	/**
	 * 绘制背景
	 */
	@Override
	protected void onDraw(Canvas canvas) { 
		if(factory != null){
			// The factory draws first, so anything super.onDraw paints ends up on top of it.
			factory.drawBitmap(canvas);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
	}
}
