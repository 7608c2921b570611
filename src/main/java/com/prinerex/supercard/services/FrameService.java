/*
 * Keeps a floating card frame on screen while the foreground task is one of this app's ordinary
 * pages or a launcher app, and hides it elsewhere. A background thread checks the current task
 * once per second and posts show, hide and image-swap messages to the main handler, which applies
 * them to the frame view. A broadcast receiver for screen on/off and two custom actions shows or
 * hides the frame directly and pauses or resumes that thread through its isPause flag. While the
 * frame is fixed, the thread also makes its eye image blink about every ten seconds, and a delayed
 * runnable reopens the eye. A single tap on the frame opens AddInfoActivity when no own card is
 * stored, and otherwise opens MainActivity or signals it by broadcast.
 */
package com.prinerex.supercard.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.AddInfoActivity;
import com.prinerex.supercard.addinfo.formwork.SelectFormWorkActivity;
import com.prinerex.supercard.addinfo.input.CreateCardActivity;
import com.prinerex.supercard.addinfo.twocode.CaptureActivity;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.crop.CropImage;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.editor.ui.EditorActivity;
import com.prinerex.supercard.utils.CPhoneUtil;
import com.prinerex.supercard.utils.Utils;
import com.prinerex.supercard.view.CameraActivity;
import com.prinerex.supercard.view.FrameView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 名片浮框服务
 *
 */
public class FrameService extends Service {

	// 用于显示名片框和名片的视图
	private FrameView frameView;
	// 扫描当前进程线程
	private ScanPackageThread scanTh;
	// 显示浮框
	public static final String ACTION_SHOW_FRAME = "com.prinerex.supercard.services.ACTION_SHOW_FRAME";
	// 隐藏浮框
	public static final String ACTION_HIDE_FRAME = "com.prinerex.supercard.services.ACTION_HIDE_FRAME";
	// 浮框是否正在显示
	private static boolean isShown = false;
	public static String gifPath = "";
	public static String terry = "";

	// 扫描当前进程事件间隔
	private long SCAN_CURRENT_PACKAGE_SLEEP = 1000;
	// 切换图片间隔(10秒)
	private long SWITCHER_IMG_SPAN = 10 * 1000;
	// 自动眨眼间隔(200毫秒)
	private long SWITCHER_OPEN_EYE_SPAN = 200;

	// 眨眼次数
	private int blinkEyeTimes = 0;

	// switcher间隔计数
	private int switcherSpan = 0;

