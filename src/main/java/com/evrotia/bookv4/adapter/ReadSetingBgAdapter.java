/*
 * Shows reading background swatches. Each row is filled with its item's color and shows a
 * selection mark only when that item is selected.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrotia.bookv4.been.ReadSettingBg;
import com.evrotia.bookweb3.R;

import java.util.List;

public class ReadSetingBgAdapter extends BaseAdapter {

	private Context context;
	private List<ReadSettingBg> readSettingBgs;
	
	/**
	 * Chooses the row layout: 0 uses item_read_setting_bg and any other value uses
	 * item_read_setting_one_bg. It is fixed at construction, so every recycled view has the same
	 * layout.
	 */
	int index=0;
	
	public ReadSetingBgAdapter(Context context, List<ReadSettingBg> readSettingBgs,int index){
		this.context = context;
		this.readSettingBgs = readSettingBgs;
		this.index=index;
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
		ViewHold viewHold = null;
		if(convertView == null){
			viewHold = new ViewHold();
			if(index==0){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_read_setting_bg, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.item_read_setting_one_bg, null);
			}
			
			viewHold.iv_readseting_bg = (ImageView) convertView.findViewById(R.id.iv_readseting_bg);
			viewHold.iv_readsetting_select = (ImageView) convertView.findViewById(R.id.iv_readsetting_select);
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHold) convertView.getTag();
		}
		// getBg is used as a color value, not a resource id.
		viewHold.iv_readseting_bg.setBackgroundColor(readSettingBgs.get(position).getBg());
		// Visibility is set in both branches because a recycled row may still carry another item's
		// mark.
		if(readSettingBgs.get(position).isSelect()){
			viewHold.iv_readsetting_select.setVisibility(View.VISIBLE);
		}else{
			viewHold.iv_readsetting_select.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private class ViewHold{
		ImageView iv_readseting_bg;
		ImageView iv_readsetting_select;
	}

}
