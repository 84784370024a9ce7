package com.evrotia.bookv4.adapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.evrotia.bookv4.been.UserLabel;
import java.util.List;
/* SKELETON: compile-only, to be replaced with the real class. */
public class LabelAdapter extends BaseAdapter {
	public LabelAdapter(Context c, List<UserLabel> l) {}
	public int getCount() { return 0; }
	public Object getItem(int p) { return null; }
	public long getItemId(int p) { return p; }
	public View getView(int p, View v, ViewGroup g) { return v; }
}
