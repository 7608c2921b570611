/*
 * Displays the address passed in the launching intent, first setting up the map manager kept on
 * the application and noting on screen when its key is not accepted.
 */
package com.prinerex.supercard;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;

/**
 * 在地图上显示名片地址
 */
public class AddressMapActivity extends ParentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geocoder);
		MyApplication app = (MyApplication) getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
		}
		// init runs on every creation, even when the manager already existed, and its result alone
		// picks the label text.
		boolean authorised = app.mBMapMan.init(app.mStrKey, new MyApplication.MyGeneralListener());
		String address = getIntent().getStringExtra("address");
		((TextView) findViewById(R.id.address)).setText(authorised ? address
				: address + "\n地图授权Key无效，无法显示地图");
	}
}
