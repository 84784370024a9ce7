package com.evrotia.txt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evrotia.bookv4.been.BookFactoryEntry;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the separate TXT reader plug-in app (package com.evrotia.txt), which can't be had.
 * BookNativeReadActivity creates this class with its no-argument constructor and drives it by
 * reflection; it holds only the members called there. It reads a UTF-8 text file, pages it with
 * the given font size and line spacing and draws pages onto the host's canvases: the page being
 * left on the current canvas, the page turned to on the next one. Positions are char offsets into
 * the text without '\r'. Being another app, it uses none of the host's classes but the shared
 * BookFactoryEntry.
 */
public class ReadActivity {
	/** Background and text colours of the six reading styles. */
	private static final int[] BG = { Color.rgb(0xf2, 0xf2, 0xda), Color.rgb(0xda, 0xf2, 0xf2),
			Color.rgb(0xda, 0xf2, 0xe0), Color.rgb(0xf2, 0xda, 0xeb), Color.rgb(0xe5, 0xe5, 0xe5), Color.rgb(0x16, 0x16, 0x16) };
	private static final int[] FG = { Color.rgb(76, 74, 66), Color.rgb(76, 89, 81), Color.rgb(76, 80, 89),
			Color.rgb(89, 76, 86), Color.rgb(64, 64, 64), Color.rgb(160, 160, 160) };

	private String text = "";
	private Canvas cur, next, none;
	private int width, height, margin;
	private int fontSize = 32, fontPadding = 33, readstyle;
	private Bitmap texture;
	private int begin;										// start of the current page
	private List<Integer> starts = new ArrayList<Integer>();	// page starts from the top, as far as laid out
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Reads the book and takes the host's page canvases: current, next and blank. */
	public void initUI(String path, int readstyle, Context context, Canvas cur, Canvas next, Canvas none) throws IOException {
		text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).replace("\r", "");
		this.readstyle = readstyle;
		this.cur = cur;
		this.next = next;
		this.none = none;
		width = cur.getWidth();
		height = cur.getHeight();
		margin = width / 20;
		drawBackground(none);
	}

	/** Opens at the page holding offset begin. */
	public void openBook(int begin, int end) {
		this.begin = begin;
		refresh();
	}

	/** Draws the page being left, then turns to the next one, if any, and draws it. */
	public void nextPageLoad() {
		draw(cur);
		int end = layout(begin, null);
		if (end < text.length()) {
			begin = end;
		}
		draw(next);
	}

	/** Draws the page being left, then turns back a page, if any, and draws it. */
	public void prePageLoad() {
		draw(cur);
		int page = pageOf(begin);
		begin = starts.get(page > 0 ? page - 1 : 0);
		draw(next);
	}

	/** Lays the current page out again at its start and draws it on both canvases. */
	public void refresh() {
		begin = starts.get(pageOf(begin));
		draw(cur);
		draw(next);
	}

	public void setM_fontSize(int fontSize) {
		this.fontSize = fontSize;
		starts.clear();
	}

	public Integer getM_fontSize() {
		return fontSize;
	}

	public void setM_fontpadding(int fontPadding) {
		this.fontPadding = fontPadding;
		starts.clear();
	}

	public void setReadstyle(int readstyle) {
		this.readstyle = readstyle;
		drawBackground(none);
	}

	public Integer getReadstyle() {
		return readstyle;
	}

	/** Style i's texture from textures, or none (plain colour) when textures is null. */
	public void setFactoryBitmap(int i, Bitmap[] textures) {
		texture = textures == null ? null : textures[i];
		drawBackground(none);
	}

	/** The first line of the current page. */
	public String getContentByBegin() {
		List<String> lines = new ArrayList<String>();
		layout(begin, lines);
		return lines.isEmpty() ? "" : lines.get(0);
	}

	/** The current page's start, end and read percent. */
	public BookFactoryEntry getBookFactoryEntry() {
		BookFactoryEntry entry = new BookFactoryEntry();
		entry.m_mbBufBegin = begin;
		entry.m_mbBufEnd = layout(begin, null);
		entry.percent = percent(entry.m_mbBufEnd);
		return entry;
	}

	/** Offset end as a read percent such as "12.5%". */
	private String percent(int end) {
		return String.format(Locale.US, "%.1f%%", text.length() == 0 ? 100f : end * 100f / text.length());
	}

	/** Index of the page holding pos, laying pages out from the top as far as needed. */
	private int pageOf(int pos) {
		if (starts.isEmpty()) {
			starts.add(0);
		}
		int end;
		while (pos >= (end = layout(starts.get(starts.size() - 1), null)) && end < text.length()) {
			starts.add(end);
		}
		int page = starts.size() - 1;
		while (starts.get(page) > pos) {
			page--;
		}
		return page;
	}

	/** Fills a page from offset from, adding its lines to lines when given; returns its end. */
	private int layout(int from, List<String> lines) {
		paint.setTextSize(fontSize);
		int count = Math.max(1, (height - 2 * margin - fontSize) / (fontSize + fontPadding));
		int i = from;
		for (int n = 0; n < count && i < text.length(); n++) {
			int nl = text.indexOf('\n', i);
			int paraEnd = nl < 0 ? text.length() : nl;
			int len = paraEnd == i ? 0 : Math.max(1, paint.breakText(text, i, paraEnd, true, width - 2 * margin, null));
			if (lines != null) {
				lines.add(text.substring(i, i + len));
			}
			i += len;
			if (i == paraEnd && nl >= 0) {
				i++;
			}
		}
		return i;
	}

	private void drawBackground(Canvas c) {
		if (texture != null) {
			c.drawBitmap(texture, null, new Rect(0, 0, width, height), null);
		} else {
			c.drawColor(BG[readstyle]);
		}
	}

	/** The current page: background, lines and the percent at the bottom. */
	private void draw(Canvas c) {
		drawBackground(c);
		List<String> lines = new ArrayList<String>();
		String percent = percent(layout(begin, lines));
		paint.setColor(FG[readstyle]);
		float y = margin;
		for (String line : lines) {
			y += fontSize;
			c.drawText(line, margin, y, paint);
			y += fontPadding;
		}
		paint.setTextSize(fontSize * 2 / 3);
		c.drawText(percent, margin, height - margin / 2, paint);
	}
}
