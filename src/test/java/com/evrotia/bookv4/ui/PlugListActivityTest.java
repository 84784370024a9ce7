package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookweb3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlugListActivityTest {

	@Test
	public void anInstalledTxtPluginShowsAsInstalled() {
		PackageInfo txt = new PackageInfo();
		txt.packageName = "com.evrotia.txt";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(txt);
		PlugListActivity activity = Robolectric.buildActivity(PlugListActivity.class).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.plug_list);
		assertEquals(5, list.getAdapter().getCount());
		TextView action = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.plug_action);
		assertEquals(activity.getString(R.string.plug_installed), action.getText().toString());
	}
}
