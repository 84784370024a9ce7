package com.evrotia.bookv4.widget;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookMenu;
/* SKELETON: compile-only, to be replaced with the real class. */
public class BookPageFactory {
	public int m_mbBufBegin, m_mbBufEnd, currentMenuId;
	public BookMenu bookMenu;
	public String percent;
	public BookPageFactory(int w, int h, int fontsize, int readstyle, int bookId, Context c, BookInfo b, int pid) {}
	public void setElectricity(float e) {}
	public void setNativeFilePath(String p) {}
	public void openbook(int menuId) throws java.io.IOException {}
	public void Draw(Canvas c) {}
	public String getContentByBegin() { return ""; }
	public void ClearLine() {}
	public void prePage() throws java.io.IOException {}
	public void nextPage() throws java.io.IOException {}
	public int isLoadingPreMenu() { return 0; }
	public int isLoadingNextMenu() { return 0; }
	public void setReadstyle(int s) {}
	public int getReadstyle() { return 0; }
	public void setBgBitmap(Bitmap b) {}
	public void setM_fontSize(int s) {}
	public int getM_fontSize() { return 0; }
	public void setM_fontpadding(int p) {}
}
