/*
 * Feeds a grid with one cell per BookInfo. The constructor sets up one FinalBitmap with its
 * loading and fail images, and getView inflates a cell once and sizes its cover; on every call,
 * for a new or a recycled cell, it then loads the cover from Webface and sets the name.
 */
package com.evrotia.bookv4.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookweb3.R;

import java.util.List;

/**
 * Cells of the related-books grid: cover and name. Covers are cellWidth wide at a 3:4 ratio.
 */
public class BookRelatedAdapter extends BaseAdapter {
	private BookDetailActivity activity;
	private List<BookInfo> books;
	private int cellWidth;
	private FinalBitmap finalBitmap;

	public BookRelatedAdapter(BookDetailActivity activity, List<BookInfo> books, int cellWidth) {
		this.activity = activity;
		this.books = books;
		this.cellWidth = cellWidth;
		finalBitmap = FinalBitmap.create(activity);
		finalBitmap.configLoadingImage(R.drawable.img_default);
		finalBitmap.configLoadfailImage(R.drawable.img_default_failed);
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_book_related, parent, false);
			ImageView cover = (ImageView) convertView.findViewById(R.id.iv_book_related_item);
			// Sizing runs only when a cell is first inflated, since a recycled cell keeps its
			// layout params; the height is cellWidth * 4 / 3 in integer math, so 150 gives 200 and
			// 100 gives 133.
			cover.getLayoutParams().width = cellWidth;
			cover.getLayoutParams().height = cellWidth * 4 / 3;
		}
		BookInfo book = books.get(position);
		// Runs for recycled cells too; FinalBitmap drops a late result for a view that has since
		// asked for another image.
		finalBitmap.display((ImageView) convertView.findViewById(R.id.iv_book_related_item), book.Webface);
		((TextView) convertView.findViewById(R.id.book_name)).setText(book.BookName);
		return convertView;
	}
}
