package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Cloud of hot search words. feedKeyword() queues words, go2Show() lays them out as TextView
 * children, two to a row at random places within each half, and a tap on one reaches the item
 * click listener with that TextView.
 */
public class KeywordsFlow extends FrameLayout {

	/** go2Show type: the words grow in from nothing. */
	public static final int ANIMATION_IN = 1;

	private static final int[] BACKGROUNDS = { R.drawable.selector_tv_hotkey_1,
			R.drawable.selector_tv_hotkey_2, R.drawable.selector_tv_hotkey_3 };

	private final List<String> keywords = new ArrayList<String>();
	private final Random random = new Random();
	private long duration = 800;
	private View.OnClickListener itemClickListener;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	/** Queues a word; a word already queued is not added twice. */
	public boolean feedKeyword(String keyword) {
		return !keywords.contains(keyword) && keywords.add(keyword);
	}

	/** Replaces the shown words with the queued ones; ANIMATION_IN animates them in. */
	public void go2Show(int animType) {
		removeAllViews();
		int pad = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < keywords.size(); i++) {
			TextView word = new TextView(getContext());
			word.setText(keywords.get(i));
			word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(5));
			word.setGravity(Gravity.CENTER);
			word.setTextColor(Color.WHITE);
			word.setBackgroundResource(BACKGROUNDS[i % BACKGROUNDS.length]);
			word.setPadding(2 * pad, pad, 2 * pad, pad);
			// Horizontal place inside its half, as a share of the free room there.
			word.setTag(random.nextFloat());
			word.setOnClickListener(itemClickListener);
			addView(word, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			if (animType == ANIMATION_IN) {
				word.startAnimation(growIn());
			}
		}
	}

	private Animation growIn() {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.setDuration(duration);
		return set;
	}

	/** Row i/2 holds word i, in the left half for even i and the right half for odd i. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int count = getChildCount();
		int rowHeight = (bottom - top) / Math.max(1, (count + 1) / 2);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int halfStart = i % 2 == 0 ? 0 : width / 2;
			int x = halfStart + (int) ((Float) child.getTag() * Math.max(0, width / 2 - w));
			x = Math.max(0, Math.min(x, width - w));
			int y = (i / 2) * rowHeight + (rowHeight - h) / 2;
			child.layout(x, y, x + w, y + h);
		}
	}
}
