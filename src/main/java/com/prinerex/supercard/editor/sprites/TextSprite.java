/*
 * Lays out each textData entry with a StaticLayout wrapped to width and stacks it under the
 * previous one, and each draw writes the total height back into destRect.bottom. Resizing moves
 * only the left or right edge; the new width rewraps the text on the next draw, and a block that
 * then overflows the canvas bottom is shifted up. move uses this class's own width and height, and
 * height is 0 until the first draw.
 */
package com.prinerex.supercard.editor.sprites;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.Log;
import android.view.MotionEvent;

import java.util.List;
import java.util.Map;

public class TextSprite extends BaseSprite {

	/**
	 * Entry values are strings: color and size are parsed as ints, bold as a boolean and line span
	 * as a float multiplier. A missing bold reads as false, while a missing color, size or line
	 * span makes drawSelf throw.
	 */
	public static final String KEY_TEXT_CONTENT = "KEY_TEXT_CONTENT",
			KEY_TEXT_COLOR = "KEY_TEXT_COLOR", KEY_TEXT_SIZE = "KEY_TEXT_SIZE",
			KEY_TEXT_INIT_SIZE = "KEY_TEXT_INIT_SIZE",
			KEY_TEXT_BOLD = "KEY_TEXT_BOLD",
			KEY_TEXT_LINE_SPAN = "KEY_TEXT_LINE_SPAN",
			KEY_TEXT_FLAG = "KEY_TEXT_FLAG";

	public static final int TEXT_BASE_SIZE = 12;

	private StaticLayout layout;

	/** 文字元素自身的宽高，与父类字段分开*/
	int width = 0;
	int height = 0;

	public TextSprite(List<Map<String, String>> textData,
			List<Map<String, String>> hideData, Layout.Alignment align, Rect destRect,
			Rect canvasRect, int borderWidth, int borderColor, int pointColor,
			Object tag) {
		super(textData, hideData, align, destRect, canvasRect, borderWidth,
				borderColor, pointColor, tag);
		// The wrap width leaves room for the border, so 300 - 2 gives 298; after the first draw it
		// becomes destRect.width().
		width = destRect.width() - borderWidth;
		translateX = destRect.left;
		translateY = destRect.top;

	}

	@Override
	public void drawSelf(Canvas canvas) {
		translateX = destRect.left;
		translateY = destRect.top;
		canvas.translate(translateX, translateY);
		int transY = 0;
		height = 0;
		// transY holds the previous entry's height, and the translations add up, so each entry
		// starts below all the earlier ones.
		for (int i = 0; i < textData.size(); i++) {
			canvas.translate(0, transY);
			Map<String, String> map = textData.get(i);

			textPaint.reset();
			textPaint.setColor(textColor =  Integer.parseInt(map
					.get(KEY_TEXT_COLOR)));
			textPaint.setTextSize(Integer.parseInt(map.get(KEY_TEXT_SIZE)));
			textPaint.setFakeBoldText(Boolean.parseBoolean(map
					.get(KEY_TEXT_BOLD)));

			layout = new StaticLayout(map.get(KEY_TEXT_CONTENT), textPaint,
					width, alignment, Float.parseFloat(map
							.get(KEY_TEXT_LINE_SPAN)), 0.0f, true);

			layout.draw(canvas);
			if (i < textData.size() - 1) {
				transY = layout.getHeight();
			}
			height = height + layout.getHeight();

		}

		Matrix mMatrix = canvas.getMatrix();
		float[] mValues = new float[9];
		mMatrix.getValues(mValues);
		// Subtracting the matrix's whole y translation, instead of the summed heights, brings y
		// back to zero.
		canvas.translate(-translateX, -mValues[Matrix.MTRANS_Y]);

		this.destRect.top = translateY;
		this.destRect.bottom = this.destRect.top + height;
		this.height = destRect.height();
		width = destRect.width();
		if (isSelected) {
			this.rectBorder = new Rect(destRect.left - borderWidth / 2,
					destRect.top - borderWidth / 2, destRect.right
							+ borderWidth / 2, destRect.bottom + borderWidth
							/ 2);
			drawBorder(canvas, this.rectBorder, this.borderWidth);
		}

	}

	@Override
	public void scale(float x, float y, float distanceX, float distanceY,
			int direction) {
		int deltaX = Math.round(distanceX);
		switch (direction) {
		case DIRECTION_LEFT:
			Log.d("-----点在左边", "点在左边");
			// Dragging left gives a negative deltaX: width 200 with deltaX -20 becomes 220, and
			// the left edge moves 20 pixels out. Below 100, the width is held at 100 against the
			// fixed right edge.
			width = width - deltaX;
			if (width >= MIN_WIDTH) {

				if (destRect.left + deltaX < rectCanvas.left) {

					width = width - (rectCanvas.left - (destRect.left + deltaX));
					destRect.left = rectCanvas.left + borderWidth / 2;

				} else {
					destRect.left = destRect.left + deltaX;
				}

			} else {
				// 不小于最小宽度
				width = MIN_WIDTH;
				destRect.left = destRect.right - MIN_WIDTH;
			}
			break;
		case DIRECTION_RIGHT:
			Log.d("-----点在右边", "点在右边");
			width = width + deltaX;

			if (width < MIN_WIDTH) {
				width = MIN_WIDTH;
			} else if (destRect.left + width > rectCanvas.right) {
				width = rectCanvas.right - rectBorder.left - borderWidth / 2;
			}
			destRect.right = destRect.left + width;
			break;
		default:
			break;
		}

		// A taller wrap can push the bottom past the canvas; moveElement shifts the block up by
		// the overflow and keeps its size.
		if (destRect.bottom > rectCanvas.bottom) {

			super
					.moveElement(0, -(destRect.bottom - rectCanvas.bottom),
							width, height);
		}

	}

	/**
	 * Returns the width of the widest entry at its own size, ignoring bold, plus 2; a null list
	 * gives 0.
	 */
	public static double getMaxTextWidth(List<Map<String, String>> textData) {
		double width = 0;
		Paint p = new Paint();
		if (textData != null) {
			for (Map<String, String> map : textData) {
				p.reset();

				p.setTextSize(Integer.parseInt(map.get(KEY_TEXT_SIZE)));

				String content = map.get(KEY_TEXT_CONTENT);

				double w = getTextWidth(p, content);
				if (w > width)
					width = w;
			}
		}

		return width;
	}

	public static double getTextHeight(Paint paint, float fontSize) {

		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Sets the size on the passed paint, then returns the height from the font top to its
		// descent, rounded up, plus 2.
		return Math.ceil(fm.descent - fm.top) + 2;
	}

	public static double getTextWidth(Paint paint, String text) {

		return paint.measureText(text) + 2;
	}

	@Override
	public void scale(float x, float y, float distanceX, float distanceY) {

	}

	@Override
	public void move(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		super.moveElement(Math.round(distanceX), Math.round(distanceY), this.width,
				this.height);
	}

}
