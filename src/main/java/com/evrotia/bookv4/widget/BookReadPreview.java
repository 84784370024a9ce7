/*
 * Draws a fixed sample paragraph at the size given to the constructor, using the font size, line
 * spacing and colours from its setters. Lines are broken by BookPageFactory.breakLines to the
 * width less a margin of half the font size on each side.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Sample text in the chosen font size, line spacing and colours, shown by ReadSettingActivity.
 */
@SuppressLint("ViewConstructor")
public class BookReadPreview extends View {
	private static final String SAMPLE = "这里是阅读效果的预览。拖动滑块可以调整字号和行距，点选下方的颜色可以更换阅读背景。\n设置会立即保存，返回阅读页即可生效。";

	private int mWidth, mHeight;
	private int m_fontSize = 24, m_fontpadding = 10;
	private int m_backColor = Color.WHITE, m_textColor = Color.BLACK;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BookReadPreview(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
	}

	public void setM_fontSize(int fontSize) {
		m_fontSize = fontSize;
	}

	public void setM_fontpadding(int fontpadding) {
		m_fontpadding = fontpadding;
	}

	public void setM_backColor(int color) {
		m_backColor = color;
	}

	public void setM_textColor(int color) {
		m_textColor = color;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and takes the constructor's size.
		setMeasuredDimension(mWidth, mHeight);
	}

	/** Background, then as many sample lines as fit the height. */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(m_backColor);
		mPaint.setTextSize(m_fontSize);
		mPaint.setColor(m_textColor);
		// Integer division: font size 25 gives a margin of 12.
		float margin = m_fontSize / 2;
		List<String> lines = new ArrayList<String>();
		// Line start offsets are not needed here, so a throwaway list takes them.
		BookPageFactory.breakLines(mPaint, SAMPLE, 0, SAMPLE.length(), mWidth - 2 * margin, lines, new ArrayList<Integer>());
		float y = margin;
		for (String line : lines) {
			// Stops at the first line whose baseline would pass the bottom. With height 100, font
			// 24, padding 10 and margin 12, baselines fall at 36 and 70, and the third, at 104, is
			// not drawn.
			if (y + m_fontSize > mHeight) {
				break;
			}
			y += m_fontSize;
			canvas.drawText(line, margin, y, mPaint);
			y += m_fontpadding;
		}
	}
}
