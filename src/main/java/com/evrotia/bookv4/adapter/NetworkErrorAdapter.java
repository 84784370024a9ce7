package com.evrotia.bookv4.adapter;
import android.content.Context;
import android.view.View;
/* SKELETON: compile-only, to be replaced with the real class. */
public class NetworkErrorAdapter {
	public interface OnNetErrorListener { void onNetClick(int type); }
	public NetworkErrorAdapter(Context c, OnNetErrorListener l, View v) {}
}
