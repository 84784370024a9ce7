/*
 * Shows recharge records as rows of info text and reach time. Each row's two TextViews are reused
 * through a holder kept in the view tag.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.been.RechargeRecords;
import com.evrotia.bookweb3.R;

import java.util.List;

public class ReChargeRecordsAdapter extends BaseAdapter{

	private List<RechargeRecords> list;
	private LayoutInflater layoutInflater;
	
	public ReChargeRecordsAdapter(Context context, List<RechargeRecords> list){
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View conversView, ViewGroup parent) {
		ViewHold viewHold;
		// A row is inflated only when no view is recycled; otherwise its holder comes back from
		// the tag.
		if(conversView == null){
			viewHold = new ViewHold();
			conversView = layoutInflater.inflate(R.layout.item_consumer_list, null);
			viewHold.recordsTv = (TextView) conversView.findViewById(R.id.tv_consumer_records);
			viewHold.dateTv = (TextView) conversView.findViewById(R.id.tv_consumer_date);
			conversView.setTag(viewHold);
		}else{
			viewHold = (ViewHold) conversView.getTag();
		}
		
		// Both values are set on every bind, so a recycled row never shows an old record.
		viewHold.dateTv.setText(list.get(position).reach_time);
		viewHold.recordsTv.setText(list.get(position).info);
		
		return conversView;
	}
	
	private class ViewHold{
		TextView dateTv;
		TextView recordsTv;
	}

}
