/*
 * Drives the account screens through Robolectric against the test server. Each test starts from a
 * home screen built with or without reader01's ggid in the disk cache. Screens are chained by
 * tapping a view, taking the intent the shadow recorded, and building the next activity from it;
 * results go back through receiveResult. Asynchronous work is awaited on the main looper, and
 * outcomes are read from views, toasts, dialogs, the disk cache, app files and the server's store.
 */
package com.evrotia.bookv4.ui;

import static com.evrotia.bookv4.TestServer.CODE;
import static com.evrotia.bookv4.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrotia.bookv4.TestServer;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.BooVipOrderUtil;
import com.evrotia.bookv4.logic.BookCollectionUtil;
import com.evrotia.bookweb3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The account jobs, each started from the user centre of the home screen, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	@Rule
	public TestServer server = new TestServer();
	/**
	 * Set by home and used by the helpers and tests that tap into the user centre.
	 */
	private IndexActivity home;

	/** The home screen, with reader01 kept as the user (or none), after the user centre's loads. */
	private void home(boolean user) throws Exception {
		// Written before the activity is built, so the screen starts with reader01's ggid or with
		// an empty one.
		CacheUtils.getInstance().setDiskCache("ggid", user ? CODE : "");
		home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		final ReaderApplication app = (ReaderApplication) home.getApplication();
		// Six seconds of looper time cover the user centre's delayed posts, the last of which
		// comes after 5 s. With a user, the test also waits until the account has loaded into
		// bookUser.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		if (user)
			TestServer.await(() -> app.bookUser != null);
	}

	/** Taps the view id of from and builds the screen that the tap started. */
	private <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		// peek checks the target without consuming the intent; getNextStartedActivity then takes
		// that same intent, so the new screen gets the extras the tap set.
		Intent next = shadowOf(from).peekNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Opened from the home screen with no user.
	 */
	private UserLoginActivity login() throws Exception {
		home(false);
		return open(home, R.id.bt_exit, UserLoginActivity.class);
	}

	@Test
	public void loginRefusesEmptyFieldsThenKeepsTheCodeAndOpensHome() throws Exception {
		UserLoginActivity login = login();
		// A tourist shelf file written before login. After login it must be gone, and a shelf file
		// named with reader01's ggid must exist.
		File shelf = new File(AppConfig.SDPATH + "user/tourist_" + BookCollectionUtil.filename);
		FileUtils.WriterTxtFile(shelf.getParent() + "/", shelf.getName(), "[]", false);
		// With both fields empty, the tap only animates the username field and leaves the screen
		// open.
		login.findViewById(R.id.bt_bogin).performClick();
		assertNotNull(login.findViewById(R.id.ed_username).getAnimation());
		assertFalse(login.isFinishing());
		type(login, R.id.ed_username, "reader01");
		type(login, R.id.ed_password, "123456");
		login.findViewById(R.id.bt_bogin).performClick();
		TestServer.await(login::isFinishing);
		assertEquals(CODE, CacheUtils.getInstance().getDiskCache("ggid"));
		assertFalse(shelf.exists());
		assertTrue(new File(shelf.getParent(), CODE + "_" + BookCollectionUtil.filename).exists());
		assertEquals(IndexActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qqLoginPageHandsTheCodeBackToLogin() throws Exception {
		UserLoginActivity login = login();
		// Opens WebActivity for a result; the test builds it from that intent and checks that it
		// loads the server's QQ login page.
		login.findViewById(R.id.bt_qq).performClick();
		Intent toWeb = shadowOf(login).getNextStartedActivityForResult().intent;
		WebActivity web = Robolectric.buildActivity(WebActivity.class, toWeb).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webView);
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(ApiUrl.url_domain + ApiUrl.url_qq_login_web));
		// Calls the page's qqLogin method with the ggid; WebActivity then finishes, and its result
		// is handed back to the login screen.
		TestServer.script(view, "qqLogin", CODE);
		TestServer.await(web::isFinishing);
		shadowOf(login).receiveResult(toWeb, shadowOf(web).getResultCode(),
				shadowOf(web).getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(CODE, CacheUtils.getInstance().getDiskCache("ggid"));
		assertEquals(IndexActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerRefusesATakenNameThenShowsThePassportAndOpensHome() throws Exception {
		UserRegistActivity regist = open(login(), R.id.bt_to_regist, UserRegistActivity.class);
		type(regist, R.id.ed_regist_username, "reader01");
		type(regist, R.id.ed_regist_password, "abcdef");
		regist.findViewById(R.id.bt_regist).performClick();
		// The server already has reader01, so this first attempt must end with the
		// regist_user_exist toast.
		String taken = regist.getString(R.string.regist_user_exist);
		TestServer.await(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
		type(regist, R.id.ed_regist_username, "reader09");
		regist.findViewById(R.id.bt_regist).performClick();
		TestServer.await(() -> regist.findViewById(R.id.fl_regist_success).getVisibility() == View.VISIBLE);
		assertTrue(text(regist, R.id.tv_regist_tips).contains("100002"));
		assertTrue(CacheUtils.getInstance().getDiskCache("ggid").startsWith("c"));
		// Three seconds of looper time pass after success before the home screen is expected as
		// the next started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(IndexActivity.class.getName(),
				shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signInTodayOnceAndTheGiftReachesTheUserCentre() throws Exception {
		home(true);
		home.findViewById(R.id.bt_user_attendence).performClick();
		Intent it = shadowOf(home).getNextStartedActivityForResult().intent;
		UserAttendanceActivity sign = Robolectric.buildActivity(UserAttendanceActivity.class, it).setup().get();
		AdapterView<?> calendar = (AdapterView<?>) sign.findViewById(R.id.gv_calendar);
		TestServer.await(() -> calendar.getAdapter() != null);
		sign.findViewById(R.id.bt_sign).performClick();
		// The screen ends with result code 1000 and an intent giving the gift's kind and amount;
		// money_kind 1 counts as guli and any other value as doudou.
		TestServer.await(() -> shadowOf(sign).getResultCode() == 1000);
		Intent gift = shadowOf(sign).getResultIntent();
		int guli = gift.getIntExtra("money_kind", 0) == 1 ? 1 : 0, count = gift.getIntExtra("money_count", 0);
		assertTrue(count > 0);
		shadowOf(home).receiveResult(it, 1000, gift);
		// For example, money_kind 1 and money_count 5 give guli 1, so tv_guli reads 25 (20 + 5)
		// and tv_doudou stays 50 (50 + 0 × 5).
		assertEquals(String.valueOf(20 + guli * count), text(home, R.id.tv_guli));
		assertEquals(String.valueOf(50 + (1 - guli) * count), text(home, R.id.tv_doudou));
		// Once a day: when the calendar the screen reloads has today signed, a new screen offers no sign-in.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Waiting until the cached calendar marks today with is_sign 1 makes sure the second
		// screen reads the reloaded calendar and not the earlier one.
		TestServer.await(() -> CacheUtils.getInstance().getDiskCache("attend_info_" + CODE)
				.matches(".*\"" + today + "\",\"weekday\":\"\\d\",\"is_sign\":\"1\".*"));
		UserAttendanceActivity again = Robolectric.buildActivity(UserAttendanceActivity.class, it).setup().get();
		TestServer.await(() -> ((AdapterView<?>) again.findViewById(R.id.gv_calendar)).getAdapter() != null);
		assertFalse(again.findViewById(R.id.bt_sign).isEnabled());
		assertEquals(sign.getString(R.string.al_attendance), text(again, R.id.bt_sign));
	}

	@Test
	public void dollIsBoughtThenRefusedForTheBalance() throws Exception {
		home(true);
		home.findViewById(R.id.bt_user_attendence).performClick();
		UserAttendanceActivity sign = Robolectric.buildActivity(UserAttendanceActivity.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		UserDollActivity dolls = open(sign, R.id.bt_buy_doll, UserDollActivity.class);
		AdapterView<?> grid = (AdapterView<?>) dolls.findViewById(R.id.gv_doll);
		TestServer.await(() -> grid.getAdapter() != null);
		assertEquals(12, grid.getAdapter().getCount());
		// January's doll costs 10 of the 20 guli: bought, and then shown as owned.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.bt_doll_status).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog3_confirm).performClick();
		TestServer.await(() -> dolls.getString(R.string.doll_buy_success).equals(ShadowToast.getTextOfLatestToast()));
		// 20 − 10 leaves 10 guli, and the bought doll's button is now disabled.
		assertFalse(grid.getAdapter().getView(0, null, grid).findViewById(R.id.bt_doll_status).isEnabled());
		// February's costs 30 of the 10 left.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.bt_doll_status).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog3_confirm).performClick();
		String noMoney = dolls.getString(R.string.doll_buy_no_money);
		// With 10 guli left and a price of 30, the refusal appears in a one-button notice,
		// ReaderDialog type 2, whose content holds doll_buy_no_money.
		TestServer.await(() -> TestServer.dialogText(R.id.tv_dialog2_content).contains(noMoney));
	}

	@Test
	public void recordsShowTotalsAndListsAndStopPagingAtTheServersCount() throws Exception {
		home(true);
		TestServer.Inbox inbox = new TestServer.Inbox();
		// Places one order and takes its reply, so reader01's spending list has a record before
		// the records screen loads.
		new BooVipOrderUtil(home, inbox, null).execute("order", CODE, "1001", "3", "1", "0");
		inbox.next();
		ConsumerRechargeActivity records = open(home, R.id.bt_consumer, ConsumerRechargeActivity.class);
		// The pager's first page lists recharges and its second lists spending. Both use
		// lv_consumer, so each list is looked up under its own page.
		ViewGroup pages = (ViewGroup) records.findViewById(R.id.recharge_consumer_viewPager);
		AdapterView<?> recharges = (AdapterView<?>) pages.getChildAt(0).findViewById(R.id.lv_consumer);
		AdapterView<?> spent = (AdapterView<?>) pages.getChildAt(1).findViewById(R.id.lv_consumer);
		TestServer.await(() -> recharges.getAdapter() != null && spent.getAdapter() != null);
		// reader01's seven recharges fit the first page of ten; with the count reached the footer goes.
		assertEquals(7 + 1, recharges.getAdapter().getCount());
		assertEquals("充值20谷粒", text(recharges.getAdapter().getView(0, null, recharges), R.id.tv_consumer_records));
		assertEquals(View.GONE, ((View) pages.getChildAt(0).findViewById(R.id.tv_foot_tips).getParent()).getVisibility());
		assertEquals("0", text(pages.getChildAt(0), R.id.tv_consumer_count));
		assertEquals(1 + 1, spent.getAdapter().getCount());
		String order = text(spent.getAdapter().getView(0, null, spent), R.id.tv_consumer_records);
		// The single order's text must end with the spending page's total followed by the unit, so
		// that one record accounts for the whole total.
		assertTrue(order, order.endsWith("，" + text(pages.getChildAt(1), R.id.tv_consumer_count) + "谷粒"));
		// The records screen's own bt_consumer switches the pager to index 1.
		records.findViewById(R.id.bt_consumer).performClick();
		assertEquals(1, ((android.support.v4.view.ViewPager) pages).getCurrentItem());
	}

	@Test
	public void claimingTheSecondGiftCreditsItsGuli() throws Exception {
		home(true);
		// Waits until bt_gift is shown before gift_layout opens the gift list, ReaderDialog type
		// 9.
		TestServer.await(() -> home.findViewById(R.id.bt_gift).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.gift_layout).performClick();
		AdapterView<?> gifts = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.lv_gift_List);
		// Row index 1 is the second gift; its button reports that index to the dialog's listener.
		gifts.getAdapter().getView(1, null, gifts).findViewById(R.id.gift_btn).performClick();
		TestServer.await(() -> TestServer.dialogText(R.id.tv_dialog2_content).contains("VIP回馈"));
		// The second gift adds 5 guli to the 20 for a total of 25, and leaves the 50 doudou
		// unchanged.
		assertEquals("25", text(home, R.id.tv_guli));
		assertEquals("50", text(home, R.id.tv_doudou));
	}

	@Test
	public void feedbackFromAboutNeedsFiveCharactersThenIsSent() throws Exception {
		home(false);
		AboutActivity about = open(home, R.id.bt_about, AboutActivity.class);
		UserFeedbackActivity feedback = open(about, R.id.bt_about_advice, UserFeedbackActivity.class);
		// Two characters of content: the tap only animates the content field and keeps the submit
		// button enabled.
		type(feedback, R.id.ed_feed_content, "很好");
		type(feedback, R.id.ed_feedback_phone, "13800138000");
		feedback.findViewById(R.id.bt_feedback_submit_bt).performClick();
		assertNotNull(feedback.findViewById(R.id.ed_feed_content).getAnimation());
		assertTrue(feedback.findViewById(R.id.bt_feedback_submit_bt).isEnabled());
		// Eight characters are accepted; the test then expects the feed_submit_success toast and
		// an empty content field.
		type(feedback, R.id.ed_feed_content, "很好用的阅读软件");
		feedback.findViewById(R.id.bt_feedback_submit_bt).performClick();
		String sent = feedback.getString(R.string.feed_submit_success);
		TestServer.await(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(feedback, R.id.ed_feed_content));
	}

	@Test
	public void aboutShowsTheVersionCachesTheIntroAndFindsNoUpdate() throws Exception {
		home(false);
		AboutActivity about = open(home, R.id.bt_about, AboutActivity.class);
		assertEquals("Version 1.0", text(about, R.id.tv_about_version));
		WebActivity intro = open(about, R.id.bt_about_introduce, WebActivity.class);
		String url = ApiUrl.url_domain + ApiUrl.url_webview_introduction;
		assertTrue(shadowOf((WebView) intro.findViewById(R.id.webView)).getLastLoadedUrl().startsWith(url));
		String cached = new com.evrotia.bookv4.cache.WebViewCache().getCachePath(url);
		TestServer.await(() -> new File(cached.substring("file://".length())).length() > 0);
		WebActivity again = open(about, R.id.bt_about_introduce, WebActivity.class);
		assertEquals(cached, shadowOf((WebView) again.findViewById(R.id.webView)).getLastLoadedUrl());
		// The server reports no newer version, so the check ends with the about_new_version toast.
		about.findViewById(R.id.bt_about_check_new).performClick();
		String newest = about.getString(R.string.about_new_version);
		TestServer.await(() -> newest.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aGalleryPictureCroppedBecomesTheAvatar() throws Exception {
		// The picked photo and the saved avatar both live under external storage, so it is marked
		// as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home(true);
		home.findViewById(R.id.user_icon_iv).performClick();
		// photo_id is type 6's gallery choice, reported as CANCEL (10002), and it starts an
		// ACTION_GET_CONTENT pick for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_id).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
		// A 300 x 400 picture is returned as the pick's data URI, and the app then starts
		// ImageViewZoomActivity to crop it.
		PhotoUtil.writeToFile(photo.getPath(), Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), 100);
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
		ImageViewZoomActivity zoom = Robolectric.buildActivity(ImageViewZoomActivity.class, crop).setup().visible().get();
		// Saving waits until the photo view has its touch listener.
		TestServer.await(() -> shadowOf((View) zoom.findViewById(R.id.photoView)).getOnTouchListener() != null);
		zoom.findViewById(R.id.save_btn).performClick();
		TestServer.await(zoom::isFinishing);
		assertEquals(ImageViewZoomActivity.RETURN_IMAGE, shadowOf(zoom).getResultCode());
		// The centred square, the screen's width less two margins, is kept as the user's avatar.
		File avatar = new File(Environment.getExternalStorageDirectory(), "3GBOOK/user/images/" + CODE + "user.jpg");
		int side = BitmapFactory.decodeFile(avatar.getPath()).getWidth();
		// The avatar is a square whose side is the screen width less twice bookuser_iv_margin_30;
		// for example, 720 px with a 60 px margin would give 600.
		assertEquals(zoom.getResources().getDisplayMetrics().widthPixels - 2 * zoom.getResources()
				.getDimensionPixelSize(R.dimen.bookuser_iv_margin_30), side);
		// After RETURN_IMAGE is delivered, the home icon must come to show a bitmap of that same
		// side.
		shadowOf(home).receiveResult(crop, ImageViewZoomActivity.RETURN_IMAGE, null);
		ImageView icon = (ImageView) home.findViewById(R.id.user_icon_iv);
		TestServer.await(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == side);

		// Turned sideways, where the picture is lower than the screen is wide, it is saved too.
		RuntimeEnvironment.setQualifiers("+land");
		ImageViewZoomActivity turned = Robolectric.buildActivity(ImageViewZoomActivity.class, crop).setup().visible().get();
		TestServer.await(() -> shadowOf((View) turned.findViewById(R.id.photoView)).getOnTouchListener() != null);
		turned.findViewById(R.id.save_btn).performClick();
		TestServer.await(turned::isFinishing);
		assertEquals(ImageViewZoomActivity.RETURN_IMAGE, shadowOf(turned).getResultCode());
	}
}
