/*
 * Draws a row of page dots and rebuilds them all on each generatePageControl call, with the dot at
 * currentIndex highlighted.
 */
package com.prinerex.supercard.welcome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinerex.supercard.R;

/**
 * 引导页的页码圆点，当前页高亮
 */
public class PageControlView extends LinearLayout {

	private int count;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * setCount must come first; with count 0 the row is empty, and an index outside 0 to count-1
	 * highlights no dot.
	 */
	public void generatePageControl(int currentIndex) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(i == currentIndex ? R.drawable.main_notice_dot_high
					: R.drawable.main_notice_dot_low);
			dot.setPadding(4, 0, 4, 0);
			addView(dot);
		}
	}
}
