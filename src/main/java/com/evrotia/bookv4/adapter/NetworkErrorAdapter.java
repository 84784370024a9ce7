package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.evrotia.bookweb3.R;

/**
 * Wires the buttons of a network error view (layout view_network_error): "reload" reports
 * onNetClick(1), "settings" opens the system network settings.
 */
public class NetworkErrorAdapter implements View.OnClickListener {

	/** Hears the error view's buttons; type 1 = reload. */
	public interface OnNetErrorListener {
		void onNetClick(int type);
	}

	private Context context;
	private OnNetErrorListener listener;

	public NetworkErrorAdapter(Context context, OnNetErrorListener listener, View errorView) {
		this.context = context;
		this.listener = listener;
		errorView.findViewById(R.id.bt_network_error_fresh).setOnClickListener(this);
		errorView.findViewById(R.id.bt_network_error_setting).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_network_error_fresh) {
			listener.onNetClick(1);
		} else {
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	}
}
