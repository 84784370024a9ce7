/*
 * Hosts a book's chapter list and its labels as two fragment pages in a ViewPager, switched by
 * swiping or by two tab buttons. An underline image slides between the two halves of the screen to
 * mark the current tab. Both fragments receive the launching intent's extras as their arguments.
 * The activity also listens for the menu fragment's refresh-progress callback, which hides the
 * loading bar.
 */
package com.evrotia.bookv4.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.common.ImageUtils;
import com.evrotia.bookv4.widget.FragmentBookLabel;
import com.evrotia.bookv4.widget.FragmentBookMenu;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

public class BookMenuActivity extends FragmentActivity implements View.OnClickListener, FragmentBookMenu.OnRefreshProgressListener {

	// 章节目录
	public final static int ONCLICK_MENU_RESULT_CODE = 1002;
	private ImageView naviBottomIv;
	/**
	 * The underline width after scaling to half the screen. It is the distance moved per tab in
	 * translate.
	 */
	private int bmpW;

	private ViewPager viewPager;
	private ReaderPagerAdpater pagerAdpater;
	private FragmentBookMenu bookMenu;
	private FragmentBookLabel bookLabel;
	private Button bt_menu, bt_label;
	private ProgressBar pb_book_menu;
	private ImageView backIv;

	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private int currIndex = 0;
	private int defaultIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_book_menu_label);

		backIv = (ImageView) findViewById(R.id.iv_back_book_menu);
		backIv.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.menu_viewPager);
		bt_menu = (Button) findViewById(R.id.bt_menu);
		bt_label = (Button) findViewById(R.id.bt_label);
		bt_menu.setOnClickListener(this);
		bt_label.setOnClickListener(this);
		pb_book_menu = (ProgressBar) findViewById(R.id.pb_book_menu);
		bookMenu = new FragmentBookMenu();
		// Both fragments get the same extras Bundle as their arguments, so each reads the book
		// data that launched this screen.
		bookMenu.setArguments(getIntent().getExtras());
		fragmentList.add(bookMenu);
		bookLabel = new FragmentBookLabel();
		bookLabel.setArguments(getIntent().getExtras());
		// The list order sets the page indices: 0 is the chapter list and 1 is the labels,
		// matching bt_menu and bt_label.
		fragmentList.add(bookLabel);
		pagerAdpater = new ReaderPagerAdpater(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdpater);
		viewPager.setCurrentItem(currIndex);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 2 is at least the page count minus one, so both fragments stay created while
		// the user switches between them.
		viewPager.setOffscreenPageLimit(2);
		// Runs after the adapter is set. translate uses naviBottomIv only when a page change
		// fires, which happens after onCreate.
		initImageView();
	}

	private void initImageView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		naviBottomIv = (ImageView) findViewById(R.id.iv_book_menu_navi);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.index_navi_bottom);
		// The bitmap is scaled to half the screen width, one tab's width, and keeps its original
		// height.
		bm = ImageUtils.zoomBitmap(bm, screenW / 2, bm.getHeight());
		bmpW = bm.getWidth();

		Matrix matrix = new Matrix();
		matrix.postTranslate(defaultIndex * (screenW / 2), 0);// 改变offset值
		naviBottomIv.setImageMatrix(matrix);
		naviBottomIv.setImageBitmap(bm);
	}

	private void translate(int tab) {
		// With a 720 px screen, bmpW is 360. Moving from labels (1) back to the menu (0) animates
		// x from 360 to 0.
		float startX = (bmpW * (currIndex - defaultIndex));
		float endX = bmpW * (tab - defaultIndex);

		bt_menu.setSelected(tab == 0);
		bt_label.setSelected(tab == 1);
		Animation animation = new TranslateAnimation(startX, endX, 0, 0);
		currIndex = tab;
		// Keeps the underline at the end position; currIndex was already set above, so the next
		// move starts from here.
		animation.setFillAfter(true);
		animation.setDuration(300);
		naviBottomIv.startAnimation(animation);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			translate(position);
		}

	}

	@Override
	public void onBackPressed() {
		// Finishes directly and sets the slide-out transition, without calling the superclass
		// method.
		this.finish();
		this.overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_book_menu:
			onBackPressed();
			break;
		case R.id.bt_menu:
			viewPager.setCurrentItem(0);
			break;
		case R.id.bt_label:
			viewPager.setCurrentItem(1);
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefreshProgress() {
		// Invoked through FragmentBookMenu.OnRefreshProgressListener. Nothing in this class shows
		// the bar again afterwards.
		pb_book_menu.setVisibility(View.GONE);
	}

}
