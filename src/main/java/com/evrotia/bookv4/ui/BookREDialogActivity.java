/*
 * Dialog where the user picks which book extensions to scan storage for and sets the exclude
 * option, then runs ScanSDCardUtil and returns its result to the caller. Checkbox changes keep
 * selected_list and isExcludeLessTen in step with the boxes, and confirm is clickable only while
 * at least one extension is ticked. Confirming swaps the choices for a progress view and starts
 * the scan with this activity and its handler. A message with what 256 carries the found files,
 * which go into the result Intent under SEARCHINFO before the dialog closes; cancelling closes it
 * with no result data.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.been.SearchFile;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.ScanSDCardUtil;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

public class BookREDialogActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, Handler.Callback {

	private TextView filenum;
	private TextView cancel;
	private TextView confirm;

	private LinearLayout select_layout;
	private LinearLayout epub_layout;
	private LinearLayout umd_layout;
	private LinearLayout progress_layout;
	private CheckBox epub_check;
	private CheckBox umd_check;
	private CheckBox txt_check;
	/**
	 * Extensions currently ticked; each appears at most once because a box's change events
	 * alternate between add and remove.
	 */
	private List<String> selected_list;
	private CheckBox exclude_check;
	/**
	 * Mirrors exclude_check and is read only when the scan starts.
	 */
	private boolean isExcludeLessTen;

	private Handler handler;

	public static final String EPUB = ".epub";
	public static final String UMD = ".umd";
	public static final String TXT = ".txt";
	public static final String LESS_TEN_K = "less10k";

	/**
	 * Extra key shared with BookREActivity, which reads the result list under it.
	 */
	public static final String SEARCHINFO = "searchInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_re);
		initUI();
	}

	private void initUI() {
		selected_list = new ArrayList<String>();
		handler = new Handler(this);
		filenum = (TextView) findViewById(R.id.filenum);
		cancel = (TextView) findViewById(R.id.cancel);
		confirm = (TextView) findViewById(R.id.confirm);
		select_layout = (LinearLayout) findViewById(R.id.select_layout);
		epub_layout = (LinearLayout) findViewById(R.id.epub_layout);
		umd_layout = (LinearLayout) findViewById(R.id.umd_layout);
		progress_layout = (LinearLayout) findViewById(R.id.progress_layout);
		epub_check = (CheckBox) findViewById(R.id.epub_check);
		umd_check = (CheckBox) findViewById(R.id.umd_check);
		txt_check = (CheckBox) findViewById(R.id.txt_check);
		exclude_check = (CheckBox) findViewById(R.id.exclude_check);

		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		// Confirm starts disabled because no extension is ticked yet.
		confirm.setClickable(false);
		epub_check.setOnCheckedChangeListener(this);
		umd_check.setOnCheckedChangeListener(this);
		txt_check.setOnCheckedChangeListener(this);
		exclude_check.setOnCheckedChangeListener(this);

		// The epub and umd rows are made visible only when the app enables those formats, the same
		// flags BookREActivity uses to build its extension list.
		if (ReaderApplication.getInstance().getIsEpub()) {
			epub_layout.setVisibility(View.VISIBLE);
		}
		if (ReaderApplication.getInstance().getIsUmd()) {
			umd_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Exposes the file-count view to code holding this activity, which ScanSDCardUtil receives.
	 */
	public TextView getFilenum() {
		return filenum;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel) {// 取消按钮
			// Finishing without setResult leaves the caller with null data, which BookREActivity
			// ignores.
			this.finish();
		} else if (id == R.id.confirm) {// 确定按钮
			confirm.setText(getResources().getString(R.string.scanning));
			progress_layout.setVisibility(View.VISIBLE);
			select_layout.setVisibility(View.GONE);
			// The choice views are hidden before the scan starts, so the boxes cannot be changed
			// while it runs.
			new ScanSDCardUtil(BookREDialogActivity.this, handler,
					selected_list, isExcludeLessTen).execute();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.epub_check) {
			if (epub_check.isChecked()) {
				confirm.setClickable(true);
				confirm.setTextColor(getResources().getColorStateList(
						R.drawable.selector_bt_dialog3_confirm_textcolor));
				selected_list.add(EPUB);
			} else {
				// On untick, confirm is disabled only if neither other box is ticked: unticking
				// epub while txt is still ticked keeps confirm active.
				selected_list.remove(EPUB);
				if (!umd_check.isChecked() && !txt_check.isChecked()) {
					confirm.setClickable(false);
					confirm.setTextColor(getResources().getColor(R.color._bfbfbf));
				}
			}
		} else if (id == R.id.umd_check) {
			if (umd_check.isChecked()) {
				confirm.setClickable(true);
				confirm.setTextColor(getResources().getColorStateList(
						R.drawable.selector_bt_dialog3_confirm_textcolor));
				selected_list.add(UMD);
			} else {
				// Same rule as for epub, checking the epub and txt boxes.
				selected_list.remove(UMD);
				if (!epub_check.isChecked() && !txt_check.isChecked()) {
					confirm.setClickable(false);
					confirm.setTextColor(getResources().getColor(R.color._bfbfbf));
				}
			}
		} else if (id == R.id.txt_check) {
			if (txt_check.isChecked()) {
				confirm.setClickable(true);
				confirm.setTextColor(getResources().getColorStateList(
						R.drawable.selector_bt_dialog3_confirm_textcolor));
				selected_list.add(TXT);
			} else {
				// Same rule again, checking the umd and epub boxes.
				selected_list.remove(TXT);
				if (!umd_check.isChecked() && !epub_check.isChecked()) {
					confirm.setClickable(false);
					confirm.setTextColor(getResources().getColor(R.color._bfbfbf));
				}
			}
		} else if (id == R.id.exclude_check) {
			if (exclude_check.isChecked()) {
				isExcludeLessTen = true;
			} else {
				isExcludeLessTen = false;
			}
		}
	}

	@SuppressWarnings("unchecked")	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 256:
			// 数据交接
			List<SearchFile> sfs = (List<SearchFile>) msg.obj;
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra(SEARCHINFO, (ArrayList<SearchFile>) sfs);
			// RESULT_OK with the list lets BookREActivity push the found files as a new level.
			setResult(RESULT_OK, intent);
			this.finish();
			break;
		}

		return false;
	}
}
