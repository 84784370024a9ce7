/*
 * Binds a two-slot block of a pre-inflated view to the books at indices 3 and 4 of a list, and
 * opens the detail screen for a tapped slot. initUI finds the views, sizes both covers from the
 * screen width, registers this object as the slots' click listener and then calls initData.
 * Binding and onClick both map the first slot to index 3 and the second to index 4.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookweb3.R;

import java.util.List;

public class BoutiqueHotNewAdapter implements View.OnClickListener {

	private Activity context;
	private List<BookInfo> bookInfoList;// 3,4
	private FinalBitmap fb;
	private View fefemaleV;
	/**
	 * Screen width in pixels. Covers are width/4 wide and (width/4)/3*4 high, so 1080 gives 270 by
	 * 360.
	 */
	int width;
	private View recommand1V, recommand2V;
	private ImageView recomand1Iv, recomand2Iv;
	private TextView recommand1NameTv, recommand2NameTv;
	private TextView recommand1DetailTv, recommand2DetailTv;

	public BoutiqueHotNewAdapter(Activity context, View fefemalev, List<BookInfo> bookInfoList) {
		width = context.getResources().getDisplayMetrics().widthPixels;
		this.context = context;
		this.fefemaleV = fefemalev;
		this.bookInfoList = bookInfoList;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}

	private void initUI() {
		recommand1V = fefemaleV.findViewById(R.id.lo_boutique_hot_1);
		recommand2V = fefemaleV.findViewById(R.id.lo_boutique_hot_2);
		recomand1Iv = (ImageView) fefemaleV.findViewById(R.id.iv_index_hot);
		recomand2Iv = (ImageView) fefemaleV.findViewById(R.id.iv_index_hot_2);
		recommand1NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_hot_name_1);
		recommand2NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_hot_name_2);
		recommand1DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_hot_intro_1);
		recommand2DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_hot_intro_2);
		int iv_width = width/4;
		int iv_height = iv_width/3 * 4;
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv_width, iv_height);
		recomand1Iv.setLayoutParams(params);
		recomand2Iv.setLayoutParams(params);
		// Listeners are set before initData, so the slots stay clickable even if binding throws;
		// onClick checks the list again on its own.
		recommand1V.setOnClickListener(this);
		recommand2V.setOnClickListener(this);
		initData();
	}

	private void initData() {
		// A missing or null entry at index 3 or 4 gets empty text and the failure image.
		// Any other exception is only printed, and text set before the failure stays.
		try{
			recommand1NameTv.setText(getName(3));
			recommand2NameTv.setText(getName(4));
			recommand1DetailTv.setText(getDetail(3));
			recommand2DetailTv.setText(getDetail(4));
			fb.display(recomand1Iv, bookInfoList.size() > 3 && bookInfoList.get(3) != null
					? bookInfoList.get(3).Webface : "");
			fb.display(recomand2Iv, bookInfoList.size() > 4 && bookInfoList.get(4) != null
					? bookInfoList.get(4).Webface : "");
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns an empty string when the list has no more than i entries or the entry is null;
	 * getDetail follows the same rule.
	 */
	private String getName(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).BookName
				: "";
	}

	/**
	 * Both slots here always use Detail, never recommend.
	 */
	private String getDetail(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).Detail : "";
	}

	@Override
	public void onClick(View v) {
		// Defaults to 3, so any other view id opens the first slot's book. Only the two slot views
		// use this listener.
		int i = 3;
		switch (v.getId()) {
		case R.id.lo_boutique_hot_1:
			i = 3;
			break;
		case R.id.lo_boutique_hot_2:
			i = 4;
			break;
		default:
			break;
		}
		// The check makes a tap do nothing when the list is null or too short. The transition call
		// must follow startActivity directly to apply to that launch.
		if (bookInfoList != null && bookInfoList.size() > i && bookInfoList.get(i) != null) {
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(i));
			intent.setClass(context, BookDetailActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

}
