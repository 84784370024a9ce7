/*
 * Fills a six-book "recommended for male readers" block inside a view that the caller supplies,
 * from a list given at construction. initUI looks up every slot, sizes the two cover images,
 * registers itself as click listener on six rows and then calls initData, so the whole block is
 * filled before the constructor returns. Indexes 0 and 1 are the rows with covers and Detail text;
 * indexes 2 to 5 are text rows showing type, title and recommend text. onClick maps the clicked
 * row back to its list index and opens BookDetailActivity for that book.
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

/**
 * 精品荐男
 */
public class BoutiqueMaleAdapter implements View.OnClickListener {
	private Activity context;
	private View maleView;
	private List<BookInfo> bookInfoList;

	// 精品荐男
	private View recommand1V, recommand2V, recommand3V, recommand4V,
			recommand5V;
	/**
	 * Row for list index 1; its cover, title and detail views carry the _img suffix.
	 */
	private View recommand1VImg;
	private ImageView recomand1Iv;
	private ImageView recomand2Iv;
	private TextView recommand1NameTv, recommand2NameTv, recommand3NameTv,
			recommand4NameTv, recommand5NameTv;
	private TextView recommand1DetailTv, recommand2DetailTv,
			recommand3DetailTv, recommand4DetailTv, recommand5DetailTv;
	private TextView recommand1NameTvimg, recommand1DetailTvimg;
	/**
	 * Type labels exist only for rows 2 to 5, so rows 0 and 1 show no type.
	 */
	private TextView recommand2FtypeTv, recommand3FtypeTv, recommand4FtypeTv,
			recommand5FtypeTv;
	int width;
	private FinalBitmap fb;
	public BoutiqueMaleAdapter(Activity context, View maleV,
			List<BookInfo> bookList) {
		width = context.getResources().getDisplayMetrics().widthPixels;
		this.context = context;
		maleView = maleV;
		// Must be non-null, because initData calls size() on it during construction.
		bookInfoList = bookList;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		// initUI ends by calling initData, so fb and bookInfoList must be assigned before this
		// call.
		initUI();
	}

	private void initUI() {
		recommand1V = maleView.findViewById(R.id.lo_boutique_male_1);
		recommand2V = maleView.findViewById(R.id.lo_boutique_male_2);
		recommand3V = maleView.findViewById(R.id.lo_boutique_male_3);
		recommand4V = maleView.findViewById(R.id.lo_boutique_male_4);
		recommand5V = maleView.findViewById(R.id.lo_boutique_male_5);

		recommand1VImg = maleView.findViewById(R.id.lo_boutique_male_img);
		recomand1Iv = (ImageView) maleView.findViewById(R.id.iv_index_male);
		recomand2Iv = (ImageView) maleView
				.findViewById(R.id.iv_index_male_img);

		recommand1NameTvimg = (TextView) maleView
				.findViewById(R.id.tv_index_male_name__img);
		recommand1NameTv = (TextView) maleView
				.findViewById(R.id.tv_index_male_name_1);
		recommand2NameTv = (TextView) maleView
				.findViewById(R.id.tv_index_male_2);
		recommand3NameTv = (TextView) maleView
				.findViewById(R.id.tv_index_male_3);
		recommand4NameTv = (TextView) maleView
				.findViewById(R.id.tv_index_male_4);
		recommand5NameTv = (TextView) maleView
				.findViewById(R.id.tv_index_male_5);
		recommand2FtypeTv = (TextView) maleView
				.findViewById(R.id.tv_male_type_2);
		recommand3FtypeTv = (TextView) maleView
				.findViewById(R.id.tv_male_type_3);
		recommand4FtypeTv = (TextView) maleView
				.findViewById(R.id.tv_male_type_4);
		recommand5FtypeTv = (TextView) maleView
				.findViewById(R.id.tv_male_type_5);
		recommand1DetailTvimg = (TextView) maleView
				.findViewById(R.id.tv_index_male_intro__img);
		recommand1DetailTv = (TextView) maleView
				.findViewById(R.id.tv_index_male_intro_1);
		recommand2DetailTv = (TextView) maleView
				.findViewById(R.id.tv_index_male_intro_2);
		recommand3DetailTv = (TextView) maleView
				.findViewById(R.id.tv_index_male_intro_3);
		recommand4DetailTv = (TextView) maleView
				.findViewById(R.id.tv_index_male_intro_4);
		recommand5DetailTv = (TextView) maleView
				.findViewById(R.id.tv_index_male_intro_5);
		// Integer division first: a width of 720 gives 180 wide and 180/3=60, times 4 = 240 high.
		int iv_width = width / 4;
		int iv_height = iv_width / 3 * 4;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				iv_width, iv_height);
		recomand1Iv.setLayoutParams(params);
		recomand2Iv.setLayoutParams(params);

