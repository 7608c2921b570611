/*
 * Runs the screen where the user creates their own card. Eight option buttons sit in a ring around
 * a center button and animate in and out of it over an animated background. The background starts
 * and stops with the activity lifecycle. Scanning goes from the camera to request 2, which
 * sharpens the photo, and then to request 4, which takes the cropped image, saves a rotated copy
 * and runs OCR in the background. If recognition succeeds, the parsed fields go to
 * CreateCardActivity. State is shared through static fields on Constant and CropImage, and the
 * isInAnimation flag tracks whether the ring is collapsed.
 */
package com.prinerex.supercard.addinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.input.CreateCardActivity;
import com.prinerex.supercard.addinfo.twocode.CaptureActivity;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.crop.CropImage;
import com.prinerex.supercard.dandelion.surfaceview.DandelionView;
import com.prinerex.supercard.more.MoreActivity;
import com.prinerex.supercard.more.setting.SettingActivity;
import com.prinerex.supercard.services.FrameService;
import com.prinerex.supercard.swap.AccurateSwapActivity;
import com.prinerex.supercard.utils.ActivityStackUtil;
import com.prinerex.supercard.utils.BitmapHandlerUtils;
import com.prinerex.supercard.utils.BitmapUtil;
import com.prinerex.supercard.utils.ScanUtil;
import com.prinerex.supercard.utils.Utils;
import com.prinerex.supercard.view.CameraActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 添加自己名片 选项
 */
public class AddInfoActivity extends ParentActivity {

	/**
	 * Base duration in milliseconds for each ring button's out and in animation; the center button
	 * spins for this value plus 100.
	 */
	final long ANIMATION_TIME = 200;
	/**
	 * Per-index offset applied to ANIMATION_TIME; because it is zero, every button gets 200 - i*0
	 * = 200 ms, so there is no stagger.
	 */
	private static final long TIME_INTERVAL = 0;
	private Context mContext;
	/**
	 * Animated background, started in onRestart, stopped in onStop and released in onDestroy.
	 */
	private DandelionView dandelion_bg;
	private Button scanBtn, formworkBtn, qrCodeBtn, setBtn, inputBtn, helperBtn,
			contectsBtn, importsBtn, centerBtn;
	/**
	 * True after the collapse ("in") animation has run and the ring buttons are hidden and
	 * disabled; false while they are shown. The center button, touches and every ring click change
	 * it.
	 */
	private boolean isInAnimation = false;
	/**
	 * The first view is shown when the ring opens and hidden when it closes; the second is the
	 * help image shown only on first launch.
	 */
	private ImageView mengbanImageView, helpImageView;
	/**
	 * One expand and one collapse set per button, stored at the same index as the button in mList;
	 * they are built by initAnimation, so mList must be filled first.
	 */
	private List<AnimationSet> mOutAnimatinSets = new ArrayList<AnimationSet>();
	private List<AnimationSet> mInAnimatinSets = new ArrayList<AnimationSet>();
	private List<Button> mList = new ArrayList<Button>();
	/**
	 * centerX and centerY are half the screen size; x and y are overwritten for each button in
	 * initAnimation and keep the last button's offset afterwards.
	 */
	int centerX, centerY, x, y;
	/**
	 * Kept so the exit dialog can stop the same FrameService that onCreate started.
	 */
	private Intent service;

	/**
	 * Set just before the camera starts, either by the scan click or by scanCard; request 2
	 * decodes from this same path.
	 */
	private String imageFilePath; // 图片的绝对路径
	private List<String> list = new ArrayList<String>();
	/**
	 * Held so the failure branch of the OCR task can cancel it and clear the reference.
	 */
	private AsyncTask<Bitmap, Void, CardItem[]> asyncTask;
	public static CardItem[] its;
	/**
	 * A single ProgressDialog shared by the sharpening and recognition steps, which swap its
	 * message.
	 */
	private AlertDialog dialog = null;
	private Bitmap bitmap = null;
	Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * Restarts the background that onStop paused.
	 */
	@Override
	protected void onRestart() {
		dandelion_bg.start();
		super.onRestart();
	};

