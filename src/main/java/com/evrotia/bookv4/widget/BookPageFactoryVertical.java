package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.been.ReadVerticalListData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts chapters into screen-high rows for the vertical reader and draws its strips. The loaded
 * window runs from m_mbBufBegin in chapter perMenuId to m_mbBufEnd in chapter nextMenuId; offsets
 * are char indexes into the chapter text with '\r' removed, as in BookPageFactory.
 */
public class BookPageFactoryVertical {
	public int currnetMenuId;				// chapter read last
	public int perMenuId, nextMenuId;		// first and last loaded chapter
	public int m_mbBufBegin = 0;			// start of the first loaded row
	public int m_mbBufEnd = 0;				// end of the last loaded row
	public BookMenu bookMenu;				// entry of the chapter read last
	public String percent = "0.0%";

	private int mWidth, mHeight;
	private int m_fontSize, m_fontpadding = 33, m_readstyle;
	private int bookId;
	private Context context;
	private BookInfo bookInfo;
	private String nativeFilePath;
	private Bitmap bgBitmap;
	private String nextText = "";			// text of chapter nextMenuId
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mInfoSize, marginWidth;

	public BookPageFactoryVertical(int width, int height, int fontsize, int readstyle, int bookId, Context context, BookInfo bookInfo, int platformId) {
		mWidth = width;
		mHeight = height;
		m_fontSize = fontsize;
		m_readstyle = readstyle;
		this.bookId = bookId;
		this.context = context;
		this.bookInfo = bookInfo;
		mInfoSize = Math.max(12, width / 30);
		marginWidth = width / 20;
		mInfoPaint.setTextSize(mInfoSize);
	}

	/** A non-null path is read instead of the chapter files, as a book of one chapter. */
	public void setNativeFilePath(String path) {
		nativeFilePath = path;
	}

	public void setBgBitmap(Bitmap bitmap) {
		bgBitmap = bitmap;
	}

	public void setReadstyle(int readstyle) {
		m_readstyle = readstyle;
	}

	public int getReadstyle() {
		return m_readstyle;
	}

	public void setM_fontSize(int fontSize) {
		m_fontSize = fontSize;
	}

	public int getM_fontSize() {
		return m_fontSize;
	}

	public void setM_fontpadding(int fontpadding) {
		m_fontpadding = fontpadding;
	}

	/** Makes menuId the only loaded chapter, with nothing loaded yet from m_mbBufBegin on. */
	public void openbook(int menuId) throws IOException {
		nextText = read(menuId);
		perMenuId = nextMenuId = menuId;
		m_mbBufBegin = m_mbBufEnd = Math.max(0, Math.min(m_mbBufBegin, nextText.length()));
	}

	/** The rows after the loaded window: the rest of chapter nextMenuId, else the next chapter. */
	public List<ReadVerticalListData> nextPage() throws IOException {
		if (isLoadingNextMenu() == 1) {
			nextText = read(nextMenuId + 1);
			nextMenuId++;
			m_mbBufEnd = 0;
		}
		List<ReadVerticalListData> rows = rows(nextText, m_mbBufEnd, nextText.length(), nextMenuId);
		m_mbBufEnd = nextText.length();
		return rows;
	}

	/** The rows before the loaded window: the start of chapter perMenuId, else the previous chapter. */
	public List<ReadVerticalListData> prePage() throws IOException {
		int menuId = perMenuId;
		if (m_mbBufBegin <= 0) {
			if (!isLoadingPreMenu()) {
				return new ArrayList<ReadVerticalListData>();
			}
			menuId--;
		}
		String text = read(menuId);
		int end = menuId == perMenuId ? m_mbBufBegin : text.length();
		perMenuId = menuId;
		m_mbBufBegin = 0;
		return rows(text, 0, end, menuId);
	}

	/** The rows of the chapter just opened, after the settings changed. */
	public List<ReadVerticalListData> reFreshPage() throws IOException {
		return nextPage();
	}

	/** The rows of the chapter just opened, from its start. */
	public List<ReadVerticalListData> pageDown() throws IOException {
		return nextPage();
	}

	/** Whether chapter perMenuId - 1 must be loaded before earlier rows exist. */
	public boolean isLoadingPreMenu() {
		return m_mbBufBegin <= 0 && perMenuId > 1 && nativeFilePath == null;
	}

