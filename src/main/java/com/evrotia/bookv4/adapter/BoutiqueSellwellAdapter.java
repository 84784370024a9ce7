/*
 * Fills a prebuilt ranking layout with up to six books and opens a book's detail screen when one
 * of its six tappable areas is clicked. All the work happens in the constructor: it reads the
 * screen width and sets up image loading, then calls initUI, which looks up the views and sizes
 * the two cover images, and initUI calls initData, which writes the text, listeners and images.
 * Each area reads a fixed list index: index 1 feeds the "new" area, index 0 the first area, and
 * indexes 2 to 5 the areas of the same number. onClick maps view ids back to those same indexes.
 * Nothing refreshes the views after construction, so later changes to the list only reach onClick.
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
 * @Title: BoutiqueSellwellAdapter.java
 * @Package com.evrotia.bookv4.adapter
 */
public class BoutiqueSellwellAdapter implements View.OnClickListener
{
	private TextView recommand1DetailTvNew, recommand1DetailTv, recommand2DetailTv,
			recommand3DetailTv, recommand4DetailTv;
	private TextView recommand5DetailTv, recommand1NameTvNew, recommand1NameTv, recommand2NameTv,
			recommand3NameTv, recommand4NameTv, recommand5NameTv;
	private View recommand1VNew, recommand1V, recommand2V, recommand3V, recommand4V, recommand5V;
	private ImageView recomand1Iv, recomand2Iv;
	private Activity context;
	private View rankView;
	private FinalBitmap fb;
	private List<BookInfo> bookInfoList;
	private TextView recommand2FtypeTv, recommand3FtypeTv, recommand4FtypeTv, recommand5FtypeTv;
	/**
	 * Screen width in pixels. It is read in the constructor before initUI, because the cover size
	 * is derived from it.
	 */
	int width;

	public BoutiqueSellwellAdapter(Activity context, View vp, List<BookInfo> bookInfoList)
	{
		width = context.getResources().getDisplayMetrics().widthPixels;
		this.context = context;
		this.rankView = vp;
		this.bookInfoList = bookInfoList;
		// The placeholder and failure images are configured here, before initData starts the two
		// image loads.
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}

