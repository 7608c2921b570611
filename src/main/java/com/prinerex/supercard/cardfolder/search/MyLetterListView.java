/*
 * Draws the index letters from a string array resource evenly down the view. While touched, it
 * reports the letter under the finger each time that letter changes and highlights it until the
 * finger lifts.
 */
package com.prinerex.supercard.cardfolder.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prinerex.supercard.R;

/**
 * 名片夹右侧的字母索引条，报告手指所在的字母
 */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private final String[] letters;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private int choose = -1;

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		letters = getResources().getStringArray(R.array.indexArr);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = (float) getHeight() / letters.length;
		// The text size is 80% of the smaller of slot height and view width, and each baseline
		// sits a fifth of a slot above the slot's bottom.
		paint.setTextSize(Math.min(itemHeight, getWidth()) * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
			canvas.drawText(letters[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f,
					paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch's share of the height picks the slot, e.g. y 150 on a 300-pixel view with 26
		// letters gives index 13. Positions above or below the view are ignored.
		int index = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else if (index != choose && index >= 0 && index < letters.length) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(letters[index]);
			}
		}
		invalidate();
		return true;
	}
}
