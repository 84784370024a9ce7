/*
 * Lists ranking entries with book name, author, cover and one statistic line. The statistic is
 * chosen by the sort value fixed at construction. A single FinalBitmap instance is created per
 * adapter and uses img_default both while loading and on failure. Each bind requests the cover
 * from the entry's Webface.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookweb3.R;

import java.util.List;

public class BookRankAdapter extends BaseAdapter{
	
	private Context context;
	private List<BookInfo> bookList;
	private FinalBitmap fb;
	/**
	 * sort picks which statistic appears on the stat line. Values 0 to 6 are handled, and any
	 * other value leaves that view with whatever text it already had.
	 */
	private int sort = 0;
	
	public BookRankAdapter(Context context, List<BookInfo> bookList,int sort){
		this.context = context;
		this.bookList = bookList;
		this.sort = sort;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default);
	}

	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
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
			conversView = LayoutInflater.from(context).inflate(R.layout.item_rank, null);
			viewHolder.bookNameTv = (TextView)conversView.findViewById(R.id.tv_rank_item_book_name);
			viewHolder.authorTv = (TextView)conversView.findViewById(R.id.tv_rank_item_author);
			viewHolder.updateTimeTv = (TextView)conversView.findViewById(R.id.tv_rank_item_update);
			viewHolder.bookPicIv = (ImageView)conversView.findViewById(R.id.iv_rank_item);
			viewHolder.bookTypeYv = (TextView)conversView.findViewById(R.id.tv_rank_item_book_type);
			conversView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)conversView.getTag();
		}
		
		// The type label is hidden on every bind, even though its bracketed text is still set
		// below.
		viewHolder.bookTypeYv.setVisibility(View.GONE);
		
		viewHolder.bookNameTv.setText(bookList.get(position).BookName);
		viewHolder.authorTv.setText(bookList.get(position).Author);
		
		viewHolder.bookTypeYv.setText("["+bookList.get(position).FtypeName+"]");
		// 按排行类型显示不同的统计信息
		if(sort == 0){
			// Sort 0 shows the newest chapter name, and sort 1 shows the word count between tip3
			// and tip4. Sorts 2 and 6 show the collect count between tip1 and tip5. Sorts 3, 4 and
			// 5 show the hit count between tip1 and tip2; for example, sort 3 with Wapallhit 1200
			// gives tip1 + "1200" + tip2.
			viewHolder.updateTimeTv.setText(bookList.get(position).NewMenu);
		}else if(sort==1){
			viewHolder.updateTimeTv.setText(context.getResources().getString(R.string.book_reanking_tip3) + bookList.get(position).Wordsum +  context.getResources().getString(R.string.book_reanking_tip4));
		}else if(sort==2){
			viewHolder.updateTimeTv.setText(context.getResources().getString(R.string.book_reanking_tip1) + bookList.get(position).Wapallcollect + context.getResources().getString(R.string.book_reanking_tip5));
		}else if(sort==3){
			viewHolder.updateTimeTv.setText(context.getResources().getString(R.string.book_reanking_tip1) + bookList.get(position).Wapallhit + context.getResources().getString(R.string.book_reanking_tip2));
		}else if(sort==4){
			viewHolder.updateTimeTv.setText(context.getResources().getString(R.string.book_reanking_tip1) + bookList.get(position).Wapallhit + context.getResources().getString(R.string.book_reanking_tip2));
		}else if(sort==5){
			viewHolder.updateTimeTv.setText(context.getResources().getString(R.string.book_reanking_tip1) + bookList.get(position).Wapallhit + context.getResources().getString(R.string.book_reanking_tip2));
		}else if(sort==6){
			viewHolder.updateTimeTv.setText(context.getResources().getString(R.string.book_reanking_tip1) + bookList.get(position).Wapallcollect + context.getResources().getString(R.string.book_reanking_tip5));
		}
		
		// FinalBitmap shows the placeholder until the cover arrives.
		fb.display(viewHolder.bookPicIv, bookList.get(position).Webface);
		return conversView;
	}
	
	private class ViewHolder{
		TextView bookNameTv;
		TextView authorTv;
		TextView updateTimeTv;
		TextView bookTypeYv;
		ImageView bookPicIv;
	}

}
