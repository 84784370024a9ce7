/*
 * Shows one book's details as two swipeable fragment pages, an introduction and related books,
 * selected by swiping or by two tab buttons. The BookInfo from the launching intent is kept in a
 * public field beside the public fragment fields, so code holding this activity can reach them;
 * the download icon forwards it to the offline chapter screen. An underline image slides between
 * the two screen halves whenever the page changes. The "from" and "readLast" extras decide whether
 * leaving also reopens IndexActivity.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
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

import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.AppManager;
import com.evrotia.bookv4.common.ImageUtils;
import com.evrotia.bookv4.widget.FragmentBookIntroduce;
import com.evrotia.bookv4.widget.FragmentBookRelated;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

public class BookDetailActivity extends FragmentActivity implements View.OnClickListener {

	private ImageView naviBottomIv;
	/**
	 * The width of the underline bitmap after it is scaled to half the screen. Each tab step moves
	 * the underline by this many pixels.
	 */
	private int bmpW;
	private Button introBt, relatedBt;
	private ViewPager viewPager;private ReaderPagerAdpater pagerAdpater;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	public FragmentBookIntroduce bookIntroduceFgm;
	public FragmentBookRelated bookRelatedFgm;
	public BookInfo bookInfo;
	/**
	 * The page the underline currently sits under. translate uses it as the animation's start
	 * point and then overwrites it.
	 */
	private int currIndex = 0;
	private int defaultIndex = 0;
	private String from;
	private String indexActivity;
	private ImageView backIv,downLoadIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		// Registers this activity with the shared AppManager.
		AppManager.getAppManager().addActivity(this);
		// This is null when the intent carries no "bookInfo" extra.
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		from = getIntent().getStringExtra("from");
		// Only the exact value "readLast" makes onBackPressed reopen IndexActivity.
		indexActivity = getIntent().getStringExtra("readLast");
		
		initUI();
	}
	private void initUI() {
		initImageView();
		viewPager = (ViewPager) findViewById(R.id.vp_book_detail);
		backIv = (ImageView) findViewById(R.id.iv_back_intro);
		downLoadIv = (ImageView) findViewById(R.id.iv_intro_download);
		introBt = (Button) findViewById(R.id.bt_book_detail);
		relatedBt = (Button) findViewById(R.id.bt_book_related);
	
		backIv.setOnClickListener(this);
		introBt.setOnClickListener(this);
		relatedBt.setOnClickListener(this);
		downLoadIv.setOnClickListener(this);
		bookIntroduceFgm = new FragmentBookIntroduce();
		bookRelatedFgm = new FragmentBookRelated();
		fragmentList.add(bookIntroduceFgm);
		// The list order fixes the page indices: 0 is the introduction and 1 is the related page.
		// The tab buttons and translate rely on these indices.
		fragmentList.add(bookRelatedFgm);
		
		pagerAdpater = new ReaderPagerAdpater(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdpater);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// With only two pages, a limit of 1 keeps the page that is not shown alive while the other
		// is on screen.
		viewPager.setOffscreenPageLimit(1);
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
	private void translate(int tab) {
		// Positions are multiples of bmpW relative to defaultIndex. With a 1080 px screen, bmpW is
		// 540, so going from page 0 to page 1 animates x from 0 to 540, and going back runs from
		// 540 to 0.
		float startX = (bmpW * (currIndex - defaultIndex));
		float endX = bmpW * (tab - defaultIndex);

		Animation animation = new TranslateAnimation(startX, endX, 0, 0);
		// currIndex is updated before the animation starts, so the next move begins from this tab.
		// setFillAfter keeps the underline at its end position once the animation finishes.
		currIndex = tab;
		animation.setFillAfter(true);
		animation.setDuration(300);
		naviBottomIv.startAnimation(animation);

		introBt.setSelected(tab == 0);
		relatedBt.setSelected(tab == 1);
	}
	
	private void initImageView() {
		naviBottomIv = (ImageView) findViewById(R.id.iv_book_detail_navi);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.index_navi_bottom);
		// The bitmap is scaled to one tab's width, half the screen, and keeps its original height.
		bm = ImageUtils.zoomBitmap(bm, screenW / 2, bm.getHeight());
		bmpW = bm.getWidth();

		Matrix matrix = new Matrix();
		// With defaultIndex 0 this offset is 0, so the underline starts under the first tab.
		matrix.postTranslate(defaultIndex * (screenW / 2), 0);
		naviBottomIv.setImageMatrix(matrix);

		naviBottomIv.setImageBitmap(bm);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_intro:
			// When opened from "wandou", back goes straight to IndexActivity and finishes.
			// Otherwise the tap goes through onBackPressed.
			if(from!=null&&from.equals("wandou")){
				Intent intent = new Intent(this, IndexActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				finish();
			}else{
				onBackPressed();
			}
			
			break;
		case R.id.iv_intro_download:
			Intent intent = new Intent(BookDetailActivity.this,OfflineDnldChapterActvity.class);
			// The same BookInfo is passed on under the same "bookInfo" key.
			intent.putExtra("bookInfo", bookInfo);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
			break;
		case R.id.bt_book_detail:
			viewPager.setCurrentItem(0);
			break;
		case R.id.bt_book_related:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	/**
	 * Setting the page fires onPageSelected as well, so the underline and the button states follow
	 * the new tab.
	 */
	public void turnTab(int tab){
		viewPager.setCurrentItem(tab);
	}
	@Override  
    public void onBackPressed() {  
		super.onBackPressed();
		// The two extras are checked independently, so when both match, IndexActivity is started
		// by each check.
		if (indexActivity!=null&&indexActivity.equals("readLast")) {
			Intent intent = new Intent(BookDetailActivity.this, IndexActivity.class);
			startActivity(intent);
		}
		if (from!=null&&from.equals("wandou")) {
			Intent intent = new Intent(BookDetailActivity.this, IndexActivity.class);
			startActivity(intent);
		}
		finish();
		this.overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);  
	}
}
