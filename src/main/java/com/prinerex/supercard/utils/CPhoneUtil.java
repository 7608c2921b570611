/*
 * Asks the system about running state: the top activity of the most recent task, the apps that
 * answer the home intent, and whether a service with a given class name is running.
 */
package com.prinerex.supercard.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 手机运行状态工具
 */
public class CPhoneUtil {

	/**
	 * 前台任务栈顶的Activity
	 */
	public static ComponentName getCurrentTask(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task returns just the most recent one; a null or empty answer gives null.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return null;
		}
		return tasks.get(0).topActivity;
	}

	/**
	 * 所有桌面程序
	 */
	public static List<ResolveInfo> getLauncherApps(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}

	/**
	 * 服务是否在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			// className must be the fully qualified name, as getClassName returns it;
			// Integer.MAX_VALUE asks for every running service.
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
