/*
 * Checks ReaderDialog's two buttons: confirm reports 10001 to the callback, cancel reports some
 * other value, and each closes the dialog. A fresh dialog is shown for each button.
 */
package com.evrotia.bookv4.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.evrotia.bookweb3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderDialogTest {

	@Test
	public void confirmReports10001AndCancelSomethingElseBothClosing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-item array, so that the lambda can write to it.
		int[] state = { -1 };
		for (int button : new int[] { R.id.bt_dialog3_confirm, R.id.bt_dialog3_canel }) {
			// The callback stores the reported value in state.
			ReaderDialog d = new ReaderDialog(activity, R.style.readerDialog, 4, "t", "m", "ok", "no", s -> state[0] = s);
			d.show();
			d.findViewById(button).performClick();
			// state is not reset between buttons, so after confirm it holds 10001, and this line
			// passes for cancel only if cancel's callback runs with another value.
			assertEquals(button == R.id.bt_dialog3_confirm, state[0] == 10001);
			assertFalse(d.isShowing());
		}
	}
}
