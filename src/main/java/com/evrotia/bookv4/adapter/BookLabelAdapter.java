/*
 * Binds a list of bookmark entries to rows that show the read time, the trimmed content and a
 * delete icon. Tapping delete calls BookLabelUtil.RemoveBookLabelByBookId on a new background
 * thread, using the entry's book_id and buf_begin. On success it sends a REFRESH message with the
 * row position to the handler supplied by the caller. That caller is left to update the list and
 * views on its own thread.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.been.BookLabel;
import com.evrotia.bookv4.logic.BookLabelUtil;
import com.evrotia.bookweb3.R;

import java.util.List;

public class BookLabelAdapter extends BaseAdapter{
	
	private Context context;
	private List<BookLabel> list;
	/**
	 * The caller's handler must match this what value. arg1 carries the position of the row whose
	 * bookmark was removed.
	 */
	public final static int REFRESH = 10102;
	Handler handler;

	public BookLabelAdapter(Context context, List<BookLabel> list, Handler handler) {
		super();
		this.context = context;
		// The caller's list is kept by reference, so changes the caller makes to it appear the
		// next time rows are bound.
		this.list = list;
		this.handler = handler;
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
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(conversView == null){
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_book_label, null);
			viewHolder.labelTime = (TextView)conversView.findViewById(R.id.tv_label_time);
			viewHolder.labelContent = (TextView)conversView.findViewById(R.id.tv_label_content);
			viewHolder.labelDelete = (ImageView)conversView.findViewById(R.id.label_delete_btn);		
			conversView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)conversView.getTag();
		}
		
		viewHolder.labelTime.setText(list.get(position).read_time);
		// A null content still sets empty text, so a recycled row never keeps the previous row's
		// content.
		if(list.get(position).read_content!=null){
			// Besides trim(), every full-width space character inside the text is removed, not
			// only at the ends.
			viewHolder.labelContent.setText(list.get(position).read_content.toString().trim().replace("　",""));
		}else{
			viewHolder.labelContent.setText("");
		}
		// The listener is replaced on every bind, so a recycled row's icon always deletes the
		// entry for the position it currently shows.
		viewHolder.labelDelete.setOnClickListener(new View.OnClickListener() {
//			删除书签的方法
			@Override
			public void onClick(View v) {
				// The removal runs off the UI thread. The result goes back only through the
				// handler, and a failed delete sends nothing.
				new Thread(new Runnable() {					
					@Override
					public void run() {						
						BookLabelUtil bookLabelUtil = new BookLabelUtil();
						boolean deleteFlag =bookLabelUtil.RemoveBookLabelByBookId(list.get(position).book_id, list.get(position).buf_begin);
						 
						if(deleteFlag){
							Message message = new Message();
							message.what = REFRESH;
							message.arg1 = position;
							handler.sendMessage(message);
						}
					}
				}).start();
			}
		});
		
		return conversView;
		
	}
	
	private void removeLabel(final int position){
	}
		
	
	/**
	 * Caches the row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	private class ViewHolder{
		TextView labelTime;
		TextView labelContent;
		ImageView labelDelete;
	}

}
