/*
 * Keeps the local card tables and the server in step, each sync on its own background thread. A
 * broadcast, or a start intent that carries auth, gives the receiver a sync type, a table name and
 * an optional card map, and the receiver then runs a download, modify or add while it holds one
 * lock over the shared fields. A download asks for cards changed since the stored time version and
 * writes the login user's cards, with saved images and a new QR code, to the local tables. It then
 * uploads every row still marked unsynced and sends the cached deletions. Server replies are XML,
 * and State, Cid and Update_time are parsed into fields that the calling method reads afterwards,
 * so two syncs must never run at once.
 */
package com.prinerex.supercard.cardfolder.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.utils.NetworkUtil;
import com.prinerex.supercard.utils.Resolution;
import com.prinerex.supercard.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Binding is not supported, so work starts only through the registered receiver or onStartCommand,
 * and each sync waits for MAP_LOCKER on a new thread.
 */
public class SyncNoUpLoadDataAddService extends Service {

	/**
	 * Holds the rows of the cursor being uploaded, as maps. synNoUpLoadCardInfo looks a row up by
	 * cursor position, so the order of this list must match the cursor order.
	 */
	private List<Map<String, Object>> list;

	/**
	 * Holds the own card, read during a download. The code only tests it for null, to choose
	 * between updating row _id 1 and inserting a new row.
	 */
	private Map<String, Object> myCardInfo;

	private Intent synIntent;

	/**
	 * Every sync locks on this object, both the receiver thread and each sync method. Java
	 * monitors are reentrant, so the nested synchronized blocks on the same thread do not block.
	 */
	private byte[] MAP_LOCKER = new byte[1];

	/**
	 * Holds the card that the current sync works on. Each broadcast replaces it with the cardMap
	 * extra, which may be null, and synNoUpLoadCardInfo replaces it with each unsynced row in
	 * turn.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * Holds the cards that xmlParse read from the last reply. Only cards whose c_uid equals the
	 * login uid are written locally.
	 */
	private List<Map<String, Object>> cardList = new ArrayList<Map<String, Object>>();

	/**
	 * Both come from the intent extras. A null or empty auth skips the sync, and uid is added to
	 * the card map and compared with the owner of each downloaded card.
	 */
	private String auth = "";
	private String uid = "0";

	/**
	 * Scratch values for synNoUpLoadCardInfo. imageData and headImageBase are set to null after
	 * each request.
	 */
	String stateContent = "";
	String headPath = "";
	String imagePath = "";
	String imageData = "";
	String headImageBase = "";
	private String cardJSONStr;

	/**
	 * timeVersion holds the Update_time of the last parsed reply. It is stored as the new time
	 * version after a successful sync, and the next download request sends it.
	 */
	private String act;
	private String timeVersion;

	private MyDatabaseHelper dbHelper;
	private SQLiteDatabase db;
	String result = "";
	/**
	 * Both are read from each broadcast. tableName chooses which local table syncAdd and syncMod
	 * mark as synced.
	 */
	private String syncType = "";
	private String tableName = "";
	private Bitmap bitmap;
	private Bitmap headBitmap;

	// state状态
	int stateCode = -1;

	/**
	 * Server card id shared between the methods. syncDown sets it for each downloaded card,
	 * synNoUpLoadCardInfo sets it from a reply's Cid, and syncAdd sends its current value in the
	 * card JSON.
	 */
	int c_id = 0;

	// 服务器返回的cid;
	private int insertCId = 0;

	/**
	 * Result of the last local update in syncAdd. When it is true, the old local image files of
	 * that card are deleted.
	 */
	private boolean success = false;

	// 服务是否已销毁,用于中断正在进行的同步
	boolean isStop = false;

	// 执行同步的广播接收者
	private ExecSyncBrodercastReceiver execSyncBrodercastReceiver = null;

