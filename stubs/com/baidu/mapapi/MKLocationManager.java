/*
 * Stand-in for the map SDK's location manager: it keeps its listeners, but an unauthorised
 * manager (every one, see BMapManager) never reports a location to them.
 */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {

	final List<LocationListener> listeners = new ArrayList<LocationListener>();

	public void requestLocationUpdates(LocationListener listener) {
		listeners.add(listener);
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}
}
