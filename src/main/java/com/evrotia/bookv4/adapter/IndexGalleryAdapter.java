/*
 * Feeds an endless image gallery of book covers. Each row is an ImageView sized from the screen
 * width, and FinalBitmap loads its image from the book's Webface value using one shared display
 * config. The same placeholder drawable is shown while loading and on failure.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookweb3.R;

import java.util.List;

public class IndexGalleryAdapter extends BaseAdapter {
	List<BookInfo> bookInfoList;
	private Context _context;
	int width;
	private FinalBitmap fb ;
	BitmapDisplayConfig bitmapDisplayConfig;
	
	public IndexGalleryAdapter(Context context,
			List<BookInfo> bookInfoList
			)
	{
		_context = context;
		this.bookInfoList = bookInfoList;
		// Screen width in pixels is read once here and is not updated afterwards.
		width=context.getResources().getDisplayMetrics().widthPixels;
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(_context.getResources(), R.drawable.img_default_2));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(_context.getResources(), R.drawable.img_default_2));
	}

	// Endless gallery: positions wrap around the book list in getView.
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position, not a book, so callers must apply the same modulo to find the
		// book.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_boutique_gallery_iv, null);
			viewHolder.gallery_iv = (ImageView) convertView.findViewById(R.id.gallery_iv);
			// Width is two thirds of the screen minus one margin; height is the screen minus two
			// margins, divided by three. With a width of 1080, integer math gives 1080/3*2 = 720
			// before the margin is taken off. The size is set only when a row is inflated, and
			// recycled rows keep it.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width/3*2 - (int) _context.getResources().getDimension(R.dimen.bookself_iv_margin_16), (width - 2*(int) _context.getResources().getDimension(R.dimen.bookself_iv_margin_8)) / 3);
			viewHolder.gallery_iv.setLayoutParams(layoutParams);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The modulo maps the huge position range back onto the list: with 5 books, position 12
		// shows book 2. An empty list makes this a division by zero, which throws
		// ArithmeticException.
		fb.display(viewHolder.gallery_iv, bookInfoList.get(position % bookInfoList.size()).Webface, bitmapDisplayConfig);
		return convertView;
	}
	
	class ViewHolder{
		ImageView gallery_iv;
	}
}
