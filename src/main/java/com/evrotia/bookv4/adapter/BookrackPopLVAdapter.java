package com.evrotia.bookv4.adapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import java.util.List;
/* SKELETON: compile-only, to be replaced with the real class. */
public class BookrackPopLVAdapter extends BaseAdapter {
	public BookrackPopLVAdapter(Context c, List<String> l) {}
	public int getCount() { return 0; }
	public Object getItem(int p) { return null; }
	public long getItemId(int p) { return p; }
	public View getView(int p, View v, ViewGroup g) { return v; }
}
