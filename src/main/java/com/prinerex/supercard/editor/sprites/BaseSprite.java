/*
 * Base for editor elements on a card canvas: each keeps a target rect (destRect) inside a canvas
 * rect and shifts it by clamped moves. When selected, it draws a dashed border with handles.
 * Subclasses draw their content in drawSelf, then call this drawSelf for the border, and implement
 * move and scale, usually through moveElement. The constructors differ in how much they set up:
 * the bitmap one enforces a minimum width and records size, centre and border. The text one only
 * shifts the rect, and the color one uses the rect as the canvas.
 */
package com.prinerex.supercard.editor.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.Layout.Alignment;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.prinerex.supercard.editor.util.RectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseSprite {

	/** 精灵标签*/
	public Object tag = null;

	/** 精灵四个方向*/
	public static final int DIRECTION_LEFT = 1, DIRECTION_RIGHT = 2,
			DIRECTION_TOP = 3, DIRECTION_BOTTOM = 4;

	/** 缩放还是移动*/
	public static int ACTION_STATUS_SCALSE = 1, ACTION_STATUS_DRAG = 2;

	/**元素8%的margin*/
	public static final float MARGIN = 0.08f;

	/** 元素标签*/
	public static final int TAG_BG = 10, TAG_BLOCK_ONE = 11,
			TAG_BLOCK_TWO = 12, TAG_LOGO = 13;

	public static final int RESOURCES_FROM_ID = 1, RESOURCES_FROM_COLOR = 2,
			RESOURCES_FROM_SDCARD = 3;

	/** 可拖入的最小尺寸*/
	public static final int MIN_WIDTH = 100, MIN_HEIGHT = 100;

	/** 文字内容*/
	String text = "";

	/** 文字大小*/
	int textSize = 15;
	/** 文字颜色*/
	public int textColor = Color.BLACK;
	/** 目标矩形*/
	public Rect destRect = new Rect();

	/** 是否被选中*/
	public boolean isSelected = false;

	/** 需要绘制的位图*/
	public Bitmap bmp;

	public int translateX, translateY;

	/** 边框宽度*/
	public int borderWidth = 2;

	/** 画布矩形*/
	Rect rectCanvas = new Rect();

	/** 文字绘制*/
	TextPaint textPaint = new TextPaint();

	/** 边框颜色*/
	public int borderColor = Color.BLACK;

	/** 附着点颜色*/
	public int pointColor = Color.YELLOW;

	/** 元素状态*/
	public int status = 0;

	/** 元素放缩比率*/
	float scale = 1;

	/** 元素宽度*/
	int width = 0;
	/** 元素高度*/
	int height = 0;

	/** 对齐方式*/
	Alignment alignment = Alignment.ALIGN_NORMAL;

	/** 元素中点横坐标*/
	public float centerX = 0;

	/** 元素中点竖坐标*/
	public float centerY = 0;

	/**元素的边框*/
	public Rect rectBorder = new Rect();

	/** 需要绘制的文字内容*/
	public List<Map<String, String>> textData = new ArrayList<Map<String, String>>();

	/** 需要隐藏的元素*/
	public List<Map<String, String>> hideData = new ArrayList<Map<String, String>>();

	/** 该元素是否被删除*/
	public boolean isDeleted = false;

	/** 绑定bitmap*/
	public int bmpResId = 0;

	/** 绑定bitmap*/
	public String bmpPath = "";

	/** 背景色*/
	public int bgColor;

	/** 资源类型*/
	public int resType = 0;

	/**
	 * Stores destRect itself, so the caller's Rect is resized and shifted in place. A rect
	 * narrower than MIN_WIDTH is widened to 100, and its height is scaled by the same ratio: 50x80
	 * has ratio 0.625 and becomes 100x160.
	 */
	public BaseSprite(Bitmap bmp, Alignment alignment, Rect destRect,
			Rect rectCanvas, int borderWidth, int borderColor, int pointColor) {
		this.alignment = alignment;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
		this.pointColor = pointColor;
		this.rectCanvas = rectCanvas;
		this.bmp = bmp;
		this.destRect = destRect;
		if (destRect.width() < MIN_WIDTH) {
			float ratio = (1.0f * destRect.width()) / destRect.height();
			destRect.right = destRect.left + MIN_WIDTH;
			destRect.bottom = Math.round(destRect.top + destRect.width()
					/ ratio);
		}
		this.width = destRect.width();
		this.height = destRect.height();
		// scale holds the width-to-height ratio, so 200x100 gives 2; ImageSprite multiplies a
		// height by it to keep the proportions while resizing.
		scale = (1.0f * width) / (1.0f * height);
		// The shift runs only when RectUtil.isCrossing returns true, after width and height are
		// recorded; calcDestRect keeps the size, so both stay valid.
		if (RectUtil.isCrossing(destRect, rectCanvas)) {
			calcDestRect(destRect);
		}
		this.centerX = destRect.centerX();
		this.centerY = destRect.centerY();
		// rectBorder grows destRect by half the border width on each side, with integer division:
		// a width of 2 or 3 adds 1 pixel.
		rectBorder = new Rect(destRect.left - borderWidth / 2, destRect.top
				- borderWidth / 2, destRect.right + borderWidth / 2,
				destRect.bottom + borderWidth / 2);
	}

	/**
	 * destRect is also taken as the canvas rect, so the element covers the whole canvas; width,
	 * height, scale, centre and rectBorder keep their defaults.
	 */
	public BaseSprite(Bitmap bmp, int bgColor, Rect destRect, int borderWidth,
			int borderColor, int pointColor) {
		this.bmp = bmp;
		this.bgColor = bgColor;
		this.destRect = destRect;
		this.rectCanvas = destRect;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
		this.pointColor = pointColor;
	}

	public BaseSprite(List<Map<String, String>> textData,
			List<Map<String, String>> hideData, Alignment align, Rect destRect,
			Rect canvasRect, int borderWidth, int borderColor, int pointColor,
			Object tag) {
		this.tag = tag;
		this.hideData = hideData;
		this.borderColor = borderColor;
		this.pointColor = pointColor;
		this.textData = textData;
		alignment = align;
		this.borderWidth = borderWidth;
		rectCanvas = canvasRect;
		this.destRect = destRect;
		if (RectUtil.isCrossing(destRect, canvasRect)) {
			calcDestRect(destRect);
		}
	}

	/**
	 * Replaces destRect with a new Rect of the same size, placed by alignment below an 8% top
	 * margin plus baseTopMargin. With a 1000x600 canvas and a 200-wide rect, NORMAL puts the left
	 * edge at 80, CENTER at 400, and OPPOSITE at canvas right minus 80 minus 200; top is 48 plus
	 * baseTopMargin in each case. Any other alignment leaves destRect unchanged.
	 */
	public void calcDestRectByAligment(Alignment aligment, int baseTopMargin) {
		if (aligment == Alignment.ALIGN_NORMAL) {
			int spanX = (int) (rectCanvas.width() * MARGIN);
			int spanY = (int) (rectCanvas.height() * MARGIN) + baseTopMargin;
			this.destRect = new Rect(spanX, spanY,
					spanX + destRect.width(), spanY + destRect.height());
		} else if (aligment == Alignment.ALIGN_CENTER) {
			int spanX = (rectCanvas.width() - destRect.width()) / 2;
			int spanY = (int) (rectCanvas.height() * MARGIN) + baseTopMargin;
			this.destRect = new Rect(spanX, spanY,
					spanX + destRect.width(), spanY + destRect.height());
		} else if (aligment == Alignment.ALIGN_OPPOSITE) {
			int spanX = (int) (rectCanvas.width() * MARGIN);
			int xx = rectCanvas.right - spanX;
			int spanY = (int) (rectCanvas.height() * MARGIN) + baseTopMargin;
			this.destRect = new Rect(xx - destRect.width(), spanY,
					xx, spanY + destRect.height());
		}
	}

	/**
	 * Pulls the rect back inside a band of half the border width: at zero on the left and top, and
	 * at the canvas right and bottom. Right is checked after left and bottom after top, so a rect
	 * larger than the canvas ends up flush with the right and bottom. With border 2 and canvas
	 * right 500, a rect from -10 to 90 is shifted by 11, to 1..101.
	 */
	private void calcDestRect(Rect destRect) {
		// Each edge is moved with its opposite one, so the rect keeps its size.
		if (destRect.left < borderWidth / 2) {
			destRect.offset(borderWidth / 2 - destRect.left, 0);
		}

		if (destRect.right > rectCanvas.right - borderWidth / 2) {
			destRect.offset(rectCanvas.right - borderWidth / 2 - destRect.right, 0);
		}

		if (destRect.top < borderWidth / 2) {
			destRect.offset(0, borderWidth / 2 - destRect.top);
		}

		if (destRect.bottom > rectCanvas.bottom - borderWidth / 2) {
			destRect.offset(0, rectCanvas.bottom - borderWidth / 2 - destRect.bottom);
		}
	}

	public void drawSelf(Canvas canvas) {
		if (isSelected) {
			drawBorder(canvas, destRect, borderWidth);
		}
	}

	/**
	 * Draws the dashed outline on dstRect, then the handles, each drawn twice: first in white 10
	 * pixels wider than the border, then in pointColor 6 pixels wider, which leaves a white rim.
	 * TextSprite gets only the two side midpoints, matching its left and right resizing; other
	 * sprites get the corners and edge midpoints.
	 */
	protected void drawBorder(Canvas canvas, Rect dstRect, int bWidth) {

		Paint paint = new Paint();
		paint.setColor(borderColor);
		paint.setStrokeWidth(bWidth);
		paint.setAlpha(238);
		paint.setStyle(Style.FILL);
		PathEffect effect = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);

		paint.setAntiAlias(true);
		paint.setPathEffect(effect);

		canvas.drawLine(dstRect.left, dstRect.top, dstRect.right, dstRect.top,
				paint);
		canvas.drawLine(dstRect.left, dstRect.bottom, dstRect.right,
				dstRect.bottom, paint);
		canvas.drawLine(dstRect.left, dstRect.top, dstRect.left, dstRect.bottom,
				paint);
		canvas.drawLine(dstRect.right, dstRect.top, dstRect.right,
				dstRect.bottom, paint);

		// rectBorder is rebuilt from the field destRect, whatever rect was passed in.
		rectBorder = new Rect(destRect.left - bWidth / 2, destRect.top - bWidth
				/ 2, destRect.right + bWidth / 2, destRect.bottom + bWidth / 2);

		paint.reset();
		float[] pts;
		if (this instanceof TextSprite) {
			pts = new float[] { dstRect.left, dstRect.centerY(), dstRect.right,
					dstRect.centerY() };
		} else {
			pts = new float[] { dstRect.left, dstRect.top, dstRect.centerX(),
					dstRect.top, dstRect.right, dstRect.top, dstRect.left,
					dstRect.centerY(), dstRect.right, dstRect.centerY(),
					dstRect.left, dstRect.bottom, dstRect.centerX(),
					dstRect.bottom, dstRect.right, dstRect.bottom };
		}

		paint.setStrokeWidth(bWidth + 10);
		paint.setColor(Color.WHITE);
		canvas.drawPoints(pts, paint);

		paint.setStrokeWidth(bWidth + 6);
		paint.setColor(pointColor);
		canvas.drawPoints(pts, paint);
	}

	/**
	 * Moves destRect by the deltas and clamps the leading edge within half the border width of
	 * zero (left, top) or of the canvas right and bottom. It then sets the trailing edge from w or
	 * h, so each axis that moved is forced to that size; a zero delta leaves its axis untouched.
	 * For example, border 2, left 5 and deltaX -10 give left 1 and right 1 + w. The centre is
	 * refreshed for ImageSprite's corner test.
	 */
	protected void moveElement(int deltaX, int deltaY, int w, int h) {
		if (deltaX < 0) {

			if (destRect.left + deltaX > borderWidth / 2) {
				destRect.left = destRect.left + deltaX;
			} else {
				destRect.left = borderWidth / 2;
			}
			destRect.right = destRect.left + w;

		}
		if (deltaX > 0) {
			if (destRect.right + deltaX < rectCanvas.right - borderWidth / 2) {
				destRect.right = destRect.right + deltaX;
			} else {
				destRect.right = rectCanvas.right - borderWidth / 2;
			}
			destRect.left = destRect.right - w;
		}

		if (deltaY < 0) {
			if (destRect.top + deltaY > borderWidth / 2) {
				destRect.top = destRect.top + deltaY;
			} else {
				destRect.top = borderWidth / 2;
			}
			destRect.bottom = destRect.top + h;

		}
		if (deltaY > 0) {
			if (destRect.bottom + deltaY < rectCanvas.bottom - borderWidth / 2) {
				destRect.bottom = destRect.bottom + deltaY;
			} else {
				destRect.bottom = rectCanvas.bottom - borderWidth / 2;
			}
			destRect.top = destRect.bottom - h;
		}

		centerX = destRect.centerX();
		centerY = destRect.centerY();
	}

	public abstract void move(MotionEvent e, MotionEvent e1, float distanceX,
			float distanceY);

	public abstract void scale(float x, float y, float distanceX,
			float distanceY);

	public abstract void scale(float x, float y, float distanceX,
			float distanceY, int direction);
}
