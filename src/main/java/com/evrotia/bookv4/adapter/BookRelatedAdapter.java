package com.evrotia.bookv4.adapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.ui.BookDetailActivity;
import java.util.List;
/* SKELETON: compile-only, to be replaced with the real class. */
public class BookRelatedAdapter extends BaseAdapter {
	public BookRelatedAdapter(BookDetailActivity a, List<BookInfo> l, int w) {}
	public int getCount() { return 0; }
	public Object getItem(int p) { return null; }
	public long getItemId(int p) { return p; }
	public View getView(int p, View v, ViewGroup g) { return v; }
}
