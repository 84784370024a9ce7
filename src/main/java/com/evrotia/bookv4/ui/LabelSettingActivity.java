/*
 * Label picker with two pages, each a FragmentLabelBoyOrGirl told apart by its "type" argument,
 * "1" or "2". The two buttons switch pages, and every page change slides a cursor image, half the
 * screen wide, under the chosen button and marks that button selected. initImageView runs before
 * initUI because translate needs the cursor view and its width. On back, the application's
 * fragmentGuess reloads label books, using the refresh flag that callers can set through
 * setRefresh.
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
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.widget.FragmentLabelBoyOrGirl;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

public class LabelSettingActivity extends FragmentActivity implements View.OnClickListener {

	// ViewPager切换效果
	private ViewPager viewPager;
	private ReaderPagerAdpater pagerAdpater;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	public ProgressBar progressBar;
	private ImageView naviBottomIv;
	private ImageView backIv;
	private Button labelBoyBtn;
	private Button labelGirlBtn;
	private int bmpW;// 底部条imageview图标图像的长度
	private int currIndex = 0;// 记住上一次页卡的下标
	private int defaultIndex = 0;// 游标的初始位置
	private ReaderApplication readerApplication;
	private boolean refresh; // 返回时是否刷新
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readerApplication = (ReaderApplication) getApplication();
		setContentView(R.layout.activity_label_setting);
		initImageView();
		initUI();

	}

	private void initUI() {
		backIv = (ImageView) findViewById(R.id.iv_back_label_setting);
		progressBar = (ProgressBar) findViewById(R.id.pb_label_setting);
		viewPager = (ViewPager) findViewById(R.id.lable_viewPager);
		labelBoyBtn = (Button) findViewById(R.id.bt_label_boy);
		labelGirlBtn = (Button) findViewById(R.id.bt_label_girl);

		backIv.setOnClickListener(this);
		labelBoyBtn.setOnClickListener(this);
		labelGirlBtn.setOnClickListener(this);

		FragmentLabelBoyOrGirl botFgm = new FragmentLabelBoyOrGirl();
		FragmentLabelBoyOrGirl girlFgm = new FragmentLabelBoyOrGirl();
		Bundle args1 = new Bundle();
		args1.putString("type", "1");
		botFgm.setArguments(args1);
		Bundle args2 = new Bundle();
		args2.putString("type", "2");
		girlFgm.setArguments(args2);
		fragmentList.add(botFgm);
		fragmentList.add(girlFgm);
		pagerAdpater = new ReaderPagerAdpater(
				getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdpater);
		// Set before the listener is attached, so no animation runs at start; the cursor's first
		// position comes from the matrix in initImageView.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// With only two pages, a limit of 1 keeps both fragments alive.
		viewPager.setOffscreenPageLimit(1);
	}
	/**
	 * 设置刷新  
	 * @param refresh 是否刷新
	 */
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_label_setting:
			onBackPressed();
			break;
		case R.id.bt_label_boy:
			viewPager.setCurrentItem(0);
			break;
		case R.id.bt_label_girl:
			viewPager.setCurrentItem(1);
			break;
		}
	}
	
	/**
	 * 覆盖返回键，设置动画
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passes the flag set through setRefresh, which is false unless a caller changed it;
		// fragmentGuess must already exist on the application.
		readerApplication.fragmentGuess.requestLabelBook(refresh);
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}
	
	private void translate(int position) {
		// Offsets are relative to the cursor's start. Example: on a 1080-pixel screen bmpW is 540,
		// so going from page 0 to page 1 slides from 0 to 540 pixels.
		Animation animation = new TranslateAnimation(bmpW * (currIndex - defaultIndex), bmpW * (position - defaultIndex), 0, 0);
		// Stored so the next animation starts where this one ends; fill-after keeps the cursor
		// there between moves.
		currIndex = position;
		animation.setFillAfter(true);// 动画完成后，不回到原位
		animation.setDuration(300);
		naviBottomIv.startAnimation(animation);
		labelBoyBtn.setSelected(position == 0);
		labelGirlBtn.setSelected(position == 1);
	}

	private void initImageView() {
		naviBottomIv = (ImageView) findViewById(R.id.recharge_consumer_cursor);

		DisplayMetrics dm = new DisplayMetrics();
		LabelSettingActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int Width = dm.widthPixels;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.index_navi_bottom);
		// Scaled to half the screen width, one slot per page, keeping its height.
		bmp = ImageUtils.zoomBitmap(bmp, Width / 2, bmp.getHeight());
		bmpW = bmp.getWidth();

		Matrix matrix = new Matrix();
		// defaultIndex is 0, so the cursor starts under the first button.
		matrix.postTranslate(defaultIndex * (Width / 2), 0);
		naviBottomIv.setImageMatrix(matrix);
		naviBottomIv.setImageBitmap(bmp);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			translate(index);
		}

	}


}
