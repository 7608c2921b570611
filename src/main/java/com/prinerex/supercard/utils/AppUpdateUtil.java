/*
 * Asks a server whether a newer app version exists and, if one does, downloads it and hands it to
 * the system installer. start runs CheckUpdate only when a network type is reported. The
 * background step posts the platform and installed version, then parses the XML reply into
 * mVersion and several fields. The parsed version decides which dialog appears. Choosing to update
 * starts DownloadAPK, which saves the package to external storage and rejects it unless its
 * package name and signatures match the installed app. Only then does it open the package.
 * Declining a forced update ends the process.
 */
package com.prinerex.supercard.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.R;
import com.prinerex.supercard.bean.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

public class AppUpdateUtil {
	/**
	 * Holds the download address from the reply's Url tag and stays empty until a check has parsed
	 * one.
	 */
	public String mApkUrl = "";
	private Context mContext;
	private ProgressDialog mCheckingDialog;
	private DownloadAPK downloadAPK; // 下载APK
	private String netWorkType;
	private String version = "";
	private StringBuilder params;
	/**
	 * True for the check run at login, which shows no progress dialog and stays silent when no
	 * update is needed.
	 */
	private boolean mIsLoginUpdate;
	private String newVersion = "1.0";
	private String apkSize = "0";
	private String feature;
	/**
	 * Every check fills in this one Version object, and the dialogs and the download result read
	 * it, so values from an earlier reply remain until a later one overwrites them.
	 */
	private Version mVersion = new Version();

	public AppUpdateUtil(Context context, boolean isLoginUpdate) {
		this.mContext = context;
		this.mIsLoginUpdate = isLoginUpdate;
		// Created up front so the field is never null; onPreExecute replaces it with the shown
		// dialog for manual checks.
		mCheckingDialog = new ProgressDialog(mContext);
	}

	/**
	 * 获取当前版本号
	 */
	public String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();

