/*
 * Stretches a bitmap into destRect. Dragging shifts it through moveElement at its stored size, and
 * dragging a corner resizes it. The corner is picked by the quadrant of the touch relative to the
 * stored centre. That corner's vertical edge moves by distanceY, and its horizontal edge is set
 * from the height times the aspect ratio in scale. Width and height are stored after each resize,
 * so later drags keep the new size.
 */
package com.prinerex.supercard.editor.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.util.Log;
import android.view.MotionEvent;

public class ImageSprite extends BaseSprite {

	public ImageSprite(Bitmap bmp, Layout.Alignment alignment, Rect destRect,
			Rect rectCanvas, int borderWidth, int borderColor, int pointColor) {
		super(bmp, alignment, destRect, rectCanvas, borderWidth, borderColor,
				pointColor);
	}

	@Override
	public void drawSelf(Canvas canvas) {
		if (!isDeleted) {
			// A null source rect draws the whole bitmap, scaled to destRect.
			canvas.drawBitmap(this.bmp, null, this.destRect, null);
			super.drawSelf(canvas);
		}
	}

	@Override
	public void move(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		super.moveElement(Math.round(distanceX), Math.round(distanceY), width,
				height);
	}

	@Override
	public void scale(float x, float y, float distanceX, float distanceY,
			int direction) {
		Log.d("------centerX : " + centerX, " centerY : " + centerY);
		// Top-left corner. A positive distanceY shrinks the rect and is accepted only while both
		// sides stay at least 100; a negative one grows it and is accepted only while the new top
		// and left lie within the canvas. left comes from the height before this step: with a
		// 400x200 rect at (0,0), scale 2 and distanceY 10, top becomes 10 but left stays 0, then
		// moves to 20 on the next step.
		if (x < centerX && y < centerY) {
			Log.d("------左上 ", new StringBuilder(String.valueOf(distanceY)).toString());
			float top = destRect.top + distanceY;
			float left = destRect.right - destRect.height() * scale;
			if (distanceY > 0) {
				if (destRect.right - left >= MIN_WIDTH
						&& destRect.bottom - top >= MIN_HEIGHT) {
					destRect.top = Math.round(top) < rectCanvas.top ? rectCanvas.top
							: Math.round(top);
					destRect.left = Math.round(left) < rectCanvas.left ? rectCanvas.left
							: Math.round(left);
				}

			} else {

				if (top >= rectCanvas.top && top <= rectCanvas.bottom
						&& left >= rectCanvas.left && left <= rectCanvas.right) {

					destRect.top = Math.round(top) < rectCanvas.top ? rectCanvas.top
							: Math.round(top);
					destRect.left = Math.round(left) < rectCanvas.left ? rectCanvas.left
							: Math.round(left);
				}

			}
		} else if (x > centerX && y < centerY) {
			Log.d("------右上 ", new StringBuilder(String.valueOf(distanceY)).toString());
			float top = destRect.top + distanceY;
			float right = destRect.left + destRect.height() * scale;

			if (distanceY > 0) {

				if (right - destRect.left >= MIN_WIDTH
						&& destRect.bottom - top >= MIN_HEIGHT) {
					destRect.top = Math.round(top) < rectCanvas.top ? rectCanvas.top
							: Math.round(top);
					destRect.right = Math.round(right) > rectCanvas.right ? rectCanvas.right
							: Math.round(right);
				}
			} else {
				if (top >= rectCanvas.top && top <= rectCanvas.bottom
						&& right >= rectCanvas.left && right <= rectCanvas.right) {

					destRect.top = Math.round(top) < rectCanvas.top ? rectCanvas.top
							: Math.round(top);
					destRect.right = Math.round(right) > rectCanvas.right ? rectCanvas.right
							: Math.round(right);
				}
			}
		} else if (x < centerX && y > centerY) {
			Log.d("------左下 ", new StringBuilder(String.valueOf(distanceY)).toString());
			float bottom = destRect.bottom + distanceY;
			float left = destRect.right - destRect.height() * scale;
			if (distanceY < 0) {
				if (destRect.right - left >= MIN_WIDTH
						&& bottom - destRect.top >= MIN_HEIGHT) {
					destRect.bottom = Math.round(bottom) > rectCanvas.bottom ? rectCanvas.bottom
							: Math.round(bottom);
					destRect.left = Math.round(left) < rectCanvas.left ? rectCanvas.left
							: Math.round(left);
				}
			} else {
				if (bottom >= rectCanvas.top && bottom <= rectCanvas.bottom
						&& left >= rectCanvas.left && left <= rectCanvas.right) {

					destRect.bottom = Math.round(bottom) > rectCanvas.bottom ? rectCanvas.bottom
							: Math.round(bottom);
					destRect.left = Math.round(left) < rectCanvas.left ? rectCanvas.left
							: Math.round(left);

				}

			}

		} else if (x > centerX && y > centerY) {
			Log.d("------右下 ", new StringBuilder(String.valueOf(distanceY)).toString());
			float bottom = destRect.bottom + distanceY;
			float right = destRect.left + destRect.height() * scale;

			if (distanceY < 0) {

				if (right - destRect.left >= MIN_WIDTH
						&& bottom - destRect.top >= MIN_HEIGHT) {
					destRect.bottom = Math.round(bottom) > rectCanvas.bottom ? rectCanvas.bottom
							: Math.round(bottom);
					destRect.right = Math.round(right) > rectCanvas.right ? rectCanvas.right
							: Math.round(right);
				}

			} else {
				if (bottom >= rectCanvas.top && bottom <= rectCanvas.bottom
						&& right >= rectCanvas.left && right <= rectCanvas.right) {
					destRect.bottom = Math.round(bottom) > rectCanvas.bottom ? rectCanvas.bottom
							: Math.round(bottom);
					destRect.right = Math.round(right) > rectCanvas.right ? rectCanvas.right
							: Math.round(right);
				}

			}

		}
		// A touch exactly on a centre line matches no branch, so only this refresh runs.
		width = destRect.width();
		height = destRect.height();
	}

	@Override
	public void scale(float x, float y, float distanceX, float distanceY) {

	}

}
