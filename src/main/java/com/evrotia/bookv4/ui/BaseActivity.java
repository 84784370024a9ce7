package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.os.Bundle;

import com.evrotia.bookv4.common.AppManager;

/**
 * The app's plain screens: each joins AppManager's stack while it lives, so that leaving the
 * app closes it. It sets no content view (the readers request window features first).
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}
}