	@Override
	protected void onStop() {
		dandelion_bg.stop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		dandelion_bg.destory();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {// 创建选项菜单
		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {// 选有选项菜单

		switch (item.getItemId()) {

		// Exit confirmation: "yes" stops the background service and then pops every activity off
		// the stack; "no" only closes the dialog.
		case R.id.exit_id:
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage(
							"你确定要退出" + getResources().getString(R.string.app_name)
									+ "吗?")
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (service != null) { // 关闭后台服务
										stopService(service);
									}
									ActivityStackUtil.getInstance()
											.popAllActivity();
								}
							}).show();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addinfo);
		dandelion_bg = (DandelionView) findViewById(R.id.dandelion_bg);
		MyApplication.getInstance().addActivity(this);
		mContext = this;

		service = new Intent(); // 创建启动服务的Intent
		service.setClass(this, FrameService.class); // 为intent设定所要启动的服务的组件，其中包括类的包名和类名
		startService(service); // 启动服务

		helpImageView = (ImageView) findViewById(R.id.help); // 帮助的背景图片
		// The preference defaults to true, so help shows on the first launch only; the flag is
		// then written false and later launches hide it.
		if (ReadSharedPreferences()) { // 读取文件中，帮助页面是否显示
			helpImageView.setVisibility(View.VISIBLE);
			WriteSharedPreferences(); // 第一次运行之后，就不再显示帮助界面
		} else {
			helpImageView.setVisibility(View.GONE);
		}

		helpImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				helpImageView.setVisibility(View.GONE);

			}
		});

		dialog = new ProgressDialog(this);
		dialog.setTitle("请稍等...");
		dialog.setMessage("名片识别中...");
		
		 Utils.showResult(mContext, "请创建您的名片", Constant.errorInfoColor);

		Constant.isAddInfoActivity = true;

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// Screen size is published through Constant; request 2 uses SCREEN_HEIGHT to bound
		// decoding.
		Constant.SCREEN_WIDTH = display.getWidth();
		Constant.SCREEN_HEIGHT = display.getHeight();
		// Cleared here and set again by scanCard when the in-app camera is used.
		Constant.file = null;
		// 首先加载OCR库
		if (!CardOCR.InitOCRLib()) {
			System.out.println("加载静态库失败");
		}
		centerX = width / 2;
		centerY = height / 2;
		// Ring radius is three eighths of the screen width; for example, width 720 gives radius
		// 270 around centerX 360.
		int RADIUS = width * 3 / 8;

		initViews();

		initAnimation(RADIUS);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intentData) {

		switch (requestCode) {
		case 2:
			// Sample size is chosen against SCREEN_HEIGHT + 200 in both dimensions, so a 1280 px
			// tall screen bounds the decode near 1480 px. If the file cannot be decoded,
			// decodeFile returns null and the else branch only logs.
			BitmapFactory.Options options = BitmapUtil.getOptionsSampleSize(
					imageFilePath, Constant.SCREEN_HEIGHT+200,
					Constant.SCREEN_HEIGHT+200);
			Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath, options);
			if(bitmap!=null){
				
				System.out.println("拍照的图片大小是："+bitmap.getWidth()+"--"+bitmap.getHeight());
				
				// Sharpening runs off the UI thread. onPreExecute shows the dialog and
				// doInBackground stores the result in Constant.cameraBitmap. onPostExecute then
				// opens the crop screen for request 4 with the same file path.
				new AsyncTask<Bitmap, Bitmap, Void>() {

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						try {
							if (dialog != null) {
								dialog.dismiss();
							}
							// Restores the recognition text so the dialog reads correctly when the
							// OCR task shows it again.
							dialog.setMessage("名片识别中...");
							Intent intent = new Intent(mContext, CropImage.class);
							intent.putExtra("filePath", imageFilePath);
							startActivityForResult(intent, 4);// 裁切图片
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
					protected Void doInBackground(Bitmap... params) {

						try {
							Bitmap bitmap1 = params[0];
							System.out.println("拿到后的图片是否为空？"+bitmap1);
							
							bitmap1 = BitmapHandlerUtils.sharp(bitmap1);//对获取的相片进行锐化处理
							
							System.out.println("锐化过后的图片是否为空呢？"+bitmap1);
							System.out.println("bitmap==null?"+bitmap1);
							// The sharpened bitmap is shared through this static; request 4
							// recycles it as soon as cropping returns.
							Constant.cameraBitmap=bitmap1;
						} catch (Exception e) {
							e.printStackTrace();
						}

						return null;
					}
					
				}.execute(bitmap);
				
			}else{
				
				System.out.println("MainActivity----》图片为空");
				
			}

			break;
			/**
			 * 获取裁切照片信息
			 */
		case 4:
			// Recycled on every return from cropping, whether the crop was cancelled or not.
			if (Constant.cameraBitmap != null
					&& !Constant.cameraBitmap.isRecycled()) {
				Constant.cameraBitmap.recycle();
			}
			// Continues only when Constant.cancelCrop is false, and reads the crop result from the
			// static CropImage.croppedImage.
			if (!Constant.cancelCrop) {

				Bitmap bitmap1 = CropImage.croppedImage;

				System.out.println("bitmap=======------------==" + bitmap1);
				
					if (bitmap1 != null) {

						Matrix matrix = new Matrix();
						// Rotating 90 degrees swaps width and height, so an 800x500 crop is saved
						// as 500x800. Only the saved copy is rotated; OCR receives the unrotated
						// bitmap1.
						matrix.postRotate(90); /* 翻转90度 */
						// Create a new Bitmap object
						Bitmap bm1 = Bitmap.createBitmap(bitmap1, 0, 0,
								bitmap1.getWidth(), bitmap1.getHeight(), matrix,
								true);
						// An immutable ARGB_8888 copy of the rotated image is what gets written to
						// the card image folder.
						Bitmap bmp2 = bm1.copy(Bitmap.Config.ARGB_8888, false);
						
						// Saved path is kept in Constant.imagePath so a failed recognition can
						// delete that file.
						Constant.imagePath = Utils
								.savePictureToSdCard(
										Utils.getPicture(bmp2),
										Constant.CARD_IMAGE_PATH);

						System.out.println("********bitmap===*********" + bmp2);

						asyncTask = new AsyncTask<Bitmap, Void, CardItem[]>() {

							// Holds the OCR result; this field shadows the static its of the
							// activity, which this task never assigns.
							CardItem[] its = null;

							@Override
							protected CardItem[] doInBackground(Bitmap... params) {

								try {
									if (params != null) {
										// OCR returns an array of recognized fields, or null; any
										// exception is swallowed and leaves the result null.
										its = CardOCR.GetCardInfo(params[0]);
									} else {
										Utils.showResult(mContext, "对不起，没有图片",
												Constant.errorInfoColor);
									}

								} catch (Exception e) {
								}

								return its;
							}

							@Override
							protected void onPostExecute(CardItem[] its) {
								if (dialog != null)
									dialog.dismiss();
								System.out.println("识别到了没？" + its);
								if (its != null) {
									System.out.println("识别到的长度是："
											+ its.length);
									for (CardItem it : its) {
										System.out.println("字段是："
												+ it.toString());
									}
								}

								// More than three fields counts as success, so exactly three
								// fields, or null, takes the failure branch.
								if (its != null && its.length > 3) {
									try {
										// 根据识别到的结果，解析插入到一个map变量中去
										Map<String, Object> map = ScanUtil
												.getScanInfo(its);

										Intent intent = new Intent(mContext,
												CreateCardActivity.class);
										// The scan button sets scanMyCard to true, which selects
										// the "scanMyCard" action; otherwise "scanFriendCard" is
										// used.
										if (Constant.scanMyCard) {

											intent.setAction("scanMyCard");

										} else {

											intent.setAction("scanFriendCard");

										}
										Constant.isEditData = true;
										intent.putExtra("map",
												(Serializable) map);
										intent.putExtra(Constant.SAVE_TABLE_NAME,
												Constant.MY_CARD_TABLE_NAME);
										startActivity(intent);
									} catch (Exception e) {
									}

								} else {
									/**
									 * 当识别失败时，需要删除原来的那张图片，重新拍摄 重置图片路径的参数
									 */
									Utils.showResult(mContext, "识别失败，请重新拍摄",
											Constant.errorInfoColor);
									// Deletes the rotated image saved above, so the next attempt
									// starts from a new photo.
									Utils.deleteBitmapByPath(Constant.imagePath);
									if (asyncTask != null) {
										asyncTask.cancel(true);
										asyncTask = null;
									}
								}
								
								// croppedImage is recycled after either outcome, so bitmap1 must
								// not be used after this point.
								if(CropImage.croppedImage!=null&&!CropImage.croppedImage.isRecycled()){
									
									CropImage.croppedImage.recycle();
								}
								
								super.onPostExecute(its);
							}

							@Override
							protected void onPreExecute() {
								
								dialog.show();
								super.onPreExecute();
							}

						}.execute(new Bitmap[] { bitmap1 });

					}

			}
			break;

		default:
			break;
		}

	}

	/**
	 * Returns true unless WriteSharedPreferences has stored false under the "help" preferences.
	 */
	private boolean ReadSharedPreferences() {

		boolean isAddInfoHelp = true;
		SharedPreferences pBegin = getSharedPreferences("help", MODE_PRIVATE);
		isAddInfoHelp = pBegin.getBoolean("isAddInfoHelp", true);
		return isAddInfoHelp;
	}

	/**
	 * commit writes synchronously, so the flag is stored before onCreate continues.
	 */
	private void WriteSharedPreferences() {

		SharedPreferences pBegin = getSharedPreferences("help", MODE_PRIVATE);
		SharedPreferences.Editor editor = pBegin.edit();
		editor.putBoolean("isAddInfoHelp", false);
		editor.commit();
	}

	/**
	 * Places each button on a circle and builds its paired animations. The angle is d = 360 / size
	 * * i using integer division, so eight buttons step by 45 degrees. With radius 270 and i = 2,
	 * d = 90, which gives x = 270 and y = 0, putting that button to the right of center. Index 0
	 * sits straight above center, because the top margin subtracts y.
	 */
	private void initAnimation(long RADIUS) {

		int size = mList.size();
		for (int i = 0; i < size; i++) {

			Button btn = mList.get(i);
			double d = 360 / size * i;
			x = (int) (RADIUS * Math.sin(Math.toRadians(d)));
			y = (int) (RADIUS * Math.cos(Math.toRadians(d)));
			// The camera drawable is decoded only for its size, which centers each button on its
			// slot on the assumption that the button matches the drawable.
			Bitmap b = BitmapFactory.decodeResource(getResources(),
					R.drawable.camera);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.setMargins(centerX + x - b.getWidth() / 2, centerY
					- y - b.getHeight() / 2, 0, 0);
			btn.setLayoutParams(mLayoutParams);

			long time = ANIMATION_TIME - i * TIME_INTERVAL;
			// Starts at offset (-x, +y), which is the screen center for a button placed at
			// (centerX + x, centerY - y), and moves the button out to its slot while spinning 1440
			// degrees.
			TranslateAnimation outTranAni = new TranslateAnimation(-x, 0, y, 0);
			outTranAni.setDuration(time);
			AnimationSet outSet = new AnimationSet(true);
			outSet.setFillAfter(true);
			Animation outRotateAni = new RotateAnimation(0.0f, 720 * 2.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			outRotateAni.setDuration(time);
			outSet.addAnimation(outRotateAni);
			outSet.addAnimation(outTranAni);
			mOutAnimatinSets.add(outSet);

			/** 内旋转** */

			TranslateAnimation inTranAni = new TranslateAnimation(0, -x, 0, y);
			Animation inRotateAni = new RotateAnimation(720 * 2f, 0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			time = ANIMATION_TIME + i * TIME_INTERVAL;
			inRotateAni.setDuration(time);
			inTranAni.setDuration(time);
			AnimationSet inSet = new AnimationSet(true);
			inSet.addAnimation(inRotateAni);
			inSet.addAnimation(inTranAni);
			inSet.setFillAfter(true);
			mInAnimatinSets.add(inSet);

		}

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		Timer mTimer = new Timer();
		centerBtn = (Button) findViewById(R.id.button1);
		scanBtn = (Button) findViewById(R.id.button2);
		formworkBtn = (Button) findViewById(R.id.button3);
		qrCodeBtn = (Button) findViewById(R.id.button4);
		setBtn = (Button) findViewById(R.id.button5);
		helperBtn = (Button) findViewById(R.id.button6);
		contectsBtn = (Button) findViewById(R.id.button7);
		importsBtn = (Button) findViewById(R.id.button8);
		inputBtn = (Button) findViewById(R.id.button9);
		mengbanImageView = (ImageView) findViewById(R.id.imageView);
		// Toggle: when the ring is collapsed it expands, shows the overlay and enables the
		// buttons; when the ring is expanded it collapses and disables them. Either way the center
		// button spins 720 degrees over 300 ms.
		centerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isInAnimation) {
					mengbanImageView.setVisibility(View.VISIBLE);
					startOutAnimation();
					isInAnimation = false;

					Animation outRotateAni = new RotateAnimation(0.0f,
							720f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					outRotateAni.setDuration(ANIMATION_TIME + 100);
					centerBtn.startAnimation(outRotateAni);
					for (int i = 0; i < mList.size(); i++) {
						Button button = mList.get(i);
						button.setEnabled(true);
					}
				} else {
					mengbanImageView.setVisibility(View.GONE);
					startInAnimation();
					isInAnimation = true;

					Animation inRotateAni = new RotateAnimation(720f, 0f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					inRotateAni.setDuration(ANIMATION_TIME + 100);
					centerBtn.startAnimation(inRotateAni);

					for (int i = 0; i < mList.size(); i++) {
						Button button = mList.get(i);
						button.setEnabled(false);
					}
				}
			}
		});

		scanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each ring click plays a grow effect on the tapped button, collapses the ring and
				// marks it collapsed before starting its action.
				Animation an = new ComposerButtonGrowAnimationOut(300);// 点击效果
				v.startAnimation(an);

				startInAnimation();
				v.setEnabled(false);
				isInAnimation = true;
				Constant.scanMyCard = true; // 扫描的是自己的名片
				Constant.isSaveMyCardTable = true;
				
				// Utils.getIsUserSystemCamera chooses the camera. One path sends the camera intent
				// built by openCameraLib for imageFilePath, with its result returning as request
				// 2; the other uses the in-app camera through scanCard.
				if (Utils.getIsUserSystemCamera(mContext)) {
					String dirpath = Constant.CARD_IMAGE_PATH;
					String fileName = Utils.getFileName();
					imageFilePath = dirpath+ fileName;
					Intent intent = openCameraLib(new File(imageFilePath));
					startActivityForResult(intent, 2);
				}else{
					/**
					 * 智能版自己调用照相功能，需要保存图片
					 */
					scanCard();
				}

			}
		});

		formworkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These scan flags are cleared so the edit screen opens for a card created from a
				// template rather than from a scan.
				Constant.IS_SCAN_CARD = false;
				Constant.isScanQrCoded = false;
				Animation an = new ComposerButtonGrowAnimationOut(300);// 点击效果
				v.startAnimation(an);
				startInAnimation();
				v.setEnabled(false);
				Constant.isSaveMyCardTable = true;
				isInAnimation = true;
				Intent intent = new Intent(mContext, CreateCardActivity.class);
				intent.putExtra(Constant.SAVE_TABLE_NAME, Constant.MY_CARD_TABLE_NAME);

				Constant.isSelectTemplate = false;
				startActivity(intent);

			}
		});

		setBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation an = new ComposerButtonGrowAnimationOut(300);// 点击效果
				v.startAnimation(an);
				startInAnimation();
				v.setEnabled(false);
				isInAnimation = true;
				Intent intent = new Intent(mContext, SettingActivity.class);
				startActivity(intent);
			}
		});

		qrCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation an = new ComposerButtonGrowAnimationOut(300);// 点击效果
				v.startAnimation(an);

				startInAnimation();
				isInAnimation = true;
				v.setEnabled(false);
				Constant.isScanQrCoded = true;
				Constant.scanMyCardQrcode = true;
				Intent intent = new Intent(mContext, CaptureActivity.class);
				intent.putExtra(Constant.SAVE_TABLE_NAME, Constant.MY_CARD_TABLE_NAME);
				startActivity(intent);
			}
		});

		importsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation an = new ComposerButtonGrowAnimationOut(300);// 点击效果
				v.startAnimation(an);

				startInAnimation();
				v.setEnabled(false);
				isInAnimation = true;
				// This option only shows a prompt to create your own card first; nothing is
				// launched.
				Utils.showResult(mContext, "请先创建自己的名片", Constant.errorInfoColor);
			}
		});

		/**
		 * 为不想拍照，直接从键盘上输入的用户准备的方法
		 */
		inputBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Manual entry clears the scan and QR flags and sets isFromMain to false before
				// opening the edit screen.
				Constant.IS_SCAN_CARD = false;
				Constant.isScanQrCoded = false;
				Animation an = new ComposerButtonGrowAnimationOut(300);// 点击效果
				v.startAnimation(an);
				startInAnimation();
				v.setEnabled(false);
				isInAnimation = true;
				Intent inputIntent = new Intent(mContext,
						CreateCardActivity.class);
				inputIntent.putExtra(Constant.SAVE_TABLE_NAME,
						Constant.MY_CARD_TABLE_NAME);
				Constant.isFromMain = false;
				startActivity(inputIntent);

			}
		});

		contectsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation an = new ComposerButtonGrowAnimationOut(300);// 点击效果
				v.startAnimation(an);
				startInAnimation();
				v.setEnabled(false);
				isInAnimation = true;
				Intent intent = new Intent(mContext,
						AccurateSwapActivity.class);
				mContext.startActivity(intent);
			}
		});

		helperBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation an = new ComposerButtonGrowAnimationOut(300);// 点击效果
				v.startAnimation(an);
				startInAnimation();
				v.setEnabled(false);
				isInAnimation = true;
				Intent inputIntent = new Intent(mContext, MoreActivity.class);
				startActivity(inputIntent);

			}
		});

		// Insertion order fixes each button's angle: the scan button sits at 0 degrees (top) and
		// each next button is 45 degrees clockwise, ending with the input button at 315.
		mList.add(scanBtn);
		mList.add(formworkBtn);
		mList.add(qrCodeBtn);
		mList.add(setBtn);
		mList.add(helperBtn);
		mList.add(contectsBtn);
		mList.add(importsBtn);
		mList.add(inputBtn);

	}

	/**
	 * Plays every expand set and makes each button visible and enabled.
	 */
	private void startOutAnimation() {

		for (int i = 0; i < mList.size(); i++) {
			Button btn = mList.get(i);
			Timer mTimer = new Timer();
			List<Object> timerList = new ArrayList<Object>();
			AnimationSet set = mOutAnimatinSets.get(i);
			timerList.add(btn);
			timerList.add(set);
			btn.startAnimation(set);
			btn.setEnabled(true);
			btn.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!isInAnimation) {
			startInAnimation();
			isInAnimation = true;

			for (int i = 0; i < mList.size(); i++) {
				mList.get(i).setVisibility(View.GONE);
			}

		}
		return super.onTouchEvent(event);
	}

	/**
	 * Each button is set to GONE right after its collapse animation starts, so the animation plays
	 * out before the button disappears.
	 */
	private void startInAnimation() {

		for (int i = 0; i < mList.size(); i++) {
			Button btn = mList.get(i);
			Timer mTimer = new Timer();
			List<Object> timerList = new ArrayList<Object>();
			AnimationSet set = mInAnimatinSets.get(i);
			timerList.add(btn);
			timerList.add(set);
			btn.startAnimation(set);
			btn.setVisibility(View.GONE);
			btn.setEnabled(false);
		}

	}

	/**
	 * In-app camera path: creates the parent directory if needed, records the target path through
	 * Utils.writeFileName and sets IS_SCAN_CARD. CameraActivity is started with startActivity, not
	 * for a result, so this path never reaches request 2 in this activity.
	 */
	private void scanCard() {
		Intent intent = new Intent(this, CameraActivity.class);
		String dirpath = Constant.CARD_IMAGE_PATH;
		String fileName = Utils.getFileName();
		Utils.hasSdCard();
		Constant.file = new File(dirpath, fileName);

		if (!Constant.file.exists()) {
			File filepath = new File(Constant.file.getParent());
			filepath.mkdirs();
		}
		Constant.IS_SCAN_CARD = true;
		imageFilePath = dirpath + fileName;
		Utils.writeFileName(mContext, imageFilePath);
		intent.putExtra("filePath", imageFilePath);
		intent.putExtra(Constant.SAVE_TABLE_NAME, Constant.MY_CARD_TABLE_NAME);
		startActivity(intent);
		Constant.IS_SCAN_CARD = true;
	}
}
