/*
 * A text view that paints a page of text lines through the page factory instead of its own text.
 * It holds the last lines, refresh flag and index passed to doTouchEvent.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

public class ReadVerticalTextView extends TextView{
	
	BookPageFactoryVertical factory;
	private final String namespace = "rong.android.TextView";
	//获取真实文字行数
	private List<String> m_lines = new Vector<String>();
	
	private boolean refresh = false;
	int index=0;
	
	public ReadVerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	public ReadVerticalTextView(Context context) {
		super(context);
	}
	
	public boolean doTouchEvent(BookPageFactoryVertical factory,List<String> strpara,boolean isRefresh, int index){
		this.factory = factory;
		// The caller's list is stored as given, so changes to it later show up on the next draw.
		m_lines = strpara;
		this.refresh = isRefresh;
		this.index=index;
		invalidate();
		return true;
	}
	
	/**
	 * 绘制当前文字内容
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// The initial list is empty, so nothing is drawn and the still-null factory is not touched
		// until doTouchEvent supplies lines.
		if (m_lines.size() > 0)
		{
			if (refresh) 
			{
				factory.DrawRefresh(canvas, m_lines);
			} 
			else
			{
				// Draw is used only when refresh is false and index is 0; every other case uses
				// DrawRefresh.
				if(index==0){
				factory.Draw(canvas, m_lines);
				}//不放过第一次的赋值
				else{
					factory.DrawRefresh(canvas, m_lines);
				}
			}
		}
	}

}
