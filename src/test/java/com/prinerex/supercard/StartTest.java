/*
 * Provides helpers that start the app as the home screen would and follow the chain of started
 * activities, plus a first-run test built on them. launch() resolves the launcher activity from
 * the manifest, and follow() builds whatever a given activity started last. The test walks from
 * the launcher through the nine guide pages, then to LaunchActivity and on to the hub. Unlike the
 * other tests here it does not extend ServerTestBase, so it starts no server and resets no
 * singletons.
 */
package com.prinerex.supercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinerex.supercard.addinfo.AddInfoActivity;
import com.prinerex.supercard.welcome.ScrollViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the manifest's launcher activity as the home screen would. */
	public static Activity launch() throws Exception {
		// Limiting the query to the app's own package keeps other launchers out, and exactly one
		// match is required.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> infos = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, 0);
		assertEquals(1, infos.size());
		// The manifest gives only a class name, so it is loaded by reflection; setup() then takes
		// the activity through create, start and resume as a real launch would.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class
				.forName(infos.get(0).activityInfo.name);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Builds the activity that the given one started last. */
	public static Activity follow(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so each follow consumes one
		// start and a second call on the same activity sees the next one, or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started from " + from, next);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class
					.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void firstRunShowsTheGuideThenTheHub() throws Exception {
		Activity launch = launch();
		// On a first run the launcher finishes itself after handing over to the guide.
		assertTrue(launch.isFinishing());
		Activity guide = follow(launch);
		assertTrue(guide instanceof ScrollViewActivity);

		Gallery gallery = guide.findViewById(R.id.gallery);
		// The dots are counted only after idling the main looper, because they are added by work
		// posted to it.
		assertEquals(9, gallery.getAdapter().getCount());
		ShadowLooper.idleMainLooper();
		LinearLayout dots = guide.findViewById(R.id.pageControl);
		assertEquals(9, dots.getChildCount());

		// the last page carries the button that ends the guide
		View last = gallery.getAdapter().getView(8, null, gallery);
		View button = last.findViewById(R.id.button);
		assertEquals(View.VISIBLE, button.getVisibility());
		ImageView page = last.findViewById(R.id.imageView);
		assertNotNull(page.getDrawable());
		button.performClick();
		assertTrue(guide.isFinishing());

		// Ending the guide starts LaunchActivity again, which this time goes on to the hub.
		Activity again = follow(guide);
		assertTrue(again instanceof LaunchActivity);
		Activity hub = follow(again);
		assertTrue(hub instanceof AddInfoActivity);
		assertNotNull(hub.findViewById(R.id.dandelion_bg));
		assertEquals(View.VISIBLE, hub.findViewById(R.id.help).getVisibility());
	}
}
