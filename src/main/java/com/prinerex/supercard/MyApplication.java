/*
 * Holds process-wide state: the server addresses, the sound pool, an activity list and lazily
 * created shared helpers. onCreate must run before any static getter that needs a context, because
 * getContext and the shake detector rely on the instance it stores. The map manager and key are
 * plain fields that activities fill in and reuse.
 */
package com.prinerex.supercard;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.prinerex.supercard.utils.ActivityStackUtil;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 程序入口：保存全局对象，加载音效与服务端地址
 */
public class MyApplication extends Application {

	/** 服务端地址，取自系统属性 supercard.server */
	public static final String SERVER_PROPERTY = "supercard.server";
	public static String URL;
	public static String IMAGE_URL;
	public static boolean isLaunch = false;
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static SoundPool soundPool;
	public static Map<Integer, Integer> soundMap = new HashMap<Integer, Integer>();

	private static MyApplication instance;
	private static ShakeDetector shakeDetector;
	private static HanyuPinyinOutputFormat hanyuPinyinOutputFormat;

	// 地图
	public BMapManager mBMapMan = null;
	public String mStrKey = "";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The server base comes from a system property, with a local default. Both addresses
		// derive from it, e.g. base B gives B/service and B/.
		String server = System.getProperty(SERVER_PROPERTY, "http://localhost:8765");
		URL = server + "/service";
		IMAGE_URL = server + "/";
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// Keys 1 to 3 map to the IDs the pool returns, which callers pass to its play method.
		soundMap.put(1, soundPool.load(this, R.raw.push, 1));
		soundMap.put(2, soundPool.load(this, R.raw.swap, 1));
		soundMap.put(3, soundPool.load(this, R.raw.back, 1));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public ActivityStackUtil getActivityManager() {
		return ActivityStackUtil.getInstance();
	}

	/**
	 * Synchronised so that concurrent first calls build only one detector, which gets the
	 * application context rather than an activity.
	 */
	public static synchronized ShakeDetector getShakeDetectorInstance() {
		if (shakeDetector == null) {
			shakeDetector = new ShakeDetector(getContext());
		}
		return shakeDetector;
	}

	public static synchronized HanyuPinyinOutputFormat getHanyuPinyinOutputFormat() {
		if (hanyuPinyinOutputFormat == null) {
			hanyuPinyinOutputFormat = new HanyuPinyinOutputFormat();
		}
		return hanyuPinyinOutputFormat;
	}

	/**
	 * 地图授权与网络状态回调
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.d("MyGeneralListener", "网络错误：" + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "地图授权Key错误：" + iError);
		}
	}
}
