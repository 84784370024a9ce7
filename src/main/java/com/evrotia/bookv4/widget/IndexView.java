/*
 * Builds the home screen: a three-page ViewPager (bookshelf, boutique and guess fragments) under a
 * row of tab buttons, plus a cursor image that slides beneath the selected tab. A tab click, or
 * either fragment's turn callback, only calls setCurrentItem. The pager's page-change listener
 * then calls translate. translate highlights the matching button and animates the cursor from the
 * previous page to the new one. currIndex is the shared state between these calls: it holds the
 * last page the cursor moved to. defaultIndex fixes both the first page shown and the cursor's
 * base offset.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.common.ImageUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookSearchActivity;
import com.evrotia.bookv4.ui.IndexActivity;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

public class IndexView implements View.OnClickListener {
	private View indexView;
	public ViewPager viewPager;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private ImageView userCenterBt, searchBt;
	private RelativeLayout menu_click;
	private IndexActivity activity;
	private ImageView naviBottomIv;
	private ImageView has_book_update;	//是否更新小红点
	private ReaderPagerAdpater pagerAdpater;
	private Button bookselfBt;
	private Button shuchongBt;
	private Button guessBt;
	private ImageView iv_new_tip;
	private int bmpW;
	/**
	 * translate reads this as the start of the cursor animation and then overwrites it;
	 * getCurrentTab returns it.
	 */
	private int currIndex = 1;
	private FragmentBookself bookself;
	private FragmentBoutique boutique;
	/**
	 * The cursor matrix is already shifted to this page, so every animation offset is measured
	 * relative to it.
	 */
	private int defaultIndex = 1;
	private FlipperLayout.OnOpenListener mOnOpenListener;

	public IndexView(Context context, IndexActivity act, ReaderApplication application,
			int defaultIndex) {
		this.defaultIndex = defaultIndex;
		this.currIndex = defaultIndex;
		this.activity = act;
		// Inflated with no parent; the caller attaches the view returned by getView.
		indexView = LayoutInflater.from(context).inflate(R.layout.view_index, null);
		initView();
	}

	private void initView() {
		// This must run first: it reads activity and indexView, which the constructor sets before
		// calling initView.
		initImageView();
		viewPager = (ViewPager) indexView.findViewById(R.id.index_viewPager);
		userCenterBt = (ImageView) indexView.findViewById(R.id.iv_index_user);
		menu_click = (RelativeLayout) indexView.findViewById(R.id.menu_click);
		searchBt = (ImageView) indexView.findViewById(R.id.iv_index_search);
		bookselfBt = (Button) indexView.findViewById(R.id.bt_index_bookself);
		shuchongBt = (Button) indexView.findViewById(R.id.bt_index_shuchong);
		guessBt = (Button) indexView.findViewById(R.id.bt_index_guess);
		iv_new_tip = (ImageView) indexView.findViewById(R.id.iv_new_tip);
		has_book_update = (ImageView) indexView.findViewById(R.id.has_book_update);

		menu_click.setOnClickListener(this);
		searchBt.setOnClickListener(this);
		bookselfBt.setOnClickListener(this);
		shuchongBt.setOnClickListener(this);
		guessBt.setOnClickListener(this);

		FragmentGuess guess = new FragmentGuess();
		guess.setFindBoutiqueListen(new TurnBoutiQueListener());
		bookself = new FragmentBookself();
		bookself.setOnCollectNoListener(new TurnBoutiQueListener());
		boutique = new FragmentBoutique();
		// The order of these adds fixes the page indexes used elsewhere: 0 is bookshelf, 1 is
		// boutique and 2 is guess. These match the three buttons in onClick and translate.
		fragmentList.add(bookself);
		fragmentList.add(boutique);
		fragmentList.add(guess);
		pagerAdpater = new ReaderPagerAdpater(activity.getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdpater);
		// The listener is not yet registered, so selecting the first page here starts no cursor
		// animation.
		viewPager.setCurrentItem(defaultIndex);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 2 keeps all three fragments alive from any page.
		viewPager.setOffscreenPageLimit(2);
	}

	public View getView() {
		return this.indexView;
	}

	public void setiv_new_tip(boolean tip) {
		if (tip) {
			iv_new_tip.setVisibility(View.VISIBLE);
		} else {
			iv_new_tip.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取是否更新小红点控件
	 */
	public ImageView getHas_book_update() {
		return has_book_update;
	}
	
	public View getBookselfBtView(){
		return bookselfBt;
	}

	public FragmentBookself getFragmentBookself() {
		return bookself;
	}

	public FragmentBoutique getFragmentBoutique() {
		return boutique;
	}

	private class TurnBoutiQueListener implements FindBoutiqueListen {

		@Override
		public void onTurn() {
			// Takes the same path as tapping the middle tab, so the pager moves to page 1.
			onClick(shuchongBt);
		}

	}

	public void setOnOpenListener(FlipperLayout.OnOpenListener listener) {
		mOnOpenListener = listener;
	}

	public static interface FindBoutiqueListen {
		public void onTurn();
	}

	public void notifyFragment() {
		pagerAdpater.notifyDataSetChanged();
	}

	private void initImageView() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		naviBottomIv = (ImageView) indexView.findViewById(R.id.cursor);
		Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.index_navi_bottom);
		// On a 1080-pixel-wide screen this asks for a 360-pixel-wide cursor. bmpW records the
		// width the returned bitmap actually has.
		bm = ImageUtils.zoomBitmap(bm, screenW / 3, bm.getHeight());
		bmpW = bm.getWidth();
		Matrix matrix = new Matrix();
		// Places the cursor under the default tab. With defaultIndex 1 on a 1080-pixel screen, it
		// shifts right by 360.
		matrix.postTranslate(defaultIndex * (screenW / 3), 0);
		naviBottomIv.setImageMatrix(matrix);
		naviBottomIv.setImageBitmap(bm);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int currentIndex) {
			translate(currentIndex);
		}
	}

	private void translate(int currentIndex) {
		// With defaultIndex 1 and bmpW 360, moving from page 1 to page 0 animates from 0 to -360,
		// and moving to page 2 animates to +360.
		int fromX = bmpW * (currIndex - defaultIndex);
		int toX = bmpW * (currentIndex - defaultIndex);
		bookselfBt.setSelected(currentIndex == 0);
		shuchongBt.setSelected(currentIndex == 1);
		guessBt.setSelected(currentIndex == 2);
		Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
		currIndex = currentIndex;
		// Without fill-after, the cursor would jump back to its matrix position when the 300 ms
		// animation ends.
		animation.setFillAfter(true);
		animation.setDuration(300);
		naviBottomIv.startAnimation(animation);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_click:
			// Calls the listener passed to setOnOpenListener.
			mOnOpenListener.open();
			break;
		case R.id.iv_index_search:
			activity.startActivity(new Intent(activity, BookSearchActivity.class));
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.bt_index_bookself:
			viewPager.setCurrentItem(0);
			break;
		case R.id.bt_index_shuchong:
			viewPager.setCurrentItem(1);
			break;
		case R.id.bt_index_guess:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置当前是那个模块书架/书城/猜你喜欢
	 */
	public void setCurrentTab(int id) {
		// translate updates currIndex first. If setCurrentItem then fires onPageSelected, the
		// second translate starts and ends at id, so the cursor does not move twice.
		translate(id);
		viewPager.setCurrentItem(id);
	}

	/**
	 * 得到当前是那个模块书架/书城/猜你喜欢
	 * 
	 * @return
	 */
	public int getCurrentTab() {
		return currIndex;
	}
}
