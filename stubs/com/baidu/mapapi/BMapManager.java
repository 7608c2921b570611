/*
 * Stand-in for the map SDK's manager (the SDK cannot be had here). Its key check is a licence
 * check: every key is refused, so the manager never becomes authorised and delivers no locations.
 */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {

	/** 授权失败的错误码 */
	public static final int PERMISSION_CHECK_ERROR = 300;

	private final MKLocationManager locationManager = new MKLocationManager();
	private boolean authorised = false;

	public BMapManager(Application application) {
	}

	/** 校验授权Key：本替身一律拒绝 */
	public boolean init(String key, MKGeneralListener listener) {
		authorised = false;
		if (listener != null) {
			listener.onGetPermissionState(PERMISSION_CHECK_ERROR);
		}
		return authorised;
	}

	public boolean isAuthorised() {
		return authorised;
	}

	public boolean start() {
		return authorised;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
		locationManager.listeners.clear();
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
