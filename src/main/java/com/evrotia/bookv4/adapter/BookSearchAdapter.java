/*
 * Shows search results with book name, author, a hit-count line and a cover image. The hit-count
 * line puts the count between a left and a right string resource. Covers load through a
 * FinalBitmap created in the constructor, which uses img_default both while loading and on
 * failure.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.been.BookSearch;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookweb3.R;

import java.util.List;

public class BookSearchAdapter extends BaseAdapter{
	
	private Context context;
	private List<BookSearch> list;
	
	private FinalBitmap finalBitmap;
	
	public BookSearchAdapter(Context context, List<BookSearch> list){
		this.context = context;
		this.list = list;
		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configLoadfailImage(R.drawable.img_default);
		finalBitmap.configLoadingImage(R.drawable.img_default);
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
		// Rows are inflated only when no recycled view is passed in. Otherwise the cached holder
		// is read from the view's tag.
		ViewHolder viewHold = null;
		if(conversView == null){
			
			viewHold = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_book_search, null);	
			viewHold.bookNameTv = (TextView)conversView.findViewById(R.id.tv_search_item_book_name);
			viewHold.authorTv = (TextView)conversView.findViewById(R.id.tv_search_item_author);
			viewHold.bookpicIv = (ImageView)conversView.findViewById(R.id.iv_search_item);
			viewHold.searchUpdate = (TextView)conversView.findViewById(R.id.tv_search_item_update);
			conversView.setTag(viewHold);
			
		}else{
			viewHold = (ViewHolder)conversView.getTag();
		}
		
		viewHold.bookNameTv.setText(list.get(position).BookName);
		viewHold.authorTv.setText(list.get(position).Author);
		
		
		// The hit count is joined between the two resource strings; for example, Wapallhit 350
		// gives left + "350" + right.
		String searchText = context.getString(R.string.book_search_tip_left)+list.get(position).Wapallhit+context.getString(R.string.book_search_tip_right);
		viewHold.searchUpdate.setText(searchText);
		
		// The cover is requested on every bind from the entry's Webface, so a recycled row gets
		// the image for its new position.
		finalBitmap.display(viewHold.bookpicIv, list.get(position).Webface);
		return conversView;
	}
	
	private class ViewHolder{
		TextView bookNameTv;
		TextView authorTv;
		TextView searchUpdate;
		ImageView bookpicIv;
	}

}
