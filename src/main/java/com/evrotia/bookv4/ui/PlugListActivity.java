package com.evrotia.bookv4.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import com.evrotia.bookv4.adapter.PlugAdapter;
import com.evrotia.bookv4.been.PluginBean;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plug-in list: the five plug-in rows of R.array.plug_name, told which plug-in packages are
 * installed.
 */
public class PlugListActivity extends BaseActivity {
	private static final String[] PLUGIN_PACKAGES = { "com.evrotia.txt", "com.evrotia.epub",
			"com.evrotia.umd", "com.evrotia.pdf" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plug);
	}

	/** Rebuilt on every return, so a plug-in installed meanwhile shows as installed. */
	@Override
	protected void onResume() {
		super.onResume();
		ListView plugList = (ListView) findViewById(R.id.plug_list);
		plugList.setAdapter(new PlugAdapter(this, getResources().getStringArray(R.array.plug_name),
				installedPlugins()));
	}

	/** The plug-in packages the package manager knows. */
	private List<PluginBean> installedPlugins() {
		List<PluginBean> installed = new ArrayList<PluginBean>();
		for (String name : PLUGIN_PACKAGES) {
			try {
				getPackageManager().getPackageInfo(name, 0);
				installed.add(new PluginBean(name));
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return installed;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}
}
