/*
 * Fills the whole canvas with a background bitmap or, when there is none, a solid color, then lets
 * the base class draw the selection border; move and scale do nothing, so it never changes
 * position or size.
 */
package com.prinerex.supercard.editor.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

public class BgSprite extends BaseSprite {
	
	
	private Paint paint = new Paint ();

	public BgSprite(Bitmap bmp, int bgColor, Rect destRect, int borderWidth,
			int borderColor, int pointColor) {
		super(bmp, bgColor, destRect, borderWidth, borderColor, pointColor);
		this.paint.setColor (bgColor);
		this.paint.setAntiAlias(true);
	}
	
	/**
	 * The bitmap is cleared because drawSelf prefers it over the color.
	 */
	public void setBgColor (int color) {
		this.bmp  = null;
		this.bgColor = color;
		this.paint.setColor (color);
	}
	
	/**
	 * The paint color is left alone, so a later setBgColor brings back color drawing.
	 */
	public void setBgBmp (Bitmap bmp) {
		this.bmp = bmp;
	}
	

	@Override
	public void drawSelf(Canvas canvas) {
		if (this.bmp != null) {
			canvas.drawBitmap(this.bmp, null, this.rectCanvas, null);
		} else {
			canvas.drawRect(this.rectCanvas, paint);
		}
		super.drawSelf(canvas);
	}

	@Override
	public void move(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

	}

	@Override
	public void scale(float x, float y, float distanceX, float distanceY) {

	}

	@Override
	public void scale(float x, float y, float distanceX, float distanceY,
			int direction) {

	}

}
