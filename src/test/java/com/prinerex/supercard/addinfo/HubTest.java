/*
 * Exercises the hub's ring of buttons and its exit menu. openRing taps the centre button only when
 * the ring is closed, judged by button2 being disabled, and each ring button is then checked by
 * the activity it starts or the toast it shows. The help overlay, once dismissed, must stay hidden
 * on a second hub, and confirming exit must finish the hub.
 */
package com.prinerex.supercard.addinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.prinerex.supercard.AccountsTest;
import com.prinerex.supercard.R;
import com.prinerex.supercard.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class HubTest extends ServerTestBase {

	/** Taps the centre button until the ring is open; it closes again after a ring tap. */
	private static void openRing(AddInfoActivity hub) {
		// Tapping button1 while the ring is open would close it again, so the enabled state of
		// button2 decides whether to tap.
		if (!hub.findViewById(R.id.button2).isEnabled()) {
			hub.findViewById(R.id.button1).performClick();
		}
		assertTrue(hub.findViewById(R.id.button2).isEnabled());
	}

	@Test
	public void theRingOpensAndEachButtonDoesItsJob() throws Exception {
		AddInfoActivity hub = Robolectric.setupActivity(AddInfoActivity.class);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.help).getVisibility());
		hub.findViewById(R.id.help).performClick();
		assertEquals(View.GONE, hub.findViewById(R.id.help).getVisibility());

		// The two arrays are parallel: button3 and button9 both open CreateCardActivity, button7
		// opens AccurateSwapActivity, and so on.
		int[] buttons = { R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7,
				R.id.button9 };
		String[] opened = { "addinfo.input.CreateCardActivity",
				"addinfo.twocode.CaptureActivity", "more.setting.SettingActivity",
				"more.MoreActivity", "swap.AccurateSwapActivity",
				"addinfo.input.CreateCardActivity" };
		for (int i = 0; i < buttons.length; i++) {
			openRing(hub);
			hub.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(hub).getNextStartedActivity();
			// getNextStartedActivity takes the intent off the queue, so each pass checks only that
			// button's start.
			assertEquals("com.prinerex.supercard." + opened[i], next.getComponent().getClassName());
		}

		// import asks for an own card first
		openRing(hub);
		hub.findViewById(R.id.button8).performClick();
		// A fresh test has no own card, so button8 answers with a toast instead of starting
		// anything.
		assertTrue(AccountsTest.toastShown("请先创建自己的名片"));

		// the help overlay shows once
		ActivityController<AddInfoActivity> again = Robolectric.buildActivity(AddInfoActivity.class)
				.setup();
		// A second hub built in the same test keeps the overlay hidden, so the dismissal outlives
		// the first activity.
		assertEquals(View.GONE, again.get().findViewById(R.id.help).getVisibility());
	}

	@Test
	public void theExitMenuEndsTheApp() {
		AddInfoActivity hub = Robolectric.setupActivity(AddInfoActivity.class);
		// RoboMenuItem hands the exit id straight to the handler without inflating a menu.
		hub.onOptionsItemSelected(new RoboMenuItem(R.id.exit_id));
		android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog
				.getLatestAlertDialog();
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the confirm click posted before the hub is checked for finishing.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(hub.isFinishing());
	}
}
