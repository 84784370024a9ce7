package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookweb3.R;

/**
 * The readers' error view: a message, an optional service line, and the refresh and network
 * setting buttons. It starts hidden; the readers show it with a message.
 */
public class ErrMsgView extends LinearLayout {
	public View refreshBt;			// R.id.read_errmsg_refresh
	public View netSetBt;			// R.id.read_net_setting
	private TextView msgTv;
	private TextView telTv;

	public ErrMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_err_layout, this, true);
		refreshBt = findViewById(R.id.read_errmsg_refresh);
		netSetBt = findViewById(R.id.read_net_setting);
		msgTv = (TextView) findViewById(R.id.tv_msg);
		telTv = (TextView) findViewById(R.id.tv_tel);
		setVisibility(View.GONE);
	}

	/** Shows msg, and the service line when is_show_tel. */
	public void SetMsgText(String msg, boolean is_show_tel) {
		msgTv.setText(msg);
		telTv.setVisibility(is_show_tel ? View.VISIBLE : View.GONE);
	}
}