	private void initUI()
	{
		recommand1VNew = rankView.findViewById(R.id.lo_boutique_sellwell_new);
		recommand1V = rankView.findViewById(R.id.lo_boutique_sellwell_1);
		recommand2V = rankView.findViewById(R.id.lo_boutique_sellwell_2);
		recommand3V = rankView.findViewById(R.id.lo_boutique_sellwell_3);
		recommand4V = rankView.findViewById(R.id.lo_boutique_sellwell_4);
		recommand5V = rankView.findViewById(R.id.lo_boutique_sellwell_5);
		recomand1Iv = (ImageView) rankView.findViewById(R.id.iv_index_sellwell);
		recomand2Iv = (ImageView) rankView.findViewById(R.id.iv_index_sellwell_new);
		recommand1NameTvNew = (TextView) rankView.findViewById(R.id.tv_index_sellwell_name_new);
		recommand1NameTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_name_1);
		recommand2NameTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_2);
		recommand3NameTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_3);
		recommand4NameTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_4);
		recommand5NameTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_5);
		recommand2FtypeTv = (TextView) rankView.findViewById(R.id.tv_sellwell_type_2);
		recommand3FtypeTv = (TextView) rankView.findViewById(R.id.tv_sellwell_type_3);
		recommand4FtypeTv = (TextView) rankView.findViewById(R.id.tv_sellwell_type_4);
		recommand5FtypeTv = (TextView) rankView.findViewById(R.id.tv_sellwell_type_5);
		recommand1DetailTvNew = (TextView) rankView.findViewById(R.id.tv_index_sellwell_intro_new);
		recommand1DetailTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_intro_1);
		recommand2DetailTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_intro_2);
		recommand3DetailTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_intro_3);
		recommand4DetailTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_intro_4);
		recommand5DetailTv = (TextView) rankView.findViewById(R.id.tv_index_sellwell_intro_5);
		// Each cover is a quarter of the screen wide with a 3:4 width-to-height ratio, and integer
		// division truncates: a width of 1080 gives 270 by 360, and a width of 1082 gives the same
		// size.
		int iv_width = width / 4;
		int iv_height = iv_width / 3 * 4;
		// Both images share one LayoutParams instance, so they always get the same size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv_width, iv_height);
		recomand1Iv.setLayoutParams(params);
		recomand2Iv.setLayoutParams(params);
		initData();
	}

	private void initData()
	{
		// Only areas 2 to 5 have type labels; the areas fed by indexes 0 and 1 show no type.
		recommand2FtypeTv.setText(getTypeName(2));
		recommand3FtypeTv.setText(getTypeName(3));
		recommand4FtypeTv.setText(getTypeName(4));
		recommand5FtypeTv.setText(getTypeName(5));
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
		// An area whose index has no book gets a null listener, so this adapter does not react to
		// clicks there.
		recommand1VNew.setOnClickListener(getListener(1));
		recommand1V.setOnClickListener(getListener(0));
		recommand2V.setOnClickListener(getListener(2));
		recommand3V.setOnClickListener(getListener(3));
		recommand4V.setOnClickListener(getListener(4));
		recommand5V.setOnClickListener(getListener(5));
		// Only the first two books get cover images.
		fb.display(recomand1Iv, getImgeUrl(0));
		fb.display(recomand2Iv, getImgeUrl(1));
	}

	/**
	 * Each getter returns empty text when the list is shorter than the index or holds null there.
	 * A short list therefore leaves the remaining areas blank instead of throwing.
	 */
	private String getTypeName(int id)
	{
		return bookInfoList.size() > id && bookInfoList.get(id) != null ? bookInfoList.get(id).FtypeName
				: "";
	}

	private String getName(int id)
	{
		return bookInfoList.size() > id && bookInfoList.get(id) != null ? bookInfoList.get(id).BookName
				: "";
	}

	private String getDetail(int id)
	{
		// The two top areas show the book's Detail text, and the four ranked areas show its
		// recommend text instead.
		if(id ==0 || id == 1)
			return bookInfoList.size() > id && bookInfoList.get(id) != null ? bookInfoList.get(id).Detail
					: "";
		else return bookInfoList.size() > id && bookInfoList.get(id) != null ? bookInfoList.get(id).recommend
				: "";
	}

	private View.OnClickListener getListener(int id)
	{
		// Returns this adapter as the listener, so one onClick serves all six areas and tells them
		// apart by view id.
		return bookInfoList.size() > id && bookInfoList.get(id) != null ? BoutiqueSellwellAdapter.this
				: null;
	}

	private String getImgeUrl(int id)
	{
		return bookInfoList.size() > id && bookInfoList.get(id) != null ? bookInfoList.get(id).Webface
				: "";
	}

	@Override
	public void onClick(View v)
	{

		// An unknown view id falls through with index 0, which opens the first book.
		int id = 0;
		switch (v.getId())
		{
			case R.id.lo_boutique_sellwell_new:
				id = 1;
				break;
			case R.id.lo_boutique_sellwell_1:
				id = 0;
				break;
			case R.id.lo_boutique_sellwell_2:
				id = 2;
				break;
			case R.id.lo_boutique_sellwell_3:
				id = 3;
				break;
			case R.id.lo_boutique_sellwell_4:
				id = 4;
				break;
			case R.id.lo_boutique_sellwell_5:
				id = 5;
				break;

			default:
				break;
		}
		// Repeats the bounds and null checks, so a click never reads past the end of the list.
		if (bookInfoList != null && bookInfoList.size() > id && bookInfoList.get(id) != null)
		{
			Intent it = new Intent();
			// The selected BookInfo is passed to BookDetailActivity under the "bookInfo" extra
			// key.
			it.putExtra("bookInfo", bookInfoList.get(id));
			it.setClass(context, BookDetailActivity.class);
			context.startActivity(it);
			// This is called right after startActivity, so the custom slide-in and fade-out
			// animations replace the default transition.
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}

	}
}
