/*
 * Keeps one shared record of open activities in the order they were pushed, so they can be
 * finished one at a time, by class name, or all at once. pushActivity creates the stack on first
 * use. popAllActivity finishes every activity and then kills the process.
 */
package com.prinerex.supercard.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.Stack;

public class ActivityStackUtil {

	private Stack<Activity> activityStack;
	private static ActivityStackUtil instance;

	private ActivityStackUtil() {

	}

	/**
	 * 单一实例
	 */
	public static ActivityStackUtil getInstance() {
		if (instance == null) {
			instance = new ActivityStackUtil();
		}
		return instance;
	}

	/**
	 * 弹出Activity
	 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	/**
	 * 指定类名出栈
	 */
	public void popActivity(String activityName) {
		if (activityStack != null) {

			Iterator<Activity> iterator = activityStack.iterator();
			while (iterator.hasNext()) {
				Activity actv = iterator.next();
				// Matches the fully qualified class name, not the simple name.
				if (!TextUtils.isEmpty(activityName)
						&& actv.getClass().getName().equals(activityName)) {
					Log.d("-----出栈Activity", activityName + ".");
					actv.finish();
					activityStack.remove(actv);
					// Only the first match is removed. Breaking right after the removal stops the
					// iterator from moving on over a stack that was changed underneath it, which
					// would throw ConcurrentModificationException.
					break;
				}
			}

		}
	}

	/**
	 * 获取当前Activity(堆栈中最后一个压入的)
	 */
	public Activity currentActivity() {
		// Throws when nothing has been pushed, because lastElement fails on an empty stack.
		return activityStack.lastElement();
	}

	/**
	 * 弹入Actvity
	 */
	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * 弹出全部Activity
	 */
	public void popAllActivity() {
		// The top activity is saved first and finished only after all the others.
		Activity activity = currentActivity();
		Log.d("------activityStack大小", activityStack.size() + "");
		while (!activityStack.isEmpty()) {
			Activity actv = activityStack.pop();
			if (actv != activity){
			Log.d("------杀掉", actv + "");
			actv.finish();
			}
		}
		if (activity != null) {
			Log.d("------杀掉自己", activity + "");
			activity.finish();
		}

		Log.d("----退出程序", "杀掉自己的进程:" + android.os.Process.myPid());
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	public void printStack() {
		if (activityStack != null) {
			Log.d("--------Activity栈元素", "开始");
			for (Activity actv : activityStack) {
				Log.d("--------类名：" + actv.getClass().getName(), "" + actv);
			}
			Log.d("--------Activity栈元素", "结束");
		}
	}
	
	public boolean hasActivity(Class<?> clas) {
		for (Activity actv : activityStack) {
			// Needs an exact class match, so a subclass of clas does not count.
			if (actv.getClass().equals(clas)) {
				return true;
			}
		}
		return false;
	}

}
