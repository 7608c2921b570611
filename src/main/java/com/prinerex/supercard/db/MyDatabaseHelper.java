/*
 * Gives the app's SQLite database through a single shared helper. On first creation, it builds
 * four tables and seeds a sample contact card, whose picture and generated QR code are saved to
 * storage, into iein_card_info. It inserts the default groups only while Constant.isWriterGrops is
 * false. On upgrade, it adds a timestamp column to card_info. It also has methods that drop tables
 * by name and recreate them from the schema strings in Constant.
 */
package com.prinerex.supercard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.prinerex.supercard.R;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.utils.Resolution;
import com.prinerex.supercard.utils.Utils;

import java.util.Map;

public class MyDatabaseHelper extends SQLiteOpenHelper {
	// 当前表的插入数据时间和修改时间的默认值
	public static final String INIT_DATE_TIME = "'1970-01-01 00:00:00'";
	private static String[] groups = Constant.groups;
	private static MyDatabaseHelper instance = null;
	// 商业名片表创建数据库表语句
	final String CREATE_TABLE_SQL = Constant.CREATE_TABLE_SQL;
	// 分组表创建数据库表语句
	final String CREATE_GROUPS_TABLE_SQL = Constant.CREATE_GROUPS_TABLE_SQL;
	// 我的名片表创建数据库表语句
	final String CREATE_MYCARD_TABLE_SQL = Constant.CREATE_MYCARD_TABLE_SQL;
	
	final String CREATE_IEINCARD_TABLE_SQL = Constant.CREATE_IEINCARD_TABLE_SQL;

	private Context mContext;

	private MyDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		// 保存上下文
		mContext = context;
	}

	/***
	 * @discribe: 获取唯一实例
	 */
	public static MyDatabaseHelper getInstance(
			Context context, String name, int version) {
		// The name and version arguments are not used: the helper always opens
		// Constant.SQLITTE_NAME at Constant.SQLITE_VERSION, and it keeps the context passed in the
		// first call.
		if (instance == null) {
			instance = new MyDatabaseHelper(context, Constant.SQLITTE_NAME, Constant.SQLITE_VERSION);
		}
		return instance;
	}

	// 删除重建表 示例
	public void dropOrCreateTable(SQLiteDatabase db, String card_info, String mycard_info) {
		// 如果删除表成功 则重建 名片表和我的名片表
		try {
			// If a DROP fails, for example because the table does not exist, the remaining
			// statements are skipped and nothing is recreated.
			db.execSQL("DROP table " + card_info);
			db.execSQL("DROP table " + mycard_info);
			db.execSQL(CREATE_TABLE_SQL);
			db.execSQL(CREATE_MYCARD_TABLE_SQL);
		} catch (Exception e) {
			// 输出异常信息
			e.printStackTrace();
		}
	}
	
	// 删除 重建 我的名片表
	public void dropOrCreateMyTable(SQLiteDatabase db, String mycard_info) {
		// 如果删除表成功 则重建 我的名片表
		try {
			// Only the table is recreated, so its rows are lost.
			db.execSQL("DROP table " + mycard_info);
			db.execSQL(CREATE_MYCARD_TABLE_SQL);
		} catch (Exception e) {
			// 输出异常信息
			e.printStackTrace();
		}
	}
	
	// 删除 重建 我的名片表
	public void dropOrCreateMyCardTable(SQLiteDatabase db, String mycard_info) {
		// 如果删除表成功 则重建 我的名片表
		try {
			// Does the same as dropOrCreateMyTable.
			db.execSQL("DROP table " + mycard_info);
			db.execSQL(CREATE_MYCARD_TABLE_SQL);
		} catch (Exception e) {
			// 输出异常信息
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If one CREATE fails, the later ones are skipped, but the card and group inserts below
		// still run.
		try {
			db.execSQL(CREATE_TABLE_SQL);
			db.execSQL(CREATE_GROUPS_TABLE_SQL);
			db.execSQL(CREATE_MYCARD_TABLE_SQL);
			db.execSQL(CREATE_IEINCARD_TABLE_SQL);
		} catch (Exception e) {
			// 输出异常信息
			e.printStackTrace();
		}

		// 表第一次创建。 先 将 in秘书带出来
		Constant.inMap = getInMap();
		// 插入in秘书
		Utils.insertData(db, "iein_card_info", Constant.inMap);
		
		// The flag is set only after every group row has been inserted. Together with the check,
		// this keeps a second onCreate in the same run from inserting the groups again.
		if (!Constant.isWriterGrops) {
			for (int i = 0; i < groups.length; i++) {
				Utils.insertDataInGroupTable(db, groups[i]);
			}
			Constant.isWriterGrops = true;
		}
	}
	
	
	// 获取in秘书
	private Map<String, Object> getInMap() {
		// Fills the shared Constant.inMap in place and returns that same map instead of building a
		// new one.
		Map<String, Object> map = Constant.inMap;
		try {
			// 初始化Map
			Utils.initMap(map);
			// 复制图片到本地
			String cardImagePath = Utils.savePictureToSdCard(Utils.getPicture(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.iein)), Constant.CARD_IMAGE_PATH);
			
			// The field values are fixed sample card data. The QR code below is built from this
			// filled map, so these fields must be set first.
			map.put(Constant.c_name, "in秘书");
			map.put(Constant.c_job, "客户服务");
			map.put(Constant.c_officephone, "4000000000");
			map.put(Constant.c_mobile_number, "4000000000");
			map.put(Constant.c_company, "示例网络科技有限公司");
			map.put(Constant.c_address, "示例市示例大道1号示例大厦三楼");
			map.put(Constant.c_officephone2, "02000000000");
			map.put(Constant.c_image_path, cardImagePath);
			map.put(Constant.c_fax, "02000000001");
			map.put(Constant.c_email, "service@mail.example");
			map.put(Constant.c_qq, "4000000000");
			map.put(Constant.c_website, "card.example");
			// 将二维码添加到map中
			cardImagePath = Utils.savePictureToSdCard(Utils.getPicture(Resolution.createQrCode(map)), Constant.CARD_QRCODE_PATH);
			// Logs where the QR code image was saved.
			Log.d("in秘书二维码名片路径：",cardImagePath);
			map.put(Constant.c_qrcode_image_path, cardImagePath);
			
		} catch (Exception e) {
			// On failure, the map is returned partly filled, and onCreate still inserts it.
			e.printStackTrace();
		}
		
		return map;
	}

	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//增加一个时间字段
		 String updateSql = "ALTER TABLE card_info ADD c_user_time timestamp default " + INIT_DATE_TIME;
		 Log.d("-----更新数据库", "----添加字段");
		 // Runs the same ALTER for any version change, whatever oldVersion and newVersion are.
		 db.execSQL(updateSql);
	 }
}
