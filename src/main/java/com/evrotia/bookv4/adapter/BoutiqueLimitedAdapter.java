/*
 * Fills a three-book "limited free" strip inside a view that the caller supplies. The constructor
 * looks up the three cover and title slots, sizes them from the screen width and registers itself
 * as their click listener, but the book list arrives later through initData. Slot i (0 to 2) shows
 * the title and cover of list element i, and a click on slot i opens BookDetailActivity with that
 * element. A missing or null element leaves its slot's text empty and makes its click do nothing.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookweb3.R;

import java.util.List;

/**
 * 精品限免 
 */
public class BoutiqueLimitedAdapter implements View.OnClickListener {
	private Activity context;
	private View limitedView;
	/**
	 * Stays null until initData runs, and onClick allows for that.
	 */
	private List<BookInfo> bookInfoList;
	// 精品限免
	private ImageView recomandFree1Iv, recomandFree2Iv,recomandFree3Iv;
	private TextView recommandFree1NameTv, recommandFree2NameTv,recommandFree3NameTv;

	int width;

	private LinearLayout iv_index_linearL1, iv_index_linearL2, iv_index_linearL3;
	private RelativeLayout layout1, layout2, layout3;
	private FinalBitmap fb;
	public BoutiqueLimitedAdapter(Activity context, View limitedV) {
		this.context = context;
		limitedView = limitedV;
		// Screen width in pixels; initUI derives every slot size from it, so it must be set before
		// initUI runs.
		width = context.getResources().getDisplayMetrics().widthPixels;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		// initUI needs limitedView and width to be assigned already.
		initUI();
	}

	private void initUI() {
		recomandFree1Iv = (ImageView) limitedView
				.findViewById(R.id.iv_index_limit_free_1);
		recomandFree2Iv = (ImageView) limitedView
				.findViewById(R.id.iv_index_limit_free_2);
		recomandFree3Iv = (ImageView) limitedView
				.findViewById(R.id.iv_index_limit_free_3);
		recommandFree1NameTv = (TextView) limitedView
				.findViewById(R.id.textView1);
		recommandFree2NameTv = (TextView) limitedView
				.findViewById(R.id.textView2);
		recommandFree3NameTv = (TextView) limitedView
				.findViewById(R.id.textView3);
		
		layout1 = (RelativeLayout) limitedView.findViewById(R.id.iv_index_lay1);
		layout2 = (RelativeLayout) limitedView.findViewById(R.id.iv_index_lay2);
		layout3 = (RelativeLayout) limitedView.findViewById(R.id.iv_index_lay3);	
		iv_index_linearL1 = (LinearLayout) limitedView
				.findViewById(R.id.iv_index_linearL1);
		iv_index_linearL2 = (LinearLayout) limitedView
				.findViewById(R.id.iv_index_linearL2);
		iv_index_linearL3 = (LinearLayout) limitedView
				.findViewById(R.id.iv_index_linearL3);
		// The listeners are live before initData supplies a list, which is why onClick checks
		// bookInfoList for null.
		iv_index_linearL1.setOnClickListener(this);
		iv_index_linearL2.setOnClickListener(this);
		iv_index_linearL3.setOnClickListener(this);
		// Integer math: a width of 1080 gives 270 x 360, and a width of 1000 gives 250 wide and
		// 250/3=83, times 4 = 332 high, because the division happens before the multiplication.
		int iv_width = width / 4;
		int iv_height = iv_width / 3 * 4;
		
		// One params object is shared by all three layouts, so they get identical sizes.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				iv_width, iv_height);		
		layout1.setLayoutParams(params);
		layout2.setLayoutParams(params);
		layout3.setLayoutParams(params);
		// Titles match the cover width but grow in height with their text.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				iv_width, LinearLayout.LayoutParams.WRAP_CONTENT);		
		recommandFree1NameTv.setLayoutParams(params2);
		recommandFree2NameTv.setLayoutParams(params2);
		recommandFree3NameTv.setLayoutParams(params2);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				iv_width, iv_height);
		recomandFree1Iv.setLayoutParams(layoutParams);
		recomandFree2Iv.setLayoutParams(layoutParams);
		recomandFree3Iv.setLayoutParams(layoutParams);
	}

	/**
	 * Replaces the list that clicks read; bookList must not be null because getName calls size()
	 * on it. A list shorter than three leaves the trailing slots with empty text.
	 */
	public void initData(List<BookInfo> bookList) {
		bookInfoList = bookList;
		recommandFree1NameTv.setText(getName(0));
		recommandFree2NameTv.setText(getName(1));
		recommandFree3NameTv.setText(getName(2));
		fb.display(recomandFree1Iv, getPic(0));
		fb.display(recomandFree2Iv, getPic(1));
		fb.display(recomandFree3Iv, getPic(2));
	}

	/**
	 * Returns the Webface of element i, or "" when the list has no element i or that element is
	 * null; with two books, for example, getPic(2) returns "".
	 */
	private String getPic(int i) {
		return (bookInfoList.size() > i && bookInfoList.get(i) != null) ? bookInfoList
				.get(i).Webface
				: "";
	}

	private String getName(int i) {
		return (bookInfoList.size() > i && bookInfoList.get(i) != null) ? bookInfoList
				.get(i).BookName
				: "";
	}

	@Override
	public void onClick(View v) {
		// Any view id outside the three cases keeps index 0.
		int index = 0;
		switch (v.getId()) {
		case R.id.iv_index_linearL1:
			index = 0;
			break;
		case R.id.iv_index_linearL2:
			index = 1;
			break;
		case R.id.iv_index_linearL3:
			index = 2;
			break;
		default:
			break;
		}
		if (bookInfoList != null && bookInfoList.size() > index&&bookInfoList.get(index)!=null) {			
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(index));
			intent.setClass(context, BookDetailActivity.class);
			context.startActivity(intent);
			// Must come right after startActivity for the transition to apply to this launch.
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

}