		// 获取packagemanager的实例
		PackageInfo packInfo = null;
		try {
			// Flags of 0 ask only for the basic package info, which includes versionName.
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	/**
	 * 校验下载的APK与当前应用包名及签名一致
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		PackageManager pm = mContext.getPackageManager();
		// Reads the signatures inside the downloaded archive without installing it.
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Fails at once for a missing archive, an unsigned package or a different package name.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares each signature in order, so both the count and the order of
			// the signatures must match.
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void start() {
		netWorkType = NetworkUtil.getNetTypeName(mContext);
		// When no network type is reported, the check is skipped and no dialog appears.
		if (netWorkType != null) {
			new CheckUpdate().execute();
		}
	}

	/**
	 * 自动更新
	 */
	private class CheckUpdate extends AsyncTask<String, String, Version> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a manual check shows progress, and cancelling that dialog cancels the task.
			if (!mIsLoginUpdate) {
				mCheckingDialog = ProgressDialog.show(mContext, null,
						"正在检查更新，请稍候...", false, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								CheckUpdate.this.cancel(true);
							}
						});
			}
		}

		@Override
		protected Version doInBackground(String... params) {
			if (AppUpdateUtil.this.params != null) {
				AppUpdateUtil.this.params = null;
			}
			// Rebuilds the request body on each run, for example
			// <Platform>android</Platform><Version>1.2</Version> for an installed 1.2.
			AppUpdateUtil.this.params = new StringBuilder();
			version = getVersionName(mContext);
			AppUpdateUtil.this.params.append(
					"<Platform>android</Platform>" + "<Version>" + version
							+ "</Version>");
			// Posts the body with request code 00004 to the app's server URL.
			String mResultXML = HttpClientUtil.httpRequest(netWorkType,
					MyApplication.URL, "00004", AppUpdateUtil.this.params);

			// An empty reply skips parsing, and mVersion is returned holding whatever it held
			// before.
			if (!mResultXML.equals("")) {
				System.out.println("返回的是：" + mResultXML);
				try {
					// XML数据解析
					XmlPullParser xmlParser = Xml.newPullParser();
					xmlParser.setInput(new StringReader(mResultXML));

					int evtType = xmlParser.getEventType();
					while (evtType != XmlPullParser.END_DOCUMENT) {
						switch (evtType) {
						// Handles only start tags. nextText reads the text inside each known tag
						// and moves to its end tag, so the loop's next call carries on after it.
						case XmlPullParser.START_TAG:
							String tag = xmlParser.getName();
							if ("NewVersion".equals(tag)) {
								newVersion = xmlParser.nextText();
								mVersion.setVersion(newVersion);
							}
							if ("Url".equals(tag)) {
								mApkUrl = xmlParser.nextText();
								Log.d("----mApkUrl", mApkUrl + "");
								mVersion.setUrl(mApkUrl);
							}
							if ("Size".equals(tag)) {
								// The size is kept in a field but is not stored in mVersion.
								apkSize = xmlParser.nextText();
							}
							if ("Feature".equals(tag)) {
								feature = xmlParser.nextText();
								mVersion.setDescription(feature);
							}
							if ("IsForceUpdate".equals(tag)) {
								mVersion.setIsForceUpdate(xmlParser.nextText());
							}
							break;
						}
						evtType = xmlParser.next();

					}
				} catch (Exception e) {
					// A parse error stops the reading, but the tags read before it are kept.
					e.printStackTrace();
				}
			}
			return mVersion;
		}

		@Override
		protected void onPostExecute(Version result) {
			if (!mIsLoginUpdate && mCheckingDialog.isShowing()) {
				mCheckingDialog.dismiss();
			}

			// The update dialog appears only when the server version is non-empty and higher than
			// the installed one.
			if (result != null
					&& !TextUtils.isEmpty(result.getVersion())
					&& isNeedUpdate(result.getVersion(), getVersionName(mContext))) {
				showDialog(TextUtils.isEmpty(mVersion.getDescription()) ? "有新版本可以更新"
						: mVersion.getDescription(), mIsLoginUpdate, true);
			} else {

				// A login check stays silent when there is nothing to update.
				if (!mIsLoginUpdate) {
					showDialog("已经是最新版本！", mIsLoginUpdate, false);
				}
			}

			super.onPostExecute(result);
		}

		/**
		 * Versions are compared part by part as whole numbers, so "1.10" is higher than "1.9"
		 * and "1.0.1" higher than "1.0". A non-numeric part throws NumberFormatException.
		 */
		private boolean isNeedUpdate(String netVersion, String nowVersion) {
			String[] net = netVersion.split("\\."), now = nowVersion.split("\\.");
			// For example, server 2.0 against installed 1.9.3: at i=0, 2 differs from 1, so the
			// result is true. For 1.2 against 1.2.0, the missing part is taken as 0, every part is
			// equal, and the result is false.
			for (int i = 0; i < Math.max(net.length, now.length); i++) {
				int n = i < net.length ? Integer.parseInt(net[i]) : 0;
				int c = i < now.length ? Integer.parseInt(now[i]) : 0;
				if (n != c) {
					return n > c;
				}
			}
			return false;
		}

		private void showDialog(String des, final boolean isAutoUpdate,
				boolean isNeedUpdate) {
			AlertDialog builder = new AlertDialog.Builder(mContext).create();
			builder.setTitle("提示");

			// Puts the message inside a scroll view so long text can scroll.
			ScrollView sv = new ScrollView(mContext);
			sv.setHorizontalScrollBarEnabled(false);
			TextView txtv = new TextView(mContext);
			txtv.setPadding(10, 0, 10, 0);
			txtv.setTextSize(mContext.getResources().getDimension(
					R.dimen.default_textSize));
			txtv.setTextAppearance(mContext,
					android.R.style.TextAppearance_Medium);
			txtv.setText(des);
			sv.addView(txtv);
			builder.setView(sv);

			if (isNeedUpdate) {
				// 下载，从网络更新
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the URL parsed from the reply, as it stands when the button is
						// clicked.
						downloadAPK = new DownloadAPK(mApkUrl);
						downloadAPK.execute();
					}
				};
				builder.setButton("立即更新", listener);

				DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 强制更新时不更新则退出程序
						if (mVersion.getIsForceUpdate().equals("1")) {

							AlertDialog.Builder alert = new AlertDialog.Builder(
									mContext)
									.setTitle("警告")
									.setMessage("您必须更新软件后才能继续使用软件！")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													android.os.Process.killProcess(android.os.Process
															.myPid());
													System.out.println(0);
												}
											});

							alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});

							alert.show();
						}
					}
				};

				builder.setButton2("以后再说", listener2);
			} else {
				// When there is nothing to update, a manual check gets a plain OK button.
				// onPostExecute never calls this branch for a login check.
				if (!isAutoUpdate) {

					// 仅仅用于显示
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					};
					builder.setButton("确定", listener);
				}

			}
			builder.show();
		}
	}

	// 下载APK
	private class DownloadAPK extends AsyncTask<String, String, Boolean> {
		private ProgressDialog mProgressDialog;
		/**
		 * Uses a fixed file name at the root of external storage, so each download overwrites the
		 * last one.
		 */
		String mApkName = "SuperCard.apk";
		String mApkUrl;
		/**
		 * Set on any failure, including a non-200 reply or a signature mismatch. onPostExecute
		 * checks it before the returned value.
		 */
		private boolean isException = false;
		private Exception exception;

		public DownloadAPK(String apkUrl) {
			super();
			this.mApkUrl = apkUrl;
			Log.d("----mApkUrl", mApkUrl + "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMax(100);
			mProgressDialog.setTitle("更新");
			mProgressDialog.setMessage("正在下载，请稍候...");
			// Not cancelable, so the back key reaches the key listener below instead of closing
			// the dialog.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();

			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back opens a confirm dialog, where choosing 确定 kills the process and exits.
					// Returning true keeps the progress dialog open.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						new AlertDialog.Builder(mContext)
								.setTitle("提示")
								.setMessage("停止下载?")
								.setNegativeButton("返回", null)
								.setOnKeyListener(new DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface dialog,
											int keyCode, KeyEvent event) {
										// Swallows every key, so the confirm dialog closes only
										// through its buttons.
										return true;
									}
								})
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												android.os.Process.killProcess(android.os.Process
														.myPid());
												System.exit(0);
											}
										}).show();
						return true;
					}

					return false;
				}
			});
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				InputStream inStream = null;
				FileOutputStream foStream = null;
				URL url = new URL(mApkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				conn.connect();// 获取网络连接
				try {
					int code = conn.getResponseCode();// 获取响应码
					// A non-200 status flags an error, and the finally block still runs with both
					// streams null.
					if (code != 200) { // HTTP_OK ： code == 200
						isException = true;
						return true;
					}
					inStream = conn.getInputStream();

					File apkFile = new File(Environment.getExternalStorageDirectory(),
							mApkName);
					int downLoadSize = 0;// 已下载的数据
					// The server's Content-Length, used as the total for the percentage.
					int totalSize = conn.getContentLength();// 获取APK大小

					foStream = new FileOutputStream(apkFile);

					byte[] buff = new byte[1024];
					int byteCount = 0;
					while ((byteCount = inStream.read(buff)) > 0) {

						foStream.write(buff, 0, byteCount);

						downLoadSize += byteCount;
						// Gives the percent done; for example, 512000 of 1024000 bytes gives
						// 51200000 / 1024000 = 50.
						mProgressDialog.setProgress((int) (downLoadSize * 100 / totalSize));
					}
				} catch (Exception e) {
					// Read and write failures are recorded here, and the finally block still
					// closes the streams.
					e.printStackTrace();
					isException = true;
					exception = e;
				} finally {
					if (foStream != null) {
						foStream.close();
					}
					if (inStream != null) {
						inStream.close();
					}
				}
				// Only a download that finished without error is checked. A package whose name or
				// signatures differ from this app is deleted and reported as a failure.
				if (!isException) {
					File apkFile = new File(Environment.getExternalStorageDirectory(),
							mApkName);
					if (!isSignedLikeThisApp(apkFile)) {
						apkFile.delete();
						isException = true;
					}
				}
				return true;
			} catch (Exception e) {
				// Failures of the URL, the connection or the stream closing end here and return
				// false.
				isException = true;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean isSucces) {
			mProgressDialog.dismiss();
			// A failure is shown as an error, and a forced update uses a different alert.
			if (isException) {
				if (mVersion != null
						&& "1".equals(mVersion.getIsForceUpdate())) {
					// mContext must be an Activity for these alerts.
					CDialogUtil.alertWithClose((Activity) mContext, "错误",
							"更新失败");
				} else {
					CDialogUtil.alert((Activity) mContext, "错误", "更新失败", null);
				}
			} else {
				if (isSucces) {
					// Opens the saved file with the package-archive MIME type so the system
					// installer handles it.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					File apkFile = new File(
							Environment.getExternalStorageDirectory(), mApkName);
					intent.setDataAndType(Uri.fromFile(apkFile),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
				}
				super.onPostExecute(isSucces);
			}
		}
	}
}
