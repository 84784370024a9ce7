/*
 * Browses external storage as a folder list and lets the user tick book files for import. The list
 * shows non-hidden folders and files whose names end in an enabled book extension. Each folder
 * opened, and each smart-scan result, is pushed into listMap and titleMap under key ++index, so
 * keys run 1..index without gaps and the up button pops the top level by its key, listMap.size().
 * currSearchFiles is the one list the ExplorerAdapter holds, so every level change refills it in
 * place and then calls updateView. Ticks live in the adapter's position-keyed map; import goes to
 * BookImportUtil and the smart scan to BookREDialogActivity.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.adapter.ExplorerAdapter;
import com.evrotia.bookv4.been.SearchFile;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.BookImportUtil;
import com.evrotia.bookweb3.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BookREActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		Handler.Callback {
	
	private TextView tv_title;
	private LinearLayout ll_bottom_three;
	private LinearLayout ll_bottom_two;
	private TextView bottom_select;
	private TextView bottom_cancle;
	private TextView bottom_add;
	private TextView bottom_up;
	private TextView smart_scan;
	private RelativeLayout bottom;
	private ListView explorer_lv;

	/** 当前搜索到的文件 **/
	private List<SearchFile> currSearchFiles;

	/** 需要导入的文件类型 **/
	private List<String> formats;

	/**
	 * Built with this activity as its Callback and handed to BookImportUtil; messages posted to it
	 * are dispatched to handleMessage on the thread that created it, here the main thread.
	 */
	private Handler handler;

	/**
	 * 文件夹的目录的原理是 遍历中如果遍历到文件夹中的文件不为空，则表示到达一个新的层次，放入新的List
	 * 所以最底层的每一个指定的文件都必定形成一个List ,那么记载次数的时候只需要用List的大小就可以满足
	 * 需求： 1. 返回的时候能够知道返回哪一次的搜索，就得知道第几次的List,可以用list的size来判断，
	 * LinkedHashMap 是可以返回键值Set 的，可以利用才返回的Set可以准确判断进入的次数
	 **/
	private LinkedHashMap<Integer, List<SearchFile>> listMap;
	/** Title shown for each level, keyed like listMap. **/
	private LinkedHashMap<Integer, String> titleMap;
	/** 从第一次搜索进入的次数是1 *每深入以次次数+1 **/
	private int index = 0;

	/**
	 * Created once, on the first updateView, around currSearchFiles; later updates only notify it,
	 * so that list must be changed in place and not replaced.
	 */
	private ExplorerAdapter explorerAdapter;
	/**
	 * bottom_select 里面的全选/取消切换按钮文案切换: 1时显示"全选" 2时显示"取消"
	 **/
	private int allOrnull = 1;

	/**
	 * Request code for the scan dialog, matched again in onActivityResult.
	 */
	public static final int SMART_SEARCH = 153;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explorer);
		initUI();
		// initData must run before getFiles, since formats is empty until then and no file would
		// be listed, only folders.
		initData();
		// 获取sd卡根目录
		File filePath = Environment.getExternalStorageDirectory();
		// Opens the storage root as level 1; the up button stays disabled at this level.
		getFiles(filePath);
	}

	private void initUI() {
		handler = new Handler(this);
		currSearchFiles = new ArrayList<SearchFile>();
		formats = new ArrayList<String>();
		listMap = new LinkedHashMap<Integer, List<SearchFile>>();
		titleMap = new LinkedHashMap<Integer, String>();

		ImageView backpage = (ImageView) findViewById(R.id.backpage);
		tv_title = (TextView) findViewById(R.id.title);
		ll_bottom_three = (LinearLayout) findViewById(R.id.bottom_three);
		ll_bottom_two = (LinearLayout) findViewById(R.id.bottom_two);
		bottom_select = (TextView) findViewById(R.id.bottom_select);
		bottom_cancle = (TextView) findViewById(R.id.bottom_cancle);
		bottom_add = (TextView) findViewById(R.id.bottom_add);
		explorer_lv = (ListView) findViewById(R.id.explorer_lv);
		bottom_up = (TextView) findViewById(R.id.bottom_back);
		smart_scan = (TextView) findViewById(R.id.bottom_scan);
		bottom = (RelativeLayout) findViewById(R.id.bottom_layout);

		backpage.setOnClickListener(this);
		bottom_select.setOnClickListener(this);
		bottom_cancle.setOnClickListener(this);
		bottom_add.setOnClickListener(this);
		bottom_up.setOnClickListener(this);
		smart_scan.setOnClickListener(this);
		explorer_lv.setOnItemClickListener(this);
	}

	private void initData() {
		formats.add(".txt");
		if (ReaderApplication.getInstance().getIsEpub()) {
			formats.add(".epub");
		}
		if (ReaderApplication.getInstance().getIsUmd()) {
			formats.add(".umd");
		}
	}

	@SuppressLint("NewApi")
	private void getFiles(File filePath) {
		List<SearchFile> temp = new ArrayList<SearchFile>();
		try {
			// The title is set first because it is saved into titleMap below; if the canonical
			// path cannot be read, the previous title stays and is saved for this level.
			tv_title.setText(filePath.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// When storage is not mounted nothing is listed, but an empty level is still pushed.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
			File[] files = filePath.listFiles();
			if (files != null && files.length > 0) {
				OUT: for (File file : files) {
					// A file is kept only if its name ends with an enabled extension, compared
					// case-sensitively: with only ".txt" enabled, "a.txt" is listed while "a.TXT"
					// and "a.pdf" are not.
					if (file.isFile()) {
						if (formats.size() > 0)
							for (String format : formats) {
								if (file.getName().endsWith(format)) {
									addFiles(file, temp);
									// Jumps to the next file once one extension matches, so no
									// further formats are checked for this file.
									continue OUT;
								}
							}
					} else {
						// 暂时增加不遍历隐藏文件
						if (!file.getName().startsWith(".")) {
							// Every folder whose name does not start with a dot is listed, even if
							// it holds no books.
							addFiles(file, temp);
						}
					}
				}
			}
		}

		// currSearchFiles gets a copy of the entries while temp itself is stored as this level, so
		// clearing currSearchFiles later leaves saved levels intact.
		currSearchFiles.clear();
		currSearchFiles.addAll(temp);

		// Pre-increment makes the first key 1, so the top key always equals listMap.size(), which
		// the up handler relies on to remove the top level.
		listMap.put(++index, temp);
		titleMap.put(index, tv_title.getText().toString());
		updateView();
	}

	private void addFiles(File file, List<SearchFile> temp) {
		SearchFile searchFile = new SearchFile();
		searchFile.setFileName(file.getName());
		try {
			// This canonical path is what onItemClick later opens to tell folders from files.
			searchFile.setFilePath(file.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		temp.add(searchFile);
	}

	@SuppressLint("NewApi")
	private void updateView() {
		if (null == explorerAdapter) {
			explorerAdapter = new ExplorerAdapter(currSearchFiles);
			explorer_lv.setAdapter(explorerAdapter);
		} else {
			explorerAdapter.notifyDataSetChanged();
		}

		// Up is enabled only from the second level on, when there is a level to return to.
		if (listMap.size() > 1) {
			back_btn_click();
		} else {
			back_btn_unclick();
		}
	}
	
	/**
	 * Swaps to the three-button bar only when the two-button bar is the one showing, so repeated
	 * calls change nothing.
	 */
	private void showThreeBottom(){
		if(ll_bottom_two.getVisibility() == View.VISIBLE && ll_bottom_three.getVisibility() == View.GONE){
			ll_bottom_two.setVisibility(View.GONE);
			ll_bottom_three.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reverse of showThreeBottom, again acting only from the opposite state.
	 */
	private void showTwoBottom(){
		if(ll_bottom_two.getVisibility() == View.GONE && ll_bottom_three.getVisibility() == View.VISIBLE){
			ll_bottom_two.setVisibility(View.VISIBLE);
			ll_bottom_three.setVisibility(View.GONE);
		}
	}
	
	private void hideBottom(){
		bottom.setVisibility(View.GONE);
	}
	
	private void back_btn_click(){
		bottom_up.setClickable(true);
		bottom_up.setTextColor(getResources().getColorStateList(R.drawable.button_font_c));
	}
	
	private void back_btn_unclick(){
		bottom_up.setClickable(false);
		bottom_up.setTextColor(getResources().getColor(R.color._bfbfbf));
	}

	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		if (v.getId() == R.id.bottom_back) {// up
			// The guard keeps level 1 from ever being popped.
			if (listMap.size() > 1) {
				index--;// 当前选中
				// Removes key size(), the top level since keys run 1..size; index is decremented
				// first so the next push reuses that key.
				listMap.remove(listMap.size());
				// Ticks are keyed by position in the level being left, so they are dropped before
				// the previous level is shown.
				explorerAdapter.getIsSelect().clear();
				currSearchFiles.clear();
				currSearchFiles.addAll(listMap.get(listMap.size()));
				// titleMap keeps its top entry after a pop; the next push under the same key
				// overwrites it.
				tv_title.setText(titleMap.get(listMap.size()));

				updateView();
			}
		} else if (v.getId() == R.id.backpage) {// 返回
			finish();
		} else if (v.getId() == R.id.bottom_select) {// 全选
			int size = currSearchFiles.size();
			// allOrnull 1 means the button reads select-all: every position 0..size-1 is ticked
			// and the label flips; state 2 unticks them all and flips it back.
			if (allOrnull == 1) {
				allOrnull = 2;
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						explorerAdapter.getIsSelect().put(i, true);// 将ListView中所有item全选
					}
				}
				bottom_select.setText(getResources().getString(
						R.string.collection_none));
			} else if (allOrnull == 2) {
				allOrnull = 1;
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						explorerAdapter.getIsSelect().put(i, false);// 将ListView中所有item全不选
					}
				}
				bottom_select.setText(getResources().getString(
						R.string.collection_all));
			}
			// Lets the adapter redraw the new tick states.
			updateView();
		} else if (v.getId() == R.id.bottom_cancle) {// 取消
			// Unticks everything, resets the toggle to select-all and returns to the two-button
			// bar.
			allOrnull = 1;
			int size = currSearchFiles.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					explorerAdapter.getIsSelect().put(i, false);
				}
			}
			bottom_select.setText(getResources().getString(
					R.string.collection_all));
			updateView();
			showTwoBottom();
		} else if (v.getId() == R.id.bottom_add) {// 导入
			// Ticks are positions into currSearchFiles, so the tick map and list passed here must
			// belong to the same level.
			new BookImportUtil(handler, explorerAdapter.getIsSelect(),
					currSearchFiles).execute();
		} else if (v.getId() == R.id.bottom_scan) {// 快速扫描
			Intent intent = new Intent(BookREActivity.this,
					BookREDialogActivity.class);
			startActivityForResult(intent, SMART_SEARCH);
		}
	}

	@SuppressLint("NewApi") @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes currSearchFiles, which is the adapter's list.
		File file = new File(currSearchFiles.get(position).getFilePath());
		if (file.isDirectory()) {
			// Ticks from this folder are dropped before descending; getFiles then pushes the new
			// level.
			explorerAdapter.getIsSelect().clear();
			getFiles(file);
		} else {
			// A position never tapped has no entry, so null counts as unticked and the first tap
			// sets it to true.
			if (explorerAdapter.getIsSelect().get(position) != null 
					&& explorerAdapter.getIsSelect().get(position)) {
				explorerAdapter.getIsSelect().put(position, false);
			} else {
				explorerAdapter.getIsSelect().put(position, true);
			}
			updateView();
			
			// Any file tap brings up the three-button bar.
			showThreeBottom();
		}
	}

	@SuppressWarnings("unchecked") @SuppressLint("NewApi") @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SMART_SEARCH) {
			if (data != null) {
				currSearchFiles.clear();//清除当前列表中的数据
				// The results are pushed as a new level in listMap, so the up button returns to
				// the last folder. Cancelling the dialog gives null data and
				// leaves the list as it was.
				List<SearchFile> tempFiles = data.getParcelableArrayListExtra
						(BookREDialogActivity.SEARCHINFO);
				if (tempFiles != null && tempFiles.size() > 0) {
					currSearchFiles.addAll(tempFiles);
				}
				tv_title.setText(getResources().getString(R.string.can_import));
				// A copy is stored so later refills of currSearchFiles do not change this saved
				// level; an empty scan result still pushes a level titled with the can_import
				// string.
				listMap.put(++index, new ArrayList<SearchFile>(currSearchFiles));
				titleMap.put(index, tv_title.getText().toString());
				updateView();
				showThreeBottom();
				bottom_cancle.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// A message with what 1 closes the screen; returning false lets Handler also run its own
		// handleMessage.
		switch (msg.what) {
			case 1:
				this.finish();
				break;
		}
		return false;
	}


}
