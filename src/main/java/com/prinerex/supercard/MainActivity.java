/*
 * Main screen that shows cards in a swipeable Gallery: the user's own card first, then an optional
 * built-in "iein" card and the saved contact cards, with a verification group last. Tapping a card
 * flies a ring of eight action buttons out around a center button. createAdapterList builds the
 * uri path array from the database, and showData wraps it in an adapter that decodes images lazily
 * into dateCache. The Gallery's click handler stores the clicked position, chooses the ring icons
 * and copies that card's phone, mobile, email and address lists into Constant, so each button
 * handler acts on that card. A camera photo goes through result 2 (sharpen), then CropImage and
 * result 4 (rotate, save, OCR) before CreateCardActivity opens. Broadcast receivers, the shake
 * detector and scroll-view drags refresh the list, move the selection or start swapping, with much
 * state shared through static fields here and on Constant.
 */
package com.prinerex.supercard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.prinerex.supercard.addinfo.AddInfoActivity;
import com.prinerex.supercard.addinfo.CardItem;
import com.prinerex.supercard.addinfo.CardOCR;
import com.prinerex.supercard.addinfo.ComposerButtonGrowAnimationOut;
import com.prinerex.supercard.addinfo.input.CreateCardActivity;
import com.prinerex.supercard.addinfo.twocode.CaptureActivity;
import com.prinerex.supercard.cardfolder.CardFolderActivity;
import com.prinerex.supercard.cardfolder.RemarkActivity;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.crop.CropImage;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.editor.ui.EditorActivity;
import com.prinerex.supercard.more.MoreActivity;
import com.prinerex.supercard.more.setting.SettingActivity;
import com.prinerex.supercard.services.FrameService;
import com.prinerex.supercard.swap.AccurateSwapActivity;
import com.prinerex.supercard.swap.SwapCardActivity;
import com.prinerex.supercard.utils.ActivityStackUtil;
import com.prinerex.supercard.utils.AppUpdateUtil;
import com.prinerex.supercard.utils.BitmapCache;
import com.prinerex.supercard.utils.BitmapHandlerUtils;
import com.prinerex.supercard.utils.BitmapUtil;
import com.prinerex.supercard.utils.ContactsUtil;
import com.prinerex.supercard.utils.ScanUtil;
import com.prinerex.supercard.utils.Utils;
import com.prinerex.supercard.view.CameraActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 
 *         主界面
 */

public class MainActivity extends ParentActivity {
	private ImageView remarkIV; // 备注图片
	public Context mContext;
	/**
	 * Static overlay image shown behind the expanded button ring and hidden whenever the ring
	 * retracts; static so other code can reach it without an instance.
	 */
	public static ImageView mengbanImageView;
	public static int flg = 0;
	/**
	 * Image path per Gallery position, rebuilt by createAdapterList: index 0 is the user's own
	 * card, the last index is the verification group, and those in between are the iein card and
	 * the contact cards. The same strings are the keys of dateCache.
	 */
	static String[] uri = null;
	/**
	 * Gallery position last selected, written by onItemSelected; the shake, remark and delete
	 * handlers read it.
	 */
	public static int currentScreen = 0;
	/**
	 * Number of Gallery entries, equal to cardList.size() + publicNum + 1, so currentSize - 1 is
	 * the verification group's position.
	 */
	public static int currentSize = 0;
	private BitmapCache bitmapCache;
	public static Bitmap bitmap = null;
	private ViewHolder holder;
	private List<Map<String, Object>> list; // 适配器使用的名片路径集合
	/**
	 * centerX/centerY are the screen center; x and y hold the offset of the last button placed by
	 * initAnimation.
	 */
	int centerX, centerY, x, y;
	private Gallery gallery;
	/**
	 * OCR task started from request 4, kept in a field so the failure branch can cancel and clear
	 * it.
	 */
	private AsyncTask<Bitmap, Void, CardItem[]> asyncTask;
	private MyScrollView myScrollView;
	// 帮助视图
	public static ImageView helpImageView;

	private int width, height;
	// 全局数量
	public static int count;
	// 全局位置
	public static int position;
	// btns
	private static Button centerBtn;
	private Button scanBtn, formworkBtn, qrCodeBtn, setBtn,
			helperBtn, contectsBtn, detailBtn, importsBtn;
	/** 装button的集合，用以计算动画 */
	private static List<Button> mList = null;
	/**
	 * With an interval of zero, every button in both animation directions gets the same
	 * ANIMATION_TIME.
	 */
	private static final long TIME_INTERVAL = 0L;

	final long ANIMATION_TIME = 200l;

	/**
	 * Static so the static startInAnimation can read it; recreated in onCreate and, if null, again
	 * in onResume.
	 */
	private static List<AnimationSet> mInAnimatinSets;
	private List<AnimationSet> mOutAnimatinSets = new ArrayList<AnimationSet>();
	/** 缓存当前位图集合 */
	private HashMap<String, Bitmap> dateCache;
	private SimpleAdapter adapter;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	// in秘书名片和我的名片信息
	Map<String, Object> ieinCardInfo, myCardInfo;
	/**
	 * Number of fixed cards ahead of the contact cards, read from Utils.getPublicNum(); 2 while
	 * the iein card is shown, and the delete action on that card writes 1. Contact card at Gallery
	 * position p is cardList.get(p - publicNum).
	 */
	private int publicNum;
	String TAG = "MainActivity";

	private Intent intent;

	/**
	 * Set once and never read in this class.
	 */
	private boolean isDeleteCardsucceed = false;
	// 震动
	private boolean flag = true;

	/**
	 * Single progress dialog reused by the photo-sharpening and OCR tasks; created in onCreate,
	 * dismissed in onDestroy if still showing.
	 */
	private AlertDialog dialog = null;
	/**
	 * Path the camera photo is written to; set before launching the camera and read back in
	 * onActivityResult request 2.
	 */
	private String imageFilePath;
	/**
	 * Table the next scanned card is saved into, chosen in the scan-type dialog or the QR dialog
	 * and forwarded to CreateCardActivity after OCR.
	 */
	private String saveTableName;
	private LocationListener mLocationListener;
	private Intent service;

	private MyDatabaseHelper dbHelper;
	private ShakeDetector shakeDetector;
	private List<String> ieinPhoneList; // 采集的电话
	private List<String> ieinMobileNumberList; // 采集的手机
	private List<String> ieinEmailList; // 采集的电子邮件
	private List<String> ieinWebsiteList; // 采集的网站
	private List<String> ieinAddressList; // 采集的地址
	// 是否是长按image,是否是点击

	private boolean isItemLongClick = false;
	// 数据同步图片
	private LinearLayout syncDataProgressBar = null;
	List<ImageView> imageViewList;
	{
		imageViewList = new LinkedList<ImageView>();
	}

	/** 卡片文件夹集合 */
	private List<Map<String, Object>> cardList = new ArrayList<Map<String, Object>>();
	/** 正在浏览的名片位置 */
	private int currentIndex = 0;
	/**
	 * First cached index kept by releaseBitmap.
	 */
	private int start = 0;
	private AlertDialog alertDialog = null;
	private int num = 0;

	/**
	 * Receiver that moves the Gallery back to position 0.
	 */
	private GalleryBrodercastReceiver receiver = new GalleryBrodercastReceiver();
	/**
	 * Receiver that rebuilds the card list after a data sync.
	 */
	private SyncDataBrodercastReceiver syncDataBrodercastReceiver = new SyncDataBrodercastReceiver();
	/**
	 * Receiver that jumps the Gallery to a card chosen elsewhere.
	 */
	private ShowIndexBrodercastReceiver showIndexBrodercastReceiver = new ShowIndexBrodercastReceiver();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the options menu whose exit item is handled in onOptionsItemSelected.
		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back launches the home screen instead of leaving this screen behind, and retracts the
		// ring first so it is closed on return; the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);

			cancelOutAnimation();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 收起按钮动画并隐藏蒙版
	 */
	private void cancelOutAnimation() {
		// Plays the retract animation only if the ring is currently out; the overlay is hidden
		// either way.
		if (isOutAnimation) {
			MainActivity.startInAnimation();
		}
		mengbanImageView.setVisibility(View.GONE);
		// Constant.isInAnimation true marks the ring as retracted, so the next center-button tap
		// expands it.
		Constant.isInAnimation = true;
	}

