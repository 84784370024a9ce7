/*
 * Lists books by name with their type name in square brackets. Row views are reused through a
 * holder stored in each view's tag.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookweb3.R;

import java.util.List;

public class LabelBookAdapter extends BaseAdapter {

	private Context context;
	private List<BookInfo> labelBookList;
	
	public LabelBookAdapter(Context context, List<BookInfo> labelBookList){
		this.context = context;
		this.labelBookList = labelBookList;
	}
	
	@Override
	public int getCount() {
		return labelBookList.size();
	}

	@Override
	public Object getItem(int position) {
		return labelBookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Views are found once per inflated row and cached in the tag, so a recycled row only has
		// its text replaced.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_guess_label_book, null);
			viewHolder.bookNameTv = (TextView) convertView.findViewById(R.id.tv_label_book_name);
			viewHolder.bookTypeTv = (TextView) convertView.findViewById(R.id.tv_label_book_type);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.bookNameTv.setText(labelBookList.get(position).BookName);
		// String concatenation turns a FtypeName of "Fantasy" into "[Fantasy]" and a null one into
		// "[null]".
		viewHolder.bookTypeTv.setText("[" + labelBookList.get(position).FtypeName + "]");
		
		return convertView;
	}
	
	private class ViewHolder{
		public TextView bookNameTv;
		public TextView bookTypeTv;
	}

}
