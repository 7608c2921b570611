/* Stand-in for the map SDK's location callback. */
package com.baidu.mapapi;

public interface LocationListener {
	void onLocationChanged(android.location.Location location);
}
