/*
 * Shows up to ten books as text rows (type, title and author) inside a view that the caller
 * supplies, using a list passed to the constructor. initUI looks up the ten row containers and
 * thirty text views, fills them through initData, and then attaches this object as click listener
 * only to rows whose list element exists and is non-null. onClick maps a row's id to its index 0
 * to 9 and opens BookDetailActivity with that book. Rows without a book show empty text and get no
 * listener.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookweb3.R;

import java.util.List;

/**
 * 精品随便逛
 */
public class BoutiqueNewRankAdapter implements View.OnClickListener {
	private Activity context;
	private View newRankV;
	/**
	 * Read both for display and for clicks; it must be non-null because the getters call size()
	 * without a null check.
	 */
	private List<BookInfo> bookInfoList;
	// 随便逛逛
	private View recommand1V, recommand2V, recommand3V, recommand4V,
			recommand5V, recommand6V, recommand7V, recommand8V, recommand9V,
			recommand10V;
	private TextView recommand1NameTv, recommand2NameTv, recommand3NameTv,
			recommand4NameTv, recommand5NameTv, recommand6NameTv,
			recommand7NameTv, recommand8NameTv, recommand9NameTv,
			recommand10NameTv;
	private TextView recommand1FtypeTv, recommand2FtypeTv, recommand3FtypeTv,
			recommand4FtypeTv, recommand5FtypeTv, recommand6FtypeTv,
			recommand7FtypeTv, recommand8FtypeTv, recommand9FtypeTv,
			recommand10FtypeTv;
	/**
	 * Row n (counting from 1) maps to list index n-1 across all four groups of views.
	 */
	private TextView recommand1AuthorTv, recommand2AuthorTv, recommand3AuthorTv,
			recommand4AuthorTv, recommand5AuthorTv, recommand6AuthorTv,
			recommand7AuthorTv, recommand8AuthorTv, recommand9AuthorTv,
			recommand10AuthorTv;

	/**
	 * All binding happens in this constructor, and the list stays fixed for the life of the
	 * adapter.
	 */
	public BoutiqueNewRankAdapter(Activity context, View newRankV, List<BookInfo> bookList) {
		this.context = context;
		this.newRankV = newRankV;
		bookInfoList = bookList;
		initUI();
	}

