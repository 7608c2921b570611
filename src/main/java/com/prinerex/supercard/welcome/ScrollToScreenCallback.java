/*
 * Declares a callback that receives the index of a screen.
 */
package com.prinerex.supercard.welcome;

public interface ScrollToScreenCallback {
	public void callback(int index);
}
