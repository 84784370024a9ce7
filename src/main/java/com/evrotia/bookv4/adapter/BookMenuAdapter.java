/*
 * Renders a book's chapter list. The last-read chapter is highlighted with the reading percentage,
 * and other chapters are marked as cached, VIP not bought, bought, or plain. The constructor
 * replaces a null or empty lastMenu with "0" and percent with "0.0%". This lets getView parse
 * lastMenu as an int on every bind and always have a percentage to show.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookweb3.R;

import java.util.List;

public class BookMenuAdapter extends BaseAdapter{
	
	private Context context;
	private List<BookMenu> list;
	private String percent;
	private String lastMenu;
	
	/**
	 * lastMenu is a chapter index held as a decimal string. getView parses it with
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException when rows are bound.
	 */
	public BookMenuAdapter(Context context, List<BookMenu> list, String lastMenu, String percent ){
		this.context = context;
		this.list = list;
		this.percent = percent;
		if(lastMenu != null && !lastMenu.equals("")){
			this.lastMenu = lastMenu;
		}else{
			this.lastMenu = "0";
		}
		if(percent != null && !percent.equals("")){
			this.percent = percent;
		}else{
			this.percent = "0.0%";
		}
		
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
		ViewHolder viewHolder = null;
		if(conversView == null){
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_book_menu, null);
			viewHolder.menuNameTv = (TextView)conversView.findViewById(R.id.tv_menu_name);
			viewHolder.menuStateTv = (TextView)conversView.findViewById(R.id.tv_menu_type);
			conversView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)conversView.getTag();
		}
		viewHolder.menuNameTv.setText(list.get(position).MenuName);
		
		// The checks run in order: the last-read chapter wins over the cached flag, and the cached
		// flag wins over the VIP checks. With lastMenu "3" and percent "42.5%", row 3 shows
		// "[42.5%]" in the accent colour even when it is cached.
		if(Integer.parseInt(lastMenu) == position){
			viewHolder.menuNameTv.setTextColor(context.getResources().getColor(R.color._c58d55));
			viewHolder.menuStateTv.setTextColor(context.getResources().getColor(R.color._c58d55));
			viewHolder.menuStateTv.setText("["+percent+"]");
		}else if(list.get(position).isCache){
			// Every branch sets the name colour explicitly, because a recycled row may still carry
			// the accent colour from the last-read chapter.
			viewHolder.menuNameTv.setTextColor(Color.BLACK);
			viewHolder.menuStateTv.setText("已缓存");
			viewHolder.menuStateTv.setTextColor(context.getResources().getColor(R.color._888888));
		}else{
			viewHolder.menuNameTv.setTextColor(Color.BLACK);
			// A VIP chapter without an order shows "[VIP]", a VIP chapter with an order shows the
			// bought string, and a non-VIP chapter shows empty text.
			if(list.get(position).IsVip && !list.get(position).HasOrder){
				viewHolder.menuStateTv.setText("[VIP]");
				viewHolder.menuStateTv.setTextColor(context.getResources().getColor(R.color.item_book_menu_vip));
			}else if(list.get(position).IsVip && list.get(position).HasOrder){
				viewHolder.menuStateTv.setText(R.string.book_menu_has_buy);
				viewHolder.menuStateTv.setTextColor(Color.BLACK);
			}else{
				viewHolder.menuStateTv.setText("");
				viewHolder.menuStateTv.setTextColor(Color.BLACK);
			}
			
		}
		return conversView;
	}
	
	private class ViewHolder{
		TextView menuNameTv;
		TextView menuStateTv;
	}

}