	/**
	 * 主handler
	 */
	Handler handler = new Handler() {
		// Message codes: 1 shows the frame, -1 closes it, 2 swaps the frame image to the drawable
		// in arg1. The no-argument Handler binds to the thread that builds the service, so scanner
		// messages reach the frame view on that thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 显示frame
			case 1:
				try {
					frameView.showFrame();
					isShown = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 关闭frame
			case -1:
				frameView.closeFrame();
				isShown = false;
				break;
			// 切换图片
			case 2:
				// openEyeRunn leaves arg1 at 0 when the current image is not a left or right eye
				// drawable, and such a message is ignored here.
				if (msg.arg1 > 0) {
					frameView.changeImg(msg.arg1);
				}
				break;
			}
		};
	};

	/**
	 * BroadcastReceiver监听屏幕亮灭及显示/隐藏浮框
	 */
	private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

		// Shows or closes the frame right away, and toggles isPause so the scanner stops or
		// resumes issuing its own show and hide messages. Broadcasts other than the four
		// registered actions change nothing.
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// 启用
				if (Intent.ACTION_SCREEN_ON.equals(action)
						|| ACTION_SHOW_FRAME.equals(action)) {
					frameView.showFrame();
					isShown = true;
					if (scanTh != null) {
						scanTh.isPause = false;
					}
					// 禁用
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)
						|| ACTION_HIDE_FRAME.equals(action)) {
					frameView.closeFrame();
					isShown = false;
					if (scanTh != null) {
						scanTh.isPause = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * 获得是否正在显示
	 */
	public static boolean isShown() {
		// Reflects the last show or close made by this service. It is static, so it can be read
		// without a reference to the service.
		return isShown;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; the service only works when started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		Log.d("onCreate", "服务停止");
		// Unregistering first keeps a screen-on or show broadcast from reopening the frame during
		// teardown.
		unregisterReceiver(mBatInfoReceiver);
		try {
			if (scanTh != null) {
				scanTh.interrupt();
			}
			// The stop flag is what ends the loop: SystemClock.sleep does not throw on interrupt,
			// so the interrupt alone would not stop the thread.
			scanTh.isStop = true;
		} catch (Exception e) {
		}
		frameView.closeFrame();
		isShown = false;
		// Drops a pending eye-open post and queued show or hide messages, so none swaps an image
		// or shows the frame again after the service is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (frameView == null) {
			// Built once per service instance, sized with the display metrics that ParentActivity
			// holds statically.
			frameView = new FrameView(this, ParentActivity.displayMetrics);
			frameView.setOnDoubleClickListener(new GestureDetector.OnDoubleTapListener() {

				// Checks the stored own card first. If none exists, AddInfoActivity is started
				// unless it is already in front. If a card exists, MainActivity is told by
				// broadcast when it is in front, and started otherwise. Errors are printed and the
				// tap is reported as unhandled.
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					try {
						ComponentName compName = CPhoneUtil
								.getCurrentTask(FrameService.this);
						MyDatabaseHelper dbHelper = MyDatabaseHelper
								.getInstance(FrameService.this,
										Constant.SQLITTE_NAME,
										Constant.SQLITE_VERSION);
						Map<String, Object> myTerryMap = Utils
								.getMyCardMap(dbHelper);
						// 如果没有数据,跳转
						if (myTerryMap == null || myTerryMap.isEmpty()) {
							// 如果当前不是跳转的页面,则跳转
							if (!compName.getClassName().equals(
									AddInfoActivity.class.getName())) {
								startActiFromFrame(AddInfoActivity.class);
							}
						} else {
							// 如果当前是MainActivity,则发送广播
							if (compName.getClassName().equals(
									MainActivity.class.getName())) {
								FrameService.this
										.sendBroadcast(new Intent(
												MainActivity.GalleryBrodercastReceiver.ACTION_RECEIVER));
							} else {
								startActiFromFrame(MainActivity.class);
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					return false;
				}

				// 双击时触发
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// Double taps are reported as handled but do nothing.
					return true;
				}

				@Override
				public boolean onDoubleTapEvent(MotionEvent e) {
					return true;
				}
			});
		}

		try {
			// The scanner starts before the first showFrame. If showFrame throws, the scanner
			// keeps running and the receiver is still registered below.
			scanTh = new ScanPackageThread();
			scanTh.start();
			frameView.showFrame();
			isShown = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		registerScreenReceiver();
	}

	/**
	 * 启动activity
	 */
	private void startActiFromFrame(Class<?> cls) {
		Intent intent = new Intent(FrameService.this, cls);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// A Service is not an activity context, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * 注册屏幕监听
	 */
	private void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(ACTION_SHOW_FRAME);
		filter.addAction(ACTION_HIDE_FRAME);
		registerReceiver(mBatInfoReceiver, filter);
	}

	/**
	 * Polling loop that decides frame visibility and drives the blink timing. It runs until isStop
	 * is set.
	 */
	class ScanPackageThread extends Thread {
		/**
		 * Both flags are written from the main thread and read by this thread, hence volatile.
		 */
		public volatile boolean isStop = false;
		public volatile boolean isPause = false;

		@Override
		public void run() {
			while (!isStop) {
				if (!isPause) {
					try {
						// 获得当前进程
						ComponentName currentComp = CPhoneUtil
								.getCurrentTask(FrameService.this);
						// 判断是否在桌面或本应用的普通页面运行
						boolean isCurLauncher = false;
						// This app's own package counts as a place to show the frame, except for
						// its editor, card creation, template, camera, crop and capture screens.
						// Any other package qualifies only if it matches one of the launcher
						// ResolveInfo entries.
						if (currentComp.getPackageName().equals(
								getPackageName())
								&& !currentComp.getClassName().equals(
										EditorActivity.class.getName())
								&& !currentComp.getClassName().equals(
										CreateCardActivity.class.getName())
								&& !currentComp.getClassName().equals(
										SelectFormWorkActivity.class.getName())
								&& !currentComp.getClassName().equals(
										CameraActivity.class.getName())
								&& !currentComp.getClassName()
										.equals(CropImage.class.getName())
								&& !currentComp.getClassName().equals(
										CaptureActivity.class.getName())) {
							isCurLauncher = true;
						} else {
							List<ResolveInfo> list = CPhoneUtil
									.getLauncherApps(FrameService.this);
							Iterator<ResolveInfo> iterator = list.iterator();
							while (iterator.hasNext()) {
								ResolveInfo info = iterator.next();
								if (info.activityInfo.packageName
										.equals(currentComp.getPackageName())) {
									isCurLauncher = true;
									break;
								}
							}
						}
						// 设置显示或隐藏
						if (isCurLauncher) {
							// Sent on every pass, even when the frame is already in that state.
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(-1);
						}
						// 如果自动定位而且显示时开始切换
						if (isCurLauncher) {
							// 定时切换
							if (frameView.isFixed()) {
								// 自动换的间隔
								if (switcherSpan >= SWITCHER_IMG_SPAN) {
									if (frameView.getImgId() == R.drawable.meminfo_left_close
											|| frameView.getImgId() == R.drawable.meminfo_left) {
										Message msg = new Message();
										msg.what = 2;
										// Only the open-eye image starts a blink. If the check
										// lands in the 200 ms closed phase, nothing is sent and
										// blinkEyeTimes does not advance.
										switch (frameView.getImgId()) {
										case R.drawable.meminfo_left:
											msg.arg1 = R.drawable.meminfo_left_close;
											handler.sendMessage(msg);
											// Reopens the eye 200 ms after closing it. The
											// runnable runs on the handler's thread and picks the
											// open image matching the current side.
											handler.postDelayed(openEyeRunn,
													SWITCHER_OPEN_EYE_SPAN);
											blinkEyeTimes++;
											if (blinkEyeTimes > 1) {
												switcherSpan = 0;
												blinkEyeTimes = 0;
											}
											break;
										}
									} else if (frameView.getImgId() == R.drawable.meminfo_right_close
											|| frameView.getImgId() == R.drawable.meminfo_right) {
										Message msg = new Message();
										msg.what = 2;
										switch (frameView.getImgId()) {
										case R.drawable.meminfo_right:
											msg.arg1 = R.drawable.meminfo_right_close;
											handler.sendMessage(msg);
											handler.postDelayed(openEyeRunn,
													SWITCHER_OPEN_EYE_SPAN);
											blinkEyeTimes++;
											if (blinkEyeTimes > 1) {
												switcherSpan = 0;
												blinkEyeTimes = 0;
											}
											break;
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sleep and span counting happen only on unpaused passes, so the blink timer
					// does not advance while paused.
					SystemClock.sleep(SCAN_CURRENT_PACKAGE_SLEEP);
					switcherSpan += SCAN_CURRENT_PACKAGE_SLEEP;
				}
			}
		}
	}

	/**
	 * Chooses the open-eye drawable for whichever side the frame currently shows and sends it as a
	 * swap message.
	 */
	Runnable openEyeRunn = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 2;
			if (frameView.getImgId() == R.drawable.meminfo_left_close
					|| frameView.getImgId() == R.drawable.meminfo_left) {
				msg.arg1 = R.drawable.meminfo_left;
			} else if (frameView.getImgId() == R.drawable.meminfo_right_close
					|| frameView.getImgId() == R.drawable.meminfo_right) {
				msg.arg1 = R.drawable.meminfo_right;
			}
			handler.sendMessage(msg);
		}
	};
}
