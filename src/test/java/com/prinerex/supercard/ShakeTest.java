/*
 * Drives the home screen with fake accelerometer events and checks that only a movement strong
 * enough for the stored sensitivity setting vibrates the phone and opens the exchange screen.
 * home() registers a shadow accelerometer, writes the setting, saves the user's own card through
 * the real form and opens MainActivity, keeping the SensorManager in a static field. move() then
 * feeds that manager two readings and idles the main looper, so whatever the listener started has
 * run before the assertions.
 */
package com.prinerex.supercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;

import com.prinerex.supercard.addinfo.CardFormTest;
import com.prinerex.supercard.swap.SwapCardActivity;
import com.prinerex.supercard.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest extends ServerTestBase {

	/** Two accelerometer readings 100 ms apart that differ by delta on the x axis. */
	private static void move(SensorManager sensors, float delta) throws InterruptedException {
		// Found only because home() added an accelerometer to this manager beforehand.
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (float x : new float[] { 0, delta }) {
			SensorEvent event = SensorEventBuilder.newBuilder(accelerometer,
					new float[] { x, 0, 9.8f }).build();
			shadowOf(sensors).sendSensorEventToListeners(event);
			// The real sleep makes the two readings arrive about 100 ms apart in wall-clock time.
			Thread.sleep(100);
		}
		// Runs a second of queued main-thread work, such as an activity start posted in reaction
		// to the readings, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Set by home() and read by move(), so each test must call home() before moving.
	 */
	private static SensorManager sensors;

	/** The home screen on my card, with an accelerometer and the shake setting at 3000. */
	private static MainActivity home() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Without this shadow sensor the emulated device has no accelerometer for the app to
		// listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Utils.writeSensitivitySettingProgress(app, 3000);
		CardFormTest.saveMyCard("我自己");
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		// Clears anything the home screen started while opening, so getNextStartedActivity later
		// reports only what the shake caused.
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	@Test
	public void aShakeAboveTheSettingStartsTheExchangeAndAWeakerOneDoesNothing() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MainActivity home = home();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		// 2 m/s² in 0.1 s is a speed of 200, under the setting of 3000
		move(sensors, 2);
		// The weak move leaves the vibrator unused and starts no activity.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		assertNull(shadowOf(home).getNextStartedActivity());

		// 40 m/s² in 0.1 s is 4000
		move(sensors, 40);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		assertEquals(SwapCardActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withTheAssistantCardRemovedAShakeStillExchangesMyCard() throws Exception {
		MainActivity home = home();
		// Writes 1 as the public number after the home screen is up, and the shake must still open
		// the exchange screen.
		Utils.writePublicNum(RuntimeEnvironment.getApplication(), 1);
		move(sensors, 40);
		assertEquals(SwapCardActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
