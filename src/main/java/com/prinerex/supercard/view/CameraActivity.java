/*
 * A full-screen camera preview photographs a business card, which is then cropped and recognised
 * by OCR. A touch on the screen starts autofocus, and the shutter focuses first when needed and
 * then takes a JPEG. savepicture scales and sharpens that JPEG into Constant.cameraBitmap and
 * opens CropImage with request code 4. When the crop returns, the layout becomes a scan mask and
 * an AsyncTask runs CardOCR while ScanThread shrinks a scan bar through the handler; the task
 * waits for the bar before it hands back results. More than three recognised items open
 * CreateCardActivity; any other result restarts this screen for another shot.
 */
package com.prinerex.supercard.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.CardItem;
import com.prinerex.supercard.addinfo.CardOCR;
import com.prinerex.supercard.addinfo.input.CreateCardActivity;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.crop.CropImage;
import com.prinerex.supercard.utils.BitmapHandlerUtils;
import com.prinerex.supercard.utils.BitmapUtil;
import com.prinerex.supercard.utils.ScanUtil;
import com.prinerex.supercard.utils.Utils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CameraActivity extends ParentActivity implements
		SurfaceHolder.Callback {
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private Context mContext;
	private String saveTableName;
	private ImageView shutter;
	private LinearLayout ll_scan;
	private TextView txt_scan_line;
	private Bitmap bitmap;
	/**
	 * Static, so it is shared by every instance; doInBackground writes it on a worker thread and
	 * returns it to onPostExecute.
	 */
	public static CardItem[] its;
	private final int ACTION_SCAN_EFFECT = 1;
	private boolean flag = false;
	private AsyncTask<Bitmap, Void, CardItem[]> asyncTask;

	private ImageView cameraBorder;
	private ImageView focusFinish;
	private String filePath = "";
	private Intent intent = null;
	private ProgressDialog dialog = null;
	/**
	 * Only the shutter click synchronises on this one-byte array, so it serves purely as a monitor
	 * object.
	 */
	private byte[] CAMERA_LOCK = new byte[1];

	@Override
	public void onDestroy() {
		// Clearing flag ends ScanThread's loop, which sets isComplete, so a doInBackground still
		// polling can return.
		if (null != threadScan) {
			threadScan.flag = false;
			threadScan = null;
		}
		super.onDestroy();
	}

	/**
	 * Autofocus callbacks set this; true means the last focus succeeded, so the shutter can shoot
	 * without focusing again.
	 */
	private boolean canTakePic = false;

	@Override
	protected void onRestart() {
		Log.d("----相机界面重启", "相机界面重启");
		// Forces the next shutter press to focus again after the screen comes back.
		canTakePic = false;
		shutter.setVisibility(View.VISIBLE);
		super.onRestart();
	}

	/**
	 * Set once the scan mask replaces the camera layout, so taps no longer reach
	 * mCamera.autoFocus.
	 */
	private boolean isDisableTouchEvent = false;

	/**
	 * Zero means not measured yet; each pre-draw listener fills in its own width only once.
	 */
	private int init_ll_scan_width = 0;
	private int init_txt_scan_line_width = 0;

	/**
	 * Widens the bar to the sum of both measured widths; for example 600 for ll_scan and 20 for
	 * the line give 620. The first listener to run sets it with the other width still 0.
	 */
	private void resetScanView() {
		ll_scan.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams lp = ll_scan.getLayoutParams();
		lp.width = init_txt_scan_line_width + init_ll_scan_width;
		ll_scan.setLayoutParams(lp);
	}

	private void setLLScanHeight() {
		ViewTreeObserver vto = ll_scan.getViewTreeObserver();
		// The listener stays registered and returns true so drawing goes on, and the zero check
		// keeps later frames from undoing the handler's shrinking.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (0 == init_ll_scan_width) {
					init_ll_scan_width = ll_scan.getMeasuredWidth();
					resetScanView();
				}
				return true;
			}
		});
	}

	private void setScanLineHeight() {
		ViewTreeObserver vto = txt_scan_line.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (0 == init_txt_scan_line_width) {
					init_txt_scan_line_width = txt_scan_line
							.getMeasuredWidth();
					resetScanView();
				}
				return true;
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("" + getComponentName(), "-----onActivityResult");
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Matches startActivityForResult(intent, 4) in savepicture, so this is the result of
			// CropImage.
			case 4:
				isDisableTouchEvent = true;
				// The scan mask replaces the camera layout and shows the cropped card under the
				// scan bar.
				setContentView(R.layout.camera_mask);
				ImageView img_card = (ImageView) findViewById(R.id.img_card);
				img_card.setImageBitmap(CropImage.croppedImage);
				ll_scan = (LinearLayout) findViewById(R.id.ll_scan);
				txt_scan_line = (TextView) findViewById(R.id.txt_scan_line);
				setLLScanHeight();
				setScanLineHeight();
				Utils.showResult(this, "名片正在扫描中...", Constant.warnInfoColor);

				// Cropping has returned, so the uncropped camera bitmap is recycled to free its
				// memory.
				if (null != Constant.cameraBitmap
						&& !Constant.cameraBitmap.isRecycled()) {
					Constant.cameraBitmap.recycle();// 回收
				}

				// When the crop was cancelled no recognition starts, and the mask stays as it is.
				if (!Constant.cancelCrop) {
					bitmap = CropImage.croppedImage;

					System.out.println("bitmap=======------------==" + bitmap);
					if (bitmap != null) {

						// The rotated copy is only saved, and its path is kept in
						// Constant.imagePath for deletion on failure; recognition gets the
						// unrotated CropImage.croppedImage passed to execute below.
						bitmap = BitmapUtil.rotate(bitmap, 90);// 旋转90度

						Constant.imagePath = Utils.savePictureToSdCard(
								Utils.getPicture(bitmap),
								Constant.CARD_IMAGE_PATH);
						System.out.println("********bitmap===*********" + bitmap);
					}
					// Runs OCR off the UI thread while the scan animation plays; results reach
					// onPostExecute only after the animation has finished.
					asyncTask = new AsyncTask<Bitmap, Void, CardItem[]>() {
						@Override
						protected CardItem[] doInBackground(Bitmap... bt) {
							// 本次识别的结果，不沿用上一次的
							its = null;
							try {
								// The animation thread starts here, and this method waits for it,
								// so results show only after the bar has emptied.
								// Kept here too, as onDestroy sets the field to null.
								final ScanThread scan = threadScan = new ScanThread();
								scan.start();

								// bt holds the single bitmap given to execute.
								if (null != bt) {
									its = CardOCR.GetCardInfo(bt[0]);// 开始识别名片
								} else {
									Utils.showResult(mContext, "对不起，没有图片",
											Constant.errorInfoColor);
								}

								// Polls every 10 ms; ScanThread sets isComplete once the bar is
								// gone or has zero height, or onDestroy has stopped it.
								while (!scan.isComplete) {
									Log.d("-----图片扫描动画", "---未完成，正在等待");
									SystemClock.sleep(10);
								}
								Log.d("-----图片扫描动画", "---已完成");
							} catch (Exception e) {

							}
							// Exceptions are swallowed, and the static its is returned as it
							// stands: null unless this scan recognised something.
							return its;
						}

						// Runs on the UI thread; the parameter shadows the static its and is the
						// value doInBackground returned.
						protected void onPostExecute(final CardItem[] its) {// 扫描后的结果
							System.out.println("识别到了没？" + its);
							if (its != null) {
								System.out.println("识别到的长度是："+its.length);
								for (CardItem cardItem : its) {
									System.out.println("字段是："+cardItem.toString());
								}
							}

							// Recognition counts as a success only with more than three items, so
							// three items, an empty array or null all take the retry branch.
							if (its != null && (its==null || its.length > 3)) {
								try {
									// The items are turned into a map sent as the Serializable
									// extra "map"; if anything here throws, the exception is
									// swallowed and no screen opens.
									Map<String, Object> map = ScanUtil
											.getScanInfo(its);
									Intent intent = new Intent(mContext,
											CreateCardActivity.class);
									// Constant.scanMyCard chooses the action, which tells
									// CreateCardActivity whether the card is the user's own or a
									// friend's.
									if (Constant.scanMyCard) {
										intent.setAction("scanMyCard");// 区分用户自己的名片
									} else {
										intent.setAction("scanFriendCard");// 区分朋友名片
									}
									Constant.isEditData = true;
									intent.putExtra("map",
											(Serializable) map);
									intent.putExtra(Constant.SAVE_TABLE_NAME,
											saveTableName);
									startActivity(intent);
									// Finishing keeps Back from returning to the scan mask.
									CameraActivity.this.finish();
								} catch (Exception e) {
								}

							} else {
								Utils.showResult(mContext, "识别失败，请重新拍摄",
										Constant.errorInfoColor);

								// 删除照片
								Utils.deleteBitmapByPath(Constant.imagePath);
								if (asyncTask != null) {
									asyncTask.cancel(true);
									asyncTask = null;
								}

								Intent intent = new Intent(
										CameraActivity.this,
										CameraActivity.class);
								// CLEAR_TOP brings back a fresh camera screen for another shot,
								// saving into the same table.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("filePath", filePath);
								intent.putExtra(Constant.SAVE_TABLE_NAME, saveTableName);
								startActivity(intent);
							}
							// Recycled after either branch, so the mask lets go of this shared
							// static bitmap first.
							((ImageView) findViewById(R.id.img_card)).setImageDrawable(null);
							if (null != CropImage.croppedImage
									&& !CropImage.croppedImage.isRecycled()) {
								CropImage.croppedImage.recycle();
							}

							super.onPostExecute(its);
						}

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
					};
					asyncTask.execute(new Bitmap[] { CropImage.croppedImage });
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created on the main thread, so the layout changes below run on the UI thread. Each message
	 * takes 10 px off the bar and never goes below 0; a 35 px bar goes 25, 15, 5, 0 and is then
	 * hidden, which ends ScanThread's loop.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_SCAN_EFFECT:
				if (null != ll_scan) {
					int moveSpan = 10;// 扫描栏移动像素
					ViewGroup.LayoutParams lp = ll_scan.getLayoutParams();
					// Uses the bar's current drawn width rather than lp.width, so each step starts
					// from what was last laid out.
					lp.width = ll_scan.getWidth() - moveSpan > 0 ? ll_scan
							.getWidth() - moveSpan : 0;
					ll_scan.setLayoutParams(lp);

					if (0 == lp.width) {
						ll_scan.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	};

	/**
	 * Posts one shrink message per pass from a worker thread and reads the bar's visibility and
	 * height to know when to stop.
	 */
	class ScanThread extends Thread {
		/**
		 * At 10 px per step every 10 ms, a 620 px bar needs about 62 steps, roughly 620 ms plus
		 * scheduling delay.
		 */
		public static final int SLEEP_SPAN = 10;// 扫描速度
		/**
		 * onDestroy clears flag to stop the loop; doInBackground polls isComplete, which is set
		 * when the loop ends either way.
		 */
		public volatile boolean flag = true;
		public volatile boolean isComplete = false;

		@Override
		public void run() {
			while (flag) {
				handler.sendEmptyMessage(ACTION_SCAN_EFFECT);
				if (ll_scan.getVisibility() == View.VISIBLE
						&& ll_scan.getHeight() > 0) {// 移动扫描动画执行中
					SystemClock.sleep(SLEEP_SPAN);
				} else {
					Log.d("-----扫描结果", "扫描已完成");
					break;
				}
			}
			// Set whether the loop ended through break or through flag, so the thread waiting in
			// doInBackground always gets released once this runs.
			isComplete = true;
		}
	}

	ScanThread threadScan = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		System.gc();
		intent = getIntent();
		// The dialog is created once and shown while savepicture sharpens the photo.
		dialog = new ProgressDialog(this);

		dialog.setTitle("请稍等...");
		dialog.setMessage("名片识别中...");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_layout);
		MyApplication.getInstance().addActivity(this);
		cameraBorder = (ImageView) findViewById(R.id.camera_border);
		focusFinish = (ImageView) findViewById(R.id.focusFinish);

		intent = getIntent();
		if (intent != null) {
			filePath = intent.getStringExtra("filePath");
			// Both extras are passed on to CropImage, CreateCardActivity and the restarted camera
			// screen.
			saveTableName = intent.getStringExtra(Constant.SAVE_TABLE_NAME);
		}

		mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);// 显示拍照
		shutter = (ImageView) findViewById(R.id.shutter);// 拍照按钮
		shutter.setOnClickListener(shutterClickListener);

		mSurfaceHolder = mSurfaceView.getHolder();
		// Surface callbacks control the camera: surfaceCreated opens it, surfaceChanged configures
		// it and starts the preview, and surfaceDestroyed releases it.
		mSurfaceHolder.addCallback(this);
		// Push buffers are required for camera preview surfaces on older Android versions.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			// If surfaceCreated failed, mCamera is null; the exception is caught below and no
			// preview starts.
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPictureFormat(PixelFormat.JPEG);

			// The supported preview size with the largest width is taken, width and height
			// together.
			List<Camera.Size> mSupportedPreviewSizes = mCamera.getParameters()
					.getSupportedPreviewSizes();// 手机支持的分辨率
			int cameraSupportedWidth = 0;
			int cameraSupportedHeight = 0;
			// For sizes 640x480, 1920x1080 and 1280x720 this loop picks 1920x1080.
			for (Camera.Size size : mSupportedPreviewSizes) {
				Log.d("----该手机支持的分辨率", "width:" + size.width + ", height:"
						+ size.height);
				if (size.width > cameraSupportedWidth) {
					cameraSupportedWidth = size.width;
					cameraSupportedHeight = size.height;
				}
			}

			if (cameraSupportedWidth > 0 && cameraSupportedHeight > 0) {
				Log.d("----设置拍照和预览分辨率", "width:" + cameraSupportedWidth
						+ ", height:" + cameraSupportedHeight);
				parameters.setPreviewSize(cameraSupportedWidth,
						cameraSupportedHeight);// 预览的分辨率设为最高
				// Double the preview size is used for pictures when the preview fits within the
				// card constants and the camera supports the doubled size; for example, an 800x600
				// preview gives 1600x1200. Camera.Size equality compares width and height, so
				// contains checks support.
				if (cameraSupportedWidth <= Constant.CARD_WIDTH
						&& cameraSupportedHeight <= Constant.CARD_HEIGHT
						&& parameters.getSupportedPictureSizes().contains(mCamera.new Size(
								2 * cameraSupportedWidth, 2 * cameraSupportedHeight))) {
					parameters.setPictureSize(2 * cameraSupportedWidth,
							2 * cameraSupportedHeight);
				} else if (parameters.getSupportedPictureSizes().contains(mCamera.new Size(
						cameraSupportedWidth, cameraSupportedHeight))) {
					parameters.setPictureSize(cameraSupportedWidth,
							cameraSupportedHeight);// 拍照的分辨率设为最高
				}
				// Otherwise the camera keeps its own picture size, which it supports.
			}
			// If the camera rejects these parameters, the exception skips startPreview and is only
			// printed.
			mCamera.setParameters(parameters);
			mCamera.startPreview();

		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Once the mask is up, touches get only the default handling.
			if (isDisableTouchEvent) {
				return super.onTouchEvent(event);
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下屏幕
				// Every press starts a focus, and the result is stored so the next shutter press
				// can shoot at once; a null camera ends up in the catch, which shows the failure
				// message.
				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					public void onAutoFocus(boolean success, Camera camera) {
						canTakePic = success;// success表示对焦成功
						if (!canTakePic) {
							Utils.showResult(CameraActivity.this, "对焦失败,请重试！",
									Constant.errorInfoColor);
						}
					}
				});
			}
		} catch (Exception e) {
			canTakePic = false;
			Utils.showResult(CameraActivity.this, "自动对焦失败,请重试！",
					Constant.errorInfoColor);
			e.printStackTrace();
		}
		return super.onTouchEvent(event);
	}

	public void surfaceCreated(SurfaceHolder holder) {

		// Camera.open returns the first back-facing camera, or null when the device has none.
		mCamera = Camera.open();// 打开摄像头

		try {
			mCamera.setPreviewDisplay(holder);
		} catch (Exception exception) {
			exception.printStackTrace();
			// After a failure the camera is released and nulled, so later calls reach the null
			// checks or the catch blocks.
			if (mCamera != null)
				mCamera.release();
			mCamera = null;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private View.OnClickListener shutterClickListener = new View.OnClickListener() {// 自动对焦并且自动拍照

				public void onClick(final View view) {
					// Clicks arrive on the UI thread; the lock keeps two shutter handlers from
					// running this block at once.
					synchronized (CAMERA_LOCK) {
						try {
							if (mCamera != null) {
								// Without a successful focus, the picture is taken from the focus
								// callback, and only when focusing succeeds.
								if (!canTakePic) {
									mCamera.autoFocus(new Camera.AutoFocusCallback() {
										public void onAutoFocus(
												boolean success, Camera camera) {
											canTakePic = success;// success表示对焦成功
											if (success) {// 对焦成功直接拍照
												camera.takePicture(null, null,
														jpegCallback);
											} else {
												Utils.showResult(
														CameraActivity.this,
														"自动对焦失败,请重试！",
														Constant.errorInfoColor);
											}
										}
									});
								} else
									mCamera.takePicture(null, null, jpegCallback);
							}
						} catch (Exception e) {
							Utils.showResult(CameraActivity.this, "保存图片失败，请重试",
									Constant.errorInfoColor);
							// Restarts the preview so the user can try again after the failure.
							try {
								mCamera.startPreview();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							e.printStackTrace();
							// Resetting the flag makes the next press focus before shooting.
							canTakePic = false;
							view.setVisibility(View.VISIBLE);
						}
					}
				}
			};

	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		// Passed as the JPEG callback of takePicture, so jpegData holds the compressed photo.
		public void onPictureTaken(byte[] jpegData, Camera camera) {
			// 保存图片到sdcard
			if (jpegData != null) {
				savepicture(jpegData);
			} else {
				Utils.showResult(CameraActivity.this, "获取不到图片，请重新拍摄",
						Constant.errorInfoColor);
			}
		}
	};
	byte[] data;

	/**
	 * Decodes the JPEG, scales it with the card constants into Constant.cameraBitmap, then
	 * sharpens it in the background and opens CropImage; the decode runs only when Utils.hasSdCard
	 * is true.
	 */
	public void savepicture(final byte[] data) {
		try {
			if (Utils.hasSdCard()) {
				// 将byte[]转换成Bitmap
				Bitmap cameraBitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				Constant.cameraBitmap = BitmapUtil.transImage(cameraBitmap,
						Constant.CARD_HEIGHT, Constant.CARD_WIDTH);// 图片压缩
			} else {
				System.out.println("SD卡不存在或写保护");
			}

			try {
				if (Constant.cameraBitmap != null) {
					bitmap = Constant.cameraBitmap;// 拍照后的图片
					if (bitmap != null) {

						// 图片锐化处理
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								try {
									if (dialog != null) {
										dialog.dismiss();
									}
									// Restores the recognition message after dismissing, since the
									// processing text was set in onPreExecute.
									dialog.setMessage("名片识别中...");
									Intent intent = new Intent(mContext,
											CropImage.class);
									intent.putExtra("filePath", filePath);
									startActivityForResult(intent, 4);

								} catch (Exception e) {
									System.out.println("报错了");
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							}

							@Override
							protected void onPreExecute() {
								try {
									System.out.println("开始处理");
									dialog.setMessage("名片处理中...");
									dialog.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
								super.onPreExecute();
							}

							@Override
							protected Void doInBackground(Void... params) {
								try {
									bitmap = BitmapHandlerUtils.sharp(bitmap);
									Constant.cameraBitmap = bitmap;
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}

						}.execute();

					} else {
						System.out.println("MainActivity----》图片为空");
					}

				} else {
					Utils.showResult(mContext, "请重新拍摄", Constant.errorInfoColor);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} catch (Throwable e) {
			e.printStackTrace();
			System.out.println("异常了");
			finish();
		}
	}
}
