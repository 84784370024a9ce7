package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.BookMenuUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lays a chapter out into full-screen pages for BookReadActivity and draws the current page:
 * background, chapter title, text, percent and battery. Offsets (m_mbBufBegin, m_mbBufEnd, the
 * history's buf_begin) are char indexes into the chapter text with '\r' removed.
 */
public class BookPageFactory {
	/** Text colour of each of the six reading styles, as in the settings preview. */
	static final int[] TEXT_COLORS = { Color.rgb(76, 74, 66), Color.rgb(76, 89, 81), Color.rgb(76, 80, 89),
			Color.rgb(89, 76, 86), Color.rgb(64, 64, 64), Color.rgb(86, 86, 86) };

	public int m_mbBufBegin = 0;			// 当前页开始位置
	public int m_mbBufEnd = 0;				// 当前页结束位置
	public int currentMenuId;
	public BookMenu bookMenu;				// null while no chapter is open
	public String percent = "0.0%";

	private int mWidth, mHeight;
	private int m_fontSize, m_fontpadding = 33, m_readstyle;
	private int bookId;
	private Context context;
	private BookInfo bookInfo;
	private String nativeFilePath;
	private Bitmap bgBitmap;
	private float electricity;
	private String m_text = "";
	private List<String> m_lines = new ArrayList<String>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mInfoSize, marginWidth;

	public BookPageFactory(int width, int height, int fontsize, int readstyle, int bookId, Context context, BookInfo bookInfo, int platformId) {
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

	public void setElectricity(float electricity) {
		this.electricity = electricity;
	}

	/** A non-null path is read instead of the chapter files, as a book of one chapter. */
	public void setNativeFilePath(String path) {
		nativeFilePath = path;
	}

	/**
	 * Reads the chapter and lays out the page starting at m_mbBufBegin. A missing file leaves
	 * bookMenu null and throws.
	 */
	public void openbook(int menuId) throws IOException {
		currentMenuId = menuId;
		bookMenu = null;
		m_text = readChapter(nativeFilePath, bookId, menuId);
		if (m_text == null) {
			m_text = "";
			m_lines.clear();
			throw new FileNotFoundException("chapter " + menuId);
		}
		bookMenu = findMenu(context, bookId, menuId);
		m_mbBufBegin = Math.max(0, Math.min(m_mbBufBegin, m_text.length()));
		pageDown();
	}

	/** Draws the current page: background, title, lines, percent and battery. */
	public void Draw(Canvas c) {
		lines();
		drawBackground(c, bgBitmap, m_readstyle, mWidth, mHeight);
		int color = TEXT_COLORS[m_readstyle];
		mPaint.setTextSize(m_fontSize);
		mPaint.setColor(color);
		mInfoPaint.setColor(color);
		float y = mInfoSize * 2;
		for (String line : m_lines) {
			y += m_fontSize;
			c.drawText(line, marginWidth, y, mPaint);
			y += m_fontpadding;
		}
		if (bookMenu != null && bookMenu.MenuName != null) {
			c.drawText(bookMenu.MenuName, marginWidth, mInfoSize * 1.4f, mInfoPaint);
		}
		float base = mHeight - mInfoSize * 0.6f;
		c.drawText(percent, marginWidth, base, mInfoPaint);
		drawBattery(c, mInfoPaint, mWidth - marginWidth - mInfoSize * 2, base, mInfoSize, electricity);
	}

	/** The first two lines of the page, saved with the history and bookmarks. */
	public String getContentByBegin() {
		lines();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m_lines.size() && i < 2; i++) {
			sb.append(m_lines.get(i));
		}
		return sb.toString();
	}

	/** Drops the laid-out lines; the page is laid out again from m_mbBufBegin when next needed. */
	public void ClearLine() {
		m_lines.clear();
	}

	/** Turns back a page; at the chapter start it opens the previous chapter at its last page. */
	public void prePage() throws IOException {
		if (m_mbBufBegin <= 0) {
			if (isLoadingPreMenu() != 2) {
				return;
			}
			m_mbBufBegin = 0;
			openbook(currentMenuId - 1);
			m_mbBufBegin = m_text.length();
		}
		pageUp();
	}

	/** Turns a page; at the chapter end it opens the next chapter at its start. */
	public void nextPage() throws IOException {
		int next = isLoadingNextMenu();
		if (next == 2) {
			return;
		}
		if (next == 1) {
			m_mbBufBegin = 0;
			openbook(currentMenuId + 1);
		} else {
			m_mbBufBegin = m_mbBufEnd;
			pageDown();
		}
	}

	/** 1: an earlier page of this chapter, 2: the previous chapter must be loaded, 3: first page of the book. */
	public int isLoadingPreMenu() {
		if (m_mbBufBegin > 0) {
			return 1;
		}
		return (nativeFilePath == null && currentMenuId > 1) ? 2 : 3;
	}

	/** 0: a later page of this chapter, 1: the next chapter must be loaded, 2: the book is finished. */
	public int isLoadingNextMenu() {
		lines();
		if (m_mbBufEnd < m_text.length()) {
			return 0;
		}
		return (nativeFilePath != null || currentMenuId >= bookInfo.MaxMenuId) ? 2 : 1;
	}

	public void setReadstyle(int readstyle) {
		m_readstyle = readstyle;
	}

	public int getReadstyle() {
		return m_readstyle;
	}

	public void setBgBitmap(Bitmap bitmap) {
		bgBitmap = bitmap;
	}

	public void setM_fontSize(int fontSize) {
		m_fontSize = fontSize;
		ClearLine();
	}

	public int getM_fontSize() {
		return m_fontSize;
	}

	public void setM_fontpadding(int fontpadding) {
		m_fontpadding = fontpadding;
		ClearLine();
	}

	/** Lays the page out again if ClearLine dropped it. */
	private void lines() {
		if (m_lines.isEmpty() && m_mbBufBegin < m_text.length()) {
			pageDown();
		}
	}

	/** Lines that fit between the title strip and the percent strip. */
	private int lineCount() {
		float text = mHeight - mInfoSize * 4 + m_fontpadding;
		return Math.max(1, (int) (text / (m_fontSize + m_fontpadding)));
	}

	/** Fills the page from m_mbBufBegin and sets m_mbBufEnd and percent. */
	private void pageDown() {
		mPaint.setTextSize(m_fontSize);
		int count = lineCount();
		List<String> lines = new ArrayList<String>();
		List<Integer> starts = new ArrayList<Integer>();
		int i = m_mbBufBegin;
		int len = m_text.length();
		while (lines.size() < count && i < len) {
			int nl = m_text.indexOf('\n', i);
			int end = nl < 0 ? len : nl + 1;
			breakLines(mPaint, m_text, i, end, mWidth - 2 * marginWidth, lines, starts);
			i = end;
		}
		m_mbBufEnd = i;
		if (lines.size() > count) {
			m_mbBufEnd = starts.get(count);
			lines = lines.subList(0, count);
		}
		m_lines = new ArrayList<String>(lines);
		percent = percentOf(m_mbBufEnd, len);
	}

	/** Moves m_mbBufBegin back by one page, paragraph by paragraph, and lays that page out. */
	private void pageUp() {
		mPaint.setTextSize(m_fontSize);
		int count = lineCount();
		List<String> lines = new ArrayList<String>();
		List<Integer> starts = new ArrayList<Integer>();
		int i = m_mbBufBegin;
		while (lines.size() < count && i > 0) {
			int start = m_text.lastIndexOf('\n', i - 2) + 1;
			List<String> para = new ArrayList<String>();
			List<Integer> paraStarts = new ArrayList<Integer>();
			breakLines(mPaint, m_text, start, i, mWidth - 2 * marginWidth, para, paraStarts);
			lines.addAll(0, para);
			starts.addAll(0, paraStarts);
			i = start;
		}
		m_mbBufBegin = lines.size() >= count ? starts.get(lines.size() - count) : 0;
		pageDown();
	}

	/**
	 * Breaks text[from, to) into lines no wider than width, adding each line and its start offset.
	 * A '\n' ends a line and is not part of it; an empty paragraph gives an empty line.
	 */
	static void breakLines(Paint paint, String text, int from, int to, float width, List<String> lines, List<Integer> starts) {
		int i = from;
		while (i < to) {
			int nl = text.indexOf('\n', i);
			int paraEnd = (nl < 0 || nl >= to) ? to : nl;
			if (i == paraEnd) {
				lines.add("");
				starts.add(i);
			}
			while (i < paraEnd) {
				int n = Math.max(1, paint.breakText(text, i, paraEnd, true, width, null));
				lines.add(text.substring(i, i + n));
				starts.add(i);
				i += n;
			}
			i = paraEnd + 1;
		}
	}

	/** The chapter text without '\r', or null when the file is missing. */
	static String readChapter(String nativeFilePath, int bookId, int menuId) {
		String path = nativeFilePath != null ? nativeFilePath : AppConfig.SDPATH + "bookcon/" + bookId + "/" + menuId + ".t";
		if (!new File(path).isFile()) {
			return null;
		}
		return FileUtils.ReadTxtFile(path).replace("\r", "");
	}

	/** The chapter's entry of the stored chapter list, or an entry with just the id. */
	static BookMenu findMenu(Context context, int bookId, int menuId) {
		List<BookMenu> list = new BookMenuUtil().getSDList(context, bookId);
		if (list != null) {
			for (BookMenu menu : list) {
				if (menu.MenuId == menuId) {
					return menu;
				}
			}
		}
		BookMenu menu = new BookMenu();
		menu.MenuId = menuId;
		menu.MenuName = "";
		return menu;
	}

	/** pos of len as text such as "12.5%". */
	static String percentOf(int pos, int len) {
		return String.format(Locale.US, "%.1f%%", len == 0 ? 100f : pos * 100f / len);
	}

	/** The style's colour, or the texture stretched over the page. */
	static void drawBackground(Canvas c, Bitmap texture, int readstyle, int width, int height) {
		if (texture != null) {
			c.drawBitmap(texture, null, new Rect(0, 0, width, height), null);
		} else {
			c.drawColor(ReaderApplication.readColorBg[readstyle]);
		}
	}

	/** A battery outline of height size whose bottom-left is (x, base), filled by the level. */
	static void drawBattery(Canvas c, Paint paint, float x, float base, float size, float electricity) {
		float top = base - size * 0.8f;
		float w = size * 1.6f;
		paint.setStyle(Paint.Style.STROKE);
		c.drawRect(x, top, x + w, base, paint);
		paint.setStyle(Paint.Style.FILL);
		c.drawRect(x + w, top + size * 0.2f, x + w + size * 0.15f, base - size * 0.2f, paint);
		c.drawRect(x + 2, top + 2, x + 2 + (w - 4) * electricity, base - 2, paint);
	}
}
