/*
 * A gallery that records the bounds of its latest layout pass, so it can be snapped back there
 * after something moves it.
 */
package com.prinerex.supercard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 主页名片画廊：MyScrollView拖动后可放回原来的位置
 */
public class MyGallery extends Gallery {

	private int left, top, right, bottom;

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		left = l;
		top = t;
		right = r;
		bottom = b;
	}

	/**
	 * 放回最近一次布局的位置
	 */
	public void restoreLocation() {
		// Reuses the bounds captured in onLayout; before the first layout they are all zero.
		layout(left, top, right, bottom);
	}
}
