/*
 * Binds ActivityGift records to dialog rows showing title, info and receive time, with one button
 * per row. The button text and its click result follow the same two string tests in the same
 * order. When is_start is "0" the row uses the time text; otherwise, when conditions is "0", it
 * uses the condition text. Only when neither holds does a click reach the listener with the row
 * position. Both tests read the list again at click time, so a click acts on the item currently at
 * that position.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookv4.widget.ReaderDialog;
import com.evrotia.bookweb3.R;

import java.util.List;

public class GiftListlAdapter extends BaseAdapter{
	List<ActivityGift> giftList;
	private Context context;
	ReaderDialog.OnDialogClickListener listener;
	public final static int REFRESH = 10102 ;
	
	public GiftListlAdapter(Context context, List<ActivityGift> giftList, ReaderDialog.OnDialogClickListener listener) {
		this.context = context;
		this.giftList = giftList;
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return giftList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(conversView == null){
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_dialog_gift, null);
			viewHolder.tv_vip_rank = (TextView) conversView.findViewById(R.id.tv_vip_rank);
			viewHolder.tv_gift_condition = (TextView) conversView.findViewById(R.id.tv_gift_condition);
			viewHolder.tv_gift_start = (TextView) conversView.findViewById(R.id.tv_gift_start);
			viewHolder.gift_btn = (Button) conversView.findViewById(R.id.gift_btn);
			conversView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) conversView.getTag();
		}
		
		viewHolder.tv_vip_rank.setText(giftList.get(position).title);
		viewHolder.tv_gift_condition.setText(giftList.get(position).info);
		viewHolder.tv_gift_start.setText(giftList.get(position).receive_time);
		// equals is called on is_start and conditions themselves, so both must be non-null for
		// every item or binding throws a NullPointerException.
		if(giftList.get(position).is_start.equals("0")){
			viewHolder.gift_btn.setText(context.getResources().getString(R.string.gift_list_btn_time));
		}else if(giftList.get(position).conditions.equals("0")) {
			viewHolder.gift_btn.setText(context.getResources().getString(R.string.gift_list_btn_condition));
		}else {
			viewHolder.gift_btn.setText(context.getResources().getString(R.string.gift_list_btn_obtain));
		}
		
		// A new listener is set on every bind and replaces the one from the row's previous
		// position, so a recycled button never reports a stale position.
		viewHolder.gift_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(giftList.get(position).is_start.equals("0")){
					// The first two branches only show a short toast with the same text the button
					// already shows.
					Toast.makeText(context, context.getResources().getString(R.string.gift_list_btn_time), Toast.LENGTH_SHORT).show();
				}else if(giftList.get(position).conditions.equals("0")) {
					Toast.makeText(context, context.getResources().getString(R.string.gift_list_btn_condition), Toast.LENGTH_SHORT).show();
				}else {
					listener.onDialogClick(position);
				}
			}
		});
		return conversView;
	}
	
	private class ViewHolder{
		TextView tv_vip_rank;
		TextView tv_gift_condition;
		TextView tv_gift_start;
		Button gift_btn;
	}
	
}
