/*
 * Shows one business card full screen, with a ring of eight action buttons that flies out from the
 * screen centre when the card image or centre button is tapped and flies back when an action is
 * chosen. onCreate reads the card map and its list position from the launching Intent. It then
 * calls initViews, which wires every listener and fills mList, and initAnimation, which builds one
 * out-set and one in-set per button at matching indices. What each ring button does depends on
 * position and publicNum: position 0 gives scan, template editor, QR, settings, more, swap, edit
 * and contact import, while other cards give call, SMS, email, delete, website, swap, edit and
 * address. Camera, crop and OCR results come back through onActivityResult, and much of the
 * hand-off to other screens goes through static fields of Constant.
 */
package com.prinerex.supercard.cardfolder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinerex.supercard.IeinBackActivity;
import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.MyScrollView;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.CardItem;
import com.prinerex.supercard.addinfo.CardOCR;
import com.prinerex.supercard.addinfo.ComposerButtonGrowAnimationOut;
import com.prinerex.supercard.addinfo.input.CreateCardActivity;
import com.prinerex.supercard.addinfo.twocode.CaptureActivity;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.crop.CropImage;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.editor.ui.EditorActivity;
import com.prinerex.supercard.more.MoreActivity;
import com.prinerex.supercard.more.setting.SettingActivity;
import com.prinerex.supercard.swap.AccurateSwapActivity;
import com.prinerex.supercard.swap.SwapCardActivity;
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
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 描述：名片夹中查看卡片界面
 */
public class LookCardActivity extends ParentActivity {
	
	/**
	 * The launching Intent, kept so the QR branch can read its SAVE_TABLE_NAME extra later.
	 */
	private Intent intent;
	/**
	 * mengbanImageView is made visible whenever the ring opens and gone whenever it collapses;
	 * remarkIV opens the remark screen for the current card.
	 */
	private ImageView cardImageView, remarkIV, mengbanImageView;
	/**
	 * The eight ring buttons. The card-image tap swaps their icons by position, so one button
	 * plays different roles: for other people's cards scanBtn dials, formworkBtn sends SMS,
	 * qrCodeBtn emails, and so on.
	 */
	private Button scanBtn, formworkBtn, qrCodeBtn, setBtn, helperBtn,
			contectsBtn, detailBtn, importsBtn;
	/**
	 * Toggles the ring. It is hidden by startInAnimation and again by the end listener of every
	 * in-set.
	 */
	private Button centerBtn; // 中间的按钮
	/**
	 * Ring buttons in the fixed order added at the end of initViews. Index i picks the i-th angle
	 * on the ring and the i-th entry of both animation lists.
	 */
	private List<Button> mList;
	/**
	 * In-sets (ring point back to centre), one per mList entry, index-aligned with mList; onCreate
	 * replaces this list with a fresh one.
	 */
	private ArrayList<AnimationSet> mInAnimatinSets = new ArrayList<AnimationSet>();
	/**
	 * Out-sets (centre to ring point), index-aligned with mList; only the field initialiser
	 * creates this list.
	 */
	private List<AnimationSet> mOutAnimatinSets = new ArrayList<AnimationSet>();
	private Context mContext;
	/**
	 * Built in the own-card QR branch and assigned before show(), so the two scan labels inside
	 * its view can cancel it.
	 */
	private AlertDialog alertDialog = null;
	/**
	 * Target table for scan and QR results. The scan-type dialog or the QR labels set it, and it
	 * is forwarded to CameraActivity, CaptureActivity or, after OCR, CreateCardActivity.
	 */
	private String saveTableName;
	private MyDatabaseHelper dbHelper;
	/**
	 * Copy of the screen width read in onCreate.
	 */
	private int width;
	/**
	 * Offsets of the last button placed by initAnimation. Each button's translate animations
	 * capture their own values at creation, so later assignments don't move earlier buttons.
	 */
	private int x, y;
	/**
	 * Computed as width/2 and height/2, e.g. 360 and 640 on a 720x1280 screen.
	 */
	private int centerX, centerY; // 中间按钮的位置中心
	private int height;
	/**
	 * Flight time of each button. With TIME_INTERVAL 0, the per-index stagger ANIMATION_TIME ±
	 * i*TIME_INTERVAL is 200 ms for all eight.
	 */
	private static final long ANIMATION_TIME = 200;
	private static final long TIME_INTERVAL = 0;
	/**
	 * True between startOutAnimation and startInAnimation, i.e. while the ring is open;
	 * cancelOutAnimation checks it to decide whether to collapse.
	 */
	private boolean isOutAnimation = false;
	/**
	 * Path of the photo being taken. It is set before a camera is launched, then read again in
	 * onActivityResult to decode the photo and hand it to CropImage.
	 */
	private String imageFilePath;
	
	/**
	 * Card fields from the Intent's CARD_MAP extra, keyed by Constant names. Every action reads
	 * it, and the QR branch may add a QR path to it in memory.
	 */
	private Map<String, Object> cardMap;
	/**
	 * Index of the card in the caller's list. 0 selects the own-card actions; when publicNum is 2,
	 * the value 1 gets its own branch in most handlers.
	 */
	private int position = 0;
	/**
	 * Read from Utils.getPublicNum() in onCreate; only the value 2 changes behaviour here.
	 */
	private int publicNum = 0;
	
	/**
	 * In the code this is true while the ring is collapsed (its start value) and false while it is
	 * open; every toggle handler branches on it.
	 */
	private boolean isInAnimation = true; //判断飞出动画是否在进行
	
	// 手机号码及邮箱地址集合
	private List<String> phoneList = new ArrayList<String>();
	/**
	 * Static and public, so it outlives this activity; every card-image tap reassigns it from
	 * cardMap.
	 */
	public static List<String> mobileNumList = new ArrayList<String>();
	private List<String> emailList = new ArrayList<String>();
	private List<String> addressList = new ArrayList<String>();
	
