package com.evrotia.bookv4.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.common.ImageUtils;
import com.evrotia.bookv4.widget.FragmentRank;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking list of one rank_type (0 new, 1 male, 2 female, 3 sell-well; intent extra), with four
 * pager tabs for the sorts 0 latest update, 1 word count, 2 collections, 3 hits, and a cursor
 * that slides under the selected tab.
 */
public class RankActivity extends FragmentActivity implements View.OnClickListener {
	private static final int[] TITLES = { R.string.rank_all, R.string.rank_male,
			R.string.rank_female, R.string.rank_sellwell };
	private static final int[] TAB_IDS = { R.id.bt_rank_update_time, R.id.bt_rank_word_count,
			R.id.bt_rank_collection_count, R.id.bt_rank_click_most };

	/** Shown until a page's first reply arrives; FragmentRank hides and shows it. */
	public View loadingPb;
	private ViewPager viewPager;
	private ImageView cursorIv;
	private Button[] tabs = new Button[TAB_IDS.length];
	private int bmpW;
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		int type = getIntent().getIntExtra("rank_type", 0);
		loadingPb = findViewById(R.id.pb_rank);
		((TextView) findViewById(R.id.tv_rank_title)).setText(TITLES[type]);
		findViewById(R.id.iv_back_rank).setOnClickListener(this);
		initCursor();

		List<Fragment> fragments = new ArrayList<Fragment>();
		for (int sort = 0; sort < TAB_IDS.length; sort++) {
			tabs[sort] = (Button) findViewById(TAB_IDS[sort]);
			tabs[sort].setOnClickListener(this);
			FragmentRank page = new FragmentRank();
			Bundle args = new Bundle();
			args.putInt("rank_type", type);
			args.putInt("rank_sort", sort);
			page.setArguments(args);
			fragments.add(page);
		}
		tabs[0].setSelected(true);
		viewPager = (ViewPager) findViewById(R.id.rank_viewPager);
		viewPager.setAdapter(new ReaderPagerAdpater(getSupportFragmentManager(), fragments));
		// All pages stay alive: FragmentRank binds its list only once, so a re-created view would
		// stay empty.
		viewPager.setOffscreenPageLimit(TAB_IDS.length - 1);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				translate(position);
			}
		});
	}

	/** The cursor is index_navi_bottom scaled to a quarter of the screen width. */
	private void initCursor() {
		cursorIv = (ImageView) findViewById(R.id.rank_cursor);
		int screenW = getResources().getDisplayMetrics().widthPixels;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.index_navi_bottom);
		bmp = ImageUtils.zoomBitmap(bmp, screenW / TAB_IDS.length, bmp.getHeight());
		bmpW = bmp.getWidth();
		cursorIv.setImageBitmap(bmp);
	}

	private void translate(int tab) {
		Animation animation = new TranslateAnimation(bmpW * currIndex, bmpW * tab, 0, 0);
		currIndex = tab;
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursorIv.startAnimation(animation);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == tab);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back_rank) {
			onBackPressed();
			return;
		}
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				viewPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}
}
