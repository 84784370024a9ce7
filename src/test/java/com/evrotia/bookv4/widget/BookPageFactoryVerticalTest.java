/*
 * Checks that the vertical factory, opened mid-chapter, returns rows from the resume point to the
 * chapter's end on nextPage and the rows before it on prePage. Together those rows hold chapter
 * 1's text exactly once, and the next call to nextPage moves on to chapter 2. It reuses the book
 * written by BookPageFactoryTest.
 */
package com.evrotia.bookv4.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.ReadVerticalListData;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookPageFactoryVerticalTest {

	@Test
	public void rowsResumedMidChapterCoverItAndTheNextChapterIsAskedForAtItsEnd() throws IOException {
		BookInfo book = BookPageFactoryTest.writeBook();
		// Offsets, like the shown text below, count the text with '\r' removed.
		String text = FileUtils.ReadTxtFile(AppConfig.SDPATH + "bookcon/7/1.t").replace("\r", "");
		BookPageFactoryVertical factory = new BookPageFactoryVertical(480, 800, 24, 0, 7, RuntimeEnvironment.getApplication(), book, 1);
		// Both offsets are set before openbook so that reading resumes at 300.
		factory.m_mbBufBegin = 300;
		factory.m_mbBufEnd = 300;
		factory.openbook(1);
		List<ReadVerticalListData> rows = factory.nextPage();
		assertEquals(300, rows.get(0).getBegin());
		// Code 1: the chapter's end is reached and a next chapter exists.
		assertEquals(1, factory.isLoadingNextMenu());
		assertFalse(factory.isLoadingPreMenu());
		// The rows before offset 300 go in front, giving the whole chapter in order.
		rows.addAll(0, factory.prePage());
		assertFalse(factory.isLoadingPreMenu());

		StringBuilder shown = new StringBuilder();
		for (ReadVerticalListData row : rows) {
			for (String line : row.getContent()) {
				shown.append(line);
			}
		}
		// The joined lines equal the text minus its newlines, so the rows neither skip nor repeat
		// any of it.
		assertEquals(text.replace("\n", ""), shown.toString());

		List<ReadVerticalListData> next = factory.nextPage();
		assertEquals("终章。", next.get(0).getContent().get(0));
		assertEquals(2, next.get(0).getCurrnetMenuId());
		// Code 2: this is the last chapter's end.
		assertEquals(2, factory.isLoadingNextMenu());
	}
}
