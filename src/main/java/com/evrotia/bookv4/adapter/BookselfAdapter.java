/*
 * Lists bookshelf entries as rows, one per BookInfo, for an AdapterView. getView inflates a row
 * once and keeps its child views in a ViewHold stored as the view's tag. On every call it rebinds
 * each field from the book at that position, and every branch writes a value so recycled rows show
 * nothing from their last book. The public showCheckBox flag and checkMap are read only while
 * binding, so changes to them appear when rows are next drawn. Covers load through a FinalBitmap
 * that the constructor sets up with loading and failure images.
 */
package com.evrotia.bookv4.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.ui.BookREActivity;
import com.evrotia.bookweb3.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class BookselfAdapter extends BaseAdapter {
	
	private static final String TAG = BookselfAdapter.class.getSimpleName();
	
	private List<BookInfo> bookList;
	private Context context;
	private FinalBitmap finalBitmap;

	public boolean showCheckBox = false;// 是否显示复选框
	/**
	 * Check state is keyed by row position, not by book; a position with no entry shows unchecked.
	 */
	public Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();

	public BookselfAdapter(Context context, List<BookInfo> bookList) {
		this.context = context;
		this.bookList = bookList;
		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configLoadfailImage(R.drawable.img_default_failed);
		finalBitmap.configLoadingImage(R.drawable.img_default);
	}

	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, the same value as getItemId, not the BookInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converseView, ViewGroup parent) {
		ViewHold viewHold;
		if (converseView == null) {
			viewHold = new ViewHold();
			converseView = LayoutInflater.from(context).inflate(R.layout.item_book_collection, null);
			viewHold.bookNameTv = (TextView) converseView.findViewById(R.id.tv_collection_bookname);
			viewHold.deleteCb = (CheckBox) converseView.findViewById(R.id.cb_collection_delete);
			viewHold.update_status = (ImageView) converseView.findViewById(R.id.update_status); // 本地阅读中是否有更新
			viewHold.Webface = (ImageView) converseView.findViewById(R.id.Webface);
			viewHold.currentRead = (TextView) converseView.findViewById(R.id.currentRead);
			viewHold.updateMenu = (TextView) converseView.findViewById(R.id.updateMenu);
			viewHold.newest = (TextView) converseView.findViewById(R.id.newest);
			viewHold.comment_star = (ImageView) converseView.findViewById(R.id.comment_star);
			viewHold.add = (TextView) converseView.findViewById(R.id.add);
			// The listener is attached only when a row is first inflated and does not depend on
			// position, so recycled rows keep it. A click casts context to Activity, so the
			// adapter must be built with an Activity context. The result comes back under request
			// code 3.
			viewHold.add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, BookREActivity.class);
					((Activity)context).startActivityForResult(intent, 3);
				}
			}
			);
			viewHold.converse_layout = (RelativeLayout) converseView.findViewById(R.id.converse_layout);
			converseView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) converseView.getTag();
		}
		
		BookInfo bookInfo = bookList.get(position);

		viewHold.deleteCb.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		if (checkMap.containsKey(position)) {
			viewHold.deleteCb.setChecked(checkMap.get(position));
		} else {
			viewHold.deleteCb.setChecked(false);
		}

		viewHold.bookNameTv.setText(bookInfo.BookName);
		// 当前阅读是否为空
		if (StringUtils.isEmpty(bookInfo.currentMenu)) {
			viewHold.currentRead.setText(context.getResources().getString(R.string.no_label));
		}  
		else {
			viewHold.currentRead.setText(bookInfo.currentMenu);
		}

		// Only Status -1 always blanks the update labels. Status 2 and every other value show the
		// newest-chapter label when NewMenu is non-empty, and blank both views otherwise.
		if (bookInfo.Status == 2) {
			if (!StringUtils.isEmpty(bookInfo.NewMenu)) {
				viewHold.newest.setText(context.getResources().getString(R.string.newest));
				viewHold.updateMenu.setText(bookInfo.NewMenu);
			} else {
				viewHold.updateMenu.setText("");
				viewHold.newest.setText("");
			}
		} else if (bookInfo.Status == -1) {
			viewHold.updateMenu.setText("");
			viewHold.newest.setText("");
		} else {
			if(!StringUtils.isEmpty(bookInfo.NewMenu)){
				viewHold.newest.setText(context.getResources().getString(R.string.newest));
				viewHold.updateMenu.setText(bookInfo.NewMenu);
			}else {
				viewHold.updateMenu.setText("");
				viewHold.newest.setText("");
			}
		}
		// 新章节是否更新
		if (bookInfo.IsNewUpdate == 0) {
			viewHold.update_status.setVisibility(View.GONE);
		} else {
			// Any nonzero IsNewUpdate, not only 1, reaches this branch and shows the indicator.
			viewHold.update_status.setVisibility(View.VISIBLE);
		}
		// 从服务器获取图片信息
		if (StringUtils.isEmpty(bookInfo.Webface)) {
			// An empty Webface uses the bundled default cover directly instead of going through
			// FinalBitmap.
			viewHold.Webface.setImageResource(R.drawable.default_book);
		} else {
			finalBitmap.display(viewHold.Webface, bookInfo.Webface);
		}

		return converseView;
	}

	private class ViewHold {
		TextView bookNameTv;
		TextView currentRead;
		TextView updateMenu;
		TextView newest;
		ImageView update_status; // 更新状态 在小红点中体现
		ImageView comment_star;
		CheckBox deleteCb;
		ImageView Webface;
		RelativeLayout converse_layout;
		TextView add;
	}
}