	/**
	 * Returning null means clients cannot bind to this service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("启动服务了，同步数据的服务");
		// 获取同步的广播
		execSyncBrodercastReceiver = new ExecSyncBrodercastReceiver();

		// Only EXEC_SYNC_ACTION reaches the receiver. On Android 13 and later it is registered as
		// not exported, so broadcasts from other apps are not delivered to it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.EXEC_SYNC_ACTION);
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(execSyncBrodercastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(execSyncBrodercastReceiver, filter);
		}
		System.out.println("注册了同步数据的广播");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started with a login: its first download runs here, since a SYNC_DOWN broadcast sent
		// before onCreate registered the receiver is lost.
		if (intent != null && intent.hasExtra("auth")) {
			// Calls onReceive directly so that the same thread-and-lock path runs. The copied
			// intent keeps auth, uid and the other extras, but the sync type is forced to a
			// download.
			execSyncBrodercastReceiver.onReceive(this,
					new Intent(intent).putExtra(Constant.SYNC_TYPE, Constant.SYNC_DOWN));
		}
		// If the process is killed, the service is not recreated until something starts it again.
		return Service.START_NOT_STICKY;
	};

	public class ExecSyncBrodercastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			final Intent intt = intent;
			// 采用多线程同步操作
			new Thread() {
				@Override
				public void run() {
					// An exception in any sync ends only this thread. The stack trace is printed
					// and the lock is released.
					try {
						// One sync at a time: the fields below are shared by every sync of this service.
						synchronized (MAP_LOCKER) {
							if (intt != null) {
								Log.d(" ----接收到了广播", "ExecSyncBrodercastReceiver");
								// Every broadcast overwrites these shared fields, which is why
								// they are read and used only inside the lock.
								tableName = intt.getStringExtra(Constant.SAVE_TABLE_NAME);
								syncType = intt.getStringExtra(Constant.SYNC_TYPE);
								auth = intt.getStringExtra("auth");
								uid = intt.getStringExtra("uid");

								// The card extra becomes the shared map. The login uid is put
								// under c_uid so that later steps see it as the owner.
								map = (Map<String, Object>) intt.getSerializableExtra("cardMap");
								if (map != null) {
									map.put(Constant.c_uid, uid);
								}
								// A missing or empty auth ends the broadcast with no request and
								// no result broadcast.
								if (auth != null && !"".equals(auth)) {
									// 同步down
									if (Constant.SYNC_DOWN.equals(syncType)) {
										Log.d("--同步down", "同步down");
										syncDown();

										// 同步mod
									} else if (Constant.SYNC_MOD.equals(syncType)) {
										Log.d("--同步Mod", "同步Mod");
										// c_id为0且未同步的名片是离线时添加的,需要走add
										if (map == null || !("0".equals(map.get(Constant.c_id).toString()) && "0".equals(map.get(Constant.c_syn).toString()))) {
											// Example: a map with c_id "0" and c_syn "0" goes to
											// syncAdd. A map with c_id "12", or with c_syn "1",
											// goes to syncMod, and so does a null map.
											syncMod();
										} else {
											syncAdd();
										}
										// 同步add
									} else if (Constant.SYNC_ADD.equals(syncType)) {
										Log.d("--同步Add", "同步Add");
										syncAdd();
									}
								}
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}.start();

		}

	}

	/**
	 * Downloads the changed cards, writes the login user's cards into the local tables, then
	 * uploads unsynced rows and sends cached deletions. The upload and delete steps run even when
	 * the download reply is empty. A stop found during the card loop returns early and skips them.
	 */
	private void syncDown() {
		synchronized (MAP_LOCKER) {
			// This local map hides the field. It is only the starting map passed to xmlParse and
			// is never added to the parsed list.
			final Map<String, Object> map = new HashMap<String, Object>();
			dbHelper = MyDatabaseHelper.getInstance(MyApplication.getContext(), Constant.SQLITTE_NAME, Constant.SQLITE_VERSION);
			System.out.println("开始发送请求");
			String oldTimeVersion = Utils.getTimeVersion(MyApplication.getContext());
			act = "down";
			// The only input to the download request is the stored time version, wrapped as a
			// one-field JSON object.
			String cardJSONStr = "{\"update_time\":\"" + oldTimeVersion + "\"}";
			db = MyDatabaseHelper.getInstance(MyApplication.getContext(), Constant.SQLITTE_NAME, Constant.SQLITE_VERSION).getWritableDatabase();
			// This request uses the auth from the intent. The upload and delete requests below use
			// the stored loginCode instead.
			result = Utils.sendRequest(auth, act, "", "", "", cardJSONStr);
			System.out.println("5555");
			if (!TextUtils.isEmpty(result)) {
				// xmlParse also refreshes stateCode, insertCId and timeVersion from the reply.
				// timeVersion is stored only after every card has been handled.
				cardList = xmlParse(result, map);
				if (cardList.size() > 0) {
					// 联网数据是否插入到自己数据库
					boolean isInsertData = Utils.getIsInsertData(MyApplication.getContext());
					System.out.println("3333");
					if (cardList.size() > 0) {
						Date nowDate = new Date();
						SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// Formatted once, so every card updated in this batch gets the same
						// c_last_update.
						String lastUpdate = dateformat.format(nowDate);
						if (!"".equals(uid)) {
							// uid must parse as an integer. A null uid gets past the empty check,
							// then parseInt throws and the receiver's catch ends the sync.
							int loginUid = Integer.parseInt(uid);
							System.out.println("cardList.size=)))))))))))))))))))))))))))))))))))))====" + cardList.size());
							for (Map<String, Object> cardMap : cardList) {
								Log.d("是否是停止了", isStop + "");
								// onDestroy sets isStop. Checking it for each card lets a
								// destroyed service stop writing cards, and the early return skips
								// the uploads and deletions.
								if (isStop) {
									sendSyncDataSucceedBrocast(true, false);
									return;
								}
								if (!"".equals(String.valueOf(cardMap.get(Constant.c_uid)))) {
									// Cards of other owners are skipped. For example, with login
									// uid 7, a card with c_uid 9 is neither saved nor deleted.
									if (Integer.parseInt(String.valueOf(cardMap.get(Constant.c_uid))) == loginUid) {
										System.out.println("*******************************************" + cardMap);
										// 根据服务器返回的图片地址下载名片图片
										c_id = Integer.parseInt(String.valueOf(cardMap.get(Constant.c_id)));
										// 没有图片的名片不沿用上一张的图片
										Constant.imagePath = "";
										// A failed download leaves the path empty. A successful
										// one saves the bytes in the card image folder and puts
										// that local path in place of the server's relative path.
										if (cardMap.get(Constant.c_image_path) != null && !"".equals(cardMap.get(Constant.c_image_path))) {
											// Server image paths are relative, so IMAGE_URL is put
											// in front of them before downloading.
											Bitmap bitmap = Utils.getNetImage(MyApplication.IMAGE_URL + cardMap.get(Constant.c_image_path));
											if (bitmap != null) {
												byte[] data = Utils.getPicture(bitmap);
												Constant.imagePath = Utils.savePictureToSdCard(data, Constant.CARD_IMAGE_PATH);
											} else {
												Constant.imagePath = "";
											}
										}
										cardMap.put(Constant.c_image_path, Constant.imagePath);
										System.out.println("名片 地址是：==============================" + Constant.imagePath);
										// headPath is local, so each card starts with an empty
										// head path and keeps it when there is no head image or
										// the download fails.
										String headPath = "";
										if (cardMap.get(Constant.c_head_image_path) != null && !"".equals(cardMap.get(Constant.c_head_image_path))) {
											headBitmap = Utils.getNetImage(MyApplication.IMAGE_URL + cardMap.get(Constant.c_head_image_path));
											if (headBitmap != null) {
												byte[] headData = Utils.getPicture(headBitmap);
												headPath = Utils.savePictureToSdCard(headData, Constant.CARD_HEAD_PATH);
											}
										}
										cardMap.put(Constant.c_head_image_path, headPath);

										// 生成二维码，保存在SD卡
										try {
											// The QR path already in the map is deleted first. Any
											// failure while creating or saving the QR image is
											// printed, and the card is still written without a new
											// QR path.
											String delQrCodeImagePath = cardMap.get(Constant.c_qrcode_image_path) + "";
											if (!TextUtils.isEmpty(delQrCodeImagePath)) {
												Utils.deleteBitmapByPath(delQrCodeImagePath);
											}

											// The QR code is built from the card map after both
											// image paths have been replaced with local paths.
											String qrCodePath = Utils.savePictureToSdCard(Utils.getPicture(Resolution.createQrCode(cardMap)),
													Constant.CARD_QRCODE_PATH);
											Log.d("二维码名片路径：", qrCodePath);
											cardMap.put(Constant.c_qrcode_image_path, qrCodePath);
										} catch (Exception e) {
											e.printStackTrace();
										}

										System.out.println("头像地址是：==============================" + headPath);
										// 添加数据同步标记
										cardMap.put(Constant.c_syn, 1);

										// 如果是删除了的名片直接在本地数据库删除
										if ("1".equals(cardMap.get(Constant.is_delete))) {
											// Deletions go to the contacts table, matched by c_id.
											System.out.println("删除的id是：" + c_id);
											delete(db, Constant.CARD_TABLE_NAME, c_id);
										} else {
											if ("1".equals(cardMap.get(Constant.c_is_me))) {
												// When an own-card row exists it is updated as row
												// _id 1. Otherwise the card is inserted.
												myCardInfo = Utils.getMyCardMap(dbHelper);
												System.out.println("***********************>>>>>>>>>>>>>>>>>>>>>>>>>" + myCardInfo);
												if (myCardInfo != null) {
													System.out.println("插入111我的名片");
													try {
														// A failed update is printed, and the loop moves on
														// to the next card.
														Utils.updateForCard(db, Constant.MY_CARD_TABLE_NAME, cardMap, Constant._id, 1);
													} catch (Exception e) {
														e.printStackTrace();
													}

												} else {
													System.out.println("插入我222的名片");
													if (isStop) {
														sendSyncDataSucceedBrocast(true, false);
														return;
													}
													Utils.insertData(db, Constant.MY_CARD_TABLE_NAME, cardMap);
													System.out.println("自己的名片是》》》》》》》》》》》》》》》》" + cardMap);
												}
											} else {
												// 如果自己的数据库已插入了服务器中的数据,那么对应的名片都进行更新
												if (isInsertData) {
													// Once a download has finished before (isInsertData
													// is true), other users' cards are updated in place
													// by c_id and given this batch's time. Before that,
													// they are inserted.
													System.out.println("更新别人的名片");
													cardMap.put(Constant.c_last_update, lastUpdate);
													Utils.updateForCard(db, Constant.CARD_TABLE_NAME, cardMap, Constant.c_id, c_id);

													// 否则根据状态插入到数据库
												} else {
													// On the first download only cards with is_delete
													// "0" are inserted. The value "1" was handled above,
													// so any other value is logged and skipped.
													if ("0".equals(cardMap.get(Constant.is_delete))) {
														System.out.println("别人的名片》》》》》》》》》》》》》》》》" + cardMap);
														System.out.println("插入别人的名片");
														// This stop returns without the result broadcast
														// that the other stop checks send.
														if (isStop) {
															return;
														}
														Utils.insertData(db, Constant.CARD_TABLE_NAME, cardMap);
													} else {
														Log.d("--*****", "等于1");

													}
												}
											}
										}

										// 发送广播刷新联系人列表
										Intent intent = new Intent(Constant.ACTION_RECEIVER);
										// Sent after each own card, so the contact list refreshes
										// while the batch is still running.
										sendBroadcast(intent);
									}

								}
							}

							// Reports the batch with a toast before saving the flags. isInsertData
							// then makes later downloads update cards instead of inserting them,
							// and the reply's Update_time becomes the stored time version.
							sendSyncDataSucceedBrocast(false, true);

							// 关闭数据的刷新
							Utils.writeIsInsertData(MyApplication.getContext(), true);
							// 每次同步完成后，更新版本号
							Utils.writeTimeVersion(MyApplication.getContext(), timeVersion);

						}
					}
				}
			}

			// Every path that gets here sends this broadcast, even after a completed batch. So
			// after a finished download, Constant.synDataSucceed ends as true and the last
			// broadcast asks for no toast.
			sendSyncDataSucceedBrocast(true, false);

			// Both tables are read in full. A c_syn of 0 marks a local change that the server has
			// not yet accepted.
			Cursor myCardCursor = dbHelper.getReadableDatabase().rawQuery("select * from " + Constant.MY_CARD_TABLE_NAME, null);
			myCardCursor.moveToFirst();
			Cursor cardCursor = dbHelper.getReadableDatabase().rawQuery("select * from " + Constant.CARD_TABLE_NAME, null);
			cardCursor.moveToFirst();
			if (myCardCursor.getCount() > 0) {
				// 先上传自己的名片数据
				int syn = myCardCursor.getInt(myCardCursor.getColumnIndex(Constant.c_syn));// 0是未同步,1是已同步
				// Only the first own-card row is checked. synNoUpLoadCardInfo then walks the whole
				// cursor and uploads every unsynced row in it.
				if (syn == 0) {
					System.out.println("同步自己的数据");
					// stateCode is passed by value, so replies parsed during the upload leave the
					// field unchanged.
					synNoUpLoadCardInfo(myCardCursor, stateCode, Constant.MY_CARD_TABLE_NAME);
				}
			}
			// 向服务器上传自己新添加的名片数据
			if (cardCursor.getCount() > 0) {

				cardCursor.moveToFirst();
				// synNoUpLoadCardInfo rewinds the cursor and walks every row itself, leaving the
				// cursor past the end. This loop therefore stops after the first unsynced row, and
				// by then every unsynced row of the table has been sent.
				while (!cardCursor.isAfterLast()) {

					int syn = cardCursor.getInt(cardCursor.getColumnIndex(Constant.c_syn));

					if (syn == 0) {

						synNoUpLoadCardInfo(cardCursor, stateCode, Constant.CARD_TABLE_NAME);
					}

					cardCursor.moveToNext();
				}
			}

			myCardCursor.close();
			cardCursor.close();
			// 获取数据库删除名片的数组

			String delArray = Utils.getDelIdArray(MyApplication.getContext());
			// Deletions are sent only when ids are cached and a loginCode is stored. The State in
			// the reply decides whether the cache is cleared.
			if (!"".equals(delArray)) {
				if (!"".equals(Utils.getLoginAuthInfo(MyApplication.getContext(), "loginCode"))) {
					String act = "del";
					// 一次请求中执行删除多个id,个数以逗号隔开
					String result = Utils.sendRequest(Utils.getLoginAuthInfo(MyApplication.getContext(), "loginCode"), act, "", "", delArray, "");

					try {
						// Writes the raw reply to a result.xml file, replacing the previous one. A
						// write failure is printed and the sync continues.
						OutputStream output = new FileOutputStream("mnt/sdcard/result.xml");
						output.write(result.getBytes(), 0, result.getBytes().length);
						output.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (!"".equals(result)) {
						try {
							// Only State is read from this reply, and it overwrites the stateCode
							// field.
							XmlPullParser parser = Xml.newPullParser();
							parser.setInput(new StringReader(result));

							int eventType = parser.getEventType();

							while (eventType != XmlPullParser.END_DOCUMENT) {
								switch (eventType) {
								case XmlPullParser.START_TAG:
									String name = parser.getName();
									if ("State".equals(name)) {

										// A non-numeric State throws. The catch below handles it,
										// and stateCode keeps its earlier value.
										stateCode = Integer.parseInt(parser.nextText());
									}

									break;
								case XmlPullParser.END_TAG:

									break;

								}

								eventType = parser.next();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// 删除成功后,清空缓存的待删除id
			if (stateCode == 0) {
				// When no del request was sent, stateCode here still holds the State of the
				// download reply parsed earlier.
				Utils.writeDelIdArray(MyApplication.getContext(), "");
			}
		}
	}

	// 发送同步结果广播,通知UI刷新
	private void sendSyncDataSucceedBrocast(boolean isSynDataSucceed, boolean isShowToast) {
		Intent intent = new Intent(Constant.ACTION_RECEIVER);
		// The success flag goes into the static Constant.synDataSucceed, not the intent. Only the
		// choice of toast travels as an extra.
		Constant.synDataSucceed = isSynDataSucceed;
		intent.putExtra(Constant.IS_SHOW_TOP_TOAST, isShowToast);// 是否显示顶部提示
		sendBroadcast(intent);// 发送广播通知UI刷新
	}

	// 执行同步ADD
	private void syncAdd() {
		// Uploads the shared map as a new card. It then writes the returned Cid into the newest
		// local row and replaces that row's images with the server's copies.
		synchronized (MAP_LOCKER) {
			// db is reused below to look up the old image paths and to update the row.
			db = MyDatabaseHelper.getInstance(MyApplication.getContext(), Constant.SQLITTE_NAME, Constant.SQLITE_VERSION).getReadableDatabase();
			String act = "add";
			String imageData = "";
			String headImageBase = "";
			// The card image is read from its local file, compressed by Utils.getPicture and sent
			// as Base64. A missing file, or one that cannot be decoded, sends an empty string.
			if (map.get(Constant.c_image_path) != null && !"".equals(String.valueOf(map.get(Constant.c_image_path)))) {
				bitmap = BitmapFactory.decodeFile((String) map.get(Constant.c_image_path));
				if (bitmap != null) {
					imageData = Base64.encodeToString(Utils.getPicture(bitmap), Base64.DEFAULT);
				}

				// Recycled right after encoding, so the pixel memory is freed before the request
				// is sent.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			}
			System.out.println("------map===-------" + map);
			if (map.get(Constant.c_head_image_path) != null && !"".equals(String.valueOf(map.get(Constant.c_head_image_path)))) {
				Bitmap headBitmap = BitmapFactory.decodeFile((String) map.get(Constant.c_head_image_path));
				if (headBitmap != null) {
					headImageBase = Base64.encodeToString(Utils.getPicture(headBitmap), Base64.DEFAULT);
				}

				if (headBitmap != null && !headBitmap.isRecycled()) {
					headBitmap.recycle();
				}
			}

			// The card id comes from the shared c_id field, not from the map.
			String cardJSONStr = Utils.cardInfoToJSON(map, c_id);
			// Authenticates with the stored loginCode, not the auth from the intent.
			String result = Utils.sendRequest(Utils.getLoginAuthInfo(MyApplication.getContext(), "loginCode"), act, imageData, headImageBase, "", cardJSONStr);

			if (!"".equals(result)) {
				try {
					OutputStream output = new FileOutputStream("mnt/sdcard/result.xml");
					output.write(result.getBytes(), 0, result.getBytes().length);
					output.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// xmlParse reassigns only its own parameter, so the new per-card maps go into
				// cardList and the field map stays the uploaded card. stateCode, insertCId and
				// timeVersion are refreshed from the reply.
				try {
					// 解析返回的数据
					cardList = xmlParse(result, map);
					System.out.println("insertCId=>>>>" + insertCId);
					// Both conditions must hold. For example, State 0 with Cid 0 leaves the local
					// row unsynced.
					if (stateCode == 0 && insertCId > 0) {
						int _id = 0;
						Log.d("-------同步添加请示表名", tableName + "---");
						// 根据表名取得刚添加的名片的_id
						Cursor cardCursor = null;
						// The new row is found by table: the first row of the own-card table, or
						// the last row that the contacts query returns. This relies on the card
						// just added being the last row.
						if (Constant.MY_CARD_TABLE_NAME.equals(tableName)) {
							cardCursor = MyDatabaseHelper.getInstance(MyApplication.getContext(), Constant.SQLITTE_NAME, Constant.SQLITE_VERSION)
									.getReadableDatabase().rawQuery("select * from " + Constant.MY_CARD_TABLE_NAME, null);
							if (cardCursor.getCount() > 0) {
								// 自己的名片肯定只有一个
								cardCursor.moveToFirst();
								// _id is read as a string and parsed. With no rows it stays 0.
								_id = Integer.parseInt(cardCursor.getString(cardCursor.getColumnIndex("_id")));
							}
						} else {
							cardCursor = MyDatabaseHelper.getInstance(MyApplication.getContext(), Constant.SQLITTE_NAME, Constant.SQLITE_VERSION)
									.getReadableDatabase().rawQuery("select * from " + Constant.CARD_TABLE_NAME, null);
							if (cardCursor.getCount() > 0) {
								cardCursor.moveToLast();
								_id = Integer.parseInt(cardCursor.getString(cardCursor.getColumnIndex("_id")));
							}
						}
						// 给该行写入cid,uid和同步标记
						Utils.updataCIdUIdForCardById(MyDatabaseHelper.getInstance(MyApplication.getContext(), Constant.SQLITTE_NAME, Constant.SQLITE_VERSION)
								.getReadableDatabase(), tableName, Integer.parseInt(String.valueOf(Utils.getLoginAuthInfo(
								MyApplication.getContext(), "uid"))), insertCId, 1, _id);

						// 通知同步UI刷新
						Constant.isSyncSwapDataResult = true;
						cardCursor.close();

						// 从服务器返回的数据中获取头像,避免获取的是其他人的头像
						Bitmap bitmap = null;
						Bitmap headBitmap = null;
						String headPath = "";
						// 判断map是否是自己的
						int loginUid = Integer.parseInt(Utils.getLoginAuthInfo(MyApplication.getContext(), "uid"));
						// Only reply cards owned by the stored login uid are written, and that uid
						// must parse as an integer.
						if (cardList.size() > 0) {
							for (Map<String, Object> map : cardList) {
								if (Integer.parseInt(String.valueOf(map.get(Constant.c_uid))) == loginUid) {
									// The old local image paths are read before the server images
									// are saved, so those files can be deleted once the update
									// succeeds.
									String imagePath = Utils.selectImagePathByIdOrCid(db, Constant.c_image_path, tableName, Constant._id, _id);
									String headImagePath = Utils.selectImagePathByIdOrCid(db, Constant.c_head_image_path, tableName, Constant._id, _id);
									if (!"".equals(map.get(Constant.c_image_path))) {
										bitmap = Utils.getNetImage(MyApplication.IMAGE_URL + map.get(Constant.c_image_path));
									}
									if (!"".equals(map.get(Constant.c_head_image_path))) {
										headBitmap = Utils.getNetImage(MyApplication.IMAGE_URL + map.get(Constant.c_head_image_path));
									}

									if (bitmap != null) {
										// 保存名片到SDCARD
										byte[] data = Utils.getPicture(bitmap);
										Constant.imagePath = Utils.savePictureToSdCard(data, Constant.CARD_IMAGE_PATH);
									}
									map.put(Constant.c_image_path, Constant.imagePath);
									if (headBitmap != null) {
										// 保存头像到SDCARD
										byte[] headData = Utils.getPicture(headBitmap);
										headPath = Utils.savePictureToSdCard(headData, Constant.CARD_IMAGE_PATH);
									}

									map.put(Constant.c_head_image_path, headPath);

									// 生成二维码，保存在SD卡
									String delQrCodeImagePath = map.get(Constant.c_qrcode_image_path) + "";
									// The old QR image is deleted, then a new one is made from the
									// updated map.
									if (!TextUtils.isEmpty(delQrCodeImagePath)) {
										Utils.deleteBitmapByPath(delQrCodeImagePath);
									}

									String qrCodePath = Utils.savePictureToSdCard(Utils.getPicture(Resolution.createQrCode(map)),
											Constant.CARD_QRCODE_PATH);
									Log.d("二维码名片路径：", qrCodePath);
									map.put(Constant.c_qrcode_image_path, qrCodePath);

									Date nowDate = new Date();
									SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String lastUpdate = dateformat.format(nowDate);

									// 添加数据同步标记
									map.put(Constant.c_syn, 1);
									// c_id now takes the server id of this reply card, replacing
									// the shared value.
									c_id = Integer.parseInt(String.valueOf(map.get(Constant.c_id)));

									// 如果是删除了的名片直接在本地数据库删除
									if ("1".equals(map.get(Constant.is_delete))) {
										System.out.println("删除的id是：" + c_id);
										delete(db, Constant.CARD_TABLE_NAME, c_id);
										// 否则更新数据库中的名片

									} else {
										// Own cards update row _id 1 of the own-card table, and
										// other cards update the contacts row with a matching
										// c_id. Both get the current time as c_last_update.
										if ("1".equals(map.get(Constant.c_is_me))) {
											// 最后一次更新记录时间
											map.put(Constant.c_last_update, lastUpdate);
											db = MyDatabaseHelper.getInstance(MyApplication.getContext(), Constant.SQLITTE_NAME, Constant.SQLITE_VERSION)
													.getReadableDatabase();
											success = Utils.updateForCard(db, Constant.MY_CARD_TABLE_NAME, map, Constant._id, 1);

										} else {
											map.put(Constant.c_last_update, lastUpdate);
											success = Utils.updateForCard(db, Constant.CARD_TABLE_NAME, map, Constant.c_id, c_id);
										}

									}

									// 根据数据库更新情况进行原图片的删除
									if (success) {
										// Deletes the files that were recorded before this update
										// and have now been replaced by the downloaded copies.
										Utils.deleteBitmapByPath(imagePath);
										Utils.deleteBitmapByPath(headImagePath);
									}

								}

								// 更新时间版本
								Utils.writeTimeVersion(MyApplication.getContext(), timeVersion);
							}
						}
					}

				} catch (Exception e) {
					// A failure in parsing, lookup or images skips the remaining cards. The
					// time-version write below still runs when State was 0.
					System.out.println("解析出错了");
					e.printStackTrace();
				}
			}
			// 状态正常时更新时间版本
			if (stateCode == 0) {
				Utils.writeTimeVersion(MyApplication.getContext(), timeVersion);
			}
		}
	}

	// 执行同步modify
	private void syncMod() {
		// Sends the shared map's edits as a mod request. On State 0 it stores the new time version
		// and marks the row with that c_id as synced. Nothing is sent when no network type is
		// reported or no loginCode is stored.
		synchronized (MAP_LOCKER) {
			String netWorkType = NetworkUtil.getNetTypeName(MyApplication.getContext());
			if (netWorkType != null) {
				// 有可能是第一次打开后没走下载,直接修改的,如果本地没有图片直接传""
				System.out.println(map.get(Constant.c_image_path));
				System.out.println("进来了同步请求这里");
				if (!"".equals(Utils.getLoginAuthInfo(MyApplication.getContext(), "loginCode"))) {
					// This local stateCode hides the field, so the mod reply never changes the
					// field.
					int stateCode = -1;
					String imageData = "";
					String headImageBase = "";
					String act = "mod";
					// Images are encoded the same way as in syncAdd: compressed, Base64-encoded,
					// then recycled.
					if (!"".equals(String.valueOf(map.get(Constant.c_image_path)))) {
						Bitmap bitmap = BitmapFactory.decodeFile((String) map.get(Constant.c_image_path));
						if (bitmap != null) {
							imageData = Base64.encodeToString(Utils.getPicture(bitmap), Base64.DEFAULT);

						}

						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}

					if (map.get(Constant.c_head_image_path) != null && !"".equals(String.valueOf(map.get(Constant.c_head_image_path)))) {
						Bitmap headBitmap = BitmapFactory.decodeFile(map.get(Constant.c_head_image_path).toString());
						if (headBitmap != null) {
							headImageBase = Base64.encodeToString(Utils.getPicture(headBitmap), Base64.DEFAULT);
						}

						if (headBitmap != null && !headBitmap.isRecycled()) {
							headBitmap.recycle();
						}
					}

					System.out.println("map.get(Constant.c_id)=" + map.get(Constant.c_id));
					// c_id must be present and numeric. It is used both as the JSON id and as the
					// key for the later syn update.
					int cid = Integer.parseInt(String.valueOf(map.get(Constant.c_id)));

					String cardJSONStr = Utils.cardInfoToJSON(map, Integer.parseInt(String.valueOf(map.get(Constant.c_id))));

					String result = Utils.sendRequest(Utils.getLoginAuthInfo(MyApplication.getContext(), "loginCode"), act, imageData, headImageBase, "", cardJSONStr);

					if (!"".equals(result)) {
						try {
							OutputStream output = new FileOutputStream("mnt/sdcard/result.xml");
							output.write(result.getBytes(), 0, result.getBytes().length);
							output.flush();
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							// Reads State and Update_time. PostScript text is read and discarded.
							XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
							pullParser.setInput(new StringReader(result));
							int eventType = pullParser.getEventType();

							while (eventType != XmlPullParser.END_DOCUMENT) {
								// name is null for text events, which the equals checks handle
								// without error.
								String name = pullParser.getName();

								switch (eventType) {
								case XmlPullParser.START_TAG:

									if ("State".equals(name)) {
										stateCode = Integer.parseInt(pullParser.nextText());
									}

									if ("Update_time".equals(name)) {
										timeVersion = pullParser.nextText();
									}

									if ("PostScript".equals(name)) {
										pullParser.nextText();

									}
									break;

								default:
									break;
								}
								eventType = pullParser.next();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						System.out.println("服务端无响应内容,请重试...");
					}

					// 成功后更新c_syn为1
					if (stateCode == 0) {
						// 跟新为同步状态
						Utils.writeTimeVersion(MyApplication.getContext(), timeVersion);
						// Without a table name the time version is still stored, but no row is
						// marked synced.
						if (!TextUtils.isEmpty(tableName)) {
							Utils.updataSynForCardCId(MyDatabaseHelper.getInstance(MyApplication.getContext(), Constant.SQLITTE_NAME, Constant.SQLITE_VERSION)
									.getReadableDatabase(), tableName, 1, cid);
						}
					}
				}
			}
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		// onStartCommand is overridden without calling super, so the platform never calls this
		// method.
		super.onStart(intent, startId);

	}

	/**
	 * 服务销毁
	 */
	@Override
	public void onDestroy() {
		// isStop is checked only by the card loop in syncDown. An add, modify or upload that is
		// already running finishes.
		Log.d("OnDestory执行了", "OnDestory");
		// 中断正在进行的同步

		isStop = true;

		// Unregistered so that no new broadcast starts a sync. Threads that have already started
		// keep running.
		if (execSyncBrodercastReceiver != null) {
			unregisterReceiver(execSyncBrodercastReceiver);
		}

		super.onDestroy();

	}

	/**
	 * 删除名片：
	 */
	public static void delete(SQLiteDatabase db, String tableName, int c_id) {
		try {
			// c_id is bound as a parameter, but the table name is joined into the SQL, so
			// tableName must be one of the table constants. SQL errors are printed and swallowed,
			// and a missing row deletes nothing.
			db.execSQL("delete from " + tableName + " where c_id=?", new Integer[] { c_id });
			System.out.println("删除成功");
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("删除失败");
		}
	}

	/**
	 * 解析服务器返回的XML,得到名片列表
	 */
	private List<Map<String, Object>> xmlParse(String result, Map<String, Object> map) {
		// Returns null only if the parser cannot be created. The list is created on the first
		// event, START_DOCUMENT, and a failure partway through the document returns the cards
		// finished so far.
		List<Map<String, Object>> xmlCarteList = null;
		try {

			// 获取一个pull解析类的实例
			XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
			pullParser.setInput(new StringReader(result));
			int eventType = pullParser.getEventType();
			String name;
			// Besides building the list, the loop writes the reply's State, Cid and Update_time
			// into the stateCode, insertCId and timeVersion fields. Callers read the outcome from
			// those fields.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = pullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// 获取并初始化list对象
					xmlCarteList = new ArrayList<Map<String, Object>>();
					break;
				case XmlPullParser.START_TAG:
					if ("State".equals(name)) {
						stateCode = Integer.parseInt(pullParser.nextText());
					}

					if ("Cid".equals(name)) {
						insertCId = Integer.parseInt(pullParser.nextText());
					}

					if ("Update_time".equals(name)) {
						timeVersion = pullParser.nextText();
					}

					if ("PostScript".equals(name)) {
						pullParser.nextText();

					}

					if ("carte_list".equals(name)) {
						// The total attribute is parsed but not kept. A missing or non-numeric
						// value throws, and parsing ends with the cards read so far.
						Integer.parseInt(pullParser.getAttributeValue(null, "total"));
					}

					// Each carte element starts a new map set up by Utils.initMap. Known tags that
					// appear before the first carte go into the map the caller passed in.
					if ("carte".equals(name)) {
						map = new HashMap<String, Object>();
						Map<String, Object> mapCardInfo = map;
						// 初始化集合
						Utils.initMap(mapCardInfo);

					}
					// Each known tag's text is stored under the tag's own name, so every value is
					// a string. For example, <c_id>42</c_id> gives c_id -> "42".
					if (map != null) {
						// 依次实例化map的键值对
						if ("id".equals(name)) {
							// nextText leaves the parser on the element's end tag, and next() then
							// moves past it.
							map.put(name, pullParser.nextText());
						}
						if ("c_id".equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_name.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_company.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_company2.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_company3.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_dept.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_job.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_officephone.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_officephone2.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_officephone3.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_mobile_number.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_mobile_number2.equals(name)) {
							map.put(name, pullParser.nextText());
						}

						if (Constant.c_address.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_address2.equals(name)) {
							map.put(name, pullParser.nextText());
						}

						if (Constant.c_email.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_email2.equals(name)) {
							map.put(name, pullParser.nextText());
						}

						if (Constant.c_fax.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_fax2.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_fax3.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_website.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_zipcode.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_qq.equals(name)) {
							map.put(name, pullParser.nextText());
						}

						if (Constant.c_msn.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_skype.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_wangwang.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_weibo.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_introduction.equals(name)) {
							map.put(name, pullParser.nextText());
						}

						if (Constant.c_group_name.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_like.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_birthday.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_remark.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_template_id.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_sex.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_style_id.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_image_path.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_qrcode_image_path.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_head_image_path.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_signatrue.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_createtime.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_last_update.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_is_me.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.c_uid.equals(name)) {
							map.put(name, pullParser.nextText());
						}
						if (Constant.is_delete.equals(name)) {
							map.put(name, pullParser.nextText());
						}
					}

					break;
				case XmlPullParser.END_TAG:
					// The carte start tag reads no text, so its end tag reaches this switch, and
					// the finished card is added there.
					if ("carte".equals(name)) {
						xmlCarteList.add(map);
					}

					break;
				}
				eventType = pullParser.next();
			}
			return xmlCarteList;
		} catch (Exception e) {
			System.out.println("异常了");
			e.printStackTrace();
			return xmlCarteList;
		}
	}

	// 同步服务器中没有的名片，即新添加的
	private void synNoUpLoadCardInfo(Cursor contactsCursor, Integer stateCode, String tableName) {
		// Uploads every row of the cursor whose c_syn is 0, as add when c_id is 0 and as mod
		// otherwise, then uses the reply to mark the row synced. The stateCode parameter hides the
		// field, so replies change only the local copy.
		System.out.println("3");
		list = Utils.converCursorToList(contactsCursor, null, true);
		// Rewound after the conversion so the cursor position can be used as an index into list.
		contactsCursor.moveToFirst();
		while (!contactsCursor.isAfterLast()) {
			int syn = contactsCursor.getInt(contactsCursor.getColumnIndex(Constant.c_syn));
			if ("0".equals(String.valueOf(syn))) {

				// Relies on the list order matching the cursor order. The row's map becomes the
				// shared map field.
				map = list.get(contactsCursor.getPosition());
				// cid为0的是新添加的名片
				if (map.get(Constant.c_id) != null && Integer.parseInt(String.valueOf(map.get(Constant.c_id))) == 0) {
					act = "add";
				} else {
					act = "mod";
				}
				imagePath = String.valueOf(map.get(Constant.c_image_path));
				if (!"".equals(imagePath)) {
					try {
						bitmap = BitmapFactory.decodeFile(imagePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (bitmap != null) {
						imageData = Base64.encodeToString(Utils.getPicture(bitmap), Base64.DEFAULT);
					}

					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
					}
				}

				headPath = String.valueOf(map.get(Constant.c_head_image_path));
				if (!TextUtils.isEmpty(headPath)) {
					headBitmap = BitmapFactory.decodeFile(headPath);
					if (headBitmap != null) {
						headImageBase = Base64.encodeToString(Utils.getPicture(headBitmap), Base64.DEFAULT);
					}

					if (headBitmap != null && !headBitmap.isRecycled()) {
						headBitmap.recycle();
						headBitmap = null;
					}
				}

				// This cast needs c_id to be stored as a String in the converted row.
				cardJSONStr = Utils.cardInfoToJSON(map, Integer.parseInt((String) map.get(Constant.c_id)));

				System.out.println("发请求）》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》");

				result = Utils.sendRequest(Utils.getLoginAuthInfo(MyApplication.getContext(), "loginCode"), act, imageData, headImageBase, "", cardJSONStr);

				// Cleared after each request, so one row's image data is not sent with the next
				// row.
				headImageBase = null;
				imageData = null;
				System.out.println(result);

				if (!"".equals(result)) {
					try {
						OutputStream output = new FileOutputStream("mnt/sdcard/result.xml");
						output.write(result.getBytes(), 0, result.getBytes().length);
						output.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
						// Reads the reply as UTF-8 bytes, where the other parsers use a
						// StringReader.
						pullParser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
						int eventType = pullParser.getEventType();

						while (eventType != XmlPullParser.END_DOCUMENT) {
							String name = pullParser.getName();

							switch (eventType) {
							case XmlPullParser.START_TAG:

								if ("State".equals(name)) {
									stateCode = Integer.parseInt(pullParser.nextText());
								}

								// 新添加返回自增Cid
								if ("Cid".equals(name)) {
									// The returned Cid goes into the shared c_id field.
									c_id = Integer.parseInt(pullParser.nextText());
								}

								if ("PostScript".equals(name)) {
									System.out.println("错误信息为：" + pullParser.nextText());

								}
								break;

							case XmlPullParser.END_TAG:

								break;

							default:
								break;
							}

							eventType = pullParser.next();
						}

					} catch (Exception e) {
						System.out.println("解析出错了");
						e.printStackTrace();
					}

					// 根据请求类型更新本地名片的cid和同步标记
					if ("add".equals(act)) {
						// For add, the row is found by its local _id and given the uid field's
						// value, the new Cid and syn 1. A Cid of 0 leaves it unsynced.
						if (stateCode == 0 && c_id > 0) {
							// 给该行写入cid,uid和同步标记
							Utils.updataCIdUIdForCardById(MyDatabaseHelper.getInstance(MyApplication.getContext(), Constant.SQLITTE_NAME, Constant.SQLITE_VERSION)
									.getReadableDatabase(), tableName, Integer.parseInt(String.valueOf(uid)), c_id, 1, Integer.parseInt(String.valueOf(map.get("_id"))));
							if (stateCode == 0) {
								System.out.println("插入成功了");
							}
						}
						// 同步修改
					} else if ("mod".equals(act) && stateCode == 0) {
						// For mod, the row keeps its existing c_id and is only given syn 1 and the
						// uid.
						Utils.updataCIdUIdForCardById(MyDatabaseHelper.getInstance(MyApplication.getContext(), Constant.SQLITTE_NAME, Constant.SQLITE_VERSION)
								.getReadableDatabase(), tableName, Integer.parseInt(String.valueOf(uid)), Integer.parseInt(String.valueOf(map.get(Constant.c_id))), 1, Integer
								.parseInt(String.valueOf(map.get("_id"))));

					}
				}
			}
			// Moves on for every row, synced or not, until the cursor passes the end.
			contactsCursor.moveToNext();
		}
	}
}
