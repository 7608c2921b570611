/*
 * A base activity that every screen extends. It records display metrics into a static shared by
 * all activities and keeps the activity stack in ActivityStackUtil, pushing on create and popping
 * on destroy. It also offers intent builders for the camera, picking and cropping images, and a
 * single progress dialog whose cancel paths all lead to the overridable prgCancel. It can start
 * the sync service or send a sync broadcast, but only when online and logged in. It also reads a
 * contact photo by phone number and can exit to the home screen.
 */
package com.prinerex.supercard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.prinerex.supercard.cardfolder.service.SyncNoUpLoadDataAddService;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.utils.ActivityStackUtil;
import com.prinerex.supercard.utils.CDialogUtil;
import com.prinerex.supercard.utils.NetworkUtil;
import com.prinerex.supercard.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

public abstract class ParentActivity extends Activity {
	// 进度条
	public ProgressDialog prgd;// 进度条
	/**
	 * Static, so every onCreate overwrites it with the current display.
	 */
	public static DisplayMetrics displayMetrics = new DisplayMetrics();// 屏幕显示参数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Log.d("------创建对象类:" + getClass().getName(), "---");
		ActivityStackUtil.getInstance().printStack();
		ActivityStackUtil activityStackUtil = ActivityStackUtil.getInstance();
		// Push on create pairs with the pop in onDestroy; an activity that skips either call
		// leaves the stack uneven.
		activityStackUtil.pushActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before teardown so the dialog window does not outlive its activity.
		shutdownPrg();
		super.onDestroy();
		System.gc();
		ActivityStackUtil.getInstance().popActivity(this);
	}

	/**
	 * 相机功能
	 */
	public Intent openCameraLib(File choiecFile) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full picture into the given file instead of
		// returning a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(choiecFile));
		return intent;
	}

	/**
	 * 相寸功能
	 */
	public Intent openImgLib(File optFile) {
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		innerIntent.setType("image/*");
		innerIntent.putExtra("crop", "true");
		innerIntent.putExtra("noFaceDetection", false);
		// 裁剪保存位置
		innerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(optFile));
		// A 1:1 aspect asks the crop step for a square, saved as JPEG into optFile.
		innerIntent.putExtra("aspectX", 1);
		innerIntent.putExtra("aspectY", 1);
		innerIntent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		return innerIntent;
	}

	/**
	 * 相寸功能 根据所选路径裁剪
	 */
	public Intent getCropImgFromFile(File optFile) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(optFile), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Square output one sixth of the screen width, e.g. 720 px wide gives 120x120; return-data
		// puts the bitmap in the result extras.
		intent.putExtra("outputX", Constant.SCREEN_WIDTH / 6);
		intent.putExtra("outputY", Constant.SCREEN_WIDTH / 6);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 压缩照片
	 * 
	 */
	public Intent getCropImageIntent(Bitmap data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		// Same crop as getCropImgFromFile, but the source bitmap travels inside the intent instead
		// of coming from a file.
		intent.putExtra("data", data);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", Constant.SCREEN_WIDTH / 6);
		intent.putExtra("outputY", Constant.SCREEN_WIDTH / 6);
		intent.putExtra("return-data", true);
		return intent;
	}

	public void showPrgd(String message) {
		// Only one dialog at a time: a call made while one is showing is ignored, message
		// included.
		if (prgd == null || !prgd.isShowing()) {
			prgd = CDialogUtil.showProgressDialogWithCancel(ParentActivity.this, "提示",
					message, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							prgCancel();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							prgCancel();
						}
					}, new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							// Back and Home on key-down trigger the cancel hook and return false
							// for default handling; Search returns true so it is consumed.
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
								case KeyEvent.KEYCODE_HOME:
									prgCancel();
									break;
								case KeyEvent.KEYCODE_SEARCH:
									return true;
								default:
									break;
								}
							}
							return false;
						}

					});
			prgd.show();
		}
	}

	/**
	 * 等待进度条
	 * 
	 * @param message
	 */
	public void showPrgdNoCancle(String message) {
		if (prgd == null || !prgd.isShowing()) {
			prgd = CDialogUtil.showPrgbWithoutCancle(ParentActivity.this, "提示", message);
			prgd.show();
		}
	}

	/**
	 * Empty hook called by every cancel path of showPrgd; subclasses override it to stop their
	 * work.
	 */
	public void prgCancel() {
		// 进度条被取消的操作
	}

	public void shutdownPrg() {
		// prgd is not nulled, so the next showPrgd sees it not showing and builds a new dialog.
		if (prgd != null) {
			prgd.dismiss();
		}
	}

	/**
	 * 启动远程服务，同步未上传的数据，包括更新，删除和追加的数据
	 */
	public void startSyncDataService() {
		String netWorkType = NetworkUtil.getNetTypeName(this);
		// No network type or an empty login code means nothing is started.
		if (netWorkType == null || "".equals(Utils.getLoginAuthInfo(this, "loginCode"))) {
			return;
		}
		System.out.println("启动服务");
		Intent asynDataIntent = new Intent(this, SyncNoUpLoadDataAddService.class);
		asynDataIntent.putExtra("auth", Utils.getLoginAuthInfo(this, "loginCode"));
		asynDataIntent.putExtra("uid", Utils.getLoginAuthInfo(this, "uid"));
		this.startService(asynDataIntent);
	}

	/**
	 * 启动远程服务，同步未上传的数据，包括更新，删除和追加的数据
	 */
	public void requestAsynData(String tableName, Map<String, Object> cardMap, String SYNC_TYPE) {
		// Returns silently when not logged in or offline; otherwise the broadcast is limited to
		// this app by setPackage.
		if ("".equals(Utils.getLoginAuthInfo(MyApplication.getContext(), "loginCode"))) {
			return;
		}

		String netWorkType = NetworkUtil.getNetTypeName(this);
		if (netWorkType == null || "".equals(Utils.getLoginAuthInfo(this, "loginCode"))) {
			return;
		}

		Intent syncDataIntent = new Intent();
		syncDataIntent.setAction(Constant.EXEC_SYNC_ACTION);
		syncDataIntent.setPackage(getPackageName());
		syncDataIntent.putExtra(Constant.SAVE_TABLE_NAME, tableName);
		// The cast needs a Serializable map implementation such as HashMap, otherwise it throws
		// ClassCastException.
		syncDataIntent.putExtra("cardMap", (Serializable) cardMap);
		syncDataIntent.putExtra("auth", Utils.getLoginAuthInfo(this, "loginCode"));
		syncDataIntent.putExtra("uid", Utils.getLoginAuthInfo(this, "uid"));
		syncDataIntent.putExtra(Constant.SYNC_TYPE, SYNC_TYPE);
		this.sendBroadcast(syncDataIntent);
	}

	/**
	 * 根据手机号取头像
	 */
	protected Bitmap getHeadImgByPhone(String strNumber) throws Exception {
		Bitmap _bmp = null;
		// The phone filter URI matches contacts by number; only the first matching row is used.
		Uri uriNumber2Contacts = Uri.withAppendedPath(Uri.parse("content://com.android.contacts/"
				+ "data/phones/filter"), Uri.encode(strNumber));
		ContentResolver contentResolver = getContentResolver();
		Cursor cursorCantacts = null;
		InputStream input = null;
		try {
			cursorCantacts = contentResolver.query(uriNumber2Contacts, null,
					null, null, null);
			// With no match the method returns null.
			if (cursorCantacts.getCount() > 0) {
				cursorCantacts.moveToFirst();
				Long contactID = cursorCantacts.getLong(cursorCantacts
						.getColumnIndex("contact_id"));
				Uri uri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, contactID);
                input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver,
	                            uri);
				_bmp = BitmapFactory.decodeStream(input);
			}
		} catch (Exception e) {
			// Rethrown after the finally block closes the stream and cursor.
			throw e;
		} finally {
			if (input != null) {
				input.close();
			}
			if (cursorCantacts != null) {
				cursorCantacts.close();
			}
		}
		return _bmp;
	}

	protected void close() {
		Intent intent = new Intent();
		intent.setAction(Constant.EXIT_ACTION);
		// Other screens are told to exit, then the home screen is brought up; this activity is not
		// finished here.
		sendBroadcast(intent);
		Intent goHomeIntent = new Intent(Intent.ACTION_MAIN);
		goHomeIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(goHomeIntent);
	}
}
