/*
 * A text view that draws the reading progress and battery level. It passes the values set through
 * doTouchEvent to the page factory.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 书籍底部内容显示
 *
 */
public class ReadVerticalBottomView extends TextView{
	BookPageFactoryVertical factory;
	private String percent;
	private float electricity;
	private Context context;
	
	public ReadVerticalBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	
	public ReadVerticalBottomView(Context context) {
		super(context);
		// Only this constructor centers the text vertically; the attribute-set constructor leaves
		// gravity to the layout.
		setGravity(Gravity.CENTER_VERTICAL);
		this.context=context;
	}
	
	public boolean doTouchEvent(BookPageFactoryVertical factory,String percent,float electricity){
		this.factory = factory;
		this.percent=percent;
		this.electricity=electricity;
		invalidate();
		return true;
	}
	
	/**
	 * 绘制阅读进度与电量
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(factory != null){
			factory.drawReadPercent(canvas,percent,electricity,context);
		}
	}

}
