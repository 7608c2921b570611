/*
 * Shows the back of a card by inflating a fixed layout; it has no other behaviour.
 */
package com.prinerex.supercard;

import android.os.Bundle;

/**
 * in秘书名片的背面
 */
public class IeinBackActivity extends ParentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iein_back_layout);
	}
}
