package com.evrotia.bookv4.widget;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.been.ReadVerticalListData;
import java.io.IOException;
import java.util.List;
/* SKELETON: compile-only, to be replaced with the real class. */
public class BookPageFactoryVertical {
	public int currnetMenuId, perMenuId, nextMenuId, m_mbBufBegin, m_mbBufEnd;
	public BookMenu bookMenu;
	public String percent;
	public BookPageFactoryVertical(int w, int h, int fontsize, int readstyle, int bookId, Context c, BookInfo b, int pid) {}
	public void setNativeFilePath(String p) {}
	public void setBgBitmap(Bitmap b) {}
	public void setReadstyle(int s) {}
	public int getReadstyle() { return 0; }
	public void setM_fontSize(int s) {}
	public int getM_fontSize() { return 0; }
	public void setM_fontpadding(int p) {}
	public void openbook(int menuId) throws IOException {}
	public List<ReadVerticalListData> nextPage() throws IOException { return null; }
	public List<ReadVerticalListData> prePage() throws IOException { return null; }
	public List<ReadVerticalListData> reFreshPage() throws IOException { return null; }
	public List<ReadVerticalListData> pageDown() throws IOException { return null; }
	public boolean isLoadingPreMenu() { return false; }
	public int isLoadingNextMenu() { return 0; }
	public int getMVisibleHeight() { return 0; }
	public int getMarginHeight() { return 0; }
	public int getMineVisibleHeight() { return 0; }
	public void drawBitmap(Canvas c) {}
	public void drawReadPercent(Canvas c, String percent, float electricity, Context ctx) {}
	public void drawChapterMenu(Canvas c, String name) {}
	public void drawIndexChapter(Canvas c, int menuId) {}
	public void drawDividerLine(Canvas c) {}
	public void Draw(Canvas c, List<String> lines) {}
	public void DrawRefresh(Canvas c, List<String> lines) {}
}
