/*
 * Robolectric tests of the home screen's card gallery. Tapping a card opens its ring of buttons,
 * and the tests click those buttons and check the toasts, started activities and stored
 * assistant-card count that follow. Dragging the gallery down then opens the card folder.
 */
package com.prinerex.supercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Gallery;

import com.prinerex.supercard.addinfo.CardFormTest;
import com.prinerex.supercard.cardfolder.CardFolderActivity;
import com.prinerex.supercard.cardfolder.CardFolderTest;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.editor.ui.EditorActivity;
import com.prinerex.supercard.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends ServerTestBase {

	@Test
	public void beforeMyCardIsThereItsQrCodeAndRemarkAskToWait() throws Exception {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		Gallery gallery = home.findViewById(R.id.gallery);
		// Tapping the first entry before any card is saved opens its ring; each ring button tap
		// adds one wait toast, so the counts go 1 then 2.
		gallery.getOnItemClickListener().onItemClick(gallery, null, 0, 0);
		ShadowLooper.idleMainLooper();
		CardFormTest.click(home, R.id.button4);
		assertEquals(1, AccountsTest.toasts("数据同步中，请稍等..."));
		CardFormTest.click(home, R.id.remark);
		assertEquals(2, AccountsTest.toasts("数据同步中，请稍等..."));
	}

	@Test
	public void myCardsRingDesignsHidingTheAssistantAndDraggingDownOpensTheFolder()
			throws Exception {
		CardFormTest.saveMyCard("我自己");
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		Gallery gallery = home.findViewById(R.id.gallery);
		// my card, the assistant card and the verification group
		assertEquals(3, gallery.getCount());

		// my card's ring is closed until the card is tapped; its second button designs it
		assertEquals(android.view.View.GONE, home.findViewById(R.id.button3).getVisibility());
		// Position 0 is my card; the click handler is called directly, and idling lets its posted
		// work run.
		gallery.getOnItemClickListener().onItemClick(gallery, null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(home.findViewById(R.id.button3).isEnabled());
		CardFormTest.click(home, R.id.button3);
		assertEquals(EditorActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// the assistant card's delete hides it
		gallery.setSelection(1);
		// setSelection alone does not click, so the listener is called for position 1 as well.
		gallery.getOnItemClickListener().onItemClick(gallery, null, 1, 1);
		ShadowLooper.idleMainLooper();
		CardFormTest.click(home, R.id.button5);
		ShadowLooper.idleMainLooper();
		// A public count of 1 is what the settings test's restore turns back into 2, so 1 marks
		// the assistant card as hidden.
		assertEquals(1, Utils.getPublicNum());

		// dragging the card down opens the folder
		((MyScrollView) home.findViewById(R.id.myScrollView)).onScrollViewListener
				.onDownDragView(gallery);
		assertEquals(CardFolderActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
