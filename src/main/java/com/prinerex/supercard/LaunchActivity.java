/*
 * Routes the app at start-up. The first run records a flag and opens the guide pages. Later runs
 * start data sync, then open card creation when no own card exists and the main page otherwise.
 * The screen size is cached before routing, and the activity always finishes itself after starting
 * the next screen.
 */
package com.prinerex.supercard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;

import com.prinerex.supercard.addinfo.AddInfoActivity;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.utils.Utils;
import com.prinerex.supercard.welcome.ScrollViewActivity;

/**
 * 启动页：首次运行显示引导页，之后没有我的名片时进入创建名片，否则进入主页
 */
public class LaunchActivity extends ParentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		Display display = getWindowManager().getDefaultDisplay();
		// Stored before anything else so that later screens can read the size from the shared
		// constants.
		Constant.SCREEN_WIDTH = display.getWidth();
		Constant.SCREEN_HEIGHT = display.getHeight();

		SharedPreferences guide = getSharedPreferences("guide", MODE_PRIVATE);
		Class<?> next;
		if (!guide.getBoolean("shown", false)) {
			guide.edit().putBoolean("shown", true).commit();
			next = ScrollViewActivity.class;
		} else {
			startSyncDataService();
			MyDatabaseHelper dbHelper = MyDatabaseHelper.getInstance(this,
					Constant.SQLITTE_NAME, Constant.SQLITE_VERSION);
			next = Utils.getMyCardMap(dbHelper) == null ? AddInfoActivity.class
					: MainActivity.class;
		}
		startActivity(new Intent(this, next));
		finish();
	}
}
