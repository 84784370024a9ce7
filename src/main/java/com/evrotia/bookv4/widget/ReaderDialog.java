package com.evrotia.bookv4.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.adapter.GiftListlAdapter;
import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookweb3.R;

import java.util.List;

/**
 * The app's dialogs. The third constructor argument picks the type: 1 waiting, 2 notice,
 * 3 confirm with icon, 4 confirm, 6 avatar source, 7 and 8 explanations, 9 gift list,
 * 10 plug-in prompt. Every button closes the dialog before the listener hears of it.
 */
public class ReaderDialog extends Dialog implements View.OnClickListener {

	/** Reported by the confirm button, and by "camera" in type 6. */
	public static final int CONFIRM = 10001;
	/** Reported by the cancel button, and by "gallery" in type 6. */
	public static final int CANCEL = 10002;

	/** Hears which button was pressed (type 9: which gift row). */
	public interface OnDialogClickListener {
		void onDialogClick(int state);
	}

	private OnDialogClickListener listener;

	/** Type 1: a waiting message. */
	public ReaderDialog(Context c, int theme, int type, String message) {
		super(c, theme);
		setContentView(R.layout.dialog_content_waiting);
		text(R.id.tv_dialog_load_title, message);
	}

	/** Type 2: a notice with one closing button; type 8: the VIP explanation. */
	public ReaderDialog(Context c, int theme, int type, String title, String content) {
		super(c, theme);
		if (type == 8) {
			tip(R.layout.dialog_vip_tip, title, null, content);
			return;
		}
		setContentView(R.layout.dialog_content_one_button);
		text(R.id.tv_dialog2_title, title);
		text(R.id.tv_dialog2_content, content);
		findViewById(R.id.bt_dialog2_submit).setOnClickListener(this);
	}

	/** Type 3: confirm with an icon; type 6: camera (10001) or gallery (10002). */
	public ReaderDialog(Context c, int theme, int type, String title, int icon, String content,
			OnDialogClickListener l) {
		super(c, theme);
		listener = l;
		if (type == 6) {
			setContentView(R.layout.dialog_capture_pop);
			text(R.id.tv_dialog3_title, title);
			listen(R.id.camera, R.id.photo_id, R.id.dialog_exit);
		} else {
			twoButtons(title, content, null, null);
		}
		((ImageView) findViewById(R.id.dialog_icon)).setImageResource(icon);
	}

	/** Type 4: confirm (10001) or cancel (10002) with the given button words. */
	public ReaderDialog(Context c, int theme, int type, String title, String message, String ok,
			String cancel, OnDialogClickListener l) {
		super(c, theme);
		listener = l;
		twoButtons(title, message, ok, cancel);
		findViewById(R.id.dialog_icon).setVisibility(View.GONE);
	}

	/** Type 7: an explanation with a tip line. */
	public ReaderDialog(Context c, int theme, int type, String title, String tip, String content) {
		super(c, theme);
		tip(R.layout.dialog_guli_tip, title, tip, content);
	}

	/** Type 9: the gift list; the listener gets the index of the row taken. */
	public ReaderDialog(Context c, int theme, int type, String title, List<ActivityGift> gifts,
			OnDialogClickListener l) {
		super(c, theme);
		setContentView(R.layout.dialog_gift_list);
		text(R.id.dialog_title, title);
		((ListView) findViewById(R.id.lv_gift_List)).setAdapter(new GiftListlAdapter(c, gifts, l));
		listen(R.id.dialog_exit);
	}

	/** Type 10: a prompt under a title image with one action button (10001). */
	public ReaderDialog(Context c, int theme, int type, int titleDrawable, String title,
			String content, String button, OnDialogClickListener l) {
		super(c, theme);
		listener = l;
		twoButtons(title, content, button, null);
		((ImageView) findViewById(R.id.dialog_icon)).setImageResource(titleDrawable);
	}

	private void twoButtons(String title, String content, String ok, String cancel) {
		setContentView(R.layout.dialog_content_two_button);
		text(R.id.tv_dialog3_title, title);
		text(R.id.tv_dialog3_content, content);
		if (ok != null)
			((Button) findViewById(R.id.bt_dialog3_confirm)).setText(ok);
		if (cancel != null)
			((Button) findViewById(R.id.bt_dialog3_canel)).setText(cancel);
		listen(R.id.bt_dialog3_confirm, R.id.bt_dialog3_canel);
	}

	/** Types 7 and 8: title, tip and content; an empty tip or content keeps the layout's text. */
	private void tip(int layout, String title, String tip, String content) {
		setContentView(layout);
		text(R.id.dialog_title, title);
		if (!StringUtils.isEmpty(tip))
			text(R.id.dialog_content_title, tip);
		if (!StringUtils.isEmpty(content))
			text(R.id.dialog_content, content);
		listen(R.id.dialog_exit);
	}

	private void text(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private void listen(int... ids) {
		for (int id : ids)
			findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		int id = v.getId();
		if (listener == null)
			return;
		if (id == R.id.bt_dialog3_confirm || id == R.id.camera)
			listener.onDialogClick(CONFIRM);
		else if (id == R.id.bt_dialog3_canel || id == R.id.photo_id)
			listener.onDialogClick(CANCEL);
	}
}
