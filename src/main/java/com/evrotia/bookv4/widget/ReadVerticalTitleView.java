/*
 * A text view that paints a chapter header through the page factory using the name and chapter id
 * stored by doTouchEvent.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReadVerticalTitleView extends TextView{
	BookPageFactoryVertical factory;
	
	private int currnetMenuId;
	private String name;
	
	public ReadVerticalTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	public ReadVerticalTitleView(Context context) {
		super(context);
	}
	
	public boolean doTouchEvent(BookPageFactoryVertical factory, String name, int currnetMenuId){
		this.factory = factory;
		this.name = name;
		this.currnetMenuId = currnetMenuId;
		invalidate();
		return true;
	}
	
	/**
	 * 绘制章节标题
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// The factory draws three things in order on each redraw: the chapter name, the chapter
		// index and a divider line.
		if(factory != null){
			factory.drawChapterMenu(canvas, name);
			factory.drawIndexChapter(canvas, currnetMenuId);
			factory.drawDividerLine(canvas);
		}
	}

}
