/*
 * Walks the app from its launcher activity along each activity it starts, then draws the last
 * screen reached into target/start.png. The walk stops at the first activity that started nothing
 * or started an intent without a component.
 */
package com.prinerex.supercard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the app from its launcher activity with the server
 * replacement running, follows the screens it opens and saves a screenshot of the last one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

	@Test
	public void start() throws Exception {
		Activity activity = StartTest.launch();
		// peek leaves the intent queued for follow(), which takes it; an implicit intent has no
		// component and so no class to build, which also ends the walk.
		for (Intent next; (next = shadowOf(activity).peekNextStartedActivity()) != null
				&& next.getComponent() != null;) {
			activity = StartTest.follow(activity);
		}
		ShadowLooper.idleMainLooper();
		save(activity, new File("target/start.png"));
		System.out.println("reached " + activity.getClass().getName() + ", screenshot target/start.png");
	}

	static void save(Activity activity, File file) throws Exception {
		// The class-level NATIVE graphics mode makes draw render real pixels into this bitmap,
		// sized to the decor view.
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// mkdirs creates the target folder when absent; the quality of 100 is ignored for PNG,
		// which is lossless.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
