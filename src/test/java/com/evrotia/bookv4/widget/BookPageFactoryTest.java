/*
 * Checks the page factory and the vertical factory outside any activity, on a two-chapter book
 * written straight to disk with its chapter list put in the disk cache. The paging test walks
 * chapter 1 forward to its end and into chapter 2, then back page by page, and checks the offsets
 * each page covers and the codes for the chapter edges. The vertical test is in its own file.
 */
package com.evrotia.bookv4.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookPageFactoryTest {

	/**
	 * Book 7 of two chapters, with its stored chapter list: chapter 1 of paragraphs long enough
	 * to wrap, chapter 2 of one line.
	 */
	static BookInfo writeBook() throws IOException {
		// Thirty paragraphs, each ending in "\r\n", make chapter 1 span several pages.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 30; i++) {
			sb.append("第").append(i).append("段，这一段文字足够长，需要折成好几行才能放下。\r\n");
		}
		FileUtils.WriterTxtFile(AppConfig.SDPATH + "bookcon/7/", "1.t", sb.toString(), false);
		FileUtils.WriterTxtFile(AppConfig.SDPATH + "bookcon/7/", "2.t", "终章。", false);
		// The cached chapter list under "bookmenu_7" is what openbook reads the chapter name from.
		CacheUtils.getInstance().setDiskCache("bookmenu_7", "[{\"MenuId\":1,\"MenuName\":\"第一章\"},{\"MenuId\":2,\"MenuName\":\"第二章\"}]");
		BookInfo book = new BookInfo();
		book.BookId = 7;
		// MaxMenuId 2 makes chapter 3 out of range.
		book.MaxMenuId = 2;
		return book;
	}

	@Test
	public void pagesAChapterForwardAndBackAndReportsItsEnd() throws IOException {
		BookInfo book = writeBook();
		// Offsets count the text with '\r' removed, so the last page's end equals this length.
		int length = FileUtils.ReadTxtFile(AppConfig.SDPATH + "bookcon/7/1.t").replace("\r", "").length();
		BookPageFactory factory = new BookPageFactory(480, 800, 24, 0, 7, RuntimeEnvironment.getApplication(), book, 1);
		factory.setM_fontpadding(10);
		factory.openbook(1);
		assertEquals("第一章", factory.bookMenu.MenuName);
		// At the first page of the first chapter there is no earlier page or chapter, and the code
		// is 3.
		assertEquals(3, factory.isLoadingPreMenu());
		int pages = 1;
		// isLoadingNextMenu is 0 while the chapter has pages left. It gives 1 on the last page
		// when a next chapter exists, and 2 at the end of the last chapter.
		while (factory.isLoadingNextMenu() == 0) {
			int end = factory.m_mbBufEnd;
			factory.nextPage();
			// Pages follow one another with no gap or overlap: each begins where the one before
			// ended.
			assertEquals(end, factory.m_mbBufBegin);
			pages++;
		}
		assertTrue(pages > 2);
		assertEquals(length, factory.m_mbBufEnd);
		assertEquals("100.0%", factory.percent);
		assertEquals(1, factory.isLoadingNextMenu());

		factory.nextPage();
		assertEquals(2, factory.currentMenuId);
		assertEquals("终章。", factory.getContentByBegin());
		assertEquals(2, factory.isLoadingNextMenu());
		// In chapter 2, going back would cross into chapter 1, which gives code 2.
		assertEquals(2, factory.isLoadingPreMenu());

		// Back into chapter 1 at its last page, then page by page to its start: each page ends
		// where the one after it began, or overlaps it when it is the chapter's first.
		factory.prePage();
		assertEquals(1, factory.currentMenuId);
		assertEquals(length, factory.m_mbBufEnd);
		while (factory.isLoadingPreMenu() == 1) {
			int begin = factory.m_mbBufBegin;
			factory.prePage();
			// The first page is laid out from offset 0, so it can end past where the next page
			// began.
			assertTrue(factory.m_mbBufEnd == begin || (factory.m_mbBufBegin == 0 && factory.m_mbBufEnd > begin));
		}
		assertEquals(0, factory.m_mbBufBegin);
		assertEquals(3, factory.isLoadingPreMenu());

		try {
			factory.openbook(3);
			fail();
		} catch (IOException expected) {
			// A failed open clears the chapter, leaving bookMenu null.
			assertNull(factory.bookMenu);
		}
	}
}
