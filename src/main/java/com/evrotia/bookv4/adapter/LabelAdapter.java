/*
 * Shows user labels in a grid, one cell per UserLabel. getView reads selected and StypeName from
 * the item on each call, so changing selected and refreshing the adapter redraws the cell.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.been.UserLabel;
import com.evrotia.bookweb3.R;

import java.util.List;

/**
 * Cells of one label group: the label name, and for a chosen label (selected == 1) a frame and a
 * ticked option icon.
 */
public class LabelAdapter extends BaseAdapter {
	private Context context;
	private List<UserLabel> labels;

	public LabelAdapter(Context context, List<UserLabel> labels) {
		this.context = context;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_label, parent, false);
		}
		UserLabel label = labels.get(position);
		// Only the value 1 counts as chosen; any other value draws the unchosen state.
		boolean selected = label.selected == 1;
		TextView name = (TextView) convertView.findViewById(R.id.tv_label_name);
		name.setText(label.StypeName);
		// Both the frame and the icon are set in either case, so a recycled cell never keeps the
		// previous label's state; INVISIBLE rather than GONE keeps the frame's space in the
		// layout.
		convertView.findViewById(R.id.tv_label_select).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		((ImageView) convertView.findViewById(R.id.iv_label_select)).setImageResource(
				selected ? R.drawable.label_option_select : R.drawable.label_option_def);
		return convertView;
	}
}
