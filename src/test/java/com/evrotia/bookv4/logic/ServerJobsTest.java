package com.evrotia.bookv4.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.been.BookSearch;
import com.evrotia.bookv4.been.RechargeRecords;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The network jobs' logic classes against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	@Rule
	public TestServer server = new TestServer();
	private final Context app = RuntimeEnvironment.getApplication();
	private final TestServer.Inbox inbox = new TestServer.Inbox();


	@Test
	public void registerThenLoginKeepsTheGgidCode() throws Exception {
		new RegistUtil(app, inbox).execute("reader02", "654321");
		Message m = inbox.next();
		assertEquals(RegistUtil.USER_REGIST_SUCCESS, m.what);
		String code = CacheUtils.getInstance().getDiskCache("ggid");
		assertNotEquals(m.obj, code);
		CacheUtils.getInstance().setDiskCache("ggid", "");
		new LoginUtil(app, inbox).execute("reader02", "654321");
		assertEquals(true, inbox.next().obj);
		assertEquals(code, CacheUtils.getInstance().getDiskCache("ggid"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void searchPagesByKey() {
		int[] ids = new int[3];
		for (int pn = 1; pn <= 3; pn++) {
			new BookSearchUtil(app, inbox, pn, 1, "苏晚晴").execute();
			List<BookSearch> page = (List<BookSearch>) inbox.next().obj;
			assertEquals(pn < 3 ? 1 : 0, page.size());
			ids[pn - 1] = pn < 3 ? page.get(0).BookId : 0;
		}
		assertNotEquals(ids[0], ids[1]);
	}

	@Test
	public void chapterListAndDecryptedTextUnderBookcon() {
		List<BookMenu> menus = new BookMenuUtil().getList(app, 1, 1004, true, true, "mid", 0, "");
		assertEquals(5, menus.size());
		assertFalse(menus.get(1).IsVip);
		assertTrue(menus.get(2).IsVip);
		Result r = new BookMenuUtil().getNetMenuCon(1, 1004, 1, true, "mid", 0, "", "2", "0");
		assertTrue(r.Content, r.Content.startsWith("沈月的画铺在西市最里头。"));
		assertEquals(r.Content, FileUtils.ReadTxtFile(AppConfig.SDPATH + "bookcon/1004/1.t"));
	}

	@Test
	public void vipChapterIsRefusedUntilOrdered() {
		String ggid = server.login();
		assertEquals("noorder", new BookMenuUtil().getNetMenuCon(1, 1001, 3, true, "mid", 0, "", "2", "0").ErrorMsg);
		new BooVipOrderUtil(app, inbox, null).execute("order", ggid, "1001", "3", "1", "0");
		assertTrue(((Result) inbox.next().obj).Success);
		assertTrue(new BookMenuUtil().getNetMenuCon(1, 1001, 3, true, "mid", 0, "", "2", "0").Success);
		assertTrue(FileUtils.checkFileExists(AppConfig.SDPATH + "bookcon/1001/3.t"));
	}

	@Test
	public void orderBeyondTheBalanceAnswersNoMoney() {
		// All three VIP chapters of book 1001 cost 24 guli; the account holds 20.
		new BooVipOrderUtil(app, inbox, null).execute("order", server.login(), "1001", "3", "all", "0");
		Result r = (Result) inbox.next().obj;
		assertFalse(r.Success);
		assertEquals("no_money", r.Content);
	}

	@Test
	public void signInOncePerDay() {
		server.login();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		new AttendUtil(app, inbox).execute(today);
		assertTrue(((Result) inbox.next().obj).Success);
		new AttendUtil(app, inbox).execute(today);
		assertEquals("1", ((Result) inbox.next().obj).ErrorMsg);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void recordsArePagedWithTheTotalInErrorMsg() {
		server.login();
		new RechargeRecordUtil(app, inbox, 2, 5).execute();
		Message total = inbox.next();
		assertEquals(RechargeRecordUtil.USER_RECHARGE_LIST_TOTAL, total.what);
		assertEquals(7, total.obj);
		assertEquals(2, ((List<RechargeRecords>) inbox.next().obj).size());
	}
}
