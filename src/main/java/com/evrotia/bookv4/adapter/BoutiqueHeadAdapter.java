/*
 * Drives a banner gallery header: loadData installs an IndexGalleryAdapter over the given books,
 * and two side buttons step the gallery. The current selection is mirrored in selectionIndex,
 * which the button handler shifts by one and the item-selected listener overwrites with the real
 * position. A tap opens the detail screen only when it hits the selected item, and its position is
 * reduced modulo the list size to find the book.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.widget.ReaderGallery;
import com.evrotia.bookweb3.R;

import java.io.Serializable;
import java.util.List;

public class BoutiqueHeadAdapter implements View.OnClickListener {
	private Activity context;
	private int width;
	private List<BookInfo> bookInfoList;
	private View headView;
	private LinearLayout leftIv;
	private LinearLayout rightIv;
	private ReaderGallery myGallery;
	/**
	 * Starts at 1 and has meaning only after loadData, when it is compared with clicked gallery
	 * positions.
	 */
	private int selectionIndex = 1;
	IndexGalleryAdapter galleryAdapter;

	public BoutiqueHeadAdapter(Activity context, View headView) {
		this.context = context;
		this.headView = headView;
		this.width = context.getResources().getDisplayMetrics().widthPixels;
		initUI();
	}

	private void initUI() {
		leftIv = (LinearLayout) headView.findViewById(R.id.iv_r_1);
		rightIv = (LinearLayout) headView.findViewById(R.id.iv_r_2);
		myGallery = (ReaderGallery) headView.findViewById(R.id.banner_gallery);
		// Each button is one sixth of the width wide and a third of the width minus two margins
		// high. The (int) cast applies to getDimension before doubling, so 1080px with a 16px
		// margin gives 180 by (1080-32)/3 = 349.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width / 6, (width - (int) context.getResources().getDimension(R.dimen.bookself_iv_margin_8) * 2) / 3);
		leftIv.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width / 6, (width - (int) context.getResources()
				.getDimension(R.dimen.bookself_iv_margin_8) * 2) / 3);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightIv.setLayoutParams(layoutParams2);
		leftIv.setOnClickListener(this);
		rightIv.setOnClickListener(this);
	}

	/**
	 * Can be called again with new data; each call builds a fresh gallery adapter and replaces the
	 * listeners.
	 */
	public void loadData(List<BookInfo> bookInfoList) {
		this.bookInfoList = bookInfoList;
		initData();
	}

	private void initData() {
		galleryAdapter = new IndexGalleryAdapter(context, bookInfoList);
		myGallery.setAdapter(galleryAdapter);
		myGallery.setOnTouchListener(null);
		// Clicks map any gallery position back into the list by modulo, so this starting position
		// of 200 with 3 books resolves to index 2.
		myGallery.setSelection(200);
		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectionIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping an item that is not selected does nothing here. The size check also
				// guards the modulo against division by zero.
				if(selectionIndex == position ) {
					if (bookInfoList != null && bookInfoList.size() > 0) {
						Intent intent = new Intent();
						intent.putExtra("bookInfo", (Serializable) bookInfoList.get(position % bookInfoList.size()));
						intent.setClass(context, BookDetailActivity.class);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The left button decrements selectionIndex and sends DPAD_RIGHT to the gallery; the right
		// one increments and sends DPAD_LEFT. Any onItemSelected callback that follows overwrites
		// the counter with the actual position.
		if(v.getId() == R.id.iv_r_1) {
			selectionIndex--;
			myGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}else if(v.getId() == R.id.iv_r_2) {
			selectionIndex++;
			myGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}
		
	}
}