	/**
	 * 退出事件
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.exit_id:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("退出")
					.setMessage(
							"你确定要退出"
									+ getResources().getString(R.string.app_name)
									+ "吗?")
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Stops FrameService, started in startSpiritService, before
									// every tracked activity is popped.
									if (service != null) {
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 is the contact picker from importsBtn, 2 is the system camera from the
		// scan dialog, and 4 is CropImage, which request 2 starts.
		Map<String, Object> map = null;
		switch (requestCode) {
		case 1: // 导入联系人信息

			map = new HashMap<String, Object>();
			Utils.initMap(map);

			// data is null when the picker is left without a choice; then nothing is opened.
			if (data != null) {
				map = getContectMap(data, map);
				Intent intent = new Intent(mContext, CreateCardActivity.class);
				// The picked contact travels through static Constant fields, not intent extras;
				// isImport tells CreateCardActivity to read them.
				Constant.ImportInfoMap = map;
				Constant.isImport = true;
				intent.putExtra(Constant.SAVE_TABLE_NAME, Constant.CARD_TABLE_NAME);
				startActivity(intent);
				cancelOutAnimation();
			}
			break;
		case 2: // 照相
			if (resultCode == RESULT_OK) {
				Log.d("--OnActivityResult--imageFilePath--", "" + imageFilePath);
				// Decodes at a reduced sample size bounded by 1300 x 1300 to keep the full camera
				// photo from exhausting memory.
				BitmapFactory.Options options = BitmapUtil
						.getOptionsSampleSize(imageFilePath, 1300, 1300);
				Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath, options);
				System.out.println("拍照后拿到的图片宽高是：" + bitmap.getWidth() + ",,,,,"
						+ bitmap.getHeight());
				// Sharpening runs off the UI thread; the sharpened bitmap is left in
				// Constant.cameraBitmap, and onPostExecute then opens CropImage with the photo
				// path and request 4.
				new AsyncTask<Bitmap, Bitmap, Void>() {

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						try {
							if (dialog != null) {
								dialog.dismiss();
							}
							dialog.setMessage("名片识别中...");
							Intent intent = new Intent(mContext, CropImage.class);
							intent.putExtra("filePath", imageFilePath);// 将图片路径传递给裁剪的Activity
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
					protected Void doInBackground(Bitmap... params) {
						try {
							Bitmap bitmap = params[0];
							System.out.println("拿到后的图片是否为空？" + bitmap);
							// 此处执行锐化处理
							bitmap = BitmapHandlerUtils.sharp(bitmap);
							System.out.println("锐化过后的图片是否为空呢？" + bitmap);
							System.out.println("bitmap==null?" + bitmap);
							Constant.cameraBitmap = bitmap;
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

				}.execute(bitmap);
			}
			break;

		case 4:
			// The sharpened bitmap is recycled as soon as cropping returns, whether or not the
			// user confirmed the crop.
			if (Constant.cameraBitmap != null
					&& !Constant.cameraBitmap.isRecycled()) {
				Constant.cameraBitmap.recycle();
			}

			if (!Constant.cancelCrop) {// 用户没有取消裁剪
				// CropImage hands back its result through this static field rather than the result
				// intent.
				Bitmap bitmap = CropImage.croppedImage;
				System.out.println("bitmap=======------------==" + bitmap);
				if (bitmap != null) {
					// 矩阵的实例化
					Matrix matrix = new Matrix();
					// 进行图像的旋转，旋转角度为90度
					matrix.postRotate(90);
					// Rotates the crop by 90 degrees into an immutable ARGB_8888 copy, which is
					// saved to the card image folder with its path kept in Constant.imagePath. The
					// OCR task below is given CropImage.croppedImage, the crop as returned, not
					// this rotated copy.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true)
							.copy(Bitmap.Config.ARGB_8888, false);
					Constant.imagePath = Utils.savePictureToSdCard(
							Utils.getPicture(bitmap), Constant.CARD_IMAGE_PATH);
					System.out.println("********bitmap===*********" + bitmap);

					asyncTask = new AsyncTask<Bitmap, Void, CardItem[]>() {
						// Result holder; stays null when OCR throws, and the exception is dropped.
						CardItem[] its = null;

						@Override
						protected CardItem[] doInBackground(Bitmap... params) {
							try {
								if (params != null) {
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
							if (dialog != null) {
								dialog.dismiss();
							}
							System.out.println("识别到了没？" + its);
							if (its != null) {
								System.out.println("识别到的长度是：" + its.length);
								for (CardItem cardItem : its) {
									System.out.println("字段是：" + cardItem.toString());
								}
							}

							// Accepts the OCR result only when it is non-null and has more than
							// three fields; for example three recognized fields take the failure
							// branch, which shows a retry message and deletes the saved image.
							if (its != null && (its == null || its.length > 3)) {
								try {
									// ScanUtil turns the recognized fields into the map that
									// CreateCardActivity edits before saving into saveTableName.
									Map<String, Object> map = ScanUtil
											.getScanInfo(its);
									Intent intent = new Intent(mContext,
											CreateCardActivity.class);
									// The action tells CreateCardActivity whether the scan was of
									// the user's own card, as chosen in the scan-type dialog.
									if (Constant.scanMyCard) {
										intent.setAction("scanMyCard");
									} else {
										intent.setAction("scanFriendCard");
									}
									Constant.isEditData = true;
									intent.putExtra("map", (Serializable) map);
									intent.putExtra(Constant.SAVE_TABLE_NAME,
											saveTableName);
									startActivity(intent);
								} catch (Exception e) {
								}
							} else {
								Utils.showResult(mContext, "识别失败，请重新拍摄",
										Constant.errorInfoColor);
								// 名片识别失败之后
								Utils.deleteBitmapByPath(Constant.imagePath);
								if (asyncTask != null) {
									asyncTask.cancel(true);
									asyncTask = null;
								}

							}
							// The crop is recycled after either outcome, so CropImage.croppedImage
							// cannot be reused once this task ends.
							if (CropImage.croppedImage != null
									&& !CropImage.croppedImage.isRecycled()) {
								CropImage.croppedImage.recycle();
							}
							super.onPostExecute(its);
						}

						@Override
						protected void onPreExecute() {
							dialog.show();
							super.onPreExecute();
						}
					};
					asyncTask.execute(CropImage.croppedImage);
				}
			}
			break;
		}
	}

	/**
	 * 从选中的联系人中读取名片信息
	 */
	private Map<String, Object> getContectMap(Intent data,
			Map<String, Object> map) {
		// Reads only the first row of the picked contact's URI; the map is filled only when
		// HAS_PHONE_NUMBER is above zero, otherwise it comes back as Utils.initMap left it.
		Uri uri = data.getData();
		String contactId;
		String disPlayName;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		int phoneColumn = cursor
				.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		if (phoneNum > 0) {
			// 获得联系人的ID号
			int idColumn = cursor
					.getColumnIndex(ContactsContract.Contacts._ID);
			// 获得联系人姓名
			int displayNameColumn = cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			contactId = cursor.getString(idColumn);
			disPlayName = cursor.getString(displayNameColumn);
			map.put(Constant.c_name, disPlayName);
			int phoneCount = cursor
					.getInt(cursor
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			if (phoneCount > 0) {
				// ContactsUtil fills phones and then other details by contact id, each call
				// returning the map to keep using.
				map = ContactsUtil.getPhone(contactId, map);
			} else {
				map.put(Constant.c_mobile_number, "");
			}
			map = ContactsUtil.getDetails(contactId, map);
		}
		return map;
	}

	/***
	 * 释放掉bitmap
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("--MainActivity", "MainActivity----OnDestory");
		// Recycles every cached bitmap whose path is still in uri, then drops the cache, so any
		// later getView on this instance would find no cache.
		bitmapCache.clearCache();
		for (String delUri : uri) {
			Bitmap delBitmap = dateCache.get(delUri);
			if (delBitmap != null && !delBitmap.isRecycled()) {
				delBitmap.recycle();
			}
		}

		dateCache.clear();
		dateCache = null;

		if (shakeDetector != null) {
			shakeDetector.unregisterOnShakeListener(shakeListener);
		}

		MyApplication app = (MyApplication) this.getApplication();

		// The map manager lives on the application object; destroying and nulling it here makes
		// initMapAndListener create a fresh one in the next onCreate.
		if (app.mBMapMan != null) {
			app.mBMapMan.destroy();
			app.mBMapMan = null;
		}

		// Both receivers were registered in onCreate; unregistering them here keeps a destroyed
		// activity from receiving broadcasts.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (showIndexBrodercastReceiver != null) {
			unregisterReceiver(showIndexBrodercastReceiver);
		}
		imageViewBg.setImageBitmap(null);
		helpImageView.setImageBitmap(null);
		// Removes this instance from the list it was added to in onCreate through addActivity.
		MyApplication.activityList.remove(this);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		System.gc();
	}

	private void releaseBitmap() {
		// Keeps cached bitmaps only for a three-item window starting one before the first visible
		// item. For example, first visible 5 gives start 4 and end 6, so indexes 0 to 3 and 7
		// onward are recycled while 4, 5 and 6 stay.
		start = gallery.getFirstVisiblePosition() - 1; // 第一次可见位置的前一个位置
		int end = start + 2;
		Bitmap delBitmap = null;

		Log.v(TAG, "start:" + start);
		Log.v(TAG, "end:" + end);

		// 释放掉起始位置之前的内容
		for (int del = 0; del < start; del++) {
			delBitmap = dateCache.get(uri[del]);
			if (delBitmap != null) {
				Log.v(TAG, "release position:" + del);
				dateCache.remove(uri[del]);
				delBitmap.recycle();
			}
		}

		// 释放掉终止位置之后的内容
		freeBitmapFromIndex(end);
	}

	/**
	 * Recycles and removes cache entries for every index after end; a null cache is skipped.
	 */
	private void freeBitmapFromIndex(int end) {
		Bitmap delBitmap;
		if (dateCache != null) {
			for (int del = end + 1; del < uri.length; del++) {
				delBitmap = dateCache.get(uri[del]);
				if (delBitmap != null) {
					dateCache.remove(uri[del]);
					delBitmap.recycle();

					Log.v(TAG, "release position:" + del);
				}
			}
		}
	}

	/**
	 * Position restored by showData on each onResume; updated by item selection and by
	 * ShowIndexBrodercastReceiver.
	 */
	private int selectedPosition = 0;

	private ImageView imageViewBg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Dragging the Gallery up starts card swapping and dragging it down opens the card folder;
		// the shake listener also reaches onUpDragView through pullUp.
		myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
		myScrollView.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {

			@Override
			public void onUpDragView(View views) {
				// Privacy setting 4 means the user chose not to send their card, so the swap
				// screen is not opened.
				switch (Utils.getPrivacySettingInfo(MyApplication.getContext())) {
				case 4:
					Utils.showResult(mContext, "您设置了不发送名片，所以不能交换",
							Constant.warnInfoColor);
					break;
				default:
					Intent intent = new Intent(MainActivity.this,
							SwapCardActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity.this.startActivity(intent);
					break;
				}
			}

			@Override
			public void onDownDragView(View views) {

				Intent intent = new Intent(MainActivity.this,
						CardFolderActivity.class);
				MainActivity.this.mContext.startActivity(intent);
			}
		});
		Constant.imageIsChange = false;
		Log.d("--MainActivity--", "----OnCreate执行----");
		mContext = this;
		// These static lists are recreated per instance and must exist before initViews, whose
		// build_function fills mList, and before initAnimation, which reads mList.
		mInAnimatinSets = new ArrayList<AnimationSet>();
		mList = new ArrayList<Button>();
		// 获取手机的宽高像素值
		Display display = getWindowManager().getDefaultDisplay();
		Constant.SCREEN_WIDTH = display.getWidth();
		Constant.SCREEN_HEIGHT = display.getHeight();
		width = Constant.SCREEN_WIDTH;
		height = Constant.SCREEN_HEIGHT;
		centerX = width / 2;
		centerY = height / 2;

		// Radius of the button ring, three eighths of the screen width; on a 480-pixel-wide screen
		// that is 180 pixels.
		long RADIUS = width * 3 / 8;
		Log.d("--MainActivity用户id是：",
				Utils.getLoginAuthInfo(this, "uid"));
		MyApplication.getInstance().addActivity(this);
		dateCache = new HashMap<String, Bitmap>();
		publicNum = Utils.getPublicNum();

		bitmapCache = BitmapCache.getInstance();
		dbHelper = MyDatabaseHelper.getInstance(this, Constant.SQLITTE_NAME,
				Constant.SQLITE_VERSION);

		// Loaded before any showData call because createAdapterList reads the iein card's image
		// path from it.
		ieinCardInfo = Utils.getIeinCardInfo(dbHelper);
		Constant.isMainCard = true;
		currentScreen = 0;
		Constant.isAddInfoActivity = false;
		dialog = new ProgressDialog(this);
		dialog.setTitle("请稍等...");
		dialog.setMessage("名片识别中...");

		intent = getIntent();
		// Order matters: initViews fills mList that initAnimation lays out, and initMapAndListener
		// creates the map manager and listener that onResume registers.
		initViews();
		initIeinCardInfo();
		initOCRLib();
		initAnimation(RADIUS);

		initMapAndListener();
		startSpiritService();
		registerShowIndexReceiver();
		registerSpiritReceiver();
		registerSyncDataReceiver();
		registerShakeListener();

		// 检测软件版本更新
		if (!MyApplication.isLaunch) {
			Log.d("--MainActivity", "检测软件版本更新");
			new AppUpdateUtil(mContext, true).start();
			MyApplication.isLaunch = true;
		}
		if (currentScreen == 0) {
			Utils.showResult(mContext, "我的名片", Constant.warnInfoColor);
		}

		// 判断是否同步数据
		if (!(intent != null && (Constant.ADDINFO_SAVE.equals(intent.getAction())))) {
			Log.d("--MainActivity--", "执行Down同步了");
			new AsyncTask<Void, Integer, Void>() {
				@Override
				protected void onPreExecute() {
				}

				@Override
				protected Void doInBackground(Void... params) {
					requestAsynData("", null, Constant.SYNC_DOWN);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

				}

			}.execute();
		} else {
			Log.d("--MainActivity--", "不执行Down同步");
		}
	}

