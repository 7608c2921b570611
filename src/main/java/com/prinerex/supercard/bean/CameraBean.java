/*
 * Static capture state shared app-wide; reset() clears only the isCaptured flag.
 */
package com.prinerex.supercard.bean;

public class CameraBean {
	public static String tempImgPath = "";
	public static boolean isCaptured = false;

	public static void reset() {
		isCaptured = false;
	}
}