	private void initUI() {
		recommand1V = newRankV.findViewById(R.id.lo_newrank_1);
		recommand2V = newRankV.findViewById(R.id.lo_newrank_2);
		recommand3V = newRankV.findViewById(R.id.lo_newrank_3);
		recommand4V = newRankV.findViewById(R.id.lo_newrank_4);
		recommand5V = newRankV.findViewById(R.id.lo_newrank_5);
		recommand6V = newRankV.findViewById(R.id.lo_newrank_6);
		recommand7V = newRankV.findViewById(R.id.lo_newrank_7);
		recommand8V = newRankV.findViewById(R.id.lo_newrank_8);
		recommand9V = newRankV.findViewById(R.id.lo_newrank_9);
		recommand10V = newRankV.findViewById(R.id.lo_newrank_10);
		recommand1NameTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_1_book_name);
		recommand2NameTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_2_book_name);
		recommand3NameTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_3_book_name);
		recommand4NameTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_4_book_name);
		recommand5NameTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_5_book_name);
		recommand6NameTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_6_book_name);
		recommand7NameTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_7_book_name);
		recommand8NameTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_8_book_name);
		recommand9NameTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_9_book_name);
		recommand10NameTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_10_book_name);
		recommand1FtypeTv = (TextView) newRankV
				.findViewById(R.id.tv_tv_rank_1_kind);
		recommand2FtypeTv = (TextView) newRankV
				.findViewById(R.id.tv_tv_rank_2_kind);
		recommand3FtypeTv = (TextView) newRankV
				.findViewById(R.id.tv_tv_rank_3_kind);
		recommand4FtypeTv = (TextView) newRankV
				.findViewById(R.id.tv_tv_rank_4_kind);
		recommand5FtypeTv = (TextView) newRankV
				.findViewById(R.id.tv_tv_rank_5_kind);
		recommand6FtypeTv = (TextView) newRankV
				.findViewById(R.id.tv_tv_rank_6_kind);
		recommand7FtypeTv = (TextView) newRankV
				.findViewById(R.id.tv_tv_rank_7_kind);
		recommand8FtypeTv = (TextView) newRankV
				.findViewById(R.id.tv_tv_rank_8_kind);
		recommand9FtypeTv = (TextView) newRankV
				.findViewById(R.id.tv_tv_rank_9_kind);
		recommand10FtypeTv = (TextView) newRankV
				.findViewById(R.id.tv_tv_rank_10_kind);
		recommand1AuthorTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_1_author);
		recommand2AuthorTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_2_author);
		recommand3AuthorTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_3_author);
		recommand4AuthorTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_4_author);
		recommand5AuthorTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_5_author);
		recommand6AuthorTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_6_author);
		recommand7AuthorTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_7_author);
		recommand8AuthorTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_8_author);
		recommand9AuthorTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_9_author);
		recommand10AuthorTv = (TextView) newRankV
				.findViewById(R.id.tv_index_rank_10_author);
		// This call and the listener setup below both read bookInfoList, which the constructor
		// assigns before initUI.
		initData();

		// getListener returns this only for an existing, non-null element and null otherwise,
		// which leaves that row without a click listener; with seven books, for example, rows 8 to
		// 10 get null.
		recommand1V.setOnClickListener(getListener(0));
		recommand2V.setOnClickListener(getListener(1));
		recommand3V.setOnClickListener(getListener(2));
		recommand4V.setOnClickListener(getListener(3));
		recommand5V.setOnClickListener(getListener(4));
		recommand6V.setOnClickListener(getListener(5));
		recommand7V.setOnClickListener(getListener(6));
		recommand8V.setOnClickListener(getListener(7));
		recommand9V.setOnClickListener(getListener(8));
		recommand10V.setOnClickListener(getListener(9));

	}

	/**
	 * Each row reads the same index through all three getters, so a row shows the type, name and
	 * author of a single book.
	 */
	private void initData() {
		recommand1FtypeTv.setText(getType(0));
		recommand2FtypeTv.setText(getType(1));
		recommand3FtypeTv.setText(getType(2));
		recommand4FtypeTv.setText(getType(3));
		recommand5FtypeTv.setText(getType(4));
		recommand6FtypeTv.setText(getType(5));
		recommand7FtypeTv.setText(getType(6));
		recommand8FtypeTv.setText(getType(7));
		recommand9FtypeTv.setText(getType(8));
		recommand10FtypeTv.setText(getType(9));

		recommand1NameTv.setText(getName(0));
		recommand2NameTv.setText(getName(1));
		recommand3NameTv.setText(getName(2));
		recommand4NameTv.setText(getName(3));
		recommand5NameTv.setText(getName(4));
		recommand6NameTv.setText(getName(5));
		recommand7NameTv.setText(getName(6));
		recommand8NameTv.setText(getName(7));
		recommand9NameTv.setText(getName(8));
		recommand10NameTv.setText(getName(9));

		recommand1AuthorTv.setText(getAuthor(0));
		recommand2AuthorTv.setText(getAuthor(1));
		recommand3AuthorTv.setText(getAuthor(2));
		recommand4AuthorTv.setText(getAuthor(3));
		recommand5AuthorTv.setText(getAuthor(4));
		recommand6AuthorTv.setText(getAuthor(5));
		recommand7AuthorTv.setText(getAuthor(6));
		recommand8AuthorTv.setText(getAuthor(7));
		recommand9AuthorTv.setText(getAuthor(8));
		recommand10AuthorTv.setText(getAuthor(9));
	}

	/**
	 * Returns element i's Author, or "" when element i is missing or null.
	 */
	private String getAuthor(int i) {
		return (bookInfoList.size() > i && bookInfoList.get(i) != null) ? bookInfoList
				.get(i).Author
				: "";
	}

	private String getName(int i) {
		return (bookInfoList.size() > i && bookInfoList.get(i) != null) ? bookInfoList
				.get(i).BookName
				: "";
	}

	/**
	 * Wraps the type in square brackets, so FtypeName "X" shows as "[X]"; a missing element yields
	 * "" with no brackets.
	 */
	private String getType(int i) {
		return (bookInfoList.size() > i && bookInfoList.get(i) != null) ? "["
				+ bookInfoList.get(i).FtypeName + "]" : "";
	}

	/**
	 * Decides for each row, once at setup, whether that row responds to taps.
	 */
	private View.OnClickListener getListener(int i) {
		return (bookInfoList.size() > i && bookInfoList.get(i) != null) ? this
				: null;
	}

	@Override
	public void onClick(View v) {
		// Any id outside the ten rows leaves index 0.
		int index = 0;
		switch (v.getId()) {
		case R.id.lo_newrank_1:
			index = 0;
			break;
		case R.id.lo_newrank_2:
			index = 1;
			break;
		case R.id.lo_newrank_3:
			index = 2;
			break;
		case R.id.lo_newrank_4:
			index = 3;
			break;
		case R.id.lo_newrank_5:
			index = 4;
			break;
		case R.id.lo_newrank_6:
			index = 5;
			break;
		case R.id.lo_newrank_7:
			index = 6;
			break;
		case R.id.lo_newrank_8:
			index = 7;
			break;
		case R.id.lo_newrank_9:
			index = 8;
			break;
		case R.id.lo_newrank_10:
			index = 9;
			break;
		default:
			break;
		}
		// Checks bounds and null again, so an unmatched view id opens a book only when element 0
		// exists.
		if (bookInfoList != null && bookInfoList.size() > index&&bookInfoList.get(index)!=null) {			
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(index));
			intent.setClass(context, BookDetailActivity.class);
			context.startActivity(intent);	
			// Called right after startActivity, where Android expects it, so the new screen enters
			// with push_left_in while this one leaves with alpha_out.
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

}
