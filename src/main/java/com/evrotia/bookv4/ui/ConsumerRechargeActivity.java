/*
 * Shows two pages in a ViewPager, recharge at index 0 and consumer at index 1. Both pages are the
 * same fragment type and differ only by their "type" argument. A cursor image under the two
 * buttons slides to the selected page. Button clicks only set the pager's page, and onPageSelected
 * calls translate, so clicks and swipes both move the cursor and set button selection through one
 * path. The activity registers itself with AppManager when created.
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
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.common.AppManager;
import com.evrotia.bookv4.common.ImageUtils;
import com.evrotia.bookv4.widget.FragmentRechangeOrConsumer;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

public class ConsumerRechargeActivity extends FragmentActivity implements
		View.OnClickListener {


	private ImageView naviBottomIv, backIv; // bottom导引布局
	/**
	 * Cursor width after scaling to half the screen, which is also the distance of one tab step.
	 */
	private int bmpW; // 预览图片宽度
	/**
	 * Tab the cursor currently rests on. translate reads it as the animation start and then
	 * overwrites it.
	 */
	private int currIndex = 0; // 当前页卡编号
	private int defaultIndex = 0; // 初始化默认选中位置

	private Button consumerBt, rechargeBt;
	
	private ViewPager viewPager; // 页卡内容
	private ReaderPagerAdpater pagerAdpater;
	private List<Fragment> fragmentList = new ArrayList<Fragment>(); // Tab页面列表

	public ProgressBar loadingPb;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_rechange_consumer);
		AppManager.getAppManager().addActivity(this); // 添加到Activity栈中
		initUI();
	}

	private void initUI() {
		initImageView();
		viewPager = (ViewPager) findViewById(R.id.recharge_consumer_viewPager);
		backIv = (ImageView) findViewById(R.id.iv_back_recharge_consumer);
		loadingPb = (ProgressBar) findViewById(R.id.pb_recharge_consumer);
		consumerBt = (Button) findViewById(R.id.bt_consumer);
		rechargeBt = (Button) findViewById(R.id.bt_recharge);
		backIv.setOnClickListener(this);
		consumerBt.setOnClickListener(this);
		rechargeBt.setOnClickListener(this);

		FragmentRechangeOrConsumer consumerFgm = new FragmentRechangeOrConsumer();
		FragmentRechangeOrConsumer rechargeFgm = new FragmentRechangeOrConsumer();
		Bundle bundle = new Bundle();
		bundle.putString("type", "recharge");
		rechargeFgm.setArguments(bundle);
		Bundle bundle1 = new Bundle();
		bundle1.putString("type", "consumer");
		consumerFgm.setArguments(bundle1);
		// List order fixes the page indices: recharge 0, consumer 1. onClick and translate rely on
		// that order.
		fragmentList.add(rechargeFgm);
		fragmentList.add(consumerFgm);
		pagerAdpater = new ReaderPagerAdpater(getSupportFragmentManager(),
				fragmentList);
		viewPager.setAdapter(pagerAdpater);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// One page kept on each side; with only two pages, both stay alive.
		viewPager.setOffscreenPageLimit(1);
		// With currIndex already 0 the cursor does not move; the call only marks the recharge
		// button selected.
		translate(0);
	}

	/**
	 * 移动动画
	 */
	private void translate(int index) {
		float fromX, toX;
		// Offsets are measured in tab widths from defaultIndex. For example, on a 1080-pixel
		// screen bmpW is 540, and moving from tab 0 to 1 animates from 0 to 540.
		fromX = bmpW * (currIndex - defaultIndex);
		toX = bmpW * (index - defaultIndex);
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
		currIndex = index;
		// A TranslateAnimation does not move the view's layout, so fillAfter keeps the cursor
		// drawn at its end, and the next animation starts from that same offset.
		animation.setFillAfter(true);
		animation.setDuration(300);
		naviBottomIv.startAnimation(animation);
		rechargeBt.setSelected(index == 0 ? true : false);
		consumerBt.setSelected(index == 1 ? true : false);
	}

	/** 初始化imageview */
	private void initImageView() {
		naviBottomIv = (ImageView) findViewById(R.id.recharge_consumer_cursor);
		// 获取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.index_navi_bottom);
		// Scaled to half the screen width with its original height, so the cursor spans exactly
		// one of the two tabs.
		bm = ImageUtils.zoomBitmap(bm, screenW / 2, bm.getHeight());
		bmpW = bm.getWidth();
		Matrix matrix = new Matrix();
		// Shifts the cursor by defaultIndex half-screens; with defaultIndex 0 there is no shift.
		matrix.postTranslate(defaultIndex * (screenW / 2), 0);// 将图片组移动到初始位置
		naviBottomIv.setImageMatrix(matrix);
		naviBottomIv.setImageBitmap(bm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_recharge_consumer:
			onBackPressed();
			break;
		case R.id.bt_recharge:
			viewPager.setCurrentItem(0);
			break;
		case R.id.bt_consumer:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	/** 页卡切换监听 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			translate(position);
		}
	}
}
