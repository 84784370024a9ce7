/*
 * Fills a fixed, already inflated block of six recommendation slots from the first six books of a
 * list, and opens a book's detail screen when its slot is tapped. The constructor reads the screen
 * width and configures the FinalBitmap. Then initUI looks up the child views, sizes the two
 * covers, calls initData to bind text and images, and finally registers this object as click
 * listener on each slot. Binding and onClick share one slot-to-index mapping: the "new" slot uses
 * index 1, slot 1 uses index 0, and slots 2 to 5 use their own numbers. Missing or null entries
 * leave a slot empty instead of failing.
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

public class BoutiqueFemaleAdapter implements View.OnClickListener {

	private Activity context;
	private List<BookInfo> bookInfoList;
	private FinalBitmap fb;
	private View fefemaleV;
	/**
	 * Screen width in pixels, used to size the two cover images.
	 */
	int width;
	private View recommand1V, recommand2V, recommand3V, recommand4V, recommand5V,recommand1VNew;
	private ImageView recomand1Iv, recomand2Iv;
	private TextView recommand1NameTv, recommand2NameTv, recommand3NameTv, recommand4NameTv,
			recommand5NameTv,recommand1NameTvNew;
	private TextView recommand2FtypeTv, recommand3FtypeTv, recommand4FtypeTv, recommand5FtypeTv;
	private TextView recommand1DetailTv, recommand2DetailTv, recommand3DetailTv, recommand4DetailTv,
			recommand5DetailTv,recommand1DetailTvNew;
	

	/**
	 * The list must be non-null here, because initData reads its size without a null check, unlike
	 * onClick.
	 */
	public BoutiqueFemaleAdapter(Activity context, View fefemalev, List<BookInfo> bookInfoList) {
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
		recommand1VNew = fefemaleV.findViewById(R.id.lo_boutique_female_new);
		recommand1V = fefemaleV.findViewById(R.id.lo_boutique_female_1);
		recommand2V = fefemaleV.findViewById(R.id.lo_boutique_female_2);
		recommand3V = fefemaleV.findViewById(R.id.lo_boutique_female_3);
		recommand4V = fefemaleV.findViewById(R.id.lo_boutique_female_4);
		recommand5V = fefemaleV.findViewById(R.id.lo_boutique_female_5);
		recomand1Iv = (ImageView) fefemaleV.findViewById(R.id.iv_index_female);
		recomand2Iv = (ImageView) fefemaleV.findViewById(R.id.iv_index_female_new);
		recommand1NameTvNew = (TextView) fefemaleV.findViewById(R.id.tv_index_female_name_new);
		recommand1NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_name_1);
		recommand2NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_2);
		recommand3NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_3);
		recommand4NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_4);
		recommand5NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_5);
		recommand2FtypeTv = (TextView) fefemaleV.findViewById(R.id.tv_female_type_2);
		recommand3FtypeTv = (TextView) fefemaleV.findViewById(R.id.tv_female_type_3);
		recommand4FtypeTv = (TextView) fefemaleV.findViewById(R.id.tv_female_type_4);
		recommand5FtypeTv = (TextView) fefemaleV.findViewById(R.id.tv_female_type_5);
		recommand1DetailTvNew = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_new);
		recommand1DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_1);
		recommand2DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_2);
		recommand3DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_3);
		recommand4DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_4);
		recommand5DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_5);
		// Each step uses integer division: a 1000px-wide screen gives iv_width 250 and iv_height
		// 250/3*4 = 83*4 = 332, not 333, which is about a 3:4 cover ratio.
		int iv_width = width/4;
		int iv_height = iv_width/3 * 4;
		// One LayoutParams instance is shared by both covers, so they always get the same size.
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv_width, iv_height);
		recomand1Iv.setLayoutParams(params);
		recomand2Iv.setLayoutParams(params);
		initData();
		recommand1VNew.setOnClickListener(this);
		recommand1V.setOnClickListener(this);	
		recommand2V.setOnClickListener(this);
		recommand3V.setOnClickListener(this);
		recommand4V.setOnClickListener(this);
		recommand5V.setOnClickListener(this);
	}

	private void initData() {
		// Only slots 2 to 5 show a category name; the two cover slots at indices 0 and 1 have no
		// type view.
		recommand2FtypeTv.setText(getType(2));
		recommand3FtypeTv.setText(getType(3));
		recommand4FtypeTv.setText(getType(4));
		recommand5FtypeTv.setText(getType(5));
		// Index 1 feeds the "new" slot and index 0 feeds slot 1, matching the mapping in onClick.
		recommand1NameTvNew.setText(getName(1));
		recommand1NameTv.setText(getName(0));
		recommand2NameTv.setText(getName(2));
		recommand3NameTv.setText(getName(3));
		recommand4NameTv.setText(getName(4));
		recommand5NameTv.setText(getName(5));
		recommand1DetailTvNew.setText(getDetail(1));
		recommand1DetailTv.setText(getDetail(0));
		recommand2DetailTv.setText(getDetail(2));
		recommand3DetailTv.setText(getDetail(3));
		recommand4DetailTv.setText(getDetail(4));
		recommand5DetailTv.setText(getDetail(5));
		// Like getName and getDetail, these calls leave the cover empty when the index is past the
		// end or the entry is null.
		if (bookInfoList.size() > 0 && bookInfoList.get(0) != null)
			fb.display(recomand1Iv, bookInfoList.get(0).Webface);
		if (bookInfoList.size() > 1 && bookInfoList.get(1) != null)
			fb.display(recomand2Iv, bookInfoList.get(1).Webface);
		
	}

	/**
	 * Each getter returns an empty string when the index is past the end or the entry is null, so
	 * a short list leaves its trailing slots blank.
	 */
	private String getType(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).FtypeName
				: "";
	}

	private String getName(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).BookName
				: "";
	}

	/**
	 * The two cover slots (indices 0 and 1) show the book's Detail text, while slots 2 to 5 show
	 * its recommend text instead.
	 */
	private String getDetail(int i) {
		if(i == 0 || i == 1){
			return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).Detail
					: "";
		}else{
			return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).recommend
					: "";
		}
	}

	@Override
	public void onClick(View v) {
		// Starts at 0, so an unrecognised view id falls back to the book in slot 1. Only the six
		// slot views are registered with this listener.
		int i = 0;
		switch (v.getId()) {
		case R.id.lo_boutique_female_1:
			i = 0;
			break;
		case R.id.lo_boutique_female_new:
			i = 1;
			break;
		case R.id.lo_boutique_female_2:
			i = 2;
			break;
		case R.id.lo_boutique_female_3:
			i = 3;
			break;
		case R.id.lo_boutique_female_4:
			i = 4;
			break;
		case R.id.lo_boutique_female_5:
			i = 5;
			break;
		default:
			break;
		}
		// The null and bounds checks make a tap on an empty slot do nothing. The whole BookInfo
		// travels as the "bookInfo" extra. The custom transition must be set right after
		// startActivity for it to apply to that launch.
		if (bookInfoList != null && bookInfoList.size() > i && bookInfoList.get(i) != null) {
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(i));
			intent.setClass(context, BookDetailActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

}
