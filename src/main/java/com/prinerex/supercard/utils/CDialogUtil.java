/*
 * Builds progress dialogs and alert dialogs. The two progress builders only configure and return
 * the dialog, leaving show and dismiss to the caller, while both alert methods show at once;
 * alertWithClose makes its OK button call popAllActivity on ActivityStackUtil.
 */
package com.prinerex.supercard.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具
 */
public class CDialogUtil {

	/**
	 * 可取消的进度条，由调用者show
	 */
	public static ProgressDialog showProgressDialogWithCancel(Context context, String title,
			String msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
			DialogInterface.OnClickListener cancelButton, DialogInterface.OnKeyListener keyListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// The negative button is added every time, with the given listener, even when cancelable
		// is false.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", cancelButton);
		dialog.setOnKeyListener(keyListener);
		return dialog;
	}

	/**
	 * 不可取消的进度条，由调用者show
	 */
	public static ProgressDialog showPrgbWithoutCancle(Context context, String title, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		return dialog;
	}

	public static void alert(Activity activity, String title, String msg,
			DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", ok).show();
	}

	/**
	 * 提示后关闭程序
	 */
	public static void alertWithClose(final Activity activity, String title, String msg) {
		// Not cancelable, so back and outside taps cannot dismiss it; only OK does, and that calls
		// popAllActivity.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityStackUtil.getInstance().popAllActivity();
					}
				}).show();
	}
}
