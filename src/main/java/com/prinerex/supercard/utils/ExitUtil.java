/*
 * Returns to MainActivity: FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
 * instance, and the "flag" extra carries EXIT_APPLICATION (1) for it to read.
 */
package com.prinerex.supercard.utils;

import android.content.Context;
import android.content.Intent;

import com.prinerex.supercard.MainActivity;

/**
 * 程序退出工具类
 *
 */
public class ExitUtil {

	public static final int EXIT_APPLICATION = 1;
	private Context mContext;
	public ExitUtil(Context context){
		this.mContext = context;
	}
	
	public void exit(){
		Intent mIntent= new Intent();
		mIntent.setClass(mContext, MainActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("flag", EXIT_APPLICATION);
		mContext.startActivity(mIntent);
	}
}
