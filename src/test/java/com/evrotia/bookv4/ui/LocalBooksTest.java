package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.SearchFile;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.logic.BookOfflineUtil;
import com.evrotia.bookweb3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

/** Local books: import from a folder, smart scan, reading through the TXT plug-in. */
@RunWith(RobolectricTestRunner.class)
public class LocalBooksTest {

	/**
	 * books/story.txt on the mounted storage, over 10 KB and several pages long, and the small
	 * books/note.txt.
	 */
	static File book() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dir = Environment.getExternalStorageDirectory() + "/books/";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			sb.append("第").append(i).append("段，这一段文字足够长，需要折成好几行才能放下。\r\n");
		}
		FileUtils.WriterTxtFile(dir, "story.txt", sb.toString(), false);
		FileUtils.WriterTxtFile(dir, "note.txt", "短。", false);
		return new File(dir, "story.txt");
	}

	/** Taps the row of the browser's list that shows name. */
	static void tap(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((SearchFile) list.getAdapter().getItem(i)).getFileName())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail(name + " not listed");
	}

	@Test
	public void aTxtChosenInItsFolderIsImportedOntoTheDownloadsShelf() throws Exception {
		File txt = book();
		BookREActivity a = Robolectric.buildActivity(BookREActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.explorer_lv);
		tap(list, "books");
		tap(list, "story.txt");
		a.findViewById(R.id.bottom_add).performClick();
		TestServer.await(a::isFinishing);

		TestServer.Inbox inbox = new TestServer.Inbox();
		new BookOfflineUtil(inbox, false).execute();
		for (BookInfo b : (List<BookInfo>) inbox.next().obj) {
			if (txt.getCanonicalPath().equals(b.nativeFilePath)) {
				assertEquals("story", b.BookName);
				assertTrue(b.BookId < 0);
				return;
			}
		}
		fail("not on the shelf");
	}

	@Test
	public void theSmartScanFindsTheTxtOverTenKilobytesForTheBrowser() throws Exception {
		File txt = book();
		BookREActivity browser = Robolectric.buildActivity(BookREActivity.class).setup().get();
		browser.findViewById(R.id.bottom_scan).performClick();
		Intent request = shadowOf(browser).getNextStartedActivity();
		BookREDialogActivity scan = Robolectric.buildActivity(BookREDialogActivity.class, request).setup().get();
		((CheckBox) scan.findViewById(R.id.txt_check)).setChecked(true);
		((CheckBox) scan.findViewById(R.id.exclude_check)).setChecked(true);
		scan.findViewById(R.id.confirm).performClick();
		TestServer.await(scan::isFinishing);

		shadowOf(browser).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		ListView list = (ListView) browser.findViewById(R.id.explorer_lv);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(txt.getCanonicalPath(), ((SearchFile) list.getAdapter().getItem(0)).getFilePath());
	}
}
