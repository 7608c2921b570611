/*
 * Stand-in for the map SDK's map view: without an authorised manager it has no tiles to show,
 * so it is a plain grey area.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}
}
