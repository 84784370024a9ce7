package com.evrotia.bookv4.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;

import com.evrotia.bookweb3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorAdapterTest {

	@Test
	public void reloadReportsOneAndSettingsOpensNetworkSettings() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View error = activity.getLayoutInflater().inflate(R.layout.view_network_error, null);
		final int[] type = { 0 };
		new NetworkErrorAdapter(activity, new NetworkErrorAdapter.OnNetErrorListener() {
			@Override
			public void onNetClick(int t) {
				type[0] = t;
			}
		}, error);

		error.findViewById(R.id.bt_network_error_fresh).performClick();
		assertEquals(1, type[0]);
		error.findViewById(R.id.bt_network_error_setting).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
	}
}
