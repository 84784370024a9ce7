/*
 * Shows a list of consumption records, one row per record with its description and its time. Row
 * views are reused through a holder stored in each view's tag.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.been.ConsumerRecords;
import com.evrotia.bookweb3.R;

import java.util.List;

/**
 * @Title: ConsumerRecordsAdapter.java
 * @Package com.evrotia.bookv4.adapter
 */
public class ConsumerRecordsAdapter extends BaseAdapter
{

	private List<ConsumerRecords> list;
	private LayoutInflater layoutInflater;

	public ConsumerRecordsAdapter(Context context, List<ConsumerRecords> list)
	{
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup arg2)
	{
		ViewHold vh;
		// A row is inflated and its views are looked up only once; later calls take them from the
		// tag.
		if (conversView == null)
		{
			vh = new ViewHold();
			conversView = layoutInflater
					.inflate(R.layout.item_consumer_list, null);
			vh.recordsTv = (TextView) conversView.findViewById(R.id.tv_consumer_records);
			vh.dateTv = (TextView) conversView
					.findViewById(R.id.tv_consumer_date);
			conversView.setTag(vh);
		} else
		{
			vh = (ViewHold) conversView.getTag();
		}

		// Both texts are set on every call, so a recycled row never shows the previous record's
		// text.
		vh.dateTv.setText(list.get(position).add_time);
		vh.recordsTv.setText(list.get(position).info);
		return conversView;
	}

	private class ViewHold
	{
		TextView dateTv;
		TextView recordsTv;
	}
}
