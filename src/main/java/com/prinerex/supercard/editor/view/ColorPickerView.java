/*
 * A floating colour picker: a bar on top, whose right-hand square closes it, above an n by n grid
 * of colours. Touching the grid reports the colour under the finger as a hover, and lifting on it
 * selects that colour. Pressing on the bar instead reports drag movement so the owner can move the
 * window. Touches are ignored until a listener is set.
 */
package com.prinerex.supercard.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 颜色选择窗：顶栏拖动窗口(右端关闭)，下方 n x n 色块，滑过预览，抬起选定
 */
public class ColorPickerView extends View {

	public interface OnColorPickerControlListener {
		void onMove(float lastX, float lastY, float nowX, float nowY);

		void colorChanged(int color);

		void onClose();

		void onColorHover(int color);
	}

	private final int n;
	private final int cell;
	private final int barHeight;
	private final int[] colors;
	private final int initialColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorPickerControlListener listener;
	private boolean show;
	private boolean dragging;
	private float lastX, lastY;

	public ColorPickerView(Context context, int screenW, int screenH, int initialColor, int n) {
		super(context);
		this.n = n;
		this.initialColor = initialColor;
		// Cells share three quarters of the shorter screen side, e.g. a 480x800 screen with n 8
		// gives 45-pixel cells and a 22-pixel bar.
		cell = Math.min(screenW, screenH) * 3 / 4 / n;
		barHeight = cell / 2;
		colors = new int[n * n];
		for (int row = 0; row < n; row++) {
			for (int col = 0; col < n; col++) {
				// 每行一个色相，每列一个明度，最后一行为灰度
				float value = 1f - col / (float) n;
				colors[row * n + col] = row == n - 1 ? Color.HSVToColor(new float[] { 0, 0, value })
						: Color.HSVToColor(new float[] { 360f * row / (n - 1), 1f, value });
			}
		}
	}

	public void setOnColorPickerControlListener(OnColorPickerControlListener listener) {
		this.listener = listener;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public int getPickerWidth() {
		return cell * n;
	}

	public int getPickerHeight() {
		return cell * n + barHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bar takes the starting colour, or dark grey when that is 0.
		paint.setColor(initialColor == 0 ? Color.DKGRAY : initialColor);
		canvas.drawRect(0, 0, getPickerWidth() - barHeight, barHeight, paint);
		paint.setColor(Color.RED);
		canvas.drawRect(getPickerWidth() - barHeight, 0, getPickerWidth(), barHeight, paint);
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			int left = (i % n) * cell;
			int top = barHeight + (i / n) * cell;
			canvas.drawRect(left, top, left + cell, top + cell, paint);
		}
	}

	/** 触点下的颜色，不在色块上时返回null */
	private Integer colorAt(float x, float y) {
		int col = (int) (x / cell);
		int row = (int) ((y - barHeight) / cell);
		// Points left of the grid, on the bar, or past the last row or column give null. x is
		// checked directly because truncation would put small negative x in column 0.
		if (x < 0 || y < barHeight || col >= n || row >= n) {
			return null;
		}
		return colors[row * n + col];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener == null) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		Integer color = colorAt(x, y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = y < barHeight;
			lastX = event.getRawX();
			lastY = event.getRawY();
			if (color != null) {
				listener.onColorHover(color);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				// onMove receives the previous raw position followed by the raw movement since
				// then.
				listener.onMove(lastX, lastY, event.getRawX() - lastX, event.getRawY() - lastY);
				lastX = event.getRawX();
				lastY = event.getRawY();
			} else if (color != null) {
				listener.onColorHover(color);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Closing needs the press to start on the bar and the release to land on its
				// right-hand square; any other release only ends the drag.
				if (y < barHeight && x >= getPickerWidth() - barHeight) {
					listener.onClose();
				}
			} else if (color != null) {
				listener.colorChanged(color);
			}
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}
}
