/*
 * Binds dolls to rows, each with its picture and a button. The button is either a disabled "owned"
 * label or an enabled price that reports a buy click. Buying is left to the activity's listener,
 * which receives the row position and the doll's month value.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.evrotia.bookv4.been.Doll;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.UserDollActivity;
import com.evrotia.bookweb3.R;

import java.util.List;

/**
 * @Title: DollsAdapter.java
 * @Package com.evrotia.bookv4.adapter
 */
public class DollsAdapter extends BaseAdapter{

	private Context context;
	private List<Doll> dollList;
	private UserDollActivity.OnBuyDollListener listener;
	private FinalBitmap fb;

	public DollsAdapter(Context context, List<Doll> dollList, UserDollActivity.OnBuyDollListener listener) {
		super();
		this.context = context;
		this.dollList = dollList;
		this.listener = listener;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default);
	}

	@Override
	public int getCount() {
		return dollList.size();
	}

	@Override
	public Object getItem(int position) {
		return dollList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if(convertView == null){
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_doll, null);
			viewHold.dollIv = (ImageView) convertView.findViewById(R.id.iv_doll);
			viewHold.statusBt = (Button) convertView.findViewById(R.id.bt_doll_status);
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHold) convertView.getTag();
		}
		// A has_doll value of "1" means the doll is owned; any other value shows the price.
		if(dollList.get(position).has_doll.equals("1")){
			viewHold.statusBt.setText(R.string.doll_own);
			viewHold.statusBt.setBackgroundResource(R.color.doll_status_bg);
			// Disabling the button also stops a listener left by an earlier recycled row from
			// firing.
			viewHold.statusBt.setEnabled(false);
		}else{
			String guili = context.getResources().getString(R.string.doll_money);
			// The price text is the money value followed directly by the currency string from
			// resources, with no space between them.
			viewHold.statusBt.setText(dollList.get(position).money+guili);
			viewHold.statusBt.setBackgroundResource(R.drawable.selector_bt_buy_doll);
			viewHold.statusBt.setEnabled(true);
			viewHold.statusBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is final, so each new listener keeps the row it was created for.
					listener.onBuyClick(position,dollList.get(position).month);
				}
			});
		}
		// The picture loads for every row, owned or not, and shows the default image while loading
		// and on failure.
		fb.display(viewHold.dollIv, dollList.get(position).doll_pic);
		return convertView;
	}
	private class ViewHold{
		ImageView  dollIv;
		Button statusBt;
	}
}
