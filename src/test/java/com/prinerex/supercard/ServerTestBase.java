package com.prinerex.supercard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.prinerex.supercard.db.MyDatabaseHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import cardserver.CardServer;

/**
 * Starts the card server replacement on a free local port and points the app's server setting
 * at it; drops the app's singletons that outlive one test's application.
 */
public abstract class ServerTestBase {
	protected static CardServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new CardServer();
		server.exchangeWindow = 1500;
		int port = server.start(0);
		System.setProperty(MyApplication.SERVER_PROPERTY, "http://localhost:" + port);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetSingletons() throws Exception {
		Field instance = MyDatabaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		MyApplication.activityList.clear();
		// each test is a fresh install in a new process, where the groups are seeded again
		com.prinerex.supercard.constant.Constant.isWriterGrops = false;
		com.prinerex.supercard.constant.Constant.isInAnimation = true;
		com.prinerex.supercard.constant.Constant.carteList = null;
		com.prinerex.supercard.constant.Constant.bitmapMap.clear();
		com.prinerex.supercard.constant.Constant.bitmapHeadMap.clear();
		Field shake = MyApplication.class.getDeclaredField("shakeDetector");
		shake.setAccessible(true);
		shake.set(null, null);
		// the phone has its SD card, and is online on Wi-Fi
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}
}
