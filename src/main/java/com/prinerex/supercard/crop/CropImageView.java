/*
 * Draws a bitmap scaled to fit the view and centred, dims everything outside a crop frame kept in
 * image coordinates, and edits that frame by touch. Each draw and each touch-down recomputes scale
 * and offset, and toView maps the frame to screen coordinates. Moves turn screen deltas into image
 * pixels by dividing by the scale, and getCropRect rounds the frame for the caller.
 */
package com.prinerex.supercard.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 显示待裁剪的图片和裁剪框：按住框内拖动，按住框边拖动改变大小
 */
public class CropImageView extends View {

	/** 边框可拖动的触摸范围(像素) */
	private static final int EDGE_SPAN = 40;
	/** 裁剪框的最小边长(图片像素) */
	private static final int MIN_SIZE = 20;

	private final Paint paint = new Paint();
	private Bitmap bitmap;
	/** 裁剪框，图片坐标 */
	private final RectF frame = new RectF();
	private float scale = 1f, offsetX, offsetY;
	private boolean moving, left, top, right, bottom;
	private float lastX, lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(4);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// A new bitmap resets the frame to cover the whole image.
		frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		invalidate();
	}

	/** 裁剪框在图片中的位置 */
	public Rect getCropRect() {
		return new Rect(FastMath.round(frame.left), FastMath.round(frame.top),
				FastMath.round(frame.right), FastMath.round(frame.bottom));
	}

	/** Fits the image into the view, centred. */
	private void fitImage() {
		// The smaller ratio keeps the whole image visible, e.g. a 1000x500 image in a 500x500 view
		// gets scale 0.5 and a top offset of 125.
		scale = Math.min((float) getWidth() / bitmap.getWidth(),
				(float) getHeight() / bitmap.getHeight());
		offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
		offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		fitImage();
		RectF dst = new RectF(offsetX, offsetY, offsetX + bitmap.getWidth() * scale,
				offsetY + bitmap.getHeight() * scale);
		canvas.drawBitmap(bitmap, null, dst, null);
		RectF f = toView(frame);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x88000000);
		// Four rectangles shade the image above, below, left and right of the frame, leaving the
		// frame itself clear.
		canvas.drawRect(dst.left, dst.top, dst.right, f.top, paint);
		canvas.drawRect(dst.left, f.bottom, dst.right, dst.bottom, paint);
		canvas.drawRect(dst.left, f.top, f.left, f.bottom, paint);
		canvas.drawRect(f.right, f.top, dst.right, f.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);
		canvas.drawRect(f, paint);
	}

	private RectF toView(RectF r) {
		return new RectF(offsetX + r.left * scale, offsetY + r.top * scale,
				offsetX + r.right * scale, offsetY + r.bottom * scale);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			fitImage();
			RectF f = toView(frame);
			boolean near = x > f.left - EDGE_SPAN && x < f.right + EDGE_SPAN
					&& y > f.top - EDGE_SPAN && y < f.bottom + EDGE_SPAN;
			// Each edge is grabbed when the touch lies within EDGE_SPAN of it and near the frame,
			// and a corner sets two edges. Only a touch inside the frame and away from every edge
			// moves the whole frame.
			left = near && Math.abs(x - f.left) < EDGE_SPAN;
			right = near && Math.abs(x - f.right) < EDGE_SPAN;
			top = near && Math.abs(y - f.top) < EDGE_SPAN;
			bottom = near && Math.abs(y - f.bottom) < EDGE_SPAN;
			moving = !(left || right || top || bottom) && f.contains(x, y);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = (x - lastX) / scale, dy = (y - lastY) / scale;
			lastX = x;
			lastY = y;
			if (moving) {
				// The offset is clamped so that the frame stays inside the image.
				dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
				dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
				frame.offset(dx, dy);
			} else {
				// Each dragged edge stays inside the image and at least MIN_SIZE from the opposite
				// edge.
				if (left) frame.left = Math.max(0, Math.min(frame.right - MIN_SIZE, frame.left + dx));
				if (right) frame.right = Math.min(bitmap.getWidth(), Math.max(frame.left + MIN_SIZE, frame.right + dx));
				if (top) frame.top = Math.max(0, Math.min(frame.bottom - MIN_SIZE, frame.top + dy));
				if (bottom) frame.bottom = Math.min(bitmap.getHeight(), Math.max(frame.top + MIN_SIZE, frame.bottom + dy));
			}
			invalidate();
			break;
		default:
			// Any other action, including up and cancel, ends the gesture.
			moving = left = right = top = bottom = false;
			break;
		}
		return true;
	}
}