	/** 0: more rows of nextMenuId, 1: chapter nextMenuId + 1 must be loaded, 2: the book is finished. */
	public int isLoadingNextMenu() {
		if (m_mbBufEnd < nextText.length()) {
			return 0;
		}
		return (nativeFilePath != null || nextMenuId >= bookInfo.MaxMenuId) ? 2 : 1;
	}

	/** Height of the list: the screen less the title and bottom strips. */
	public int getMVisibleHeight() {
		return mHeight - 2 * getMarginHeight();
	}

	/** Height of the title strip. */
	public int getMarginHeight() {
		return (int) (mInfoSize * 2);
	}

	/** Height of one row: as many whole lines as the list shows. */
	public int getMineVisibleHeight() {
		return rowLines() * (m_fontSize + m_fontpadding);
	}

	/** Background colour or texture. */
	public void drawBitmap(Canvas c) {
		BookPageFactory.drawBackground(c, bgBitmap, m_readstyle, mWidth, mHeight);
	}

	/** Percent on the left and battery on the right of the bottom strip. */
	public void drawReadPercent(Canvas c, String percent, float electricity, Context ctx) {
		mInfoPaint.setColor(BookPageFactory.TEXT_COLORS[m_readstyle]);
		float base = (c.getClipBounds().height() + mInfoSize * 0.8f) / 2;
		c.drawText(percent, marginWidth, base, mInfoPaint);
		BookPageFactory.drawBattery(c, mInfoPaint, mWidth - marginWidth - mInfoSize * 2, base, mInfoSize, electricity);
	}

	/** Chapter name on the left of the title strip; drawn first, it sets the strip's colour. */
	public void drawChapterMenu(Canvas c, String name) {
		mInfoPaint.setColor(BookPageFactory.TEXT_COLORS[m_readstyle]);
		if (name != null) {
			c.drawText(name, marginWidth, mInfoSize * 1.4f, mInfoPaint);
		}
	}

	/** "chapter/chapters" on the right of the title strip. */
	public void drawIndexChapter(Canvas c, int menuId) {
		String index = menuId + "/" + bookInfo.MaxMenuId;
		c.drawText(index, mWidth - marginWidth - mInfoPaint.measureText(index), mInfoSize * 1.4f, mInfoPaint);
	}

	/** Line under the title strip. */
	public void drawDividerLine(Canvas c) {
		float y = getMarginHeight() - 1;
		c.drawLine(marginWidth, y, mWidth - marginWidth, y, mInfoPaint);
	}

	/** Lines of the first row. */
	public void Draw(Canvas c, List<String> lines) {
		DrawRefresh(c, lines);
	}

	/** Lines of a row, from its top. */
	public void DrawRefresh(Canvas c, List<String> lines) {
		mPaint.setTextSize(m_fontSize);
		mPaint.setColor(BookPageFactory.TEXT_COLORS[m_readstyle]);
		float y = 0;
		for (String line : lines) {
			y += m_fontSize;
			c.drawText(line, marginWidth, y, mPaint);
			y += m_fontpadding;
		}
	}

	private int rowLines() {
		return Math.max(1, getMVisibleHeight() / (m_fontSize + m_fontpadding));
	}

	/** Reads a chapter and makes it the one read last; throws when it is missing. */
	private String read(int menuId) throws IOException {
		String text = BookPageFactory.readChapter(nativeFilePath, bookId, menuId);
		if (text == null) {
			throw new FileNotFoundException("chapter " + menuId);
		}
		currnetMenuId = menuId;
		bookMenu = BookPageFactory.findMenu(context, bookId, menuId);
		return text;
	}

	/** Rows of text[from, to); percent becomes the first row's. */
	private List<ReadVerticalListData> rows(String text, int from, int to, int menuId) {
		mPaint.setTextSize(m_fontSize);
		List<String> lines = new ArrayList<String>();
		List<Integer> starts = new ArrayList<Integer>();
		BookPageFactory.breakLines(mPaint, text, from, to, mWidth - 2 * marginWidth, lines, starts);
		int n = rowLines();
		List<ReadVerticalListData> rows = new ArrayList<ReadVerticalListData>();
		for (int k = 0; k < lines.size(); k += n) {
			int e = Math.min(k + n, lines.size());
			int end = e < lines.size() ? starts.get(e) : to;
			rows.add(new ReadVerticalListData(new ArrayList<String>(lines.subList(k, e)), starts.get(k), menuId, bookMenu.MenuName,
					BookPageFactory.percentOf(end, text.length())));
		}
		if (!rows.isEmpty()) {
			percent = rows.get(0).percent;
		}
		return rows;
	}
}