	/**
	 * Drag container: dragging up opens the swap screen and dragging down closes this one.
	 */
	private MyScrollView myScrollView;
	
	
	/**
	 * All setup sits in one try block. An exception, such as cardMap being null at the get call
	 * because the CARD_MAP extra is missing, is printed and the remaining steps are skipped,
	 * leaving the screen partly set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.look_card_layout);
		
		try {
			
			mContext = this;
			
			myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
			myScrollView.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {
				
				@Override
				public void onUpDragView(View parent) {
					
					//判断如果不发送名片就不能交换
					switch (Utils.getPrivacySettingInfo(MyApplication.getContext())) {
					// Privacy value 4 blocks the swap with a warning; any other value continues to
					// SwapCardActivity.
					case 4:
						Utils.showResult(mContext, "您设置了不发送名片，所以不能交换", Constant.warnInfoColor);
						return;
					default:
						break;
					}
					
					Intent intent = new Intent(LookCardActivity.this, SwapCardActivity.class);
					// CLEAR_TOP closes any activities above an existing SwapCardActivity in the
					// task instead of stacking a new copy on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				
				@Override
				public void onDownDragView(View parent) {
					LookCardActivity.this.finish();
				}
			});
			
			mInAnimatinSets = new ArrayList<AnimationSet>();
			// Each screen keeps its own buttons in mList.
			mList = new ArrayList<Button>();
			
			// Shared helper instance; the call, SMS and email dialogs and the delete each take
			// getReadableDatabase() from it at use time.
			dbHelper = MyDatabaseHelper.getInstance(this, Constant.SQLITTE_NAME, Constant.SQLITE_VERSION);
			
			Display display = getWindowManager().getDefaultDisplay();

			// The screen size is written to process-wide statics in Constant, then copied here to
			// size the image and lay out the ring.
			Constant.SCREEN_WIDTH = display.getWidth();
			Constant.SCREEN_HEIGHT = display.getHeight();
			
			width = Constant.SCREEN_WIDTH;
			height = Constant.SCREEN_HEIGHT;
			
			centerX = width / 2;
			centerY = height / 2;
			// Ring radius is three eighths of the width, e.g. 720 px gives 270, so button centres
			// sit 270 px from (360, 640).
			int RADIUS = 3 * width / 8;
			
			// initViews must come first because it fills mList, and initAnimation sizes its loop
			// and both animation lists from it. Reversed, the lists would stay empty and the first
			// open would throw on mOutAnimatinSets.get(0).
			initViews();
			initAnimation(RADIUS);
			
			intent = getIntent();
			
			publicNum = Utils.getPublicNum();
			
			if (intent != null) {
				// Unchecked cast of the extra. A missing extra gives null, and the next line's use
				// then throws into the outer catch.
				cardMap = (Map<String, Object>) intent.getSerializableExtra(Constant.CARD_MAP);
				position = intent.getIntExtra("position", 0);
				System.out.println("名片是：" + cardMap);
				// The image is forced to full-screen size before any bitmap is set.
				cardImageView.setLayoutParams(new LinearLayout.LayoutParams(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT));
				// A null or empty path keeps the layout's own image; otherwise the file is decoded
				// at full resolution.
				if (cardMap.get(Constant.c_image_path) != null && !(TextUtils.isEmpty(String.valueOf(cardMap.get(Constant.c_image_path))))) {
					cardImageView.setImageBitmap(BitmapFactory.decodeFile("" + (cardMap.get(Constant.c_image_path))));
				}
				// For the position-1 card when publicNum is 2, MainActivity.currentScreen is set
				// to 1; onDestroy puts it back to 0.
				if (publicNum == 2 && position == 1) {
					MainActivity.currentScreen = 1;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void setImgSize() {
		ViewGroup.LayoutParams lp = cardImageView.getLayoutParams();
		lp.width = Constant.SCREEN_WIDTH;
		lp.height = Constant.SCREEN_HEIGHT;
		cardImageView.setLayoutParams(lp);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared MainActivity.currentScreen for every card closed here, not only the
		// one that set it to 1.
		MainActivity.currentScreen = 0;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Visibility is restored each time the screen returns to the foreground.
		cardImageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * @param RADIUS ：按钮散开的半径
	 */
	private void initAnimation(long RADIUS) {
		// size is 8 once initViews has run.
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			Button button = mList.get(i);
			// Integer division: 360/8 = 45, so button i gets 45*i degrees, measured clockwise from
			// straight up because x uses sin and y uses cos.
			double angle = (360 / size) * i;
			// Worked example with R 270: i=0 (scanBtn) gives x=0, y=270, straight above centre;
			// i=2 (qrCodeBtn) gives angle 90, x=270, y=0, straight to the right.
			x = (int) (RADIUS * Math.sin(Math.toRadians(angle)));
			y = (int) (RADIUS * Math.cos(Math.toRadians(angle)));
			
			//根据中心图片将其余按钮定义在中心位置
     		Bitmap centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera);
			
			// The camera drawable's size is used to centre every button on its ring point, which
			// assumes the buttons share that size.
			RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			// The top margin uses centerY - y because screen y grows downward while y was computed
			// upward. For i=2 on 720x1280, left = 360+270-w/2 and top = 640-h/2, where w and h are
			// the drawable's size.
			margin.setMargins(centerX + x - centerBitmap.getWidth() / 2, centerY - y - centerBitmap.getHeight() / 2, 0, 0);
			button.setLayoutParams(margin);
			
			// 200 - i*0, so every button gets 200 ms.
			long time = ANIMATION_TIME - i * TIME_INTERVAL;
			// 往左上角飞
			TranslateAnimation outTranAni = new TranslateAnimation(-x, 0, y, 0);
			// The button is laid out at its ring point, so starting the translate at offset (-x,
			// +y) puts it at the centre, and it flies out to (0,0).
			outTranAni.setDuration(time);
			AnimationSet outSet = new AnimationSet(true);
			// fillAfter keeps the set's end state after it finishes: the button at its ring point
			// after four full turns (1440 degrees) about its own centre.
			outSet.setFillAfter(true);
			Animation outRotateAni = new RotateAnimation(0, 1440,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			outRotateAni.setDuration(time);
			outSet.addAnimation(outRotateAni);
			outSet.addAnimation(outTranAni);
			mOutAnimatinSets.add(outSet);
			
			// 往右下角飞
			TranslateAnimation inTranAni = new TranslateAnimation(0, -x, 0, y);
			// Reverse path: from the ring point at (0,0) to the centre offset (-x, y), with the
			// rotation unwinding from 1440 to 0.
			Animation inRotateAni = new RotateAnimation(1440, 0,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			
			// Mirrors the out timing, 200 + i*0 = 200 ms.
			time = ANIMATION_TIME + i * TIME_INTERVAL;
			inRotateAni.setDuration(time);
			inTranAni.setDuration(time);
			
			AnimationSet inSet = new AnimationSet(true);
			inSet.addAnimation(inRotateAni);
			inSet.addAnimation(inTranAni);
			mInAnimatinSets.add(inSet);
			
			// Each in-set gets its own listener, so the centre button is hidden when any in-set
			// ends, in addition to startInAnimation hiding it at the start.
			inSet.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					//隐藏中心按钮
					centerBtn.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * 描述：初始化视图，并设置监听
	 */
	private void initViews() {
		// Views come from look_card_layout: button1 is the centre and button2 to button9 form the
		// ring.
		cardImageView = (ImageView) findViewById(R.id.imageView);
		remarkIV = (ImageView) findViewById(R.id.remark);
		mengbanImageView = (ImageView) findViewById(R.id.mengban);
		
		centerBtn = (Button) findViewById(R.id.button1);
		scanBtn = (Button) findViewById(R.id.button2);
		formworkBtn = (Button) findViewById(R.id.button3);
		qrCodeBtn = (Button) findViewById(R.id.button4);
		setBtn = (Button) findViewById(R.id.button5);
		helperBtn = (Button) findViewById(R.id.button6);
		contectsBtn = (Button) findViewById(R.id.button7);
		detailBtn = (Button) findViewById(R.id.button8);
		importsBtn = (Button) findViewById(R.id.button9);
		
		cardImageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				// Plays sound-map entry 3 at full volume on both channels, priority 0, no loop,
				// normal rate.
				MyApplication.soundPool
				.play(MyApplication.soundMap.get(3),
						1.0f, 1.0f, 0, 0,
						1.0f);
				
				Utils.showResult(mContext, "我的名片", Constant.warnInfoColor);
				mengbanImageView.setVisibility(View.GONE);
				// Collapses the ring if it is open, then starts MainActivity and finishes this
				// screen.
				cancelOutAnimation();
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
				finish();
				return true;
			}
		});
		
		cardImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The four lists are reloaded from cardMap on every tap, so the ring actions use
				// the data read at the latest tap.
				phoneList = Utils.getPhoneListByMap(cardMap);
				mobileNumList = Utils.getMobileNumberListByMap(cardMap);
				emailList = Utils.getEmailListByMap(cardMap);
				addressList = Utils.getAddressListByMap(cardMap);
				
				// Own card: tool icons. Constant.isMyCard is set true and stays true while the
				// ring is open; it goes false only when this tap closes the ring.
				if (position == 0) {
					centerBtn.setBackgroundResource(R.drawable.center_bg2);
					scanBtn.setBackgroundResource(R.drawable.scan);
					formworkBtn.setBackgroundResource(R.drawable.design_card);
					qrCodeBtn.setBackgroundResource(R.drawable.qrcode);
					setBtn.setBackgroundResource(R.drawable.set);
					helperBtn.setBackgroundResource(R.drawable.helper);
					contectsBtn.setBackgroundResource(R.drawable.contects);
					detailBtn.setBackgroundResource(R.drawable.detail);
					importsBtn.setBackgroundResource(R.drawable.imports);
					
					Constant.isMyCard = true;
					
					centerBtn.setVisibility(View.VISIBLE);
					
					// !isInAnimation means the ring is open, so this tap closes it: overlay off,
					// in-animation, then all ring buttons and the centre hidden.
					if(!isInAnimation) {
						mengbanImageView.setVisibility(View.GONE);
						
						startInAnimation();
						//更改飞出动画集的的标示
						isInAnimation = true;
						for (int i = 0; i < mList.size(); i++) {
							Button button = mList.get(i);
							button.setVisibility(View.GONE);
						}
						centerBtn.setVisibility(View.GONE);
						Constant.isMyCard = false;
					}else {
						// Ring closed: this tap opens it with the overlay, the out-animation, and
						// all ring buttons plus the centre visible.
						mengbanImageView.setVisibility(View.VISIBLE);
						startOutAnimation();
						//更改飞出动画集的的标示
						isInAnimation = false;
						for (int i = 0; i < mList.size(); i++) {
							Button button = mList.get(i);
							button.setVisibility(View.VISIBLE);
						}
						centerBtn.setVisibility(View.VISIBLE);
					}
					
				}else {
					
					// Non-own cards: the three branches below set the same contact-action icons
					// and run the same open/close toggle; they differ only in the button handlers.
					if (publicNum == 2) {
						
						if (position == 1) {
							centerBtn.setBackgroundResource(R.drawable.bgaddbutton);
							scanBtn.setBackgroundResource(R.drawable.tel);
							formworkBtn.setBackgroundResource(R.drawable.send_sms);
							qrCodeBtn.setBackgroundResource(R.drawable.send_email);
							setBtn.setBackgroundResource(R.drawable.delete_card);
							helperBtn.setBackgroundResource(R.drawable.net);
							contectsBtn.setBackgroundResource(R.drawable.contects);
							detailBtn.setBackgroundResource(R.drawable.detail);
							importsBtn.setBackgroundResource(R.drawable.address);
							
							if (!isInAnimation) {
								mengbanImageView.setVisibility(View.GONE);
								startInAnimation();
								//更改飞出动画集的的标示
								isInAnimation = true;
								for (int i = 0; i < mList.size(); i++) {
									Button button = mList.get(i);
									button.setVisibility(View.GONE);
								}
								centerBtn.setVisibility(View.GONE);
							}else {
								startOutAnimation();
								mengbanImageView.setVisibility(View.VISIBLE);
								//更改飞出动画集的的标示
								isInAnimation = false;
								centerBtn.setVisibility(View.VISIBLE);
								for (int i = 0; i < mList.size(); i++) {
									Button button = mList.get(i);
									button.setVisibility(View.VISIBLE);
								}
							}
							
						}else {
							
							centerBtn.setBackgroundResource(R.drawable.bgaddbutton);
							scanBtn.setBackgroundResource(R.drawable.tel);
							formworkBtn.setBackgroundResource(R.drawable.send_sms);
							qrCodeBtn.setBackgroundResource(R.drawable.send_email);
							setBtn.setBackgroundResource(R.drawable.delete_card);
							helperBtn.setBackgroundResource(R.drawable.net);
							contectsBtn.setBackgroundResource(R.drawable.contects);
							detailBtn.setBackgroundResource(R.drawable.detail);
							importsBtn.setBackgroundResource(R.drawable.address);
							
							if (!isInAnimation) {
								mengbanImageView.setVisibility(View.GONE);
								startInAnimation();
								//更改飞出动画集的的标示
								isInAnimation = true;
								for (int i = 0; i < mList.size(); i++) {
									Button button = mList.get(i);
									button.setVisibility(View.GONE);
								}
								centerBtn.setVisibility(View.GONE);
							}else {
								startOutAnimation();
								mengbanImageView.setVisibility(View.VISIBLE);
								//更改飞出动画集的的标示
								isInAnimation = false;
								centerBtn.setVisibility(View.VISIBLE);
								for (int i = 0; i < mList.size(); i++) {
									Button button = mList.get(i);
									button.setVisibility(View.VISIBLE);
								}
							}
							
						}
						
					}else {
						
						centerBtn.setBackgroundResource(R.drawable.bgaddbutton);
						scanBtn.setBackgroundResource(R.drawable.tel);
						formworkBtn.setBackgroundResource(R.drawable.send_sms);
						qrCodeBtn.setBackgroundResource(R.drawable.send_email);
						setBtn.setBackgroundResource(R.drawable.delete_card);
						helperBtn.setBackgroundResource(R.drawable.net);
						contectsBtn.setBackgroundResource(R.drawable.contects);
						detailBtn.setBackgroundResource(R.drawable.detail);
						importsBtn.setBackgroundResource(R.drawable.address);
						
						// Same reload as at the top of this handler, on the same cardMap.
						phoneList = Utils.getPhoneListByMap(cardMap);
						mobileNumList = Utils.getMobileNumberListByMap(cardMap);
						emailList = Utils.getEmailListByMap(cardMap);
						addressList = Utils.getAddressListByMap(cardMap);
						
						if(!isInAnimation) {
							mengbanImageView.setVisibility(View.GONE);
							startInAnimation();
							//更改飞出动画集的的标示
							isInAnimation = true;
							for (int i = 0; i < mList.size(); i++) {
								Button button = mList.get(i);
								button.setVisibility(View.GONE);
							}
							centerBtn.setVisibility(View.GONE);
						}else {
							startOutAnimation();
							mengbanImageView.setVisibility(View.VISIBLE);
							//更改飞出动画集的的标示
							isInAnimation = false;
							centerBtn.setVisibility(View.VISIBLE);
							for (int i = 0; i < mList.size(); i++) {
								Button button = mList.get(i);
								button.setVisibility(View.VISIBLE);
							}
						}
						
					}
					
				}
				
			}
		});
		
		//动画缩小时不响应事件
		centerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// True means collapsed, so this tap opens the ring: the centre spins 720 degrees
				// in 300 ms and all ring buttons are enabled.
				if (isInAnimation) { //进行飞出动画
					mengbanImageView.setVisibility(View.VISIBLE);
					startOutAnimation();
					//更改飞出动画集的的标示
					isInAnimation = false;
					
					// 中间按钮的动画
					Animation outRotateAni = new RotateAnimation(0, 720,
							Animation.RELATIVE_TO_SELF, 0.5f, 
							Animation.RELATIVE_TO_SELF, 0.5f);
					
					outRotateAni.setDuration(300);
					centerBtn.startAnimation(outRotateAni);
					for (int i = 0; i < mList.size(); i++) {
						Button button = mList.get(i);
						button.setEnabled(true);
					}
				} else {
					// Closing: startInAnimation hides and disables the ring and sets this centre
					// button GONE, then the reverse 300 ms spin is started on it.
					startInAnimation();
					mengbanImageView.setVisibility(View.GONE);
					//更改飞出动画集的的标示
					isInAnimation = true;
					// 中间按钮的动画
					Animation inRotateAni = new RotateAnimation(720, 0,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					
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
				
				// Preamble shared by the ring actions: overlay off, a 300 ms grow-out on the
				// tapped button, the ring collapsed and disabled, and the state marked collapsed
				// so the next card tap opens it again.
				mengbanImageView.setVisibility(View.GONE);
				Animation animation = (Animation) new ComposerButtonGrowAnimationOut(300);
				v.startAnimation(animation);
				startInAnimation();
				v.setEnabled(false);
				isInAnimation = true;
				
				// Own card: the dialog lists R.array.scanType. Item 0 targets the own-card table
				// and item 1 the card table; any other index keeps the previous saveTableName and
				// scan flags.
				if (position == 0) {
					
					new AlertDialog.Builder(mContext).setTitle("扫描名片")
					.setItems(R.array.scanType, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							Constant.IS_SCAN_CARD = true;
							switch (which) {
							case 0:
								Constant.scanMyCard = true;
								Constant.isSaveMyCardTable = true;
								//设置为我的名片插入数据表
								saveTableName = Constant.MY_CARD_TABLE_NAME;
								break;
							case 1:
								Constant.scanMyCard = false;
								Constant.isSaveMyCardTable = false;
								//设置名片插入数据表
								saveTableName = Constant.CARD_TABLE_NAME;
								break;
							default:
								break;
							}
							
							// System camera: the photo is written to imageFilePath and comes back
							// as request 2, then goes through crop (request 4) and OCR. Otherwise
							// scanCard hands capture to CameraActivity.
							if (Utils.getIsUserSystemCamera(mContext)) {

								String path = Constant.CARD_IMAGE_PATH;
								String photoFileName = Utils.getFileName();
								imageFilePath = path + photoFileName;
								Log.d("--startActivityForResult--imageFilePath--", imageFilePath + "");
								Intent intent = openCameraLib(new File(imageFilePath));
								startActivityForResult(intent, 2);

							} else {
								scanCard();
							}
							
							Constant.IS_SCAN_CARD = true;

						}
					}).create().show();
					
				}else {
					
					if (publicNum == 2) {
						
						// The call list comes from the last card-image tap. If no tap has filled
						// it, it is still the empty initial list and no_data is shown.
						if (position == 1) {
							//拨打电话
							if (phoneList.isEmpty()) {
								
								Utils.showResult(mContext, getResources().getString(R.string.no_data), Constant.warnInfoColor);
								
							}else {
								// The fifth argument to createCallDialog is false only for the
								// position-1 card with publicNum 2 and true in the other branches;
								// the SMS and email dialogs follow the same pattern.
								Utils.createCallDialog(dbHelper.getReadableDatabase(), false, null, cardMap, false, mContext, phoneList, "请选择号码", phoneList);
							}
							
						}else {
							
							// Sets the same tel icon the card tap already gave this button.
							scanBtn.setBackgroundResource(R.drawable.tel);
							
							if (phoneList.isEmpty()) {
								
								Utils.showResult(mContext, getResources().getString(R.string.no_data), Constant.warnInfoColor);
								
							}else {
								Utils.createCallDialog(dbHelper.getReadableDatabase(), false, null, cardMap, true, mContext, phoneList, "请选择号码", phoneList);
							}
						}
						
					}else {
						
						scanBtn.setBackgroundResource(R.drawable.tel);
						
						centerBtn.setVisibility(View.GONE);
						
						//拨打电话
						if (phoneList.isEmpty()) {
							
							Utils.showResult(mContext, getResources().getString(R.string.no_data), Constant.warnInfoColor);
							
						}else {
							Utils.createCallDialog(dbHelper.getReadableDatabase(), false, null, cardMap, true, mContext, phoneList, "请选择号码", phoneList);
						}
					}
				}
				
			}
			
		});
		
		formworkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Scan and QR flags in Constant are cleared before any branch runs.
				Constant.IS_SCAN_CARD = false;
				Constant.isScanQrCoded = false;
				
				mengbanImageView.setVisibility(View.GONE);
				Animation animation = (Animation) new ComposerButtonGrowAnimationOut(300);
				v.startAnimation(animation);
				startInAnimation();
				v.setEnabled(false);
				isInAnimation = true;
				
				if (position == 0) {
					// Own card opens the template editor on the own-card table; a null cardMap
					// only shows the syncing message.
					if (cardMap != null) {
						
						Intent intent = new Intent(mContext, EditorActivity.class);
						intent.putExtra(Constant.SAVE_TABLE_NAME, Constant.MY_CARD_TABLE_NAME);
						startActivity(intent);
						cancelOutAnimation();
						
					}else {
						Utils.showResult(mContext, "数据同步中，请稍等...", Constant.warnInfoColor);
					}
				}else {
					if (publicNum == 2) {
						
						if (position == 1) {
							// This branch reads the mobile numbers straight from cardMap on each
							// call, rather than using mobileNumList.
							if(Utils.getMobileNumberListByMap(cardMap).isEmpty()) {
								Utils.showResult(mContext, getResources().getString(R.string.no_data), Constant.warnInfoColor);
								
							}else {
								//发送短信
								Utils.createSmsDialog(dbHelper.getReadableDatabase(), false, null, cardMap, false, mContext, Utils.getMobileNumberListByMap(cardMap), "请选择号码", Utils.getMobileNumberListByMap(cardMap));
								
							}
							
						}else {
							
							centerBtn.setVisibility(View.GONE);
							
							// Uses the static mobileNumList, which holds what the last card-image
							// tap loaded.
							if(mobileNumList.isEmpty()) {
								Utils.showResult(mContext, getResources().getString(R.string.no_data), Constant.warnInfoColor);
								
							}else {
								//发送短信
								Utils.createSmsDialog(dbHelper.getReadableDatabase(), false, null, cardMap, true, mContext, mobileNumList, "请选择号码", mobileNumList);
							}
						}
						
					}else {
						
						centerBtn.setVisibility(View.GONE);
						
						if(mobileNumList.isEmpty()) {
							Utils.showResult(mContext, getResources().getString(R.string.no_data), Constant.warnInfoColor);
							
						}else {
							//发送短信
							Utils.createSmsDialog(dbHelper.getReadableDatabase(), false, null, cardMap, true, mContext, mobileNumList, "请选择号码", mobileNumList);
						}
					}
				}
			}
		});
		
		qrCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mengbanImageView.setVisibility(View.GONE);
				Animation animation = (Animation) new ComposerButtonGrowAnimationOut(300);
				v.startAnimation(animation);
				startInAnimation();
				isInAnimation = true;
				v.setEnabled(false);
				
				// Own card without a map shows the syncing message, the else-if handles the own
				// card, and the final else handles the other cards.
				if (position == 0 && cardMap == null) {
					Utils.showResult(mContext, "数据同步中，请稍等...", Constant.warnInfoColor);
				} else if (position == 0) {
					View view = LayoutInflater.from(mContext).inflate(R.layout.qrcode_item, null);
					ImageView qrCodeImageView = (ImageView) view.findViewById(R.id.qrcodeImage);
					
					//扫描我的二维码
					TextView scanMyQrCodeTV = (TextView) view.findViewById(R.id.scanMyQrCode);
					// Sets the QR flags and the own-card table, starts CaptureActivity, collapses
					// the ring and cancels the dialog. alertDialog is already assigned by the time
					// this can be tapped.
					scanMyQrCodeTV.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Constant.isScanQrCoded = true; // 设置扫描二维码标示位
							Constant.scanMyCardQrcode = true;
							saveTableName = Constant.MY_CARD_TABLE_NAME;
							Intent intent = new Intent(mContext, CaptureActivity.class);
							intent.putExtra(Constant.SAVE_TABLE_NAME, saveTableName);
							startActivity(intent);
							cancelOutAnimation();
							alertDialog.cancel();
							
						}
					});
					
					//扫描他人二维码
					TextView scanFriendQrCodeTV = (TextView) view.findViewById(R.id.scanFriendQrCode);
					// Same as the label above, but for a scanned friend card going to the card
					// table.
					scanFriendQrCodeTV.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Constant.isScanQrCoded = true; // 设置扫描二维码标示位
							Constant.scanMyCardQrcode = false;
							saveTableName = Constant.CARD_TABLE_NAME;
							//设置名片插入数据表
							Intent intent = new Intent(mContext, CaptureActivity.class);
							intent.putExtra(Constant.SAVE_TABLE_NAME, saveTableName);
							startActivity(intent);
							cancelOutAnimation();
							alertDialog.cancel();
							
						}
					});
					
					System.out.println("777777" + cardMap.get(Constant.c_qrcode_image_path));

					System.out.println("8888888" + (TextUtils.isEmpty(String.valueOf(cardMap.get(Constant.c_qrcode_image_path)))));
					
					// String.valueOf turns a missing value into "null", which is not empty, so
					// only a stored empty or blank path reaches the else branch.
					if (!TextUtils.isEmpty(String.valueOf(cardMap.get(Constant.c_qrcode_image_path)).trim())) {
					}else {
						// 创建卡片二维码
						String qrCodePath = Utils.getQrcodeImagePathByMap(cardMap);
						// The generated QR path is stored only in this in-memory map;
						// saveTableName is taken from the launch Intent's extra and only logged
						// here.
						cardMap.put(Constant.c_qrcode_image_path, qrCodePath);
						Log.d("--CreateCardActivity--", "生成的二维码图片路径是：" + qrCodePath);
						if (intent != null) {
							saveTableName = intent.getStringExtra(Constant.SAVE_TABLE_NAME);
						}
						Log.d("--CreateCardActivity--", "没有二维码图片，创建并插入到数据表：" + saveTableName);
					}
					
					// decodeFile returns null for an unreadable path, which leaves the dialog's
					// image blank.
					Bitmap qrcodeBitmap = BitmapFactory.decodeFile("" + cardMap.get(Constant.c_qrcode_image_path));
					qrCodeImageView.setImageBitmap(qrcodeBitmap);
					
					alertDialog = new AlertDialog.Builder(mContext).setTitle("扫描二维码名片").setView(view).create();
					alertDialog.show();
					
				}else {
					if (publicNum == 2) {
						
						if (position == 1) {
							
							centerBtn.setVisibility(View.GONE);
							
							// The email list comes from the last card-image tap; if it is empty,
							// no_data is shown.
							if (emailList.isEmpty()) {
								
								Utils.showResult(mContext, getResources().getString(R.string.no_data), Constant.warnInfoColor);
								
							}else {
								Utils.createEmailDialog(dbHelper.getReadableDatabase(), false, null, cardMap, false, mContext, emailList, "请选择邮件", emailList);
								
							}
							
						}else {
							
							centerBtn.setVisibility(View.GONE);
							
							if (emailList.isEmpty()) {
								
								Utils.showResult(mContext, getResources().getString(R.string.no_data), Constant.warnInfoColor);
								
							}else {
								Utils.createEmailDialog(dbHelper.getReadableDatabase(), false, null, cardMap, true, mContext, emailList, "请选择邮件", emailList);
								
							}
						}
						
					}else {
						
						centerBtn.setVisibility(View.GONE);
						
						if (emailList.isEmpty()) {
							
							Utils.showResult(mContext, getResources().getString(R.string.no_data), Constant.warnInfoColor);
							
						}else {
							Utils.createEmailDialog(dbHelper.getReadableDatabase(), false, null, cardMap, true, mContext, emailList, "请选择邮件", emailList);
							
						}
					}
				}
			}
		});
		
		setBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Any exception, such as Integer.parseInt failing on a non-numeric id, shows 操作失败
				// and skips finish(), so the screen stays open.
				try {
					
					mengbanImageView.setVisibility(View.GONE);
					Animation animation = (Animation) new ComposerButtonGrowAnimationOut(300);
					v.startAnimation(animation);
					startInAnimation();
					v.setEnabled(false);
					isInAnimation = true;
					
					if (position == 0) {
						
						//设置页面
						Intent intent = new Intent(mContext, SettingActivity.class);
						startActivity(intent);
						cancelOutAnimation();
					}else {
						
						if (publicNum == 2) {
							
							if (position == 1) {
								// The position-1 card with publicNum 2 is not deleted; the value 1
								// is written through Utils.writePublicNum instead.
								Utils.writePublicNum(mContext, 1);
							}else {
								// Both ids are parsed to int from their string form. This branch
								// reads the literal "_id" key, and the next branch uses
								// Constant._id.
								Utils.delete(dbHelper.getReadableDatabase(), Constant.CARD_TABLE_NAME, Integer.parseInt(cardMap.get("_id").toString()), Integer.parseInt(cardMap.get(Constant.c_id).toString()));
							}
							
						}else {
							Utils.delete(dbHelper.getReadableDatabase(), Constant.CARD_TABLE_NAME, Integer.parseInt(cardMap.get(Constant._id).toString()), Integer.parseInt(cardMap.get(Constant.c_id).toString()));
						}
						
					}
					// Every path that gets here closes the screen, including the own-card settings
					// launch.
					LookCardActivity.this.finish();
					
				} catch (Exception e) {
					Utils.showResult(mContext, "操作失败", Constant.errorInfoColor);
					e.printStackTrace();
				}
				
			}
		});
		
		remarkIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each branch passes the card's "_id" as an int plus its table; the position-1
				// card with publicNum 2 goes to IeinBackActivity with no extras.
				if (position == 0) { // 我的名片
					Intent intent = new Intent(mContext, RemarkActivity.class);
					intent.putExtra("id", Integer.parseInt(String.valueOf(cardMap.get("_id"))));
					intent.putExtra("tableName", Constant.MY_CARD_TABLE_NAME);
					startActivity(intent);
					cancelOutAnimation();
				} else {
					if (publicNum == 2) {
						if (position == 1) { // 第一张默认名片
							Intent intent = new Intent(mContext, IeinBackActivity.class);
							startActivity(intent);
							cancelOutAnimation();
						} else {
							Intent intent = new Intent(mContext, RemarkActivity.class);
							intent.putExtra("id", Integer.parseInt(String.valueOf(cardMap.get("_id"))));
							intent.putExtra("tableName", Constant.CARD_TABLE_NAME);
							startActivity(intent);
							cancelOutAnimation();
						}
					} else {
						Intent intent = new Intent(mContext, RemarkActivity.class);
						intent.putExtra("id", Integer.parseInt(String.valueOf(cardMap.get("_id"))));
						intent.putExtra("tableName", Constant.CARD_TABLE_NAME);
						startActivity(intent);
						cancelOutAnimation();
					}
				}

			}
		});
		
		//交换名片数据
		contectsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mengbanImageView.setVisibility(View.GONE);
				Animation animation = (Animation) new ComposerButtonGrowAnimationOut(300);
				v.startAnimation(animation);
				startInAnimation();
				v.setEnabled(false);
				isInAnimation = true;
				
				Intent intent = new Intent(mContext, 
						AccurateSwapActivity.class);
				
				// Own card: the SMS text is built from the row returned by Utils.getMyCardMap, not
				// from cardMap. Every other branch builds a share string from cardMap, so the
				// nested branches give the same result.
				String smsBody = null;
				
				if (position == 0) { // 我的名片
					smsBody = Utils.buildSmsString(Utils.getMyCardMap(MyDatabaseHelper.getInstance(mContext, 
							Constant.SQLITTE_NAME, Constant.SQLITE_VERSION)));
				}else { //名片夹名片
					if (publicNum == 2) {
						if (position == 1) { //第一张默认名片
							smsBody = Utils.buildShareSmsString(cardMap);
						}else {
							smsBody = Utils.buildShareSmsString(cardMap);
						}
					}else {
						smsBody = Utils.buildShareSmsString(cardMap);
					}
				}
				
				intent.putExtra("SMS_BODY", smsBody);
				// Started through mContext, which is this activity.
				mContext.startActivity(intent);
				
				cancelOutAnimation();
				
			}
		});
		
		//编辑名片
		detailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Flags are cleared as in formworkBtn. Constant's static flags are process-wide,
				// and each branch below sets its own group before startActivity.
				Constant.IS_SCAN_CARD = false;
				Constant.isScanQrCoded = false;
				
				mengbanImageView.setVisibility(View.GONE);
				Animation animation = (Animation) new ComposerButtonGrowAnimationOut(300);
				v.startAnimation(animation);
				startInAnimation();
				v.setEnabled(false);
				Constant.isInAnimation = true;
				
				if (position == 0) {
					
					// Own card: the editor opens on the own-card table with the map as the
					// myCardMap extra; a null map shows the syncing message instead.
					if(cardMap != null) {
						Intent inputIntent = new Intent(mContext, CreateCardActivity.class);
						Constant.isMyCardDetails = true; //从我的名片点击编辑名片
						Constant.isSaveMyCardTable = true; //设置保存的数据表标示
						inputIntent.putExtra(Constant.SAVE_TABLE_NAME, Constant.MY_CARD_TABLE_NAME); //保存到我的名片表中
						Constant.isFromMain = false; //不是从主页面过来
						inputIntent.putExtra("myCardMap", (Serializable) cardMap);
						startActivity(inputIntent);
						cancelOutAnimation();
					}else {
						Utils.showResult(mContext, "数据同步中，请稍等...", Constant.warnInfoColor);
						
					}
					
				}else {
					if (publicNum == 2) {
						// The position-1 card uses action "ieinCard"; other cards use
						// "cardDetails" with isSaveMyCardTable false. Both pass the map as the
						// cardInfo extra.
						if (position == 1) { // 第一张默认名片
							Constant.isCardDetails = true; // 是否从名片详细界面进入
							Constant.isFromMain = false; // 判断从何处进入编辑界面
							Constant.isEditData = true;
							Intent inputIntent = new Intent(mContext, CreateCardActivity.class);
							inputIntent.setAction("ieinCard");
							inputIntent.putExtra("cardInfo", (Serializable) cardMap);
							startActivity(inputIntent);
							cancelOutAnimation();
							
						} else {
							
							Constant.isFromMain = false; // 判断从何处进入编辑界面
							Constant.isCardDetails = true; // 是否从名片详细界面进入
							Constant.isSaveMyCardTable = false; // 是否从名片夹列表查看名片
							Intent inputIntent = new Intent(mContext, CreateCardActivity.class);
							inputIntent.setAction("cardDetails");
							Constant.isEditData = true;
							Constant.isFromMain = false;
							inputIntent.putExtra("cardInfo", (Serializable) cardMap);
							startActivity(inputIntent);
							cancelOutAnimation();
						}
					} else {
						Constant.isFromMain = false; // 判断从何处进入编辑界面
						Constant.isCardDetails = true; // 是否从名片详细界面进入
						Constant.isSaveMyCardTable = false; // 是否从名片夹列表查看名片
						Intent inputIntent = new Intent(mContext, CreateCardActivity.class);
						inputIntent.setAction("cardDetails");
						Constant.isEditData = true;
						Constant.isFromMain = false;
						inputIntent.putExtra("cardInfo", (Serializable) cardMap);
						startActivity(inputIntent);
						cancelOutAnimation();
					}
				}
			}
		});
		
		importsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mengbanImageView.setVisibility(View.GONE);
				Animation animation = (Animation) new ComposerButtonGrowAnimationOut(300);
				v.startAnimation(animation);
				startInAnimation();
				v.setEnabled(false);
				Constant.isInAnimation = true;
				
				Constant.isSelectTemplate = false; //是不是从模板页面点击，设置为默认值
				
				// Own card: a contact is picked from the system contacts, and the result arrives
				// as request 1 in onActivityResult.
				if (position == 0) {
					
					//从系统通讯录选择联系人
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_PICK);
					intent.setData(ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, 1);
					//取消动画
					cancelOutAnimation();
					
				}else {
					if (publicNum == 2) {
						if (position == 1) { // 第一张默认名片
							
							// The address list comes from the last card-image tap; an empty list
							// shows no_data, otherwise createAddressDialog gets it with a title.
							centerBtn.setVisibility(View.GONE);
							
							//选择地址数据
							if (addressList.isEmpty()) {
								
								Utils.showResult(mContext, getResources().getString(R.string.no_data), Constant.warnInfoColor);
								
							}else {
								Utils.createAddressDialog(mContext, addressList, "请选择地址");
							}
							
						}else {
							
							centerBtn.setVisibility(View.GONE);
							
							//选择地址数据
							if (addressList.isEmpty()) {
								
								Utils.showResult(mContext, getResources().getString(R.string.no_data), Constant.warnInfoColor);
								
							}else {
								Utils.createAddressDialog(mContext, addressList, "请选择地址");
							}
						}
					}else {
						centerBtn.setVisibility(View.GONE);
						
						//选择地址数据
						if (addressList.isEmpty()) {
							
							Utils.showResult(mContext, getResources().getString(R.string.no_data), Constant.warnInfoColor);
							
						}else {
							Utils.createAddressDialog(mContext, addressList, "请选择地址");
						}
					}
				}
				
			}
		});
		
		helperBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mengbanImageView.setVisibility(View.GONE);
				Animation animation = (Animation) new ComposerButtonGrowAnimationOut(300);
				v.startAnimation(animation);
				startInAnimation();
				v.setEnabled(false);
				Constant.isInAnimation = true;
				
				if (position == 0) {
					
					Intent inputIntent = new Intent(mContext, MoreActivity.class);
					startActivity(inputIntent);
					cancelOutAnimation();
					
				}else {
					if (publicNum == 2) {
						if (position == 1) {
							centerBtn.setVisibility(View.GONE);
							Uri uri = Uri.parse("http://" + cardMap.get(Constant.c_website));
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							cancelOutAnimation();
						}else {
							centerBtn.setVisibility(View.GONE);
							Uri uri = Uri.parse("http://" + (String) cardMap.get(Constant.c_website));
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							cancelOutAnimation();
						}
					}else {
						centerBtn.setVisibility(View.GONE);
						Uri uri = Uri.parse("http://" + (String) cardMap.get(Constant.c_website));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						cancelOutAnimation();
					}
				}
			}
		});
		
		// This order fixes placement: scanBtn straight up at index 0, then clockwise every 45
		// degrees to importsBtn at 315.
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
	 * 取消动画
	 */
	private void cancelOutAnimation() {
		// Collapses only when the ring is open, then always hides the overlay and marks the ring
		// collapsed.
		if(isOutAnimation) {
			startInAnimation();
		}
		mengbanImageView.setVisibility(View.GONE);
		isInAnimation = true;
	}
	
	//往左上角飞
	private void startOutAnimation() {
		// Marks the ring open; each button i runs out-set i and is then enabled and shown.
		isOutAnimation = true;
		for (int i = 0; i < mList.size(); i++) {
			Button button = mList.get(i);
			Timer timer = new Timer();
			List<Object> list = new ArrayList<Object>();
			Animation animation = mOutAnimatinSets.get(i);
			list.add(button);
			list.add(animation);
			button.startAnimation(animation);
			button.setEnabled(true);
			button.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// As on the home screen: 1 is the contact picked by importsBtn, 2 the system camera's
		// photo from scanBtn, and 4 the crop of that photo, which is then read.
		switch (requestCode) {
		// A null data Intent skips the import. If there is no first row or the contact has no
		// phone number, the map keeps its Utils.initMap defaults but is still imported.
		case 1: // 导入联系人信息
			if (data != null) {
				Map<String, Object> map = Utils.initMap(new HashMap<String, Object>());
				// Cursor over the picked contact URI; only its first row is read, and it is closed
				// before leaving the branch.
				Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
				if (cursor.moveToFirst() && cursor.getInt(cursor
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
					String contactId = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					map.put(Constant.c_name, cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
					map = ContactsUtil.getPhone(contactId, map);
					map = ContactsUtil.getDetails(contactId, map);
				}
				cursor.close();
				// The import data goes through Constant.ImportInfoMap and isImport rather than
				// Intent extras; CreateCardActivity opens on the card table.
				Constant.ImportInfoMap = map;
				Constant.isImport = true;
				Intent intent = new Intent(mContext, CreateCardActivity.class);
				intent.putExtra(Constant.SAVE_TABLE_NAME, Constant.CARD_TABLE_NAME);
				startActivity(intent);
			}
			break;
		case 2: // 照相
			// Only RESULT_OK continues. The photo is decoded with a sample size that BitmapUtil
			// picks for a 1300x1300 limit.
			if (resultCode == RESULT_OK) {
				final Bitmap photo = BitmapFactory.decodeFile(imageFilePath,
						BitmapUtil.getOptionsSampleSize(imageFilePath, 1300, 1300));
				showPrgd("名片处理中...");
				// Sharpening runs off the UI thread; CropImage is opened for request 4 only after
				// Constant.cameraBitmap has been set.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// 锐化后交给裁剪页面
						Constant.cameraBitmap = BitmapHandlerUtils.sharp(photo);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						shutdownPrg();
						Intent intent = new Intent(mContext, CropImage.class);
						intent.putExtra("filePath", imageFilePath);
						startActivityForResult(intent, 4);
					}
				}.execute();
			}
			break;
		case 4: // 识别裁剪后的名片
			// The sharpened bitmap is recycled once crop returns, whatever the result code.
			if (Constant.cameraBitmap != null && !Constant.cameraBitmap.isRecycled()) {
				Constant.cameraBitmap.recycle();
			}
			// A cancelled crop, or no cropped image, skips OCR.
			if (!Constant.cancelCrop && CropImage.croppedImage != null) {
				// The rotated copy is saved, and deleted again if nothing is read.
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				// A copy rotated 90 degrees is saved under CARD_IMAGE_PATH with its path in
				// Constant.imagePath, while OCR runs on the unrotated cropped bitmap passed to
				// execute.
				Constant.imagePath = Utils.savePictureToSdCard(Utils.getPicture(Bitmap.createBitmap(
						CropImage.croppedImage, 0, 0, CropImage.croppedImage.getWidth(),
						CropImage.croppedImage.getHeight(), matrix, true)), Constant.CARD_IMAGE_PATH);
				showPrgd("名片识别中...");
				new AsyncTask<Bitmap, Void, CardItem[]>() {
					@Override
					protected CardItem[] doInBackground(Bitmap... params) {
						return CardOCR.GetCardInfo(params[0]);
					}

					@Override
					protected void onPostExecute(CardItem[] its) {
						shutdownPrg();
						// More than 3 items (at least 4) counts as a read. The action follows
						// Constant.scanMyCard from the scan dialog, and saveTableName goes along
						// as the target table.
						if (its != null && its.length > 3) {
							Intent intent = new Intent(mContext, CreateCardActivity.class);
							intent.setAction(Constant.scanMyCard ? "scanMyCard" : "scanFriendCard");
							Constant.isEditData = true;
							intent.putExtra("map", (Serializable) ScanUtil.getScanInfo(its));
							intent.putExtra(Constant.SAVE_TABLE_NAME, saveTableName);
							startActivity(intent);
						} else {
							Utils.showResult(mContext, "识别失败，请重新拍摄", Constant.errorInfoColor);
							Utils.deleteBitmapByPath(Constant.imagePath);
						}
						// The cropped bitmap is recycled on both outcomes, in onPostExecute after
						// the background OCR has finished with it.
						CropImage.croppedImage.recycle();
					}
				}.execute(CropImage.croppedImage);
			}
			break;
		default:
			break;
		}
		// super is called after handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a new file name under CARD_IMAGE_PATH, records the path through Utils.writeFileName,
	 * and passes it with saveTableName to CameraActivity, which is started without expecting a
	 * result.
	 */
	private void scanCard() {
		
		Intent intent = new Intent(mContext, CameraActivity.class);
		String path = Constant.CARD_IMAGE_PATH;
		String photoFileName = Utils.getFileName();
		Utils.hasSdCard();
		Constant.file = new File(path, photoFileName);
		File filePath;
		// The check is on the photo file, so mkdirs runs for every new name; on an existing
		// directory it just returns false.
		if (!Constant.file.exists()) {
			filePath = new File(Constant.file.getParent());
			filePath.mkdirs();
		}
		
		imageFilePath = path + photoFileName;
		Utils.writeFileName(mContext, imageFilePath);
		intent.putExtra("filePath", imageFilePath);
		intent.putExtra(Constant.SAVE_TABLE_NAME, saveTableName);
		startActivity(intent);
		cancelOutAnimation();
		Constant.IS_SCAN_CARD = true; //设置标示位
		
	}
	
	//往右下角转动飞
	public void startInAnimation() {
		// Marks the ring collapsed and hides the centre. Each button runs in-set i and is then set
		// GONE and disabled, so it can't be tapped while collapsed.
		isOutAnimation = false;
		centerBtn.setVisibility(View.GONE);
		for (int i = 0; i < mList.size(); i++) {
			Button button = mList.get(i);
			Timer timer = new Timer();
			List<Object> list = new ArrayList<Object>();
			Animation animation = mInAnimatinSets.get(i);
			list.add(button);
			list.add(animation);
			button.startAnimation(animation);
			button.setVisibility(View.GONE);
			button.setEnabled(false);
		}
	}
}
