/*
 * Runs one card-exchange round with a server. It picks the card shown on the home screen, uploads
 * it with the location and the privacy setting, and parses the cards the server sends back.
 * onCreate wires the views and starts a 40-second countdown on a Timer with a matching rotation.
 * It then either launches an AsyncTask or, when there is no network or no login, posts an error
 * code straight to the Handler. The Timer and the task never touch views: they send integer codes
 * to the Handler, which shows messages, opens WaitCheckActivity, AccurateSwapActivity or
 * LoginActivity, and finishes. State passes between threads through instance fields such as
 * sendMap, data, headImageBase, stateCode and stateContent, and through statics in Constant and
 * MainActivity.
 */
package com.prinerex.supercard.swap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.WaitCheckActivity;
import com.prinerex.supercard.addinfo.login.LoginActivity;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.utils.BitmapCache;
import com.prinerex.supercard.utils.HttpClientUtil;
import com.prinerex.supercard.utils.NetworkUtil;
import com.prinerex.supercard.utils.Utils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 功能：处理交换名片后，收到的名片数量，并更新到列表
 */

public class SwapCardActivity extends ParentActivity {

	/**
	 * Number of public card screens that come before the stored card list. Subtracting it from a
	 * screen position gives the list index, so with 2 public screens, position 3 maps to index 1.
	 */
	private int publicNum ;
	/**
	 * Message shown by the Handler's default branch. xmlParse fills it from PostScript, and
	 * onPostExecute overwrites it when no new card arrived.
	 */
	private String stateContent;
	private TextView timeTextView, stateTextView;
	private Button centerButton;
	private Intent asynDataIntent;
	private Context mContext;
	/**
	 * Seconds left on the countdown. It also sets the rotation duration, so 40 gives a 40000 ms
	 * animation.
	 */
	private int timeLength = 40;
	private Timer timer;
	private Animation inRotateAni;
	/**
	 * Start angle of the rotation, which runs down to 0 over the countdown: 17200 degrees in 40 s
	 * is 430 degrees per second.
	 */
	private float rotateAngle = 17200f;
	private Handler handler;
	private MyDatabaseHelper dbHelper;
	/**
	 * Card chosen by getSendBitmap on the worker thread or by the 292 branch. It stays null until
	 * one of them assigns it.
	 */
	Map<String, Object> sendMap = null;
	/**
	 * Base64 of the card image. Only getSendBitmap sets it, and only with encoding on;
	 * doInBackground resets it to empty right after the request.
	 */
	String data = "";
	private Map<String, Object> myCardMapInfo;
	private String stateCenter = "";
	private String authInfo;
	private AsyncTask<Void, Void, List<Map<String, Object>>> asyncTask;
	private Button cancelButton;
	private BitmapCache bitmapCache;
	private InputStream inputStream;
	private int eventType;
	private Map<String, Object> map;
	/**
	 * State value from the latest server reply. It stays -1 until a State tag is parsed, and the
	 * Handler's default branch sends the user to login when it is 15.
	 */
	int stateCode = -1;
	private InputStreamReader inputStreamReader;
	private XmlPullParser pullParser;
	public static Bitmap bitmap;
	private StringBuilder params;
	private int height;
	private int width;
	/**
	 * Base64 of the head image, set and cleared at the same points as data.
	 */
	String headImageBase = "";
	/**
	 * Table name passed to requestAsynData. getSendBitmap sets it according to which screen is
	 * current.
	 */
	private String tableName;
	private String cardJSONStr;
	private Runnable runnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swap_card_layout);
		
		MyApplication.getInstance().addActivity(this);

		mContext = this;
		
		//获得公共的名片数量
		publicNum = Utils.getPublicNum();

		// 获得我自己的名片信息
		myCardMapInfo = Utils.getMyCardMap(MyDatabaseHelper.getInstance(
				mContext, Constant.SQLITTE_NAME, Constant.SQLITE_VERSION));

		timeTextView = (TextView) findViewById(R.id.time_textView);
		centerButton = (Button) findViewById(R.id.center_button);
		stateTextView = (TextView) findViewById(R.id.state_textView);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		dbHelper = MyDatabaseHelper.getInstance(
				MyApplication.getContext(), Constant.SQLITTE_NAME,
				Constant.SQLITE_VERSION);
		// Screen 0 holds the user's own card, as getSendBitmap shows, and gets the swap text;
		// every other screen gets the recommend text.
		if (MainActivity.currentScreen == 0) {
			stateTextView.setText("正在交换名片");
		} else {
			stateTextView.setText("正在推荐名片");
		}

		// Cancelling stops the background task with interruption, which cuts short a sleeping sync
		// wait, and also stops the countdown, so neither posts a code after finish.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.showResult(mContext, "操作已取消", Constant.warnInfoColor);
				if (asyncTask != null) {
					asyncTask.cancel(true);
				}
				if (timer != null) {
					timer.cancel();
				}
				finish();
			}
		});

		// 圆内旋转动画，时长与倒计时一致
		inRotateAni = new RotateAnimation(rotateAngle, 0f,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		// Ties the spin length to the countdown, so a change to timeLength before this line
		// changes both.
		inRotateAni.setDuration(timeLength * 1000);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		// Created on the main thread in onCreate, so messages are handled there; the Timer and the
		// task post codes here instead of touching views.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 291:// 更新倒计时显示
					// timeLength is read when the message is handled, so the latest value is
					// shown.
					timeTextView.setText(String.valueOf(timeLength));
					break;

				case 295:
					centerButton.startAnimation(inRotateAni);
					break;

				// Sent by onPostExecute just before it opens WaitCheckActivity.
				case 293:
					Utils.showResult(mContext, "交换成功，请验证收到的名片",
							Constant.warnInfoColor);
					break;
				// Sent by the Timer once timeLength reaches 0. The task is cancelled and the user
				// falls back to AccurateSwapActivity.
				case 294:
					Utils.showResult(mContext, "连接超时,请重试...",
							Constant.errorInfoColor);
					if (asyncTask != null) {
						asyncTask.cancel(true);
					}
					
					Intent intent = new Intent(mContext,
							AccurateSwapActivity.class);
					startActivity(intent);
					finish();
					break;

				case 296:// 未登录
					Utils.showResult(mContext, "您还没有登陆，请先登录！！！",
							Constant.errorInfoColor);
					// FLAG_ACTIVITY_CLEAR_TOP brings back an existing LoginActivity in the task
					// and closes the activities above it.
					Intent loginIntent3 = new Intent(mContext,
							LoginActivity.class);
					loginIntent3
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(loginIntent3);
					finish();
					break;

				// Sent by doInBackground when the server reply is an empty string; it uses the
				// same fallback as the timeout.
				case 297:
					Utils.showResult(mContext, "服务端无响应内容,请重试...",
							Constant.errorInfoColor);
					if (asyncTask != null) {
						asyncTask.cancel(true);
					}
					
					Intent intent2 = new Intent(mContext,
							AccurateSwapActivity.class);
					startActivity(intent2);
					finish();
					break;

				case 292:
					Utils.showResult(mContext, "请检查网络...",
							Constant.errorInfoColor);
					Intent intent3 = new Intent(mContext,
							AccurateSwapActivity.class);
					// Code 292 is only sent before the task is created, so sendMap is filled here
					// with the card shown on the home screen.
					String msgBody = null;
					// With 2 public screens, position 1 uses the card from getIeinCardInfo;
					// otherwise, for example, publicNum 2 and position 4 read index 2 of the
					// nearest-contact list.
					if (MainActivity.position == 0) {
						msgBody = Utils.buildSmsString(Utils
								.getMyCardMap(MyDatabaseHelper
										.getInstance(mContext,
												Constant.SQLITTE_NAME,
												Constant.SQLITE_VERSION)));

					} else {
						// 取出当前选择的名片的信息，生成带图片的短信字符串，然后传递
						sendMap = publicNum == 2 && MainActivity.position == 1 ? Utils
								.getIeinCardInfo(dbHelper) : Utils.getNearestContactionList(
								dbHelper).get(MainActivity.position - publicNum);
						msgBody = Utils.buildShareSmsString(sendMap);

					}
					// The SMS text is handed to AccurateSwapActivity under the key SMS_BODY.
					intent3.putExtra("SMS_BODY", msgBody);
					mContext.startActivity(intent3);
					finish();
					break;
				// Any other code, such as 313 from onPostExecute, shows stateContent and closes
				// the screen. Server state 15 also routes to login first.
				default:
					Utils.showResult(mContext, stateContent,
							Constant.errorInfoColor);
					//如果是无用户权限，则跳转到登陆界面
					if(stateCode == 15){
						Intent loginIntent2 = new Intent(mContext,
								LoginActivity.class);
						loginIntent2
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(loginIntent2);
						finish();
					}else{
						finish();
					}
				
					break;
				}
				super.handleMessage(msg);
			}
		};

		// 启动旋转动画
		new Thread() {

			@Override
			public void run() {
				centerButton.startAnimation(inRotateAni);
				super.run();
			}
		}.start();

		// 每秒执行一次的倒计时
		timer = new Timer();
		// The first tick comes after 1 s, then one every second. Tick 1 makes timeLength 39, and
		// tick 40 brings it to 0 and posts 294.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 倒计时减一并刷新显示
				timeLength--;
				handler.sendEmptyMessage(291);
				if (timeLength <= 0) {
					handler.sendEmptyMessage(294);
				}
				// Plays sound 2 on odd counts, every other second: 39, 37, … down to 1.
				if (timeLength % 2 != 0) {
					MyApplication.soundPool.play(
							MyApplication.soundMap.get(2), 1, 1, 0, 0, 1);
				}
			}
		}, 1000, 1000);

		// A null network type posts 292, and an empty or null login code posts 296; only with both
		// present does the exchange task start.
		String netWorkType = NetworkUtil.getNetTypeName(mContext);
		authInfo = Utils.getLoginAuthInfo(mContext, "loginCode");
		if (netWorkType != null ) {
			if (authInfo != null && !"".equals(authInfo)) {
				asyncTask = new AsyncTask<Void, Void, List<Map<String, Object>>>() {
					// Loaded on the main thread when the task object is built, before
					// doInBackground runs; getSendBitmap indexes it by screen position.
					List<Map<String, Object>> list = Utils.getCardList(dbHelper);

					@Override
					protected List<Map<String, Object>> doInBackground(
							Void... param) {
						List<Map<String, Object>> carteList = null;

						// params is rebuilt for each run and dropped after the request, so the
						// large Base64 body is not kept.
						if (params != null) {
							params = null;
						}

						params = new StringBuilder();

						// 获得想要交换名片的bitmap

						sendMap = getSendBitmap(sendMap, false);

						
						try {
							System.out
									.println("隐私设置为非4");
							System.out.println(
									"同步id哦O(∩_∩)O~" + sendMap.get(Constant.c_id));
							// c_id为0且已登录时，先请求同步，等待同步完成
							if ("0".equals(String.valueOf(sendMap
									.get(Constant.c_id)))
									&& !"".equals(Utils.getLoginAuthInfo(
											MyApplication.getContext(),
											"loginCode"))) {
								System.out.println("请求同步执行了");
								Constant.isSyncSwapDataResult = false;
								requestAsynData(tableName, sendMap, Constant.SYNC_ADD);

								// The loop ends only when another component sets
								// Constant.isSyncSwapDataResult to true, or when cancel(true)
								// interrupts sleep. An interrupt lands in the outer catch, and the
								// task returns null.
								while (true) {
									Thread.sleep(1000);
									if (Constant.isSyncSwapDataResult) {
										System.out.println("同步数据完成了");
										break;
									} else {
										System.out.println("正在同步数据");
									}
								}

							}

							
								// 如果隐私设置不为4
								if (Utils.getPrivacySettingInfo(mContext) != 4) {
									
									// Second pass re-selects the card after any sync and now fills
									// data and headImageBase from its image files.
									sendMap = getSendBitmap(sendMap, true);
									
									cardJSONStr = Utils.cardInfoToJSON(sendMap,
											-1);
									
									Constant.templateId = 0 ;
									
									// Full body: auth, privacy setting, location, both images,
									// c_id and the card as JSON, built as concatenated XML
									// elements.
									params.append("<Auth>"
											+ authInfo
											+ "</Auth><ExchangeSet>"
											+ Utils.getPrivacySettingInfo(mContext)
											+ "</ExchangeSet><Longitude>"
											+ Constant.longitude
											+ "</Longitude><Latitude>"
											+ Constant.Latitude
											+ "</Latitude><Image>"
											+ data
											+ "</Image><HeadImage>"
											+ headImageBase
											+ "</HeadImage><Cid>"
											+ sendMap.get(Constant.c_id)
											+ "</Cid><CarteInfo>"
											+ cardJSONStr + "</CarteInfo>");
									
								} else {
									// 如果隐私设置为4
									System.out.println("隐私设置为4");
									// With privacy setting 4, the body carries only auth, the
									// setting, location and c_id, so no image or card JSON is
									// sent.
									params.append(
													"<Auth>"
													+ authInfo
													+ "</Auth><ExchangeSet>"
													+ Utils.getPrivacySettingInfo(mContext)
													+ "</ExchangeSet><Longitude>"
													+ Constant.longitude
													+ "</Longitude><Latitude>"
													+ Constant.Latitude
													+ "</Latitude><Cid>"
													+ sendMap.get(Constant.c_id)
													+ "</Cid>");
									System.out.println("222222222222222");
								}
							

							System.out.println("3333333333");
							
							// 向服务器发送请求交换名片
							String result = HttpClientUtil.httpRequest(
									NetworkUtil.getNetTypeName(mContext),
									MyApplication.URL, "00005", params);

							System.out.println(result);
							// Clears the Base64 strings right after the request, so they are not
							// held in memory during parsing.
							data = "";
							headImageBase ="";
							if (params != null) {
								params = null;
							}
							try {
								// MODE_PRIVATE replaces result.xml with the raw reply on each run.
								// A write failure is only printed and does not stop parsing.
								OutputStream os = mContext.openFileOutput(
										"result.xml", Context.MODE_PRIVATE);
								os.write(result.getBytes(), 0,
										result.getBytes().length);
								os.flush();
								os.close();
							} catch (Exception e) {
								e.printStackTrace();
							}

							// An empty reply posts 297 and the task returns null. A non-empty
							// reply is parsed, and the list is also published in
							// Constant.carteList.
							if (!"".equals(result)) {
								// 交换成功，返回解析后的xml数据
								carteList = xmlParse(result);
								Constant.carteList = carteList;

							} else {
								handler.sendEmptyMessage(297);
							}


						} catch (Exception e) {
						}
						// Any exception above, including an interrupted sync wait, leaves
						// carteList null, and onPostExecute ignores a null list.
						return carteList;
					}

					/** 获得要上传的名片信息，并按需生成图片的Base64数据 */
					private Map<String, Object> getSendBitmap(
							Map<String, Object> tempMap,
							boolean isGetBitmapBaseData) {
						// Picks the card by MainActivity.currentScreen. Screen 0 is the user's own
						// card. Screens other than the last come from the public card or the
						// stored list. On the last screen, the passed map is returned unchanged
						// and no image is decoded.
						Bitmap sendBitmap = null;
						Bitmap headBitmap = null;
						String headPath = "";

						if (MainActivity.currentScreen == 0) {

							// 当前为我的名片
							tempMap = myCardMapInfo;
							if (tempMap != null) {
								sendBitmap = BitmapFactory
										.decodeFile(String.valueOf(tempMap
												.get(Constant.c_image_path)));
								headPath = String.valueOf(tempMap
										.get(Constant.c_head_image_path));
							}

							if (!TextUtils.isEmpty(headPath)) {
								Log.d("---是目录么？", headPath + "");
								headBitmap = BitmapFactory.decodeFile(headPath);
							}

							tableName = Constant.MY_CARD_TABLE_NAME;
						} else if (MainActivity.currentScreen != MainActivity.count - 1) {
							// With two public screens, screen 1 takes getIeinCardInfo and leaves
							// tableName and both bitmaps unset, so no image is encoded for it.
							if (Utils.getPublicNum() == 2) {
								if (MainActivity.currentScreen == 1) {
									// 底部推荐名片，直接读取数据库，不用传递数据
									tempMap =Utils.getIeinCardInfo(dbHelper);
								} else {
									// The index is the screen minus the public count, so publicNum
									// 2 and currentScreen 3 read list index 1.
									tempMap = list.get(MainActivity.currentScreen
											- publicNum);
									String path = String.valueOf(tempMap
											.get(Constant.c_image_path));
									String headPath1 = String.valueOf(tempMap
											.get(Constant.c_head_image_path));
									sendBitmap = BitmapFactory.decodeFile(path);
									if (!TextUtils.isEmpty(headPath1)) {
										headBitmap = BitmapFactory
												.decodeFile(headPath1);
									}
									tableName = Constant.CARD_TABLE_NAME;
								}
							} else {
								tempMap = list.get(MainActivity.currentScreen
										- publicNum);
								String path = String.valueOf(tempMap
										.get(Constant.c_image_path));
								String headPath1 = String.valueOf(tempMap
										.get(Constant.c_head_image_path));
								sendBitmap = BitmapFactory.decodeFile(path);
								if (!TextUtils.isEmpty(headPath1)) {
									headBitmap = BitmapFactory
											.decodeFile(headPath1);
								}

								tableName = Constant.CARD_TABLE_NAME;
							}
						}
						// Encoding happens only on the second call. On the first call, data and
						// headImageBase keep whatever they already hold.
						if (isGetBitmapBaseData) {
							System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>,<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<"+sendBitmap);
							if (sendBitmap != null) {
								data = Base64.encodeToString(
										Utils.getPicture(sendBitmap),
										Base64.DEFAULT);
								Log.d("-------------data-------------",
										data.length() + "");
							} else {
								data = "";
							}
							if (headBitmap != null) {
								headImageBase = Base64.encodeToString(
										Utils.getPicture(headBitmap),
										Base64.DEFAULT);
							} else {
								headImageBase = "";
							}
						}
						// Bitmaps are recycled before returning because only the Base64 strings
						// are used afterwards; every call decodes the files again.
						if (headBitmap != null && !headBitmap.isRecycled()) {
							headBitmap.recycle();
						}
						if (sendBitmap != null && !sendBitmap.isRecycled()) {
							sendBitmap.recycle();
						}

						return tempMap;
					}

					@Override
					protected void onPostExecute(
							List<Map<String, Object>> result) {
						try {
							// A null list does nothing here, so a 297 already posted or the
							// countdown's 294 decides what follows.
							if (result == null) {

							} else {
								// A non-empty list means the reply held at least one card that is
								// not yet in the local database.
								if (result.size() > 0) {
									handler.sendEmptyMessage(293);

									// 与服务器交互成功，倒计时取消
									if (timer != null) {
										timer.cancel();
									}
									Intent intent = new Intent(
											SwapCardActivity.this,
											WaitCheckActivity.class);
									startActivity(intent);
									finish();
								} else if (result.size() == 0) {

									// For an empty list, privacy setting 2 gets the privacy hint
									// and other settings get the no-card hint. Both go through
									// code 313 to the Handler's default branch.
									if (Utils.getPrivacySettingInfo(mContext) == 2) {
										System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
										stateContent = "无法接收名片，请更改您的隐私设置";
										handler.sendEmptyMessage(313);
									} else {
										System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<,");
										stateContent = "当前没有需要交换的名片！";
										handler.sendEmptyMessage(313);
									}

								}
							}

						} catch (Exception e) {
						}
						super.onPostExecute(result);
					}

				}.execute();
			} else {
				handler.sendEmptyMessage(296);
			}
		} else {
			handler.sendEmptyMessage(292);
		}

	}

	/**
	 * Stops everything this screen may have started: the countdown, the service when its intent is
	 * set, and the task. It also drops the Base64 strings.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("----onDestory", "----交换");

		data = null;
		headImageBase =null;
		if (timer != null) {
			timer.cancel();
		}
		if (asynDataIntent != null) {
			stopService(asynDataIntent);
		}

		if (asyncTask != null) {
			// cancel(true) interrupts the worker, and AsyncTask skips onPostExecute for a
			// cancelled task, so no navigation follows destruction.
			asyncTask.cancel(true);
			asyncTask = null;
		}
		System.gc();
	}

	/**
	 * Xml解析函数
	 * 
	 * @param result
	 *            服务器返回的xml字符串
	 * @return 交换过来的卡包的名片列表
	 */
	private List<Map<String, Object>> xmlParse(String result) {
		// Walks the reply with a pull parser. State, PostScript and Total are read at top level,
		// and each carte element becomes one map whose keys are the child tag names. Any exception
		// is printed, and the list built up to that point is returned.
		System.out.println("解析中");
		List<Map<String, Object>> carteList = null;
		try {

			pullParser = XmlPullParserFactory.newInstance().newPullParser();
			pullParser.setInput(new StringReader(result));
			eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, which the equals calls on literals and
				// constants tolerate.
				String nodeName = pullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the first event, so the list exists before any carte end
					// tag adds to it.
					carteList = new ArrayList<Map<String, Object>>();
					break;

				case XmlPullParser.START_TAG:
					if ("State".equals(nodeName)) {
						// A non-numeric State throws NumberFormatException. The catch below then
						// returns whatever list was already built.
						stateCode = Integer.parseInt(pullParser.nextText());
						System.out.println("stateCode="+stateCode);
					}

					if ("PostScript".equals(nodeName)) {
						stateContent = pullParser.nextText();
						System.out.println(stateContent);
					}
					// Total is only read and printed; the list size comes from the carte elements
					// alone.
					if ("Total".equals(nodeName)) {
						int Total = Integer.parseInt(pullParser.nextText());
						System.out.println(Total);
					}
					if ("carte".equals(nodeName)) {
						// Each carte start begins a new map with c_is_me preset to 0. A child tag
						// matching Constant.c_is_me later replaces that value with its text as a
						// String.
						map = new HashMap<String, Object>();
						map.put(Constant.c_is_me, 0);
					}
					// Each child tag whose name equals one of these keys is stored via nextText
					// under its own name; other tags are skipped.
					if (map != null) {

						if ("id".equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if ("c_id".equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_name.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_company.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_company2.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}

						if (Constant.c_company3.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_dept.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_job.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_officephone.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_officephone2.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_officephone3.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_mobile_number.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_mobile_number2.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_address.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_address2.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_email.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_email2.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_fax.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_fax2.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_fax3.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_website.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_zipcode.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_qq.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_msn.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_skype.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_wangwang.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_weibo.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_introduction.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_group_name.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_like.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_birthday.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_remark.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_template_id.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_sex.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_style_id.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						
						if (Constant.c_image_path.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_qrcode_image_path.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_head_image_path.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_signatrue.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_createtime.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_last_update.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_is_me.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());
						}
						if (Constant.c_uid.equals(nodeName)) {
							map.put(nodeName, pullParser.nextText());

						}
					}
					break;
				case XmlPullParser.END_TAG:
					// A finished card is added only if Utils.mapIsHas says it is not already in
					// the database, so a reply of known cards yields an empty list.
					if ("carte".equals(nodeName)) {

						// 判断是否存在，不存在则添加，有点繁琐
						if (!Utils
								.mapIsHas(dbHelper.getReadableDatabase(), map)) {
							carteList.add(map);
						}
					}
					break;
				default:
					break;
				}
				// nextText has already moved to the end tag of the element it read, so next()
				// continues after it.
				eventType = pullParser.next();
			}

			System.out.println("还有没有需要交换的名片呢？" + carteList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return carteList;
	}
	
	  @Override
	  protected void onPause() {
		  // The countdown stops when the screen leaves the foreground. A cancelled java.util.Timer
		  // accepts no new tasks, and this file schedules it only in onCreate, so no 294 timeout
		  // follows a pause.
		  super.onPause();
		  if(timer!=null){
				timer.cancel();
			}
	  }
	

}
