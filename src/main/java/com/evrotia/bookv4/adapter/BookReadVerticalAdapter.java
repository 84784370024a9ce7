/*
 * Feeds rows of a vertical reading list. Each row is a ReadVerticalTextView sized to mHeight and
 * drawn through doTouchEvent with the shared BookPageFactoryVertical and the row's content.
 * getView passes whatever factory is set at bind time, which is null until setBookPageFactory is
 * called. setmHeight and setRefresh only change later binds, because they do not notify the list
 * themselves.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.evrotia.bookv4.been.ReadVerticalListData;
import com.evrotia.bookv4.widget.BookPageFactoryVertical;
import com.evrotia.bookv4.widget.ReadVerticalTextView;
import com.evrotia.bookweb3.R;

import java.util.List;

/** 
 * 小说阅读直排 列表
 */
public class BookReadVerticalAdapter extends BaseAdapter {

	private Context context;
	private List<ReadVerticalListData> list;
	BookPageFactoryVertical factory;
	/**
	 * The default is always replaced by the height passed to the constructor.
	 */
	private int mHeight = 320;
	private boolean refresh = false;

	public BookReadVerticalAdapter(Context context, List<ReadVerticalListData> list, int height) {
		this.context = context;
		this.list = list;
		this.mHeight = height;
	}

	public void setBookPageFactory(BookPageFactoryVertical bookh) {
		this.factory = bookh;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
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

		if (conversView == null) {
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_book_listview, null);
			viewHolder.menuNameTv = (ReadVerticalTextView) conversView.findViewById(R.id.tv_menu_name);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}
		// New layout params are built on every bind, so a height changed through setmHeight also
		// applies to recycled rows.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mHeight);
		viewHolder.menuNameTv.setLayoutParams(params);
		// The first row passes 0 as the last argument to doTouchEvent, and every other row passes
		// -1.
		if (position == 0) {
			viewHolder.menuNameTv.doTouchEvent(factory,(list.get(position).getContent()), refresh,0);
		}else{
			viewHolder.menuNameTv.doTouchEvent(factory,(list.get(position).getContent()), refresh,-1);
		}
		return conversView;
	}

	private class ViewHolder {
		ReadVerticalTextView menuNameTv;
	}
}