	/**
	 * 初始化地图与定位信息
	 */
	private void initMapAndListener() {
		// 定位 起
		MyApplication app = (MyApplication) this.getApplication();
		// One BMapManager is shared on the application object and created only when missing; start
		// is called on every creation.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new MyApplication.MyGeneralListener());
		}
		app.mBMapMan.start();
		// Stores the latest longitude and latitude as strings in Constant; the listener is
		// registered in onResume and removed in onPause.
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					String.format("您当前的位置:\r\n纬度:%f\r\n经度:%f",
							location.getLongitude(), location.getLatitude());
					Constant.longitude = String.valueOf(location.getLongitude());
					Constant.Latitude = String.valueOf(location.getLatitude());
				}
			}
		};
		// 定位 末
	}

	/**
	 * 摇一摇
	 */
	private void registerShakeListener() {
		// The detector is an application-wide instance; only this activity's listener is
		// registered here and it is unregistered in onDestroy.
		shakeDetector = MyApplication.getShakeDetectorInstance();
		System.out.println("执行了摇晃的注册" + shakeDetector);
		shakeDetector.start();
		shakeDetector.registerOnShakeListener(shakeListener);
	}

	/**
	 * 摇一摇监听：震动并交换当前名片
	 */
	private ShakeDetector.OnShakeListener shakeListener = new ShakeDetector.OnShakeListener() {
		@Override
		public void onShake() {
			if (flag) {
				Vibrator vibrator = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				// 设置震动时间
				vibrator.vibrate(500);
				// With publicNum 2, position 1 (the iein card) and the last position (the
				// verification group) refuse a swap; with the iein card removed only the last
				// does. Any other position pulls the gallery up, which reaches onUpDragView just
				// like a drag.
				if (Utils.getPublicNum() == 2) {
					if (currentScreen == 1) {
						Utils.showResult(mContext, "in秘书名片不能进行交换",
								Constant.errorInfoColor);
					} else if (currentScreen == count - 1) {
						Utils.showResult(mContext, "待验证组不能进行交换",
								Constant.errorInfoColor);
					} else {
						myScrollView.pullUp(gallery);
						flag = false;
					}
				} else {
					if (currentScreen == count - 1) {
						Utils.showResult(mContext, "待验证组不能进行交换",
								Constant.errorInfoColor);
					} else {
						myScrollView.pullUp(gallery);
						flag = false;
					}
				}

			}

		}
	};

	/**
	 * 加载OCR识别库
	 */
	private void initOCRLib() {
		CardOCR.InitOCRLib();
	}

	/**
	 * 注册同步数据广播接收者
	 */
	private void registerSyncDataReceiver() {
		// 注册接收者
		IntentFilter syncDataFilter = new IntentFilter();
		// Listens for sync completion broadcasts handled by SyncDataBrodercastReceiver.
		syncDataFilter
				.addAction(Constant.ACTION_RECEIVER);
		registerReceiver(syncDataBrodercastReceiver, syncDataFilter);
	}

	/**
	 * 注册精灵接收者
	 */
	private void registerSpiritReceiver() {
		// 注册接收者
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action moves the Gallery back to the user's own card.
		filter.addAction(GalleryBrodercastReceiver.ACTION_RECEIVER);
		registerReceiver(receiver, filter);
	}

	/**
	 * 注册显示照片的索引广播接收者
	 */
	private void registerShowIndexReceiver() {
		// 显示索引号广播接收者
		IntentFilter showIndexFilter = new IntentFilter();
		// Broadcasts with action "currentIndex" carry an index into the contact cards, handled by
		// ShowIndexBrodercastReceiver.
		showIndexFilter.addAction("currentIndex");
		registerReceiver(showIndexBrodercastReceiver, showIndexFilter);
	}

	/**
	 * 启动精灵服务
	 */
	private void startSpiritService() {
		// Kept in a field so the exit menu item can stop the same service.
		service = new Intent();
		service.setClass(MainActivity.this, FrameService.class);
		startService(service);
	}

	/**
	 * 显示数据
	 * 
	 * @param selectedPosition
	 */
	private void showData(int selectedPosition) {
		// 重置
		centerBtn.setVisibility(View.GONE);
		centerBtn.setBackgroundResource(R.drawable.bgaddbutton);

		list = createAdapterList();

		Log.d("uri的大小是：", String.valueOf(uri.length));
		adapter = new SimpleAdapter(this, list, R.layout.pic_layout,
				new String[] { "picId" }, new int[] { R.id.imageView }) {

			@Override
			public int getCount() {
				// Records the item count in the static count so the shake listener knows which
				// position is the verification group.
				count = super.getCount();
				return count;
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				try {
					Bitmap current;
					Log.d("--MainActivity--", "getView进来了");
					if (convertView == null) {
						convertView = getLayoutInflater().inflate(
								R.layout.pic_layout, null);
						holder = new ViewHolder();
						holder.imageView = (ImageView) convertView
								.findViewById(R.id.imageView);
						holder.ll_item_root = (LinearLayout) convertView
								.findViewById(R.id.ll_item_root);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					// Each Gallery item is sized to the full screen, so one card fills the view at
					// a time.
					holder.ll_item_root
							.setLayoutParams(new Gallery.LayoutParams(
									Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT));
					holder.ll_item_root.setGravity(Gravity.CENTER);
					// Looks up the decoded bitmap by path; a missing or recycled one is decoded at
					// full size from the file, and when the path is empty or decoding yields
					// nothing the bundled normal_card image is shown instead.
					current = dateCache.get(uri[position]);
					if (null == current || current.isRecycled()) {

						if (uri[position] != null
								&& !TextUtils.isEmpty(uri[position])) {

							current = BitmapFactory.decodeFile(uri[position]);
						}

						if (null != current && !current.isRecycled())
							holder.imageView.setImageBitmap(current);
						else {
							holder.imageView.setImageBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.normal_card));
						}

						// The result is cached even when null, and a null entry just makes the
						// next getView try decoding again.
						dateCache.put(uri[position], current);
					} else {
						holder.imageView.setImageBitmap(current);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return convertView;
			}
		};
		gallery.setAdapter(adapter);
		gallery.setSelection(selectedPosition);
	}

	/**
	 * 取得list集合
	 * 
	 * @return
	 */
	private List<Map<String, Object>> createAdapterList() {
		// publicNum is reread so the layout follows a change made by the delete action on the iein
		// card.
		publicNum = Utils.getPublicNum();

		cardList = Utils.getNearestContactionList(dbHelper);
		Log.d("-----名片的数量是",
				String.valueOf(cardList.size()) + "publicNum===" + publicNum);
		// 我的名片
		myCardInfo = Utils.getMyCardMap(dbHelper);

		// 判断联系人名片是否有数据
		if (cardList.size() == 0) {
			// Example: publicNum 2 and three contact cards give currentSize 6: position 0 own
			// card, 1 iein card, 2 to 4 cardList[0..2], 5 verification group. With publicNum 1 the
			// same cards give 5 positions with no iein slot.
			currentSize = publicNum + 1;
			uri = new String[currentSize];
		} else if (cardList.size() > 0) {
			uri = new String[cardList.size() + publicNum + 1];
			currentSize = cardList.size() + publicNum + 1;
		}
		Log.d("---urllllll", String.valueOf(uri.length));
		// in秘书
		String ieinUri = String.valueOf(ieinCardInfo.get(Constant.c_image_path));

		for (int i = 0; i < currentSize; i++) {
			// 第一张名片时
			if (i == 0) {
				// uri[0] stays null when there is no own-card row or it has no image path; getView
				// then shows the default image.
				if (myCardInfo != null) {
					if (myCardInfo.get(Constant.c_image_path) != null) {
						uri[i] = (String) myCardInfo.get(Constant.c_image_path);
					}
				}
			} else if (i == currentSize - 1) { // 验证组
				// The verification group's image path comes from stored settings; when it is
				// empty, the bundled yanzheng_bg image is written to the card folder once and its
				// path stored for later calls.
				uri[i] = Utils.getYanzhengImagePath(mContext);
				if ("".equals(uri[i])) {
					String imagePath = Utils.savePictureToSdCard(Utils
							.getPicture(BitmapFactory.decodeResource(
									getResources(), R.drawable.yanzheng_bg)),
							Constant.CARD_IMAGE_PATH);
					Utils.writeYanzhengImagePath(MyApplication.getContext(),
							imagePath);
					uri[i] = imagePath;
				}
			} else { // 其他的名片
				if (publicNum == 2) { // 添加了in秘书
					if (i == 1) {
						uri[i] = ieinUri;
					} else {
						// Skips the own card and iein slots: position i maps to cardList[i - 2],
						// so position 2 is the first contact card.
						uri[i] = (String) cardList.get(i - publicNum).get(
								Constant.c_image_path);
					}
				} else {
					uri[i] = (String) cardList.get(i - publicNum).get(
							Constant.c_image_path);
				}
			}
		}
		// 得到的是文件路径 名片路径 集合
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < uri.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("picId", uri[i]);
			list.add(map);
		}
		return list;
	}

	/**
	 * 初始化in秘书数据
	 */
	private void initIeinCardInfo() {
		// 初始化in秘书信息
		ieinPhoneList = new ArrayList<String>();
		ieinEmailList = new ArrayList<String>();
		ieinAddressList = new ArrayList<String>();
		ieinWebsiteList = new ArrayList<String>();
		ieinMobileNumberList = new ArrayList<String>();
		ieinPhoneList.add("电话:02000000000");
		ieinPhoneList.add("电话:4000000000");
		ieinPhoneList.add("传真:02000000001");
		ieinWebsiteList.add("www.company.example");
		ieinMobileNumberList.add("4000000001");
		ieinEmailList.add("contact@company.example");
		ieinAddressList.add("示例市示例区示例大道1号");
	}

	@Override
	public void onResume() {
		super.onResume();
		// 是否同步数据
		if (getIntent() != null
				&& (Constant.LOGIN_ACTION.equals(getIntent().getAction()))) {
			Log.d("----MainActivity-isLoginSyncData ", "显示进度条");
			syncDataProgressBar.setVisibility(View.VISIBLE);
			Utils.showResult(this, "从服务端同步数据中", Constant.warnInfoColor);
		} else {
			syncDataProgressBar.setVisibility(View.GONE);
		}
		gallery.setVisibility(View.VISIBLE);
		// Re-arms the shake listener that onPause disarmed.
		flag = true;
		Constant.isWaitCheck = false;
		if (mInAnimatinSets == null) {
			mInAnimatinSets = new ArrayList<AnimationSet>();
		}
		Log.d("--MainActivity--", "------onResume------");
		MyApplication app = (MyApplication) this.getApplication();
		// Location updates are requested on each resume and removed in onPause, so they run only
		// while this screen is in front.
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		if (app.mBMapMan != null) {
			app.mBMapMan.start();
		}
		// 显示精灵数据
		showData(selectedPosition);
	}

	/**
	 * 重启
	 */
	@Override
	protected void onRestart() {
		try {
			Log.d("--MainActivity--", "onRestart");
			// Pre-decodes the own card image into the cache under its path; when the file is
			// missing or empty a null entry is stored so getView decodes or falls back on its own.
			myCardInfo = Utils.getMyCardMap(dbHelper);
			Bitmap b = null;
			if (myCardInfo != null && !myCardInfo.isEmpty()) {
				File f = new File(myCardInfo.get(Constant.c_image_path) + "");
				// 图片路径为空或文件不存在时不解码
				if (f != null && f.exists() && f.length() > 0) {

					b = BitmapFactory.decodeFile(myCardInfo
							.get(Constant.c_image_path) + "");
				}

			}
			if (myCardInfo != null) {
				dateCache.put(myCardInfo.get(Constant.c_image_path) + "", b);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
		super.onRestart();
	}

	@Override
	protected void onPause() {
		cancelOutAnimation();
		// Disarms shake handling while the screen is not in front.
		flag = false;
		removerMapListener();
		super.onPause();
	}

	/**
	 * 移除定位监听并停止地图服务
	 * 
	 * @Title: removerMapListener
	 * 
	 */
	private void removerMapListener() {
		MyApplication app = (MyApplication) this.getApplication();
		// Counterpart of the registration in onResume; also stops the shared map manager.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
		}
	}

	/**
	 * 同步数据广播接收者
	 * 
	 */
	public class SyncDataBrodercastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// uri is rebuilt and the adapter's own list refilled before notifying, so positions
			// match the new card count.
			List<Map<String, Object>> shown = list;
			shown.clear();
			shown.addAll(createAdapterList());
			list = shown;
			adapter.notifyDataSetChanged();
			// The list refresh above runs on every broadcast; the rest only after Constant reports
			// a successful sync.
			if (Constant.synDataSucceed) {
				/**
				 * 数据同步完成，把同步数据的进度条隐藏
				 */
				Log.d("--数据同步完成", "数据同步完成了");
				// Only broadcasts carrying IS_SHOW_TOP_TOAST true show the completion message.
				final boolean is_show_top_toast = intent.getBooleanExtra(
						Constant.IS_SHOW_TOP_TOAST, false);
				if (is_show_top_toast) {
					Utils.showResult(MyApplication.getContext(), "从服务端同步数据完成",
							Constant.warnInfoColor);
				}
				Log.d("--数据同步完成", "关闭进度条");
				// 置空 isLoginSyncData
				getIntent().setAction("");
				syncDataProgressBar.setVisibility(View.GONE);

				new HashMap<String, Bitmap>();
				if (adapter != null) {
					if (dateCache.containsKey(0) && dateCache.get(0) != null
							&& dateCache.get(0).isRecycled()) {
						dateCache.get(0).recycle();
					}
					// A null entry for the own card's path forces getView to decode the synced
					// image afresh.
					if (myCardInfo != null) {
						dateCache
								.put(myCardInfo.get(Constant.c_image_path) + "",
										null);
					}
					adapter.notifyDataSetChanged();
				}
				
				  // If the sync left no own card, this receiver unregisters itself and the screen
				  // is replaced by AddInfoActivity so the user creates one.
				  Map<String, Object> map= Utils.getMyCardMap(dbHelper);
				  if(map==null ||map.isEmpty()){
					 Log.d("--又跳转到", "---AddInfoActivity.class");
				     //本人文件夹下不存在名片时
					 Intent returnIntent = new Intent(MyApplication.getContext(),
					 AddInfoActivity.class); if(syncDataBrodercastReceiver!=null)
					 { 
					     unregisterReceiver(syncDataBrodercastReceiver);
					 } 
					 startActivity(returnIntent);
					 cancelOutAnimation();
					 finish(); 
				 } 
			}

		}
	}

	/***
	 * 每张卡片都是一个视图对象
	 * 
	 */
	public class ViewHolder {
		/**
		 * Card image inside the item layout.
		 */
		public ImageView imageView;
		/**
		 * Item root, resized to the full screen in getView.
		 */
		public LinearLayout ll_item_root;
	}

	/**
	 * 精灵广播接收者
	 * 
	 */
	public class GalleryBrodercastReceiver extends BroadcastReceiver {
		/**
		 * Action string registered in registerSpiritReceiver.
		 */
		public static final String ACTION_RECEIVER = "com.prinerex.supercard.GalleryBrodercastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			gallery.setSelection(0);
		}
	}

	/**
	 * 显示照片的索引广播接收者
	 * 
	 */
	public class ShowIndexBrodercastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("--MainActivity--", "接收到了广播");
			int index = intent.getIntExtra("currentIndex", 0);
			Log.d("收到的索引是：：", String.valueOf(index));

			// The received index counts contact cards only, so publicNum is added; with publicNum
			// 2, index 0 selects position 2, the first contact card. Storing it in
			// selectedPosition makes onResume restore it.
			gallery.setSelection(publicNum + index);
			selectedPosition = publicNum + index;
			Log.d("全局索引：", String.valueOf(selectedPosition));

		}

	}

	/**
	 * Places each button of mList on a circle of the given radius around the screen center and
	 * builds its out and in animations.
	 */
	private void initAnimation(long RADIUS) {
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			Button button = mList.get(i);
			// The angle step is 360 / size in integer math; with the eight buttons it is 45
			// degrees, and i = 0 sits straight above the center.
			double angle = 360 / size * i;
			// x grows to the right and y upward; for radius 180 and i = 2 (90 degrees) x = 180 and
			// y = 0, so the button sits to the right of center.
			x = (int) (RADIUS * Math.sin(Math.toRadians(angle)));
			y = (int) (RADIUS * Math.cos(Math.toRadians(angle)));

			Bitmap centerBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.camera);
			RelativeLayout.LayoutParams mar = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT); // 设置每个按钮的初始位置

			// Margins subtract half of the camera image's size so the button's center lands on the
			// circle point rather than its top-left corner.
			mar.setMargins(centerX + x - centerBitmap.getWidth() / 2, centerY
					- y - centerBitmap.getHeight() / 2, 0, 0);

			button.setLayoutParams(mar);
			// With TIME_INTERVAL zero every button gets ANIMATION_TIME, 200 ms.
			long time = ANIMATION_TIME - i * TIME_INTERVAL;

			// 出去动画
			TranslateAnimation outTranAni = new TranslateAnimation(-x, 0, y, 0); // 平移动画
			outTranAni.setDuration(time);
			AnimationSet outSet = new AnimationSet(true);
			outSet.setFillAfter(true); // 保持动画结束状态
			Animation outRotateAni = new RotateAnimation(0, 1440, 1,
					(float) 0.5, 1, (float) 0.5); // 旋转动画
			outRotateAni.setDuration(time);
			outSet.addAnimation(outRotateAni);
			outSet.addAnimation(outTranAni);

			mOutAnimatinSets.add(outSet);

			// 进入动画
			TranslateAnimation inTranAni = new TranslateAnimation(0, -x, 0, y);
			Animation inRotateAni = new RotateAnimation(1440, 0, 1,
					(float) 0.5, 1, (float) 0.5);
			time = ANIMATION_TIME + i * TIME_INTERVAL;
			inRotateAni.setDuration(time);

			inTranAni.setDuration(time);

			AnimationSet inSet = new AnimationSet(true);

			inSet.addAnimation(inRotateAni);
			inSet.addAnimation(inTranAni);

			mInAnimatinSets.add(inSet);

			inSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// When a retract animation ends the center button is hidden too.
					centerBtn.setVisibility(View.GONE);
				}
			});

		}
	}

	private void initViews() {
		helpImageView = (ImageView) findViewById(R.id.help);
		syncDataProgressBar = (LinearLayout) findViewById(R.id.progressBar1);
		imageViewBg = (ImageView) findViewById(R.id.imageViewBg);
		gallery = (Gallery) findViewById(R.id.gallery);
		remarkIV = (ImageView) findViewById(R.id.remark);

		mengbanImageView = (ImageView) findViewById(R.id.imageView);
		// 获取九个button
		centerBtn = (Button) findViewById(R.id.button1);
		scanBtn = (Button) findViewById(R.id.button2);
		formworkBtn = (Button) findViewById(R.id.button3);
		qrCodeBtn = (Button) findViewById(R.id.button4);
		setBtn = (Button) findViewById(R.id.button5);
		helperBtn = (Button) findViewById(R.id.button6);
		contectsBtn = (Button) findViewById(R.id.button7);
		detailBtn = (Button) findViewById(R.id.button8);
		importsBtn = (Button) findViewById(R.id.button9);
		// 设置gallery背景图片和名片缩放的监听器
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				gallery.setSelection(0);
				MyApplication.soundPool.play(
						MyApplication.soundMap.get(3), 1, 1,
						0, 0, 1);
				Utils.showResult(mContext, "我的名片", Constant.warnInfoColor);

				mengbanImageView.setVisibility(View.GONE);
				cancelOutAnimation();
				isItemLongClick = true;
				return false;
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				num = position;
				// selectedPosition and currentScreen move together, so onResume and the remark,
				// shake and delete handlers see the same card.
				selectedPosition = currentScreen = num;
				flag = true;

				// 验证组不显示备注图片
				if (num == currentSize - 1) {
					remarkIV.setVisibility(View.GONE);
				} else {
					remarkIV.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored statically so every ring-button handler acts on the tapped card.
				MainActivity.position = position;

				if (!isItemLongClick) {
					// The own card gets the own-card actions (scan, template, QR code, settings,
					// more, share, details, import); other cards get call, SMS, email, delete,
					// website, share, details and address.
					if (position == 0) {
						centerBtn
								.setBackgroundResource(R.drawable.center_bg2);
						scanBtn.setBackgroundResource(R.drawable.scan);
						formworkBtn
								.setBackgroundResource(R.drawable.design_card);
						qrCodeBtn.setBackgroundResource(R.drawable.qrcode);
						setBtn.setBackgroundResource(R.drawable.set);
						helperBtn.setBackgroundResource(R.drawable.helper);
						contectsBtn.setBackgroundResource(R.drawable.contects);
						detailBtn.setBackgroundResource(R.drawable.detail);
						importsBtn.setBackgroundResource(R.drawable.imports);
						Constant.isMyCard = true;
						centerBtn.setVisibility(View.VISIBLE);
						// Each tap toggles the ring: when it is out (isInAnimation false) it
						// retracts and hides the buttons, otherwise it flies out and shows them.
						if (!Constant.isInAnimation) {
							mengbanImageView.setVisibility(View.GONE);
							startInAnimation();
							Constant.isInAnimation = true;

							for (int i = 0; i < mList.size(); i++) {
								Button button = mList.get(i);
								button.setVisibility(View.GONE);
							}
							centerBtn.setVisibility(View.GONE);
							Constant.isMyCard = false;
						} else {
							mengbanImageView.setVisibility(View.VISIBLE);
							startOutAnimation();
							// The help overlay appears only the first time; WriteSharedPreferences
							// turns its flag off.
							if (ReadSharedPreferences("isMainHelp")) {
								helpImageView
										.setLayoutParams(new FrameLayout.LayoutParams(
												width, height));
								helpImageView
										.setImageBitmap(BitmapFactory
												.decodeResource(getResources(),
														R.drawable.launch_help2));
								helpImageView.setVisibility(View.VISIBLE);
								WriteSharedPreferences("isMainHelp");
							} else {
								helpImageView.setVisibility(View.GONE);
							}
							Constant.isInAnimation = false;

							for (int i = 0; i < mList.size(); i++) {
								Button button = mList.get(i);
								button.setVisibility(View.VISIBLE);
							}
							centerBtn.setVisibility(View.VISIBLE);
						}
					} else {
						// Tapping the verification group only shows a message; the ring is not
						// toggled.
						if (position == currentSize - 1) {

							Utils.showResult(mContext, "现在没有需要验证的名片",
									Constant.warnInfoColor);

						} else {
							if (publicNum == 2) {

								if (position == 1) {

									centerBtn
											.setBackgroundResource(R.drawable.bgaddbutton);
									scanBtn.setBackgroundResource(R.drawable.tel);
									formworkBtn
											.setBackgroundResource(R.drawable.send_sms);
									qrCodeBtn
											.setBackgroundResource(R.drawable.send_email);
									setBtn.setBackgroundResource(R.drawable.delete_card);
									helperBtn.setBackgroundResource(R.drawable.net);
									contectsBtn
											.setBackgroundResource(R.drawable.contects);
									detailBtn.setBackgroundResource(R.drawable.detail);
									importsBtn
											.setBackgroundResource(R.drawable.address);

									if (!Constant.isInAnimation) {
										mengbanImageView.setVisibility(View.GONE);
										startInAnimation();
										Constant.isInAnimation = true;

										for (int i = 0; i < mList.size(); i++) {
											Button button = mList.get(i);
											button.setVisibility(View.GONE);
										}
										centerBtn.setVisibility(View.GONE);

									} else {
										// 隐藏的时候，
										startOutAnimation();
										if (ReadSharedPreferences("isIeinCardHelp")) {
											helpImageView
													.setBackgroundDrawable(new BitmapDrawable(
															BitmapFactory
																	.decodeResource(
																			getResources(),
																			R.drawable.launch_help3)));
											helpImageView
													.setLayoutParams(new FrameLayout.LayoutParams(
															width, height));
											helpImageView
													.setVisibility(View.VISIBLE);
											WriteSharedPreferences("isIeinCardHelp");
										} else {
											helpImageView
													.setVisibility(View.GONE);
										}

										helpImageView
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														helpImageView
																.setVisibility(View.GONE);
													}
												});
										mengbanImageView
												.setVisibility(View.VISIBLE);
										Constant.isInAnimation = false;
										centerBtn
												.setVisibility(View.VISIBLE);
										for (int i = 0; i < mList.size(); i++) {
											Button button = mList.get(i);
											button.setVisibility(View.VISIBLE);
										}
									}
								} else {
									centerBtn
											.setBackgroundResource(R.drawable.bgaddbutton);
									scanBtn.setBackgroundResource(R.drawable.tel);
									formworkBtn
											.setBackgroundResource(R.drawable.send_sms);
									qrCodeBtn
											.setBackgroundResource(R.drawable.send_email);
									setBtn.setBackgroundResource(R.drawable.delete_card);
									helperBtn.setBackgroundResource(R.drawable.net);
									contectsBtn
											.setBackgroundResource(R.drawable.contects);
									detailBtn.setBackgroundResource(R.drawable.detail);
									importsBtn
											.setBackgroundResource(R.drawable.address);

									// Copies the tapped contact's phone, mobile, email and address
									// lists into Constant, where the call, SMS, email and address
									// buttons read them.
									int i = position - publicNum;

									Constant.PHONE_SHOW_LIST = Utils
											.getPhoneListByMap(cardList.get(i));
									Constant.MOBILE_NUMBER_SHOW_LIST = Utils
											.getMobileNumberListByMap(cardList
													.get(i));
									Constant.EMAIL_SHOW_LIST = Utils
											.getEmailListByMap(cardList.get(i));
									Constant.ADDRESS_SHOW_LIST = Utils
											.getAddressListByMap(cardList
													.get(i));

									if (!Constant.isInAnimation) {
										mengbanImageView.setVisibility(View.GONE);
										startInAnimation();
										Constant.isInAnimation = true;

										for (int i1 = 0; i1 < mList.size(); i1++) {
											Button button = mList.get(i1);
											button.setVisibility(View.GONE);
										}
										centerBtn.setVisibility(View.GONE);
									} else {
										startOutAnimation();
										mengbanImageView.setVisibility(View.VISIBLE);
										Constant.isInAnimation = false;
										centerBtn.setVisibility(View.VISIBLE);
										for (int i1 = 0; i1 < mList.size(); i1++) {
											Button button = mList.get(i1);
											button.setVisibility(View.VISIBLE);
										}
									}
								}
							} else {
								centerBtn
										.setBackgroundResource(R.drawable.bgaddbutton);
								scanBtn.setBackgroundResource(R.drawable.tel);
								formworkBtn
										.setBackgroundResource(R.drawable.send_sms);
								qrCodeBtn
										.setBackgroundResource(R.drawable.send_email);
								setBtn.setBackgroundResource(R.drawable.delete_card);
								helperBtn.setBackgroundResource(R.drawable.net);
								contectsBtn
										.setBackgroundResource(R.drawable.contects);
								detailBtn.setBackgroundResource(R.drawable.detail);
								importsBtn
										.setBackgroundResource(R.drawable.address);
								int i = position - publicNum;
								// 显示到里面的电话
								Constant.PHONE_SHOW_LIST = Utils
										.getPhoneListByMap(cardList.get(i));
								Constant.MOBILE_NUMBER_SHOW_LIST = Utils
										.getMobileNumberListByMap(cardList
												.get(i));
								Constant.EMAIL_SHOW_LIST = Utils
										.getEmailListByMap(cardList.get(i));
								Constant.ADDRESS_SHOW_LIST = Utils
										.getAddressListByMap(cardList.get(i));

								if (!Constant.isInAnimation) {
									mengbanImageView.setVisibility(View.GONE);
									startInAnimation();
									Constant.isInAnimation = true;

									for (int i1 = 0; i1 < mList.size(); i1++) {
										Button button = mList.get(i1);
										button.setVisibility(View.GONE);
									}
									centerBtn.setVisibility(View.GONE);
								} else {
									startOutAnimation();
									mengbanImageView.setVisibility(View.VISIBLE);
									Constant.isInAnimation = false;
									centerBtn.setVisibility(View.VISIBLE);
									for (int i1 = 0; i1 < mList.size(); i1++) {
										Button button = mList.get(i1);
										button.setVisibility(View.VISIBLE);
									}

								}
							}
						}
					}
				}
				isItemLongClick = false;
			}
		});

		helpImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helpImageView.setImageBitmap(null);
				helpImageView.setVisibility(View.GONE);
			}
		});

		remarkIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The own card's remark needs myCardInfo, which is null until the own card has
				// synced.
				if (currentScreen == 0 && myCardInfo == null) {
					Utils.showResult(mContext, "数据同步中，请稍等...",
							Constant.warnInfoColor);
				} else if (currentScreen == 0) {

					Intent intent = new Intent(mContext, RemarkActivity.class);
					intent.putExtra("id",
							Integer.parseInt(String.valueOf(myCardInfo
									.get("_id"))));
					intent.putExtra("tableName",
							Constant.MY_CARD_TABLE_NAME);
					startActivity(intent);
					cancelOutAnimation();
				} else if (currentScreen == currentSize - 1) {
					Utils.showResult(mContext, "验证组", Constant.warnInfoColor);

				} else if (currentScreen <= currentSize - publicNum) {
					if (publicNum == 2) {
						if (currentScreen == 1) {
							Intent intent = new Intent(mContext,
									IeinBackActivity.class);
							startActivity(intent);
							cancelOutAnimation();
						} else {
							Intent intent = new Intent(mContext,
									RemarkActivity.class);
							intent.putExtra(
									"id",
									Integer.parseInt(String
											.valueOf(cardList
													.get(currentScreen
															- publicNum)
													.get("_id"))));
							intent.putExtra("tableName",
									Constant.CARD_TABLE_NAME);
							startActivity(intent);
							cancelOutAnimation();
						}
					} else {
						Intent intent = new Intent(mContext,
								RemarkActivity.class);
						intent.putExtra(
								"id",
								Integer.parseInt(String.valueOf(cardList.get(
										currentScreen - publicNum).get(
										"_id"))));
						intent.putExtra("tableName",
								Constant.CARD_TABLE_NAME);
						startActivity(intent);
						cancelOutAnimation();
					}
				}
			}
		});

		build_function();

	}

	/**
	 * Wires every ring button, then fills mList in ring order; the order of the mList.add calls
	 * fixes each button's angle in initAnimation.
	 */
	private void build_function() {
		centerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// isInAnimation true means the ring is retracted, so this tap expands it with a
				// 720-degree spin and enables the buttons; otherwise it retracts and disables
				// them.
				if (Constant.isInAnimation) {
					mengbanImageView.setVisibility(View.VISIBLE);
					startOutAnimation();
					Constant.isInAnimation = false;

					Animation outRotateAni = new RotateAnimation(0, 720, 1,
							(float) 0.5, 1, (float) 0.5);
					outRotateAni.setDuration(300);
					centerBtn.startAnimation(outRotateAni);

					for (int i = 0; i < mList.size(); i++) {
						Button button = mList.get(i);
						button.setEnabled(true);
					}
				} else {

					startInAnimation();
					mengbanImageView.setVisibility(View.GONE);
					Constant.isInAnimation = true;

					Animation inRotateAni = new RotateAnimation(720, 0, 1,
							(float) 0.5, 1, (float) 0.5);
					inRotateAni.setDuration(300);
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
				// Every ring button first plays its grow-out effect, retracts the ring and
				// disables itself until startOutAnimation enables it again.
				mengbanImageView.setVisibility(View.GONE);
				Animation animation = new ComposerButtonGrowAnimationOut(300);
				v.startAnimation(animation);
				startInAnimation();
				v.setEnabled(false);
				Constant.isInAnimation = true;
				if (position == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					// The chosen item sets whether the scan is the user's own card and which table
					// it will be saved into; those values are read later in onActivityResult
					// request 4.
					builder.setTitle("扫描名片").setItems(R.array.scanType,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Constant.IS_SCAN_CARD = true;
									switch (which) {
									case 0:
										// 扫描我的名片
										Constant.scanMyCard = true;
										Constant.isSaveMyCardTable = true;
										saveTableName = Constant.MY_CARD_TABLE_NAME;
										break;
									case 1:
										// 扫描朋友名片
										Constant.scanMyCard = false;
										Constant.isSaveMyCardTable = false;
										saveTableName = Constant.CARD_TABLE_NAME;
										break;
									default:
										break;
									}
									// 根据配置启动相机
									if (Utils
											.getIsUserSystemCamera(mContext)) {
										final String path = Constant.CARD_IMAGE_PATH;
										String photoFileName = Utils
												.getFileName();
										imageFilePath = path + photoFileName;
										Log.d("--startActivityForResult--imageFilePath--",
												imageFilePath + "");
										Intent intent = openCameraLib(new File(
												imageFilePath));
										startActivityForResult(intent, 2);
									} else {
										scanCard();
									}
									Constant.IS_SCAN_CARD = true;
								}
							});
					builder.create().show();
				} else {
					if (publicNum == 2) {
						if (position == 1) {
							// The iein card dials from its fixed list; other cards use the list
							// the Gallery click copied into Constant.
							if (ieinPhoneList.isEmpty()) {
								Utils.showResult(
										mContext,
										getResources().getString(
												R.string.no_data),
										Constant.warnInfoColor);
							} else {
								Utils.createCallDialog(
										dbHelper.getReadableDatabase(), true,
										cardList, null, false, mContext,
										ieinPhoneList, "请选择号码",
										ieinPhoneList);
							}
						} else {
							scanBtn.setBackgroundResource(R.drawable.tel);
							if (Constant.PHONE_SHOW_LIST.isEmpty()) {
								Utils.showResult(
										mContext,
										getResources().getString(
												R.string.no_data),
										Constant.warnInfoColor);
							} else {
								Utils.createCallDialog(dbHelper
										.getReadableDatabase(), true,
										cardList, null, true, mContext,
										Constant.PHONE_SHOW_LIST, "请选择号码",
										Constant.PHONE_SHOW_LIST);
							}
						}
					} else {
						scanBtn.setBackgroundResource(R.drawable.tel);
						centerBtn.setVisibility(View.GONE);
						if (Constant.PHONE_SHOW_LIST.isEmpty()) {
							Utils.showResult(
									mContext,
									getResources().getString(R.string.no_data),
									Constant.warnInfoColor);
						} else {
							Utils.createCallDialog(dbHelper
									.getReadableDatabase(), true, cardList,
									null, true, mContext,
									Constant.PHONE_SHOW_LIST, "请选择号码",
									Constant.PHONE_SHOW_LIST);
						}
					}
				}
			}
		});

		formworkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constant.IS_SCAN_CARD = false;
				Constant.isScanQrCoded = false;
				mengbanImageView.setVisibility(View.GONE);
				Animation animation = new ComposerButtonGrowAnimationOut(300);
				v.startAnimation(animation);
				startInAnimation();
				v.setEnabled(false);
				Constant.isInAnimation = true;
				// Opens the template editor for the own card, which needs myCardInfo loaded first;
				// other cards get the SMS action.
				if (position == 0) {

					if (myCardInfo != null) {
						Intent intent = new Intent(MainActivity.this,
								EditorActivity.class);
						intent.putExtra(Constant.SAVE_TABLE_NAME,
								Constant.MY_CARD_TABLE_NAME);
						startActivity(intent);
						cancelOutAnimation();
					} else {
						Utils.showResult(mContext, "数据同步中，请稍等...",
								Constant.warnInfoColor);
					}
				} else {
					if (publicNum == 2) {
						if (position == 1) {
							// The iein card's mobile numbers come from the map loaded from the
							// database, not from the fixed list in initIeinCardInfo.
							if (Utils.getMobileNumberListByMap(ieinCardInfo)
									.isEmpty()) {
								Utils.showResult(
										mContext,
										getResources().getString(
												R.string.no_data),
										Constant.warnInfoColor);
							} else {
								Utils.createSmsDialog(
										dbHelper.getReadableDatabase(), true,
										cardList, null, false, mContext,
										Utils.getMobileNumberListByMap(ieinCardInfo),
										"请选择号码",
										Utils.getMobileNumberListByMap(ieinCardInfo));
							}
						} else {
							centerBtn.setVisibility(View.GONE);
							if (Constant.MOBILE_NUMBER_SHOW_LIST.isEmpty()) {
								Utils.showResult(
										mContext,
										getResources().getString(
												R.string.no_data),
										Constant.warnInfoColor);
							} else {
								Utils.createSmsDialog(
										dbHelper.getReadableDatabase(), true,
										cardList, null, true, mContext,
										Constant.MOBILE_NUMBER_SHOW_LIST,
										"请选择号码",
										Constant.MOBILE_NUMBER_SHOW_LIST);
							}
						}
					} else {
						centerBtn.setVisibility(View.GONE);
						if (Constant.MOBILE_NUMBER_SHOW_LIST.isEmpty()) {
							Utils.showResult(
									mContext,
									getResources().getString(R.string.no_data),
									Constant.warnInfoColor);
						} else {
							Utils.createSmsDialog(dbHelper
									.getReadableDatabase(), true, cardList,
									null, true, mContext,
									Constant.MOBILE_NUMBER_SHOW_LIST, "请选择号码",
									Constant.MOBILE_NUMBER_SHOW_LIST);
						}
					}
				}
			}
		});

		qrCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mengbanImageView.setVisibility(View.GONE);
				Animation animation = new ComposerButtonGrowAnimationOut(300);
				v.startAnimation(animation);
				startInAnimation();
				Constant.isInAnimation = true;
				v.setEnabled(false);
				// The own card's QR dialog needs myCardInfo, which is null until the own card has
				// synced.
				if (position == 0 && myCardInfo == null) {
					Utils.showResult(mContext, "数据同步中，请稍等...",
							Constant.warnInfoColor);
				} else if (position == 0) {
					final View view = LayoutInflater.from(mContext).inflate(
							R.layout.qrcode_item, null);
					LinearLayout ll_img = (LinearLayout) view
							.findViewById(R.id.ll_img);
					ImageView qrCodeImageView = (ImageView) view
							.findViewById(R.id.qrcodeImage);
					TextView scanMyQrCodeTV = (TextView) view
							.findViewById(R.id.scanMyQrCode);

					ViewGroup.LayoutParams lp = ll_img.getLayoutParams();
					// The QR dialog content is 85 percent of the screen width.
					lp.width = (int) (Constant.SCREEN_WIDTH * 0.85);

					view.setLayoutParams(lp);
					// 扫描我的二维码
					scanMyQrCodeTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both scan options set the static flags and table name that
							// CaptureActivity reads, then close the dialog.
							Constant.isScanQrCoded = true;
							Constant.scanMyCardQrcode = true;
							// 跳到二维码页面
							saveTableName = Constant.MY_CARD_TABLE_NAME;
							Intent intent = new Intent(mContext,
									CaptureActivity.class);
							intent.putExtra(Constant.SAVE_TABLE_NAME, saveTableName);
							startActivity(intent);
							cancelOutAnimation();
							alertDialog.cancel();

						}
					});
					// 扫描朋友二维码
					TextView scanFriendQrCodeTV = (TextView) view
							.findViewById(R.id.scanFriendQrCode);
					scanFriendQrCodeTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Constant.isScanQrCoded = true;
							Constant.scanMyCardQrcode = false;
							// 跳到二维码页面
							saveTableName = Constant.CARD_TABLE_NAME;
							Intent intent = new Intent(mContext,
									CaptureActivity.class);
							intent.putExtra(Constant.SAVE_TABLE_NAME, saveTableName);
							startActivity(intent);
							cancelOutAnimation();
							alertDialog.cancel();

						}
					});
					// 根据地址得到图片，然后在显示到imageView中
					System.out.println("777777"
							+ myCardInfo.get(Constant.c_qrcode_image_path));
					System.out.println("8888888"
							+ (TextUtils.isEmpty(String.valueOf(myCardInfo
									.get(Constant.c_qrcode_image_path)))));

					// A QR image is generated only when the stored path is empty or blank; the new
					// path is put into the in-memory myCardInfo, and the bitmap is decoded from it
					// below.
					if (TextUtils
							.isEmpty(String.valueOf(
									myCardInfo.get(Constant.c_qrcode_image_path))
									.trim())) {
						System.out.println("进来了哦");
						String qrCodePath = Utils
								.getQrcodeImagePathByMap(myCardInfo);
						myCardInfo.put(Constant.c_qrcode_image_path, qrCodePath);
						Log.d("--CreateCardActivity--", "生成的二维码图片路径是："
								+ qrCodePath);

						if (intent != null) {
							saveTableName = intent.getStringExtra(Constant.SAVE_TABLE_NAME);
						}
						Log.d("--CreateCardActivity--", "没有二维码图片，创建并插入到数据表："
								+ saveTableName);
					}

					Bitmap qrcodeBitmap = BitmapFactory
							.decodeFile(""
									+ myCardInfo
											.get(Constant.c_qrcode_image_path));
					System.out.println("二维码图片:" + qrcodeBitmap);
					qrCodeImageView.setImageBitmap(qrcodeBitmap);

					alertDialog = new AlertDialog.Builder(mContext)
							.setTitle("扫描二维码名片").setView(view).create();
					alertDialog.show();
				} else {
					if (publicNum == 2) {
						if (position == 1) {
							centerBtn.setVisibility(View.GONE);
							if (ieinEmailList.isEmpty()) {
								Utils.showResult(
										mContext,
										getResources().getString(
												R.string.no_data),
										Constant.warnInfoColor);
							} else {
								Utils.createEmailDialog(
										dbHelper.getReadableDatabase(), true,
										cardList, null, false, mContext,
										ieinEmailList, "请选择邮件", ieinEmailList);
							}
						} else {
							centerBtn.setVisibility(View.GONE);
							if (Constant.EMAIL_SHOW_LIST.isEmpty()) {
								Utils.showResult(
										mContext,
										getResources().getString(
												R.string.no_data),
										Constant.warnInfoColor);
							} else {
								Utils.createEmailDialog(
										dbHelper.getReadableDatabase(), true,
										cardList, null, true, mContext,
										Constant.EMAIL_SHOW_LIST, "请选择邮件",
										Constant.EMAIL_SHOW_LIST);
							}
						}
					} else {
						centerBtn.setVisibility(View.GONE);
						if (Constant.EMAIL_SHOW_LIST.isEmpty()) {
							Utils.showResult(
									mContext,
									getResources().getString(R.string.no_data),
									Constant.warnInfoColor);
						} else {
							Utils.createEmailDialog(dbHelper
									.getReadableDatabase(), true, cardList,
									null, true, mContext,
									Constant.EMAIL_SHOW_LIST, "请选择邮件",
									Constant.EMAIL_SHOW_LIST);
						}
					}

				}

			}

		});

		setBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				try {
					mengbanImageView.setVisibility(View.GONE);
					Animation animation = new ComposerButtonGrowAnimationOut(
							300);
					v.startAnimation(animation);
					startInAnimation();
					v.setEnabled(false);
					Constant.isInAnimation = true;
					// On the own card this opens settings; on the iein card it hides that card by
					// writing publicNum 1; on a contact card it deletes the database row by its
					// two ids.
					if (position == 0) {
						Intent intent = new Intent(mContext,
								SettingActivity.class);
						startActivity(intent);
						cancelOutAnimation();
					} else {
						if (publicNum == 2) {
							if (position == 1) {
								Utils.writePublicNum(mContext, 1);
							} else {
								Utils.delete(
										dbHelper.getReadableDatabase(),
										Constant.CARD_TABLE_NAME,
										Integer.parseInt(cardList
												.get(position - publicNum)
												.get("_id").toString()),
										Integer.parseInt(cardList
												.get(position - publicNum)
												.get(Constant.c_id).toString()));
							}
						} else {
							Utils.delete(
									dbHelper.getReadableDatabase(),
									Constant.CARD_TABLE_NAME,
									Integer.parseInt(cardList.get(
											position - publicNum).get(
											Constant._id).toString()),
									Integer.parseInt(cardList
											.get(position - publicNum)
											.get(Constant.c_id).toString()));
						}
					}
					list.remove(currentScreen);
					dateCache.remove(currentScreen);
					// showData rebuilds the list from the database and returns to the own card, so
					// the deleted card disappears; any exception shows a failure message instead.
					showData(0);
				} catch (Exception e) {
					Utils.showResult(MainActivity.this, "操作失败",
							Constant.errorInfoColor);
					e.printStackTrace();
				}
			}

		});

		contectsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				mengbanImageView.setVisibility(View.GONE);
				Animation animation = new ComposerButtonGrowAnimationOut(300);
				v.startAnimation(animation);
				startInAnimation();
				v.setEnabled(false);
				Constant.isInAnimation = true;
				Intent intent = new Intent(mContext,
						AccurateSwapActivity.class);
				String smsBody;
				// The own card is reloaded from the database and formatted with buildSmsString;
				// every other card uses buildShareSmsString. The text is passed to
				// AccurateSwapActivity as SMS_BODY.
				if (position == 0) {
					smsBody = Utils.buildSmsString(Utils.getMyCardMap(MyDatabaseHelper.getInstance(mContext, Constant.SQLITTE_NAME, Constant.SQLITE_VERSION)));
				} else {
					if (publicNum == 2) {
						if (position == 1) {
							smsBody = Utils.buildShareSmsString(ieinCardInfo);
						} else {
							smsBody = Utils.buildShareSmsString(cardList
									.get(position - publicNum));
						}
					} else {
						smsBody = Utils.buildShareSmsString(cardList.get(position
								- publicNum));
					}
				}
				intent.putExtra("SMS_BODY", smsBody);
				mContext.startActivity(intent);
				cancelOutAnimation();

			}

			private void sendShareSMS(Map<String, Object> cardMap) {
				Intent intent = new Intent(
						Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + cardMap.get(Constant.c_mobile_number)));
				intent.putExtra("sms_body", Utils.buildShareSmsString(cardMap));
				startActivity(intent);
			}

		});

		importsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				mengbanImageView.setVisibility(View.GONE);
				Animation animation = new ComposerButtonGrowAnimationOut(300);
				v.startAnimation(animation);
				startInAnimation();
				v.setEnabled(false);
				Constant.isInAnimation = true;
				Constant.isSelectTemplate = false;
				// On the own card this opens the system contact picker, whose result is handled as
				// request 1 in onActivityResult; other cards show their address list.
				if (position == 0) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_PICK);
					intent.setData(ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, 1);
					cancelOutAnimation();
				} else {
					if (publicNum == 2) {
						if (position == 1) {
							centerBtn.setVisibility(View.GONE);
							if (ieinAddressList.isEmpty()) {
								Utils.showResult(
										mContext,
										getResources().getString(
												R.string.no_data),
										Constant.warnInfoColor);
							} else {
								Utils.createAddressDialog(
										mContext,
										ieinAddressList,
										"请选择地址");
							}
						} else {
							centerBtn.setVisibility(View.GONE);
							if (Constant.ADDRESS_SHOW_LIST.isEmpty()) {
								Utils.showResult(
										mContext,
										getResources().getString(
												R.string.no_data),
										Constant.warnInfoColor);
							} else {
								Utils.createAddressDialog(mContext,
										Constant.ADDRESS_SHOW_LIST,
										"请选择地址");
							}
						}
					} else {
						centerBtn.setVisibility(View.GONE);
						if (Constant.ADDRESS_SHOW_LIST.isEmpty()) {
							Utils.showResult(mContext, getResources()
									.getString(R.string.no_data),
									Constant.warnInfoColor);
						} else {
							Utils.createAddressDialog(mContext,
									Constant.ADDRESS_SHOW_LIST, "请选择地址");
						}
					}
				}
			}
		});

		helperBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mengbanImageView.setVisibility(View.GONE);
				Animation animation = new ComposerButtonGrowAnimationOut(300);
				v.startAnimation(animation);
				startInAnimation();
				v.setEnabled(false);
				Constant.isInAnimation = true;
				if (position == 0) {
					Intent inputIntent = new Intent(mContext,
							MoreActivity.class);
					startActivity(inputIntent);
					cancelOutAnimation();
				} else {
					if (publicNum == 2) {
						if (position == 1) {
							centerBtn.setVisibility(View.GONE);
							Uri uri = Uri.parse("http://"
									+ ieinWebsiteList.get(0));
							Intent intent = new Intent(
									Intent.ACTION_VIEW, uri);
							startActivity(intent);
							cancelOutAnimation();
						} else {
							centerBtn.setVisibility(View.GONE);
							Uri uri = Uri
									.parse("http://"
											+ cardList
													.get(position - publicNum)
													.get(Constant.c_website));
							Intent intent = new Intent(
									Intent.ACTION_VIEW, uri);
							startActivity(intent);
							cancelOutAnimation();
						}
					} else {
						centerBtn.setVisibility(View.GONE);
						Uri uri = Uri
								.parse("http://"
										+ cardList.get(position - publicNum)
												.get(Constant.c_website));
						Intent intent = new Intent(
								Intent.ACTION_VIEW, uri);
						startActivity(intent);
						cancelOutAnimation();
					}
				}
			}

		});

		detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Constant.IS_SCAN_CARD = false;
				Constant.isScanQrCoded = false;
				mengbanImageView.setVisibility(View.GONE);
				Animation animation = new ComposerButtonGrowAnimationOut(300);
				v.startAnimation(animation);
				startInAnimation();
				v.setEnabled(false);
				Constant.isInAnimation = true;
				// Static Constant flags are set before each start so CreateCardActivity knows
				// which card it is showing and which table to save into.
				if (position == 0) {
					if (myCardInfo != null) {
						Intent inputIntent = new Intent(mContext,
								CreateCardActivity.class);
						Constant.isMyCardDetails = true;
						Constant.isSaveMyCardTable = true;
						inputIntent.putExtra(Constant.SAVE_TABLE_NAME,
								Constant.MY_CARD_TABLE_NAME);
						Constant.isFromMain = false;
						inputIntent.putExtra("myCardMap",
								(Serializable) myCardInfo);
						startActivity(inputIntent);
						cancelOutAnimation();
					} else {
						Utils.showResult(mContext, "数据同步中，请稍等...",
								Constant.warnInfoColor);
					}
				} else {
					if (publicNum == 2) {
						if (position == 1) {
							Constant.isCardDetails = true;
							Constant.isFromMain = false;
							Constant.isEditData = true;
							Intent inputIntent = new Intent(mContext,
									CreateCardActivity.class);
							// The action distinguishes the iein card ("ieinCard") from contact
							// cards ("cardDetails").
							inputIntent.setAction("ieinCard");
							System.out.println("ieinCardInfo============"
									+ ieinCardInfo);
							inputIntent.putExtra("cardInfo",
									(Serializable) ieinCardInfo);
							startActivity(inputIntent);
							cancelOutAnimation();
						} else {
							Constant.isFromMain = false;
							Constant.isCardDetails = true;
							Constant.isSaveMyCardTable = false;
							Intent inputIntent = new Intent(mContext,
									CreateCardActivity.class);
							inputIntent.setAction("cardDetails");
							Constant.isEditData = true;
							Constant.isFromMain = false;
							inputIntent.putExtra("cardInfo",
									(Serializable) cardList.get(position
											- publicNum));
							startActivity(inputIntent);
							cancelOutAnimation();
						}
					} else {
						Constant.isFromMain = false;
						Constant.isCardDetails = true;
						Constant.isSaveMyCardTable = false;
						Intent inputIntent = new Intent(mContext,
								CreateCardActivity.class);
						inputIntent.setAction("cardDetails");
						Constant.isEditData = true;
						Constant.isFromMain = false;
						inputIntent.putExtra(
								"cardInfo",
								(Serializable) cardList.get(position
										- publicNum));
						startActivity(inputIntent);
						cancelOutAnimation();
					}
				}
			}

		});

		// Ring order: index 0 is placed straight above the center, then clockwise in 45-degree
		// steps.
		mList.add(scanBtn);
		mList.add(formworkBtn);
		mList.add(qrCodeBtn);
		mList.add(setBtn);
		mList.add(helperBtn);
		mList.add(contectsBtn);
		mList.add(detailBtn);
		mList.add(importsBtn);

	}

	/**
	 * True while the ring is out; cancelOutAnimation retracts only when it is set.
	 */
	static boolean isOutAnimation = false;

	/**
	 * Plays each button's out animation and enables and shows it; the caller keeps
	 * Constant.isInAnimation in step.
	 */
	private void startOutAnimation() {
		isOutAnimation = true;
		for (int i = 0; i < mList.size(); i++) {

			Button button = mList.get(i);
			new Timer();
			List<Object> list = new ArrayList<Object>();
			final Animation animation = mOutAnimatinSets.get(i);
			list.add(button);
			list.add(animation);
			button.startAnimation(animation);
			button.setEnabled(true);
			button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Static so cancelOutAnimation can call it through the class name; hides the center button and
	 * plays each button's in animation while hiding and disabling the button.
	 */
	public static void startInAnimation() {
		isOutAnimation = false;

		centerBtn.setVisibility(View.GONE);
		for (int i = 0; i < mList.size(); i++) {

			Button button = mList.get(i);
			new Timer();
			List<Object> list = new ArrayList<Object>();
			final Animation animation = mInAnimatinSets.get(i);
			list.add(button);
			list.add(animation);
			button.startAnimation(animation);
			button.setVisibility(View.GONE);

			button.setEnabled(false);
		}
	}

	// 读取SharedPreferences内容
	private boolean ReadSharedPreferences(String which) {
		// Help flags live in the "help" preferences and default to true, so each help overlay
		// shows until its flag is written.
		SharedPreferences beginCode = getSharedPreferences("help",
				Context.MODE_PRIVATE);
		return beginCode.getBoolean(which, true);
	}

	// 写入SharedPreferences内容
	private void WriteSharedPreferences(String which) {
		SharedPreferences beginCode = getSharedPreferences("help",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = beginCode.edit();
		// Writes false so the help image for this key is not shown again; commit saves
		// synchronously.
		_editor.putBoolean(which, false);
		_editor.commit();
	}

	/**
	 * 扫描名片
	 */
	private void scanCard() {
		Intent intent = new Intent(MainActivity.this, CameraActivity.class);
		final String path = Constant.CARD_IMAGE_PATH; // 得到SD卡名片目录路径
		String photoFileName = Utils.getFileName();
		Utils.hasSdCard();
		// The photo goes into the card image folder under a name from Utils.getFileName; missing
		// parent folders are created first.
		Constant.file = new File(path, photoFileName);
		if (!Constant.file.exists()) {// 文件不存在
			File filePath = new File(Constant.file.getParent());// 创建一个抽象对象
			filePath.mkdirs();
		}
		imageFilePath = path + photoFileName;
		// The path is stored through Utils.writeFileName and passed along with the target table,
		// because CameraActivity is started without a request code and its result never comes back
		// through onActivityResult.
		Utils.writeFileName(mContext, imageFilePath);
		intent.putExtra("filePath", imageFilePath);
		intent.putExtra(Constant.SAVE_TABLE_NAME, saveTableName);
		startActivity(intent);
		cancelOutAnimation();
		Constant.IS_SCAN_CARD = true;
	}

}