		// The _img row maps to index 1 in onClick even though it is registered here before row 1,
		// which maps to index 0.
		recommand1VImg.setOnClickListener(this);
		recommand1V.setOnClickListener(this);
		recommand2V.setOnClickListener(this);
		recommand3V.setOnClickListener(this);
		recommand4V.setOnClickListener(this);
		recommand5V.setOnClickListener(this);

		// The only call to initData; this class offers no way to rebind a different list after
		// construction.
		initData();

	}

	private void initData() {
		recommand2FtypeTv.setText(getType(2));
		recommand3FtypeTv.setText(getType(3));
		recommand4FtypeTv.setText(getType(4));
		recommand5FtypeTv.setText(getType(5));

		recommand1NameTv.setText(getName(0));
		// Index 1 goes to the _img row, which matches the second cover set further down.
		recommand1NameTvimg.setText(getName(1));
		recommand2NameTv.setText(getName(2));
		recommand3NameTv.setText(getName(3));
		recommand4NameTv.setText(getName(4));
		recommand5NameTv.setText(getName(5));
		recommand1DetailTv.setText(getDetail(0));
		recommand1DetailTvimg.setText(getDetail(1));
		recommand2DetailTv.setText(getDetail(2));
		recommand3DetailTv.setText(getDetail(3));
		recommand4DetailTv.setText(getDetail(4));
		recommand5DetailTv.setText(getDetail(5));
		// Only indexes 0 and 1 have covers; a missing or null element passes "" in place of a
		// Webface value.
		fb.display(
				recomand1Iv,
				bookInfoList.size() > 0 && bookInfoList.get(0) != null ? bookInfoList
						.get(0).Webface : "");
		fb.display(
				recomand2Iv,
				bookInfoList.size() > 1 && bookInfoList.get(1) != null ? bookInfoList
						.get(1).Webface : "");
	}

	private String getType(int i) {
		return (bookInfoList.size() > i && bookInfoList.get(i) != null) ? bookInfoList
				.get(i).FtypeName
				: "";
	}

	private String getName(int i) {
		return (bookInfoList.size() > i && bookInfoList.get(i) != null) ? bookInfoList
				.get(i).BookName
				: "";
	}

	/**
	 * Indexes 0 and 1 return Detail and all others return recommend; either falls back to "" when
	 * element i is missing or null. With four books, for example, getDetail(3) returns element 3's
	 * recommend.
	 */
	private String getDetail(int i) {
		return (i == 0 || i == 1) ? ((bookInfoList.size() > i && bookInfoList
				.get(i) != null) ? bookInfoList.get(i).Detail : "")
				: ((bookInfoList.size() > i && bookInfoList.get(i) != null) ? bookInfoList
						.get(i).recommend
						: "");
	}

	@Override
	public void onClick(View v) {
		// Stays 0 for any id that no case matches.
		int index = 0;
		switch (v.getId()) {
		case R.id.lo_boutique_male_1:
			index = 0;
			break;
		case R.id.lo_boutique_male_img:
			index = 1;
			break;
		case R.id.lo_boutique_male_2:
			index = 2;
			break;
		case R.id.lo_boutique_male_3:
			index = 3;
			break;
		case R.id.lo_boutique_male_4:
			index = 4;
			break;
		case R.id.lo_boutique_male_5:
			index = 5;
			break;
		default:
			break;
		}
		// A tapped row at or beyond the list's size does nothing, so short lists need no special
		// handling.
		if (bookInfoList != null && bookInfoList.size() > index&&bookInfoList.get(index)!=null) {			
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(index));
			intent.setClass(context, BookDetailActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

}
