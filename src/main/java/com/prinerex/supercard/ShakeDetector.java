/*
 * Detects shakes from the accelerometer and notifies registered listeners on the main thread.
 * start registers with the sensor service once. Each reading that arrives at least UPDATE_INTERVAL
 * ms after the last accepted one is compared with it, and a change fast enough for the user's
 * sensitivity setting triggers a callback. The listener list is copied before dispatch, so a
 * listener may unregister inside onShake.
 */
package com.prinerex.supercard;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.prinerex.supercard.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 摇一摇检测：加速度变化的速度超过设置的灵敏度时通知监听者
 */
public class ShakeDetector implements SensorEventListener {

	/** 两次检测的最小间隔(毫秒) */
	private static final int UPDATE_INTERVAL = 70;

	public interface OnShakeListener {
		void onShake();
	}

	private final Context mContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnShakeListener> listeners = new ArrayList<OnShakeListener>();
	private SensorManager sensorManager;
	private long lastUpdateTime;
	private float lastX, lastY, lastZ;

	public ShakeDetector(Context context) {
		mContext = context;
	}

	public void start() {
		// A second call returns here. Without an accelerometer the manager is still kept but
		// nothing is registered, so the detector stays silent.
		if (sensorManager != null) {
			return;
		}
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterOnShakeListener(OnShakeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		if (interval < UPDATE_INTERVAL) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The first accepted reading only seeds the last values, since there is nothing to compare
		// it with.
		boolean first = lastUpdateTime == 0;
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		lastUpdateTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;
		if (first) {
			return;
		}
		// Speed is the length of the change per millisecond, times 10000, e.g. a change of length
		// 3 over 100 ms gives 300, which is then compared with the sensitivity value.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= Utils.getSensitivitySettingProgress(mContext)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (OnShakeListener listener : new ArrayList<OnShakeListener>(listeners)) {
						listener.onShake();
					}
				}
			});
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
