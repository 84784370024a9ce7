package com.evrotia.bookv4.ui;
import android.support.v4.app.FragmentActivity;
import android.view.View;
/* SKELETON: compile-only, to be replaced with the real class. */
public class RankActivity extends FragmentActivity {
	public View loadingPb;
}
