/*
 * Shows reading special-effect options as list rows: each ReadSettingBg gives a string resource id
 * shown as text and a selected flag that shows or hides a check image.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.been.ReadSettingBg;
import com.evrotia.bookweb3.R;

import java.util.List;

public class ReadSetingSpecialEAdapter extends BaseAdapter {
	private Context context;
	private List<ReadSettingBg> readSettingBgs;
	
	public ReadSetingSpecialEAdapter(Context context,
			List<ReadSettingBg> readSettingBgs) {
		super();
		this.context = context;
		this.readSettingBgs = readSettingBgs;
	}

	@Override
	public int getCount() {
		return readSettingBgs.size();
	}

	@Override
	public Object getItem(int position) {
		return readSettingBgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		// Child views are looked up once per new row; recycled rows reuse the ViewHold stored in
		// the tag and skip findViewById.
		if(convertView==null){
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_read_special_effects, null);
			viewHold.iv_readseting_bg = (TextView)convertView.findViewById(R.id.iv_readseting_bg);
			viewHold.iv_readsetting_select = (ImageView)convertView.findViewById(R.id.iv_readsetting_select);
			
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHold)convertView.getTag();
		}
		// getBg() must return a string resource id, because getString throws
		// Resources.NotFoundException for an unknown id.
		viewHold.iv_readseting_bg.setText(context.getResources().getString(readSettingBgs.get(position).getBg()));
		// Both branches are needed because recycled rows keep the previous row's visibility;
		// without the GONE branch a reused row could still show the check image.
		if(readSettingBgs.get(position).isSelect()){
			viewHold.iv_readsetting_select.setVisibility(View.VISIBLE);
		}else{
			viewHold.iv_readsetting_select.setVisibility(View.GONE);
		}
		return convertView;
	}

	
	private class ViewHold{
		ImageView iv_readsetting_select;
		TextView iv_readseting_bg;
	}

}
