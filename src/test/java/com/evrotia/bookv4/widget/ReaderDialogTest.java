package com.evrotia.bookv4.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;

import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookweb3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReaderDialogTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final int[] state = { -1 };
	private final ReaderDialog.OnDialogClickListener listener = new ReaderDialog.OnDialogClickListener() {
		@Override
		public void onDialogClick(int s) {
			state[0] = s;
		}
	};

	private ReaderDialog confirm() {
		ReaderDialog d = new ReaderDialog(activity, R.style.readerDialog, 4, "t", "m", "ok", "no", listener);
		d.show();
		return d;
	}

	@Test
	public void confirmReports10001AndCancelSomethingElseBothClosing() {
		ReaderDialog d = confirm();
		d.findViewById(R.id.bt_dialog3_confirm).performClick();
		assertEquals(10001, state[0]);
		assertFalse(d.isShowing());

		d = confirm();
		d.findViewById(R.id.bt_dialog3_canel).performClick();
		assertFalse(state[0] == 10001);
		assertFalse(d.isShowing());
	}

	@Test
	public void giftListReportsTheRowTaken() {
		ActivityGift gift = new ActivityGift();
		gift.is_start = "1";
		gift.conditions = "1";
		ReaderDialog d = new ReaderDialog(activity, R.style.select_dialog, 9, "gifts",
				Arrays.asList(gift, gift), listener);
		d.show();
		ListView list = (ListView) d.findViewById(R.id.lv_gift_List);
		list.getAdapter().getView(1, null, list).findViewById(R.id.gift_btn).performClick();
		assertEquals(1, state[0]);
	}
}
