package com.prinerex.supercard.editor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Layout;

import com.prinerex.supercard.editor.sprites.BaseSprite;
import com.prinerex.supercard.editor.sprites.ImageSprite;
import com.prinerex.supercard.editor.sprites.TextSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The move and resize rules that the designer's drags rest on. */
@RunWith(RobolectricTestRunner.class)
public class SpriteRulesTest {
	private final Rect canvas = new Rect(0, 0, 480, 800);

	private ImageSprite logo(int left, int top, int w, int h) {
		return new ImageSprite(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888),
				Layout.Alignment.ALIGN_NORMAL, new Rect(left, top, left + w, top + h), canvas, 4,
				0, 0);
	}

	@Test
	public void aMoveStopsAtTheCanvasEdgeAndKeepsTheSize() {
		ImageSprite sprite = logo(10, 10, 120, 120);
		sprite.move(null, null, -50, -50);
		assertEquals(new Rect(2, 2, 122, 122), sprite.destRect);
		sprite.move(null, null, 1000, 1000);
		assertEquals(new Rect(358, 678, 478, 798), sprite.destRect);
		// one made partly off the canvas is moved inside whole
		assertEquals(new Rect(2, 10, 122, 130), logo(-20, 10, 120, 120).destRect);
		assertEquals(new Rect(358, 678, 478, 798), logo(400, 700, 120, 120).destRect);
	}

	@Test
	public void aCornerDragKeepsTheLogosShapeAndItsMinimumSize() {
		ImageSprite sprite = logo(100, 100, 200, 100);
		// bottom-right corner dragged down 50 and held: the width follows the height at 2:1
		sprite.scale(290, 190, 0, 50, 0);
		sprite.scale(290, 240, 0, 0, 0);
		assertEquals(new Rect(100, 100, 400, 250), sprite.destRect);
		// dragged up so far that the logo would be smaller than the minimum: nothing changes
		sprite.scale(390, 240, 0, -120, 0);
		assertEquals(new Rect(100, 100, 400, 250), sprite.destRect);
	}

	@Test
	public void aTextBorderDragKeepsTheMinimumWidthAndTheCanvas() {
		TextSprite text = new TextSprite(new ArrayList<>(), new ArrayList<>(),
				Layout.Alignment.ALIGN_NORMAL, new Rect(100, 100, 300, 140), canvas, 4, 0, 0, 11);
		// selected and drawn once, as in the designer, which places its border
		text.isSelected = true;
		text.drawSelf(new android.graphics.Canvas(Bitmap.createBitmap(480, 800,
				Bitmap.Config.ARGB_8888)));
		text.scale(299, 120, -500, 0, BaseSprite.DIRECTION_RIGHT);
		assertEquals(100 + BaseSprite.MIN_WIDTH, text.destRect.right);
		text.scale(299, 120, 1000, 0, BaseSprite.DIRECTION_RIGHT);
		assertEquals(canvas.right, text.destRect.right);
		// the left border dragged past the right one stops at the minimum, and the text draws
		text.scale(101, 120, 1000, 0, BaseSprite.DIRECTION_LEFT);
		assertEquals(BaseSprite.MIN_WIDTH, text.destRect.width());
		text.drawSelf(new android.graphics.Canvas(Bitmap.createBitmap(480, 800,
				Bitmap.Config.ARGB_8888)));
		assertEquals(BaseSprite.MIN_WIDTH, text.destRect.width());
	}
}
