/*
 * Static hit tests on rectangles, with points on an edge counted as inside.
 */
package com.prinerex.supercard.editor.util;

import android.graphics.Rect;

/**
 * 矩形判断工具
 */
public class RectUtil {

	/**
	 * r 是否越出 canvas 的某条边
	 */
	public static boolean isCrossing(Rect r, Rect canvas) {
		// True when r sticks out past any side of canvas; merely touching a side does not count.
		return r.left < canvas.left || r.top < canvas.top || r.right > canvas.right
				|| r.bottom > canvas.bottom;
	}

	/**
	 * 点是否在矩形内
	 */
	public static boolean isCrossing(float x, float y, Rect r) {
		return x >= r.left && x <= r.right && y >= r.top && y <= r.bottom;
	}

	/**
	 * 1：在外框内但不在内框内；2：在内框内；0：在外框外
	 */
	public static int isCrossingLeftAndRightBorder(double x, double y, Rect outer, Rect inner) {
		if (!contains(x, y, outer)) {
			return 0;
		}
		return contains(x, y, inner) ? 2 : 1;
	}

	/**
	 * 1：在矩形内且离边不超过span；2：在矩形内的其余部分；0：在矩形外
	 */
	public static int isCrossingInBorder(double x, double y, Rect rect, int span) {
		if (!contains(x, y, rect)) {
			return 0;
		}
		// span is the width of the border band, e.g. for a 100x100 rect with span 10, a point 5
		// pixels inside an edge gives 1 and the centre gives 2.
		Rect inner = new Rect(rect.left + span, rect.top + span, rect.right - span,
				rect.bottom - span);
		return contains(x, y, inner) ? 2 : 1;
	}

	private static boolean contains(double x, double y, Rect r) {
		return x >= r.left && x <= r.right && y >= r.top && y <= r.bottom;
	}
}
