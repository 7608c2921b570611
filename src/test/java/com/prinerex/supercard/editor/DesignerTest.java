/*
 * Drives the card designer: EditorActivity with its EditorView surface, sprite list, colour
 * picker, template chooser and save. Robolectric never creates the surface from a window, so ready
 * calls surfaceCreated and doDraw by hand before any touch. tap sends a down and up pair and then
 * idles the main looper. Sprites are found by integer tag and read through public fields such as
 * destRect, isSelected and isDeleted. Saving takes more than one step, so tests poll with await
 * for the stored card or the sync broadcast.
 */
package com.prinerex.supercard.editor;

import static com.prinerex.supercard.AccountsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prinerex.supercard.R;
import com.prinerex.supercard.ServerTestBase;
import com.prinerex.supercard.addinfo.CardFormTest;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.editor.sprites.BaseSprite;
import com.prinerex.supercard.editor.surface.EditorView;
import com.prinerex.supercard.editor.ui.EditorActivity;
import com.prinerex.supercard.editor.view.ColorPickerView;
import com.prinerex.supercard.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignerTest extends ServerTestBase {

	/** Opens the designer on my card, with its surface created and one frame drawn. */
	public static EditorActivity openDesigner() {
		return ready(Robolectric.setupActivity(EditorActivity.class));
	}

	/** Creates the designer's surface and draws one frame, as the window would. */
	public static EditorActivity ready(EditorActivity editor) {
		EditorView ev = editor.findViewById(R.id.editorView);
		// The surface must exist before the first frame is drawn; the frame is drawn into an
		// off-screen bitmap the size of the editor's screen rect.
		ev.surfaceCreated(ev.getHolder());
		Rect screen = editor.getScreenRect();
		ev.doDraw(new Canvas(Bitmap.createBitmap(screen.width(), screen.height(),
				Bitmap.Config.ARGB_8888)));
		return editor;
	}

	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, so the view sees a tap and not a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void anEditedFriendsCardIsSyncedAsItself() throws Exception {
		CardFormTest.saveMyCard("我自己");
		com.prinerex.supercard.cardfolder.CardFolderTest.storeCard("Olga", "13800000031",
				Constant.DEFAULT_GROUP_NAME);
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Login info is written before the save, along with the card and the extras below.
		Utils.writeLoginAuthInfo(app, "1", "auth-1");
		Map<String, Object> olga = Utils.getCardList(MyDatabaseHelper.getInstance(app,
				Constant.SQLITTE_NAME, Constant.SQLITE_VERSION)).get(0);
		// as the form's 下一步 opens the designer on a card of the folder
		android.content.Intent open = new android.content.Intent(app, EditorActivity.class)
				.putExtra(Constant.MyCARD_MAP, (java.io.Serializable) olga)
				.putExtra("KEY_MY_CARD_DESIGN", true)
				.putExtra("SAVE_TABLE_NAME", Constant.CARD_TABLE_NAME);
		EditorActivity editor = ready(Robolectric.buildActivity(EditorActivity.class, open)
				.setup().get());
		CardFormTest.click(editor, R.id.save);
		// A one-element array lets the polling lambda record the map it found.
		Map<?, ?>[] sent = new Map<?, ?>[1];
		await(() -> {
			// Each poll scans every broadcast sent so far, so the last SYNC_MOD one wins.
			for (android.content.Intent i : org.robolectric.Shadows.shadowOf(
					(android.app.Application) app).getBroadcastIntents()) {
				if ("SYNC_MOD".equals(i.getStringExtra("SYNC_TYPE"))) {
					sent[0] = (Map<?, ?>) i.getSerializableExtra("cardMap");
				}
			}
			return sent[0] != null;
		});
		// The sync carries the friend's card, not my own.
		assertEquals("Olga", sent[0].get(Constant.c_name));
	}

	@Test
	public void savesThePngAndTheChosenTextColour() throws Exception {
		CardFormTest.saveMyCard("王五");
		EditorActivity editor = openDesigner();
		EditorView ev = editor.findViewById(R.id.editorView);
		BaseSprite title = null;
		// The sprite tagged 11 is taken as the title; if several share the tag, the last one wins.
		for (BaseSprite sprite : ev.getListSprites()) {
			if (Integer.valueOf(11).equals(sprite.tag)) {
				title = sprite;
			}
		}
		assertNotNull(title);
		tap(ev, title.destRect.centerX(), title.destRect.centerY());
		assertTrue(title.isSelected);

		editor.findViewById(R.id.btn_color).performClick();
		ColorPickerView picker = null;
		// The picker is added straight to the window manager, so it is found among that manager's
		// views.
		for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(editor.getWindowManager())).getViews()) {
			if (v instanceof ColorPickerView) {
				picker = (ColorPickerView) v;
			}
		}
		assertNotNull(picker);
		// A cell is a fifth of the picker's width. For a 500-pixel picker: cell 100, tap at x 50
		// and y height - 450.
		int cell = picker.getPickerWidth() / 5;
		// second row, first column: a full-strength colour of the palette
		tap(picker, cell / 2f, picker.getPickerHeight() - 4.5f * cell);

		editor.findViewById(R.id.save).performClick();
		MyDatabaseHelper db = MyDatabaseHelper.getInstance(editor, Constant.SQLITTE_NAME,
				Constant.SQLITE_VERSION);
		// All three must hold: a non-empty image file, a stored colour other than "0", and a
		// finishing editor.
		await(() -> {
			Map<String, Object> card = Utils.getMyCardMap(db);
			// the save's last step closes the designer, so no part of it runs into the next test
			return new File(String.valueOf(card.get(Constant.c_image_path))).length() > 0
					&& !"0".equals(String.valueOf(card.get(Constant.c_font1_textcolor)))
					&& editor.isFinishing();
		});
		Map<String, Object> card = Utils.getMyCardMap(db);
		Bitmap png = android.graphics.BitmapFactory.decodeFile(
				String.valueOf(card.get(Constant.c_image_path)));
		assertNotNull(png);
		// The stored colour is parsed as an int, and an alpha of 0xFF means the colour is fully
		// opaque.
		assertEquals(0xFF, android.graphics.Color.alpha(
				Integer.parseInt(String.valueOf(card.get(Constant.c_font1_textcolor)))));
	}

	@Test
	public void aTemplateChosenInTheTabScreenBecomesTheBackground() throws Exception {
		CardFormTest.saveMyCard("赵六");
		EditorActivity editor = openDesigner();
		editor.findViewById(R.id.btn_template).performClick();
		android.content.Intent choose = org.robolectric.Shadows.shadowOf(editor)
				.getNextStartedActivityForResult().intent;
		com.prinerex.supercard.addinfo.formwork.SelectFormWorkActivity tabs = Robolectric
				.buildActivity(com.prinerex.supercard.addinfo.formwork.SelectFormWorkActivity.class,
						choose).setup().get();
		// Robolectric's TabActivity runs no child activities: the business tab is started here
		// and joined to the tab screen as its LocalActivityManager would
		android.app.Activity business = Robolectric.buildActivity(
				com.prinerex.supercard.addinfo.formwork.ShowFormWorkActivity.class).setup().get();
		// Once parented, the tab's result lands on the tab screen, where it is checked below.
		org.robolectric.Shadows.shadowOf(business).setParent(tabs);
		android.widget.Gallery gallery = business.findViewById(R.id.Gallery01);
		// an item bound again as the gallery scrolls keeps its text size
		View item = gallery.getAdapter().getView(0, null, gallery);
		float size = ((android.widget.TextView) item.findViewById(R.id.txt_template_title))
				.getTextSize();
		// Binding again with the old view as convertView must not change its text size.
		gallery.getAdapter().getView(0, item, gallery);
		assertEquals(size, ((android.widget.TextView) item.findViewById(R.id.txt_template_title))
				.getTextSize(), 0.01f);
		// Position 2 must choose template_bgArr[2], passed back under the editor's key.
		gallery.performItemClick(null, 2, 2);
		org.robolectric.shadows.ShadowActivity shadowTabs = org.robolectric.Shadows.shadowOf(tabs);
		assertEquals(android.app.Activity.RESULT_OK, shadowTabs.getResultCode());
		android.content.Intent result = shadowTabs.getResultIntent();
		assertEquals(Constant.template_bgArr[2],
				result.getIntExtra(EditorActivity.KEY_CHOICE_TEMPLATE_ID, -1));

		// The result goes back to the editor, which should make that template the first sprite's
		// background.
		org.robolectric.Shadows.shadowOf(editor).receiveResult(choose,
				android.app.Activity.RESULT_OK, result);
		EditorView ev = editor.findViewById(R.id.editorView);
		assertEquals(Constant.template_bgArr[2], ev.getListSprites().get(0).bmpResId);
	}

	private static BaseSprite sprite(EditorView ev, int tag) {
		for (BaseSprite sprite : ev.getListSprites()) {
			if (Integer.valueOf(tag).equals(sprite.tag)) {
				return sprite;
			}
		}
		// A missing tag fails the test instead of returning null.
		throw new AssertionError("no sprite " + tag);
	}

	@Test
	public void theMenuResizesTextDeletesAndAddsTheLogoFlipsAndAsksBeforeLeaving()
			throws Exception {
		CardFormTest.saveMyCard("孙八");
		EditorActivity editor = openDesigner();
		EditorView ev = editor.findViewById(R.id.editorView);

		BaseSprite title = sprite(ev, 11);
		tap(ev, title.destRect.centerX(), title.destRect.centerY());
		android.widget.SeekBar size = editor.findViewById(R.id.skb_textsize);
		int initial = Integer.parseInt(title.textData.get(0).get("KEY_TEXT_INIT_SIZE"));
		// Half the maximum stands for the initial size, so half plus 4 gives the initial size + 4.
		size.setProgress(size.getMax() / 2 + 4);
		assertEquals(initial + 4, Integer.parseInt(title.textData.get(0).get("KEY_TEXT_SIZE")));

		BaseSprite logo = sprite(ev, 13);
		tap(ev, logo.destRect.centerX(), logo.destRect.centerY());
		editor.findViewById(R.id.btn_delete).performClick();
		assertTrue(logo.isDeleted);

		BaseSprite bg = sprite(ev, 10);
		Rect screen = editor.getScreenRect();
		// A point 3 pixels in from the bottom-left corner, where the background sprite is
		// selected.
		tap(ev, 3, screen.bottom - 3);
		assertTrue(bg.isSelected);
		editor.findViewById(R.id.btn_add_logo).performClick();
		assertTrue(!logo.isDeleted);

		Bitmap before = bg.bmp;
		// Row height - 8 is sampled at every 7th column; after the flip, pixel x must equal the
		// old pixel w - 1 - x.
		int w = before.getWidth(), y = before.getHeight() - 8;
		editor.findViewById(R.id.btn_scale_x).performClick();
		for (int x = 0; x < w; x += 7) {
			assertEquals(before.getPixel(w - 1 - x, y), bg.bmp.getPixel(x, y));
		}

		// Back with changes unsaved shows a dialog and leaves the editor open.
		editor.onBackPressed();
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertTrue(!editor.isFinishing());
	}
}
