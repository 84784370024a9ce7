/*
 * Lists style names in a popup ListView, one row per string, with each row's id equal to its
 * position.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookweb3.R;

import java.util.List;

/**
 * Rows of the bookshelf style popup. Each row's bookrack_style_tv holds the style name, which the
 * shelf reads back on a click.
 */
public class BookrackPopLVAdapter extends BaseAdapter {
	private Context context;
	private List<String> items;

	public BookrackPopLVAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a new row is inflated; a recycled row keeps its view and just gets the text for
			// its new position.
			convertView = LayoutInflater.from(context).inflate(R.layout.bookrack_pop_lv_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.bookrack_style_tv)).setText(items.get(position));
		return convertView;
	}
}
