/*
 * Drives the floating sprite service under Robolectric, from creation through drag, hide and show,
 * and tap. After saving the user's card, the test builds and creates FrameService, stops its
 * blinking thread through reflection, and takes the last view in the shadow window manager as the
 * sprite. It then feeds that view synthetic touch events: a drag must leave its layout x at the
 * right edge, hide and show broadcasts must flip FrameService.isShown(), and a tap while another
 * activity is on top must start MainActivity.
 */
package com.prinerex.supercard.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.ServerTestBase;
import com.prinerex.supercard.addinfo.CardFormTest;
import com.prinerex.supercard.cardfolder.CardFolderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingSpriteTest extends ServerTestBase {

	/**
	 * The shadow window manager keeps the added views in order, so callers take the last entry as
	 * the newest window, the sprite.
	 */
	private static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/**
	 * Each event gets the same down time and event time, with meta state 0; callers pass
	 * increasing times so the view sees an ordered gesture.
	 */
	private static void touch(View v, int action, float x, float y, long time) {
		v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	@Test
	public void theSpriteShowsHidesSnapsToAnEdgeAndBringsMyCardForward() throws Exception {
		CardFormTest.saveMyCard("我自己");
		Context app = RuntimeEnvironment.getApplication();
		// The create() call alone must add the sprite window, since isShown() and the window list
		// are checked before anything else starts it.
		FrameService service = Robolectric.buildService(FrameService.class).create().get();
		// its blinking thread sleeps on SystemClock, which Robolectric does not wait for, so it
		// would spin: it is stopped here
		Object blink = org.robolectric.util.ReflectionHelpers.getField(service, "scanTh");
		// Setting isStop and then joining with a five-second bound makes the test fail on the next
		// assert instead of hanging if the thread does not stop.
		org.robolectric.util.ReflectionHelpers.setField(blink, "isStop", true);
		((Thread) blink).join(5000);
		assertFalse(((Thread) blink).isAlive());
		assertTrue(FrameService.isShown());
		View sprite = windows().get(windows().size() - 1);

		// dragged to the right half and let go: it snaps to the right edge
		long t = SystemClock.uptimeMillis();
		// The press is at x 10, then moves at x 20, 60, 100 and on up to 300, eight in all, each
		// timed t + x so times rise with the position.
		touch(sprite, MotionEvent.ACTION_DOWN, 10, 10, t);
		for (int x = 20; x <= 300; x += 40) {
			touch(sprite, MotionEvent.ACTION_MOVE, x, 10, t + x);
		}
		touch(sprite, MotionEvent.ACTION_UP, 300, 10, t + 400);
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) sprite.getLayoutParams();
		int width = app.getResources().getDisplayMetrics().widthPixels;
		// Snapping to the right edge means lp.x equals the display width minus the sprite's width;
		// a sprite left of centre would have to end at another value.
		assertEquals(width - sprite.getWidth(), lp.x);

		// Settings' hide and show reach it
		app.sendBroadcast(new Intent(FrameService.ACTION_HIDE_FRAME));
		// Idling the main looper delivers the broadcast to the service's receiver before isShown()
		// is read.
		ShadowLooper.idleMainLooper();
		assertFalse(FrameService.isShown());
		app.sendBroadcast(new Intent(FrameService.ACTION_SHOW_FRAME));
		ShadowLooper.idleMainLooper();
		assertTrue(FrameService.isShown());

		// a tap while another screen is in front brings my card forward
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		// The front task's top activity is the card folder screen, so the app itself is not
		// showing its home screen.
		front.topActivity = new ComponentName(app, CardFolderActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(front));
		// The sprite is read again after hide and show, so the tap goes to the view the window
		// manager holds now.
		sprite = windows().get(windows().size() - 1);
		t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 apart form a tap rather than a drag.
		touch(sprite, MotionEvent.ACTION_DOWN, 5, 5, t);
		touch(sprite, MotionEvent.ACTION_UP, 5, 5, t + 50);
		// Advancing the main looper by one second runs any work posted with a delay up to that
		// before the started activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent started = shadowOf(service).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// The service was built without a controller destroy step, so onDestroy is called directly
		// to end it.
		service.onDestroy();
	}
}
