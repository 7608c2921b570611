/*
 * Collects static helpers for a business-card app: it reads and writes card rows in SQLite as
 * string-keyed maps, sends sync requests, saves images to external storage, keeps small
 * SharedPreferences settings, and builds AlertDialog pickers that start call, SMS, email or map
 * screens. Rows become maps in converCursorToList, are edited or reset by initMap, and are written
 * back by insertData or the updateForCard overloads, all using the same column constants from
 * Constant. Some state is shared through static fields on Constant, such as isHasCard and
 * IS_ME_CODE. insertData sets isHasCard, and insertOrUpdateCardInfo reads it right afterwards, so
 * those calls must stay in that order. delete() joins the database, the network and preferences:
 * it removes the row, reports the removal when a login code is stored, and queues unconfirmed
 * c_ids in the delIdArray preference.
 */
package com.prinerex.supercard.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerex.supercard.AddressMapActivity;
import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.R;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Utils {
	/**
	 * Replaced by a new list on each getGroupsList call and then returned, so a list handed out
	 * earlier is not refilled by later calls.
	 */
	private static List<String> groupsList = new ArrayList<String>();
	static String timeVersion = "";
	/**
	 * 获取视图的总宽度
	 * 
	 * @param view
	 * @return
	 */
	public static int getViewWidth(View view) {
		// UNSPECIFIED specs on both axes let the view report the size it wants with no parent
		// limit; the view is only measured here, not laid out.
		int width = View.MeasureSpec.makeMeasureSpec(0, // widthMeasureSpec
				View.MeasureSpec.UNSPECIFIED); // mode
		int height = View.MeasureSpec.makeMeasureSpec(0, // heightMeasureSpec
				View.MeasureSpec.UNSPECIFIED); // mode
		view.measure(width, height);
		return view.getMeasuredWidth();
	}

	/**
	 * 获取视图的总高度
	 * 
	 * @param view
	 * @return
	 */
	public static int getViewHeight(View view) {
		// Same unconstrained measure pass as getViewWidth, but the measured height is returned.
		int width = View.MeasureSpec.makeMeasureSpec(0, // widthMeasureSpec
				View.MeasureSpec.UNSPECIFIED); // mode
		int height = View.MeasureSpec.makeMeasureSpec(0, // heightMeasureSpec
				View.MeasureSpec.UNSPECIFIED); // mode
		view.measure(width, height);
		return view.getMeasuredHeight();
	}

	/**
	 * 字节流转成字节数组
	 * 
	 * @param inStream
	 * @param charsetName
	 * @return
	 * @throws Exception
	 */
	public static byte[] InputStreamTOByte(InputStream inStream, String charsetName) throws Exception {
		// Copies the stream 1024 bytes at a time until read returns -1, so an empty stream gives
		// an empty array; read errors propagate and the stream is left open for the caller to
		// close.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer, 0, 1024)) != -1) {
			outStream.write(buffer, 0, len);
		}
		return outStream.toByteArray();
	}

	/**
	 * 验证邮箱是否正确
	 * 
	 * @param strEmail
	 * @return boolean
	 */
	public static boolean isEmail(String strEmail) {
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * 删除指定文件夹下的所有文件（递归进入子目录），文件夹本身及子目录保留
	 */
	public static void deleteAllFile(File f) {
		// Only plain files are removed. Each subdirectory is walked recursively but kept, so a
		// tree of empty folders remains. A path that is missing or is itself a plain file is
		// ignored, and a file that cannot be deleted is passed over without notice.
		if (f.exists() && f.isDirectory()) {
			String[] fileNames = f.list();
			for (int i = 0; i < fileNames.length; i++) {
				String sb = fileNames[i];
				File temp = new File(f, sb);
				if (temp.isFile()) {
					temp.delete();
				}
				if (temp.isDirectory()) {
					deleteAllFile(temp);// 递归调用del方法并取得子目录路径
				}
			}
		}
	}

	/**
	 * Shows a custom toast at the top of the screen with the given text and text color; a null
	 * context shows nothing.
	 */
	public static void showResult(final Context mContext, String result,int color) {
		// 显示屏幕中上方的Toast
		if (mContext != null) {
			Toast toast=new Toast(mContext);
			// Inflated without a parent, so layout params on the root of show_state_toast are not
			// applied.
			View v = LayoutInflater.from(mContext).inflate(R.layout.show_state_toast, null);
			((TextView) v.findViewById(R.id.state_center)).setTextColor(color);
			toast.setView(v);
			toast.setGravity(Gravity.TOP, 0, 0);
			((TextView) v.findViewById(R.id.state_center)).setText(result);
			toast.setDuration(2500);
			toast.show();
		}
	}
	/**
	 * 判断是否是电话号码
	 *
	 * @param strNumber
	 * @return boolean
	 */
	public static boolean isMobileNumber(String strNumber) {
		// Accepts exactly 11 digits: a leading 1, a second digit from 3 to 8, then nine more. For
		// example, 13812345678 matches, 12812345678 fails on the second digit, and any 10-digit
		// string fails on length.
		String strPattern = "^(1[3-8][0-9])\\d{8}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strNumber);
		return m.matches();
	}

	/**
	 * Everything from the first dot on is dropped before parsing, so a Double 12.0 gives 12 and
	 * the text "7.9" gives 7, truncated rather than rounded. A null object becomes the text "null"
	 * and throws NumberFormatException, as does any non-numeric text.
	 */
	public static int getInt(Object object) {
		return Integer.parseInt(String.valueOf(object).split("\\.")[0]);
	}

	/**
	 * 插入或修改名片
	 *
	 * @param myDatabase
	 * @param table
	 * @param obj
	 * @throws Exception
	 */
	public static String insertOrUpdateCardInfo(SQLiteDatabase myDatabase,
												String table, Map<String, Object> obj) throws Exception {
		// Chooses update or insert from the map's _id and returns a status constant. It returns
		// SYNC_MOD after an update and SYNC_ADD after an insert. It returns INSERT_HAS_CARD when
		// the name and mobile pair already exists, and it throws when the insert fails for any
		// other reason.
		Cursor cursor = null;
		boolean flag = false;
		try {
			boolean isExist = false;
			int tempId = 0;
			try {
				// A card counts as existing only when _id parses to a non-zero int. A missing,
				// empty or unparsable _id leaves tempId at 0, with the parse error printed and
				// swallowed, so the map is inserted as a new card.
				if (obj.containsKey(Constant._id) && obj.get(Constant._id) != null && !TextUtils.isEmpty(obj.get(Constant._id) + "")) {
					tempId = Integer.parseInt(obj.get(Constant._id) + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (tempId != 0) {
				isExist = true;
			}

			if (isExist) {
				// 卡片存在
				Log.d("----- 卡片已存在", "更新数据");
				// IS_ME_CODE is a shared static set to 1 for the own-card table and 0 otherwise,
				// then copied into the map; updateForCard sets c_is_me the same way again.
				if (Constant.MY_CARD_TABLE_NAME.equals(table)) {
					Constant.IS_ME_CODE = 1;

				} else {
					Constant.IS_ME_CODE = 0;
				}
				obj.put(Constant.c_is_me, Constant.IS_ME_CODE);
				// Update errors propagate to the caller; the boolean result is not looked at, and
				// SYNC_MOD is returned whenever the call does not throw.
				updateForCard(myDatabase, table, obj, true);
				return Constant.SYNC_MOD;
			} else {
				// 卡片不存在
				Log.d("----- 卡片不存在", "插入数据");
				// insertData returns false in two cases: a matching name and mobile already exist,
				// which sets Constant.isHasCard, or the SQL failed. Reading isHasCard right after
				// the call tells the two apart: a duplicate returns INSERT_HAS_CARD, and a failure
				// throws.
				flag = insertData(myDatabase, table, obj);
				if (flag) {
					return Constant.SYNC_ADD;
				} else if (!Constant.isHasCard) {
					throw new Exception("数据插入失败");
				} else {
					return Constant.INSERT_HAS_CARD;
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 根据_id更新名片数据
	 *
	 * @param myDatabase
	 * @param table
	 * @param map
	 * @param flag         为true是同步表
	 * @return
	 * @throws Exception
	 */
	public static boolean updateForCard(SQLiteDatabase myDatabase, String table,
										Map<String, Object> map, boolean flag) throws Exception {
		// Every update through this overload marks the row as not synced by writing 0 to c_syn,
		// both in the shared Constant.IS_SYN_CODE and in the caller's map, which is changed in
		// place.
		Constant.IS_SYN_CODE = 0;
		map.put(Constant.c_syn, Constant.IS_SYN_CODE);
		try {
			// c_is_me is forced from the table name, 1 for the own-card table and 0 for any other,
			// whatever the map held.
			if (Constant.MY_CARD_TABLE_NAME.equals(table)) {
				map.put(Constant.c_is_me, 1);
			} else {
				map.put(Constant.c_is_me, 0);
			}
			// Column names are concatenated into the SQL, and the values are bound from the map in
			// the same order, with _id last for the where clause; both lists must stay aligned one
			// for one. Keys missing from the map bind as null and clear that column. c_createtime,
			// c_uid and c_id are not in the set list, so they keep their stored values.
			myDatabase
					.execSQL(
							"update "
									+ table
									+ " set "
									+ Constant.c_name
									+ "=?,"
									+ Constant.c_company
									+ "=?,"
									+ Constant.c_company2
									+ "=?,"
									+ Constant.c_company3
									+ "=?,"
									+ Constant.c_dept
									+ "=?,"
									+ Constant.c_job
									+ "=?,"
									+ Constant.c_officephone
									+ "=?,"
									+ Constant.c_officephone2
									+ "=?,"
									+ Constant.c_officephone3
									+ "=?,"
									+ Constant.c_mobile_number
									+ "=?,"
									+ Constant.c_mobile_number2
									+ "=?,"
									+ Constant.c_address
									+ "=?,"
									+ Constant.c_address2
									+ "=?,"
									+ Constant.c_email
									+ "=?,"
									+ Constant.c_email2
									+ "=?,"
									+ Constant.c_fax
									+ "=?,"
									+ Constant.c_fax2
									+ "=?,"
									+ Constant.c_fax3
									+ "=?,"
									+ Constant.c_website
									+ "=?,"
									+ Constant.c_zipcode
									+ "=?,"
									+ Constant.c_qq
									+ "=?,"
									+ Constant.c_msn
									+ "=?,"
									+ Constant.c_skype
									+ "=?,"
									+ Constant.c_wangwang
									+ "=?,"
									+ Constant.c_weibo
									+ "=?,"
									+ Constant.c_introduction
									+ "=?,"
									+ Constant.c_group_name
									+ "=?,"
									+ Constant.c_like
									+ "=?,"
									+ Constant.c_birthday
									+ "=?,"
									+ Constant.c_remark
									+ "=?,"
									+ Constant.c_template_id
									+ "=?,"
									+ Constant.c_sex
									+ "=?,"
									+ Constant.c_style_id
									+ "=?,"
									+ Constant.c_image_path
									+ "=?,"
									+ Constant.c_qrcode_image_path
									+ "=?,"
									+ Constant.c_head_image_path
									+ "=?,"
									+ Constant.c_qrcode_data
									+ "=?,"
									+ Constant.c_is_horizonta
									+ "=?,"
									+ Constant.c_signatrue
									+ "=?,"
									+ Constant.c_is_me
									+ "=?,"
									+ Constant.c_last_update
									+ "=?,"
									+ Constant.c_syn

									+ "=?,"
									+ Constant.c_font1_size
									+ "=?,"
									+ Constant.c_font1_textcolor
									+ "=?,"
									+ Constant.c_text1_backgroundcolor
									+ "=?,"
									+ Constant.c_font1_fontname
									+ "=?,"
									+ Constant.c_font2_size
									+ "=?,"
									+ Constant.c_font2_textcolor
									+ "=?,"
									+ Constant.c_text2_backgroundcolor
									+ "=?,"
									+ Constant.c_font2_fontname
									+ "=?,"
									+ Constant.c_template_solidcolor
									+ "=?  "
									+ "where " + Constant._id
									+ "=?",
							new Object[] { map.get(Constant.c_name),
									map.get(Constant.c_company),
									map.get(Constant.c_company2),
									map.get(Constant.c_company3),
									map.get(Constant.c_dept),
									map.get(Constant.c_job),
									map.get(Constant.c_officephone),
									map.get(Constant.c_officephone2),
									map.get(Constant.c_officephone3),
									map.get(Constant.c_mobile_number),
									map.get(Constant.c_mobile_number2),
									map.get(Constant.c_address),
									map.get(Constant.c_address2),
									map.get(Constant.c_email),
									map.get(Constant.c_email2),
									map.get(Constant.c_fax),
									map.get(Constant.c_fax2),
									map.get(Constant.c_fax3),
									map.get(Constant.c_website),
									map.get(Constant.c_zipcode),
									map.get(Constant.c_qq),
									map.get(Constant.c_msn),
									map.get(Constant.c_skype),
									map.get(Constant.c_wangwang),
									map.get(Constant.c_weibo),
									map.get(Constant.c_introduction),
									map.get(Constant.c_group_name),
									map.get(Constant.c_like),
									map.get(Constant.c_birthday),
									map.get(Constant.c_remark),
									map.get(Constant.c_template_id),
									map.get(Constant.c_sex),
									map.get(Constant.c_style_id),
									map.get(Constant.c_image_path),
									map.get(Constant.c_qrcode_image_path),
									map.get(Constant.c_head_image_path),
									map.get(Constant.c_qrcode_data),
									map.get(Constant.c_is_horizonta),
									map.get(Constant.c_signatrue),
									map.get(Constant.c_is_me),
									map.get(Constant.c_last_update),
									map.get(Constant.c_syn),

									map.get(Constant.c_font1_size),
									map.get(Constant.c_font1_textcolor),
									map.get(Constant.c_text1_backgroundcolor),
									map.get(Constant.c_font1_fontname),
									map.get(Constant.c_font2_size),
									map.get(Constant.c_font2_textcolor),
									map.get(Constant.c_text2_backgroundcolor),
									map.get(Constant.c_font2_fontname),
									map.get(Constant.c_template_solidcolor),

									map.get(Constant._id) });
			System.out.println("更新成功了333");
			// Returns true whenever execSQL does not throw, even if no row has that _id; SQL
			// errors are rethrown.
			return true;
		} catch (Exception e) {

			throw e;
		}

	}

	/**
	 * 插入数据封装到map中
	 *
	 * @param myDatabase
	 * @param table
	 * @param map
	 * @return
	 */
	public synchronized static boolean insertData(SQLiteDatabase myDatabase,
												  String table, Map<String, Object> map) {
		// Reset on every call so that it reflects only this call. Because the method is
		// synchronized on the Utils class, two inserts through it cannot interleave the duplicate
		// check and the insert.
		Constant.isHasCard = false;
		boolean flag = false;
		// The duplicate check always searches CARD_TABLE_NAME by name and mobile number, whatever
		// table is passed. When a row is found, nothing is inserted and false is returned.
		boolean isHas = mapIsHas(myDatabase, map);
		if (isHas) {
			Constant.isHasCard = true;
		} else {
			try {
				if (Constant.MY_CARD_TABLE_NAME.equals(table)) {
					map.put(Constant.c_is_me, 1);
				} else {
					map.put(Constant.c_is_me, 0);
				}
				// _id is given as null so SQLite assigns it; every placeholder after it must line
				// up with the bound map values below, one for one and in the same order. Missing
				// keys bind as null.
				myDatabase
						.execSQL(
								"insert into "
										+ table
										+ " (_id,"
										+ Constant.c_name
										+ ","
										+ Constant.c_company
										+ ","
										+ Constant.c_company2
										+ ","
										+ Constant.c_company3
										+ ","
										+ Constant.c_dept
										+ ","
										+ Constant.c_job
										+ ","
										+ Constant.c_officephone
										+ ","
										+ Constant.c_officephone2
										+ ","
										+ Constant.c_officephone3
										+ ","
										+ Constant.c_mobile_number
										+ ","
										+ Constant.c_mobile_number2
										+ ","
										+ Constant.c_address
										+ ","
										+ Constant.c_address2
										+ ","
										+ Constant.c_email
										+ ","
										+ Constant.c_email2
										+ ","
										+ Constant.c_fax
										+ ","
										+ Constant.c_fax2
										+ ","
										+ Constant.c_fax3
										+ ","
										+ Constant.c_website
										+ ","
										+ Constant.c_zipcode
										+ ","
										+ Constant.c_qq
										+ ","
										+ Constant.c_msn
										+ ","
										+ Constant.c_skype
										+ ","
										+ Constant.c_wangwang
										+ ","
										+ Constant.c_weibo
										+ ","
										+ Constant.c_introduction
										+ ","
										+ Constant.c_group_name
										+ ","
										+ Constant.c_like
										+ ","
										+ Constant.c_birthday
										+ ","
										+ Constant.c_remark
										+ ","
										+ Constant.c_template_id
										+ ","
										+ Constant.c_sex
										+ ","
										+ Constant.c_style_id
										+ ","
										+ Constant.c_image_path
										+ ","
										+ Constant.c_qrcode_image_path
										+ ","
										+ Constant.c_head_image_path
										+ ","
										+ Constant.c_qrcode_data
										+ ","
										+ Constant.c_is_horizonta
										+ ","
										+ Constant.c_signatrue
										+ ","
										+ Constant.c_createtime
										+ ","
										+ Constant.c_last_update
										+ ","
										+ Constant.c_uid
										+ ","
										+ Constant.c_is_me
										+ ","
										+ Constant.c_id
										+ ","
										+ Constant.c_syn
										+ ","

										+ Constant.c_font1_size
										+ ","
										+ Constant.c_font1_textcolor
										+ ","
										+ Constant.c_text1_backgroundcolor
										+ ","
										+ Constant.c_font1_fontname
										+ ","
										+ Constant.c_font2_size
										+ ","
										+ Constant.c_font2_textcolor
										+ ","
										+ Constant.c_text2_backgroundcolor
										+ ","
										+ Constant.c_font2_fontname
										+ ","
										+ Constant.c_template_solidcolor

										+ ")"
										+ "values(null , ?,? , ?, ? ,?, ?,  ? , ?, ? ,?, ?, ?,?, ? , ?, ? , ?, ? , ? , ? , ? , ? ,? , ? ,? , ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] {

										map.get(Constant.c_name),
										map.get(Constant.c_company),
										map.get(Constant.c_company2),
										map.get(Constant.c_company3),
										map.get(Constant.c_dept),
										map.get(Constant.c_job),
										map.get(Constant.c_officephone),
										map.get(Constant.c_officephone2),
										map.get(Constant.c_officephone3),
										map.get(Constant.c_mobile_number),
										map.get(Constant.c_mobile_number2),
										map.get(Constant.c_address),
										map.get(Constant.c_address2),
										map.get(Constant.c_email),
										map.get(Constant.c_email2),
										map.get(Constant.c_fax),
										map.get(Constant.c_fax2),
										map.get(Constant.c_fax3),
										map.get(Constant.c_website),
										map.get(Constant.c_zipcode),
										map.get(Constant.c_qq),
										map.get(Constant.c_msn),
										map.get(Constant.c_skype),
										map.get(Constant.c_wangwang),
										map.get(Constant.c_weibo),
										map.get(Constant.c_introduction),
										map.get(Constant.c_group_name),
										map.get(Constant.c_like),
										map.get(Constant.c_birthday),
										map.get(Constant.c_remark),
										map.get(Constant.c_template_id),
										map.get(Constant.c_sex),
										map.get(Constant.c_style_id),
										map.get(Constant.c_image_path),
										map.get(Constant.c_qrcode_image_path),
										map.get(Constant.c_head_image_path),
										map.get(Constant.c_qrcode_data),
										map.get(Constant.c_is_horizonta),
										map.get(Constant.c_signatrue),
										map.get(Constant.c_createtime),
										map.get(Constant.c_last_update),

										map.get(Constant.c_uid),
										map.get(Constant.c_is_me),
										map.get(Constant.c_id),
										map.get(Constant.c_syn),

										map.get(Constant.c_font1_size),
										map.get(Constant.c_font1_textcolor),
										map.get(Constant.c_text1_backgroundcolor),
										map.get(Constant.c_font1_fontname),
										map.get(Constant.c_font2_size),
										map.get(Constant.c_font2_textcolor),
										map.get(Constant.c_text2_backgroundcolor),
										map.get(Constant.c_font2_fontname),
										map.get(Constant.c_template_solidcolor)
								});

				System.out.println("数据插入成功");
				// flag becomes true only after execSQL returns. An SQL error is printed and
				// swallowed, leaving false with isHasCard still false, which
				// insertOrUpdateCardInfo turns into an exception.
				flag = true;

			} catch (Exception err) {
				err.printStackTrace();

				System.out.println("数据插入出错");
			}
		}
		return flag;
	}

	public static void updataCIdUIdForCardById(SQLiteDatabase writableDatabase,
											   String table, int u_id, int c_id, int syn, int _id) {

		try {

			// Writes the given u_id, c_id and sync flag onto the row with this local _id. Errors
			// are printed and swallowed, so the caller cannot tell whether a row changed.
			writableDatabase
					.execSQL("update " + table + " set " + Constant.c_uid
									+ "=?, " + Constant.c_id + "=?, "
									+ Constant.c_syn + " =? where _id=?",
							new Object[] { u_id, c_id, syn, _id });
			System.out.println("执行成功了");
		} catch (Exception e) {
			System.out.println("更新出错了哦");
			e.printStackTrace();
		}
	}

	public static void updataSynForCardCId(SQLiteDatabase writableDatabase,
										   String table, int syn, int c_id) {
		try {
			// Rows are matched by c_id rather than _id, so every row that shares the c_id gets the
			// new flag; errors are printed and swallowed.
			writableDatabase.execSQL("update " + table + " set "
							+ Constant.c_syn + "=?  where c_id=?",
					new Object[] { syn, c_id });
			System.out.println("执行成功了");
		} catch (Exception e) {
			System.out.println("更新出错了哦");
			e.printStackTrace();
		}
	}

	public static String sendRequest(String userId, String act,
									 String imageDatabase, String headImageBase, String CidArray,
									 String cardJSONStr) {
		StringBuilder params = new StringBuilder();
		// Each field is wrapped in its own tag and concatenated as is. Update_time is read from
		// the TimeVersion preference on each call and is "0" until writeTimeVersion has stored a
		// value.
		params.append("<Auth>" + userId + "</Auth>" + "<Act>" + act + "</Act>"
				+ "<Update_time>" + Utils.getTimeVersion(MyApplication.getContext()) + "</Update_time>" + "<Image>"
				+ imageDatabase + "</Image>" + "<HeadImage>" + headImageBase
				+ "</HeadImage>" + "<CidList>" + CidArray + "</CidList>"
				+ "<Card>" + cardJSONStr + "</Card>");
		// The reply is returned unchanged; delete() treats "" as no reply and otherwise parses it
		// for a State tag.
		String result = HttpClientUtil.httpRequest(NetworkUtil
						.getNetTypeName(MyApplication.getContext()), MyApplication.URL,
				"00007", params);
		System.out.println(result);
		if (result.equals(""))
			return result;
		return result;
	}

	/**
	 * 把bitmap转成二进制数组
	 *
	 * @param bitmap
	 * @return
	 */
	public static byte[] getPicture(Bitmap bitmap) {
		// Encodes as PNG, a lossless format that ignores the quality value, then recycles the
		// source bitmap, so the caller must not draw or reuse it afterwards. A null bitmap gives
		// null.
		byte[] photoData = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			photoData = baos.toByteArray();
		}
		return photoData;
	}

	/**
	 * 把bitmap转二进制数组
	 *
	 * @param bitmap
	 * @param needRecycleSourceBmp
	 * @return
	 */
	public static byte[] getPicture(Bitmap bitmap, boolean needRecycleSourceBmp) {
		// Same PNG encoding, but the source is recycled only when needRecycleSourceBmp is true,
		// which leaves the bitmap usable for callers that still show it.
		byte[] photoData = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			if (needRecycleSourceBmp && bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			photoData = baos.toByteArray();
		}
		return photoData;
	}

	/**
	 * 判断有是否载有sd卡，有返回true
	 *
	 * @return 是否有SD卡
	 */
	public static boolean hasSdCard() {
		// Only MEDIA_MOUNTED counts, so read-only or removed storage returns false and also shows
		// a top toast through showResult; calling this has a visible side effect.
		boolean hasSDCard = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

		if (hasSDCard == false) {
			showResult(MyApplication.getContext(), "SD卡不存在或写保护", Constant.errorInfoColor);
		}

		return hasSDCard;
	}

	/**
	 * 保存图片，到默认的路径下
	 *
	 * @param data     图片数据
	 * @param filePath 保存的路径
	 * @return
	 */
	public static String savePictureToSdCard(byte[] data, String filePath) {
		// Returns "" when data is null, storage is not mounted or writing fails; otherwise it
		// returns the path string built below.
		String photoUri = "";
		if (data != null) {
			System.out.println(filePath
					+ "写入SD卡。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。");
			if (hasSdCard()) {
				try {
					// The name is the current time in milliseconds with no extension, so two saves
					// to one folder in the same millisecond use the same file name.
					String photoFileName = getFileName();
					File file = null;
					File folder = new File(filePath);
					mkdirsFile(folder);
					file = new File(folder, photoFileName);
					System.out.println("photoFileName==============" + photoFileName);
					// The returned path joins filePath and the name with no separator, so filePath
					// must end with a slash for it to point at the written file. The File itself
					// is built from folder and name and does not depend on this.
					photoUri = filePath + photoFileName;
					System.out.println("photoUri==============" + photoUri);
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(data);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("SD卡不存在或写保护");
			}
		}
		return photoUri;

	}

	/**
	 * 新建目录
	 *
	 * @param file 目录
	 */
	public static void mkdirsFile(File file) throws IOException {
		// savePictureToSdCard calls this on the target folder before it opens the file; an
		// existing path is only logged.
		if (!file.exists()) {
			System.out.println("文件不存在");
			if (!file.isDirectory()) {
				file.mkdirs();
			}
			if (!file.isFile()) {
				file.createNewFile();
			}
		} else {
			System.out.println("文件存在");
		}
	}

	/**
	 * 以当前时间戳生成文件名
	 *
	 * @return 文件名
	 */
	public static String getFileName() {
		// Millisecond timestamp as text, for example 1700000000000, with no extension.
		long number = System.currentTimeMillis();
		Log.d("----getFileName()", "-------: " + number);
		return number + "";
	}

	/**
	 * 以当前时间戳生成文件名，带后缀
	 *
	 * @param subfixStr 后缀名
	 * @return 文件名
	 */
	public static String getFileName(String subfixStr) {
		// subfixStr is appended verbatim, so the caller supplies the dot: ".png" gives names such
		// as 1700000000000.png.
		long number = System.currentTimeMillis();
		Log.d("----getFileName()", "-------: " + number);
		return number + subfixStr;
	}

	/**
	 * Reads 100 bytes at a time while read returns a positive count. An IOException is printed and
	 * null is returned instead of partial data; the stream is left open.
	 */
	public static final byte[] input2byte(InputStream inStream) {
		byte[] in2b = null;
		try {
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
			byte[] buff = new byte[100];
			int rc = 0;
			while ((rc = inStream.read(buff, 0, 100)) > 0) {
				swapStream.write(buff, 0, rc);
			}
			in2b = swapStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in2b;
	}

	/**
	 * 把map转成json字符串
	 *
	 * @param map
	 * @param c_id  客户端卡片上传游标
	 * @return
	 */
	public static String cardInfoToJSON(Map<String, Object> map, int c_id) {
		// A JSONException from putData is printed, and the JSON built up to that field is still
		// returned, so later keys may be absent.
		JSONObject cardJsonObj = new JSONObject();
		try {
			putData(map, cardJsonObj, c_id);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return cardJsonObj.toString();
	}

	/**
	 * 把名片数据写入JSON对象
	 *
	 * @param map
	 * @param cardJsonObj
	 * @param c_id        客户端卡片上传游标
	 * @throws JSONException
	 */
	private static void putData(Map<String, Object> map, JSONObject cardJsonObj,int c_id)
			throws JSONException {
		// The c_id argument is sent, not the map's own c_id entry.
		cardJsonObj.put(Constant.c_id, c_id);
		// JSONObject.put with a null value removes the key, so card fields that are missing or
		// null in the map are simply absent from the JSON.
		cardJsonObj.put(Constant.c_is_me, map.get(Constant.c_is_me));
		cardJsonObj.put(Constant.c_uid, map.get(Constant.c_uid));
		cardJsonObj.put(Constant.c_last_update, map.get(Constant.c_last_update));
		cardJsonObj.put(Constant.c_createtime, map.get(Constant.c_createtime));
		cardJsonObj.put(Constant.c_signatrue, map.get(Constant.c_signatrue));
		cardJsonObj
				.put(Constant.c_is_horizonta, map.get(Constant.c_is_horizonta));
		cardJsonObj.put(Constant.c_qrcode_data,
				map.get(Constant.c_qrcode_data));
		cardJsonObj.put(Constant.c_head_image_path,
				map.get(Constant.c_head_image_path));
		cardJsonObj.put(Constant.c_qrcode_image_path,
				map.get(Constant.c_qrcode_image_path));
		cardJsonObj.put(Constant.c_image_path, map.get(Constant.c_image_path));
		cardJsonObj.put(Constant.c_style_id, map.get(Constant.c_style_id));
		cardJsonObj.put(Constant.c_sex, map.get(Constant.c_sex));
		cardJsonObj.put(Constant.c_template_id,
				map.get(Constant.c_template_id));
		cardJsonObj.put(Constant.c_remark, map.get(Constant.c_remark));
		cardJsonObj.put(Constant.c_birthday, map.get(Constant.c_birthday));
		cardJsonObj.put(Constant.c_like, map.get(Constant.c_like));
		cardJsonObj.put(Constant.c_group_name, map.get(Constant.c_group_name));
		cardJsonObj.put(Constant.c_introduction,
				map.get(Constant.c_introduction));
		cardJsonObj.put(Constant.c_weibo, map.get(Constant.c_weibo));
		cardJsonObj.put(Constant.c_wangwang, map.get(Constant.c_wangwang));
		cardJsonObj.put(Constant.c_skype, map.get(Constant.c_skype));
		cardJsonObj.put(Constant.c_msn, map.get(Constant.c_msn));
		cardJsonObj.put(Constant.c_qq, map.get(Constant.c_qq));
		cardJsonObj.put(Constant.c_zipcode, map.get(Constant.c_zipcode));
		cardJsonObj.put(Constant.c_website, map.get(Constant.c_website));
		cardJsonObj.put(Constant.c_fax3, map.get(Constant.c_fax3));
		cardJsonObj.put(Constant.c_fax2, map.get(Constant.c_fax2));
		cardJsonObj.put(Constant.c_fax, map.get(Constant.c_fax));
		cardJsonObj.put(Constant.c_email2, map.get(Constant.c_email2));
		cardJsonObj.put(Constant.c_email, map.get(Constant.c_email));
		cardJsonObj.put(Constant.c_address2, map.get(Constant.c_address2));
		cardJsonObj.put(Constant.c_address, map.get(Constant.c_address));
		cardJsonObj.put(Constant.c_mobile_number2,
				map.get(Constant.c_mobile_number2));
		cardJsonObj.put(Constant.c_mobile_number,
				map.get(Constant.c_mobile_number));
		cardJsonObj.put(Constant.c_officephone3,
				map.get(Constant.c_officephone3));
		cardJsonObj.put(Constant.c_officephone2,
				map.get(Constant.c_officephone2));
		cardJsonObj.put(Constant.c_officephone, map.get(Constant.c_officephone));
		cardJsonObj.put(Constant.c_job, map.get(Constant.c_job));
		cardJsonObj.put(Constant.c_dept, map.get(Constant.c_dept));
		cardJsonObj.put(Constant.c_company3, map.get(Constant.c_company3));
		cardJsonObj.put(Constant.c_company2, map.get(Constant.c_company2));
		cardJsonObj.put(Constant.c_company, map.get(Constant.c_company));
		cardJsonObj.put(Constant.c_name, map.get(Constant.c_name));
		// The local _id travels under the c_client_id key.
		cardJsonObj.put(Constant.c_client_id, map.get(Constant._id));
		cardJsonObj.put(Constant.c_font1_size, map.get(Constant.c_font1_size));
		cardJsonObj.put(Constant.c_font1_textcolor, map.get(Constant.c_font1_textcolor));
		cardJsonObj.put(Constant.c_text1_backgroundcolor, map.get(Constant.c_text1_backgroundcolor));
		cardJsonObj.put(Constant.c_font1_fontname, map.get(Constant.c_font1_fontname));
		cardJsonObj.put(Constant.c_font2_size, map.get(Constant.c_font2_size));
		cardJsonObj.put(Constant.c_font2_textcolor, map.get(Constant.c_font2_textcolor));
		cardJsonObj.put(Constant.c_text2_backgroundcolor, map.get(Constant.c_text2_backgroundcolor));
		cardJsonObj.put(Constant.c_font2_fontname, map.get(Constant.c_font2_fontname));
		cardJsonObj.put(Constant.c_template_solidcolor, map.get(Constant.c_template_solidcolor));
		// c_is_default is always sent as 1, whatever the map holds.
		cardJsonObj.put(Constant.c_is_default, 1);

	}

	/**
	 * 根据_id删除分组表中的分组名
	 *
	 * @param _id
	 */
	public static void deleteGroupTable(SQLiteDatabase myDatabase, String table,
										int _id) {
		// A _id with no row deletes nothing; SQL errors are printed and swallowed.
		try {
			myDatabase.execSQL("delete from " + table
					+ " where _id=?", new Integer[] { _id });
			System.out.println("删除成功");
		} catch (SQLException err) {
			err.printStackTrace();
			System.out.println("删除失败");
		}
	}

	/**
	 * 根据卡片的id和c_id删除卡片(包括数据库删除卡片数据、删除缓存中的卡片图片路径、保存c_id到“待同步的ID数组”到下一次同步时用)
	 *
	 * @param myDatabase
	 * @param table
	 * @param _id
	 * @param c_id
	 * @throws Exception
	 */
	public static void delete(SQLiteDatabase myDatabase, String table, int _id,
							  int c_id) throws Exception {
		// Stays -1 unless the server reply carries a State tag; only a State of 0 counts as a
		// confirmed remote delete.
		int errLevel=-1;
		try {
			// All three paths are read before the row is deleted; once it is gone the select finds
			// no row and returns "". Both image files are removed below.
			String imagePath = selectImagePathByIdOrCid(myDatabase,
					Constant.c_image_path, table, Constant._id, _id);
			String headImagePath = selectImagePathByIdOrCid(myDatabase,
					Constant.c_head_image_path, table, Constant._id, _id);
			String delQrCodeImagePath = selectImagePathByIdOrCid(myDatabase,
					Constant.c_qrcode_image_path, table, Constant._id, _id);
			myDatabase.execSQL("delete from " + table
					+ " where _id=?", new Integer[] { _id });
			System.out.println("删除成功");
			// The server is told only when a login code is stored and the table is
			// CARD_TABLE_NAME. For other tables, or when logged out, errLevel stays -1.
			if (!"".equals(Utils.getLoginAuthInfo(MyApplication.getContext(), "loginCode")) && table.equals(Constant.CARD_TABLE_NAME)) {
				String act = "del";
				// Sends the "del" action with the single c_id as the CidList and empty image and
				// card fields.
				String result = Utils.sendRequest(Utils.getLoginAuthInfo(MyApplication.getContext(), "loginCode"), act, "", "", String.valueOf(c_id), "");
				if (!"".equals(result)) {
					try {
						XmlPullParser xmlPullParser = Xml.newPullParser();
						xmlPullParser.setInput(new StringReader(result));
						int type = xmlPullParser.getEventType();
						// Walks every parser event. Each State start tag overwrites errLevel with
						// its integer text, so the last State in the reply wins. A parse error or
						// non-numeric State is printed and leaves the value it had.
						while (type != XmlPullParser.END_DOCUMENT) {
							switch (type) {
								case XmlPullParser.START_TAG:
									String tagName = xmlPullParser.getName();
									if ("State".equals(tagName)) {
										errLevel = Integer.parseInt(xmlPullParser.nextText());
									}
									break;
							}
							type = xmlPullParser.next();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Image files are removed only after the row delete has succeeded; deleteBitmapByPath
			// skips null or empty paths itself.
			deleteBitmapByPath(imagePath);
			deleteBitmapByPath(headImagePath);
			if (!TextUtils.isEmpty(delQrCodeImagePath)) {// 详细信息的二维码图片
				deleteBitmapByPath(delQrCodeImagePath);
			}
		} catch (SQLException err) {
			System.out.println("删除失败");
			// The SQLException is rethrown, and the finally block below still runs first.
			throw err;
		} finally {
			// Runs on every exit. When the server did not confirm with 0 and the card has a
			// non-zero c_id, the c_id is appended with a trailing comma to the delIdArray
			// preference, so after two such deletes it reads like "12,35,". A c_id of 0 is never
			// queued.
			if (errLevel != 0 && c_id != 0) {
				String delArray = getDelIdArray(MyApplication.getContext());
				StringBuffer sbBuffer = new StringBuffer();
				sbBuffer.append(delArray);
				sbBuffer.append(String.valueOf(c_id));
				sbBuffer.append(",");
				writeDelIdArray(MyApplication.getContext(), sbBuffer.toString());
			}
		}
	}

	/**
	 * 往分组表中插入分组名数据
	 *
	 * @param groupsName
	 */
	public static void insertDataInGroupTable(SQLiteDatabase myDatabase,
											  String groupsName) {
		// Values are given without a column list, so the group table must have exactly two
		// columns, an auto id and the name. Errors are printed and swallowed.
		try {
			myDatabase.execSQL("insert into " + Constant.GROUP_TABLE_NAME + " values(null,?)",
					new String[] { groupsName });
		} catch (SQLException err) {
			err.printStackTrace();
		}
	}

	/**
	 * 根据_id更新名片的便签
	 *
	 * @param myDatabase
	 * @param table
	 * @param remark
	 * @param _id
	 */
	public static void updataRemarkForCard(SQLiteDatabase myDatabase,
										   String table, String remark, int _id) {
		try {
			myDatabase.execSQL("update " + table + " set "
							+ Constant.c_remark + "=? where _id=?",
					new Object[] { remark, _id });
			// The toast appears whenever execSQL does not throw, even if no row matched _id.
			showResult(MyApplication.getContext(), "便签保存成功", Constant.warnInfoColor);
		} catch (Exception err) {
			err.printStackTrace();
			System.out.println("便签更新失败");
		}
	}

	/**
	 * 更新有人名片头像的存储路径
	 *
	 * @param myDatabase
	 * @param newImagePath
	 */
	public static void updataIeinImagePath(SQLiteDatabase myDatabase,
										   String newImagePath) {
		try {
			// Always writes to the row whose _id is 1; other rows of that table are never touched.
			myDatabase
					.execSQL("update " + Constant.IEIN_CARD_TABLE_NAME + " set "
									+ Constant.c_image_path + "=? " + "where _id=1",
							new Object[] { newImagePath });
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	// 字符串只含汉字、字母、数字、-、_和空白时返回true，含特殊字符时返回false
	public static boolean isConSpeCharacters(String str) {
		// The pattern is a chain of optional runs in fixed order: CJK range, lowercase, uppercase,
		// digits, hyphens, underscores and whitespace. replaceAll applies it repeatedly, so any
		// mix of these is stripped. For example, "张a-1" empties and returns true, while "a@b"
		// leaves "@" and returns false. An empty string returns true.
		String regEx = "[一-龥]*[a-z]*[A-Z]*\\d*-*_*\\s*";
		return str.replaceAll(regEx, "").length() == 0 ? true : false;
	}

	/**
	 * 根据指定列更新名片数据
	 *
	 * @param myDatabase
	 * @param table
	 * @param map
	 * @param columnName
	 * @param _id
	 * @return
	 */
	public static boolean updateForCard(SQLiteDatabase myDatabase, String table,
										Map<String, Object> map, String columnName, int _id) {
		// Unlike the other overload, this one keeps c_syn as the map holds it, does not write the
		// font or template color columns, and matches rows on any given column.
		try {
			if (Constant.MY_CARD_TABLE_NAME.equals(table)) {
				map.put(Constant.c_is_me, 1);
			} else {
				map.put(Constant.c_is_me, 0);
			}
			// columnName is concatenated into the SQL, so it must name a real column. Keys absent
			// from the map still bind null and clear that column.
			myDatabase
					.execSQL(
							"update "
									+ table
									+ " set "
									+ Constant.c_name
									+ "=?,"
									+ Constant.c_company
									+ "=?,"
									+ Constant.c_company2
									+ "=?,"
									+ Constant.c_company3
									+ "=?,"
									+ Constant.c_dept
									+ "=?,"
									+ Constant.c_job
									+ "=?,"
									+ Constant.c_officephone
									+ "=?,"
									+ Constant.c_officephone2
									+ "=?,"
									+ Constant.c_officephone3
									+ "=?,"
									+ Constant.c_mobile_number
									+ "=?,"
									+ Constant.c_mobile_number2
									+ "=?,"
									+ Constant.c_address
									+ "=?,"
									+ Constant.c_address2
									+ "=?,"
									+ Constant.c_email
									+ "=?,"
									+ Constant.c_email2
									+ "=?,"
									+ Constant.c_fax
									+ "=?,"
									+ Constant.c_fax2
									+ "=?,"
									+ Constant.c_fax3
									+ "=?,"
									+ Constant.c_website
									+ "=?,"
									+ Constant.c_zipcode
									+ "=?,"
									+ Constant.c_qq
									+ "=?,"
									+ Constant.c_msn
									+ "=?,"
									+ Constant.c_skype
									+ "=?,"
									+ Constant.c_wangwang
									+ "=?,"
									+ Constant.c_weibo
									+ "=?,"
									+ Constant.c_introduction
									+ "=?,"
									+ Constant.c_group_name
									+ "=?,"
									+ Constant.c_like
									+ "=?,"
									+ Constant.c_birthday
									+ "=?,"
									+ Constant.c_remark
									+ "=?,"
									+ Constant.c_template_id
									+ "=?,"
									+ Constant.c_sex
									+ "=?,"
									+ Constant.c_style_id
									+ "=?,"
									+ Constant.c_image_path
									+ "=?,"
									+ Constant.c_qrcode_image_path
									+ "=?,"
									+ Constant.c_head_image_path
									+ "=?,"
									+ Constant.c_qrcode_data
									+ "=?,"
									+ Constant.c_is_horizonta
									+ "=?,"
									+ Constant.c_signatrue
									+ "=?,"
									+ Constant.c_is_me
									+ "=?,"
									+ Constant.c_last_update
									+ "=?,"
									+ Constant.c_syn + "=?  " + "where "
									+ columnName + "=?",
							new Object[] { map.get(Constant.c_name),
									map.get(Constant.c_company),
									map.get(Constant.c_company2),
									map.get(Constant.c_company3),
									map.get(Constant.c_dept),
									map.get(Constant.c_job),
									map.get(Constant.c_officephone),
									map.get(Constant.c_officephone2),
									map.get(Constant.c_officephone3),
									map.get(Constant.c_mobile_number),
									map.get(Constant.c_mobile_number2),
									map.get(Constant.c_address),
									map.get(Constant.c_address2),
									map.get(Constant.c_email),
									map.get(Constant.c_email2),
									map.get(Constant.c_fax),
									map.get(Constant.c_fax2),
									map.get(Constant.c_fax3),
									map.get(Constant.c_website),
									map.get(Constant.c_zipcode),
									map.get(Constant.c_qq),
									map.get(Constant.c_msn),
									map.get(Constant.c_skype),
									map.get(Constant.c_wangwang),
									map.get(Constant.c_weibo),
									map.get(Constant.c_introduction),
									map.get(Constant.c_group_name),
									map.get(Constant.c_like),
									map.get(Constant.c_birthday),
									map.get(Constant.c_remark),
									map.get(Constant.c_template_id),
									map.get(Constant.c_sex),
									map.get(Constant.c_style_id),
									map.get(Constant.c_image_path),
									map.get(Constant.c_qrcode_image_path),
									map.get(Constant.c_head_image_path),
									map.get(Constant.c_qrcode_data),
									map.get(Constant.c_is_horizonta),
									map.get(Constant.c_signatrue),
									map.get(Constant.c_is_me),
									map.get(Constant.c_last_update),
									map.get(Constant.c_syn), _id });
			System.out.println("更新成功了");
			if (!"".equals(String.valueOf(map.get(Constant.imagePath)))) {
				System.out.println("map=============" + map);
				File file = new File((String) map.get(Constant.c_image_path));
				if (file != null) {
					file.exists();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("更新错误了");
			return false;
		}
	}

	/**
	 * 根据图片路径删除图片
	 *
	 * @param path
	 */
	public static void deleteBitmapByPath(String path) {
		System.out.println("删除了该路径下的文件：" + path);
		// Null, empty and missing paths are skipped; the result of delete is not checked.
		if (path != null && !"".equals(path)) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 根据_id或者c_id查询图片路径(包括名片头像、详细信息二维码的图片路径和名片头像路径)
	 *
	 * @param myDatabase
	 * @param columeName
	 * @param table
	 * @param whereKey
	 * @param whereValue
	 */
	public static String selectImagePathByIdOrCid(SQLiteDatabase myDatabase,
												  String columeName, String table, String whereKey, int whereValue) {
		// Column, table, key and value are all concatenated into the query. The first matching
		// row's value is returned, or "" when no row matches; a stored SQL NULL comes back as
		// null, not "".
		String result = "";
		Cursor cursor = myDatabase.rawQuery("select " + columeName + " from "
				+ table + " where " + whereKey + "=" + whereValue, null);

		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			result = cursor.getString(cursor.getColumnIndex(columeName));
		}
		cursor.close();
		return result;
	}

	/**
	 * 判断map是否和数据库的名片相同
	 *
	 * @param myDatabase
	 * @param map
	 * @return
	 */
	public static boolean mapIsHas(SQLiteDatabase myDatabase,
								   Map<String, Object> map) {
		// String.valueOf turns a missing name or mobile into the text "null", so such a map
		// matches only rows holding that literal text, never SQL NULL.
		boolean isHas = false;
		Cursor cursor = myDatabase
				.rawQuery(
						"select * from "
								+ Constant.CARD_TABLE_NAME
								+ " where "
								+ Constant.c_name
								+ "=? and "
								+ Constant.c_mobile_number
								+ "=?",
						new String[] {
								String.valueOf(map.get(Constant.c_name)),
								String.valueOf(map
										.get(Constant.c_mobile_number)) });
		// Any row in CARD_TABLE_NAME with the same name and mobile makes the card count as
		// present; no other field is compared.
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			isHas = true;

		}
		cursor.close();
		return isHas;
	}

	/**
	 * 从分组表中获取分组名到原始名片名称列表中
	 *
	 * @param myDatabaseHelper
	 * @return
	 */
	public static List<String> getGroupsList(MyDatabaseHelper myDatabaseHelper) {
		Cursor cursor = null;
		try {
			// If the query itself fails, groupsList has not been replaced yet, so the previous
			// call's list is returned. A failure while reading returns the rows read so far.
			cursor = myDatabaseHelper
					.getReadableDatabase()
					.rawQuery("select * from " + Constant.GROUP_TABLE_NAME, null);
			groupsList = new ArrayList<String>();
			if (cursor.moveToFirst()) {
				do {
					// Column index 1 is read, which requires the group name to be the second
					// column.
					groupsList.add(cursor.getString(1));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupsList;
	}

	/**
	 * 根据_id更新二维码图片路径和二进制数据
	 *
	 * @param myDatabase
	 * @param qrcodeData
	 * @param qrcodeUri
	 * @param _id
	 */
	public static void updateQrcodeDateById(SQLiteDatabase myDatabase,
											byte[] qrcodeData, String qrcodeUri, int _id) {
		try {
			// Stores the QR bytes as a blob together with its file path in CARD_TABLE_NAME; errors
			// are printed and swallowed.
			myDatabase
					.execSQL(
							"update " + Constant.CARD_TABLE_NAME + " set "
									+ Constant.c_qrcode_data + "=? , "
									+ Constant.c_qrcode_image_path
									+ "=?  where _id=?",
							new Object[] { qrcodeData, qrcodeUri, _id + "" });

			System.out.println("二维码图片保存成功");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("二维码图片保存失败");
		}
	}

	/**
	 * 从数据库获取所有名片数据封装到list（按默认字段排序）
	 *
	 * @param myDatabaseHelper
	 * @return
	 */
	public static List<Map<String, Object>> getCardList(
			MyDatabaseHelper myDatabaseHelper) {
		// creates a set of visiting cards to display
		Cursor cursor = myDatabaseHelper.getReadableDatabase().rawQuery(
				"select * from " + Constant.CARD_TABLE_NAME, null);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Rows are sorted by the first letter of the Constant.defaultIndex column inside
		// converCursorToList; an empty table gives an empty list.
		if (cursor.getCount() > 0) {
			list = converCursorToList(cursor, Constant.defaultIndex, true);
		}
		cursor.close();
		return list;
	}

	/**
	 * 获取近期联系人名片 ，更新时间不为1970-01-01 00:00:00, 按时间降序，取10条记录
	 */
	public static List<Map<String, Object>> getNearestContactionList(
			MyDatabaseHelper myDatabaseHelper) {
		// creates a set of visiting cards to display
		Cursor cursor = myDatabaseHelper
				.getReadableDatabase()
				.rawQuery(
						"select * from " + Constant.CARD_TABLE_NAME
								+ " where " + Constant.c_user_time
								+ " != '1970-01-01 00:00:00'"
								+ " order by " + Constant.c_user_time
								+ " desc limit 10", null);
		// The query skips rows whose c_user_time still holds the 1970 placeholder and returns at
		// most 10. The values are compared as text, so the order follows time only while every
		// value has the same year-first layout.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (cursor.getCount() > 0) {
			// Kept in the query's newest-first c_user_time order.
			list = converCursorToList(cursor, Constant.defaultIndex, false);
		}
		cursor.close();
		return list;
	}

	/**
	 * 获取版本名
	 *
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			// Returns "" when the version name is missing or empty, and also when the package
			// lookup throws.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * 从数据库获取名片(我的名片)
	 *
	 * @param myDatabaseHelper
	 * @return
	 */
	public static Map<String, Object> getMyCardMap(MyDatabaseHelper myDatabaseHelper) {
		Map<String, Object> contentValues = null;
		Cursor cursor = null;// creates a set of visiting cards to display
		try {
			cursor = myDatabaseHelper.getWritableDatabase().rawQuery(
					"select * from " + Constant.MY_CARD_TABLE_NAME, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Only the first row is used even if the table holds several. A null orderIndex
				// with isOrder false leaves the rows unsorted. An empty table or any error leaves
				// the result null.
				contentValues = converCursorToList(cursor, null, false).get(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contentValues;
	}

	/**
	 * 获取我的名片数据转换成String
	 *
	 * @param myDatabaseHelper
	 * @return
	 */
	public static String getMyCardInfo(MyDatabaseHelper myDatabaseHelper) {
		// creates a set of visiting cards to display
		Cursor cursor = null;
		try {
			// There are three outcomes: the SMS text for the first own-card row, "" when the table
			// is empty, or null when an exception is thrown.
			cursor = myDatabaseHelper.getWritableDatabase().rawQuery(
					"select * from " + Constant.MY_CARD_TABLE_NAME, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				Map<String, Object> map = converCursorToList(cursor, null,
						false).get(0);
				return buildSmsString(map);
			} else {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 根据url获取bitmap
	 */
	public static Bitmap getNetImage(String url) {
		Bitmap bmp = null;
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			System.out.println("-" + httpResponse);
			System.out.println("--" + httpResponse.getStatusLine());
			System.out
					.println("---" + httpResponse.getStatusLine().getStatusCode());
			// Only a 200 status is decoded; any other status returns null without reading the
			// body.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is;
				is = httpEntity.getContent();
				try {
					bmp = BitmapFactory.decodeStream(is);
				} catch (OutOfMemoryError ex) {
					// An out-of-memory decode is caught and leaves bmp null, and the stream below
					// is still closed. Any other error prints and returns null.
					System.gc();
					ex.printStackTrace();
				}

				is.close();
			}
		} catch (Exception e) {
			System.out.println("下载网络图片异常");
			e.printStackTrace();
			return null;
		}
		return bmp;
	}

	public static String buildSmsString(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();

		// The prefix is the company, then a space and the name, each added only when non-blank;
		// with only a name the text starts with a space. A null map uses a fixed greeting instead.
		// The app name and company_url resources always follow, so the result is never empty.
		if (map != null) {
			if (map.get(Constant.c_company) != null
					&& !map.get(Constant.c_company).toString().trim()
					.equals("")) {
				sb.append(map.get(Constant.c_company).toString());
			}
			if (map.get(Constant.c_name) != null
					&& !map.get(Constant.c_name).toString().trim().equals("")) {
				sb.append(" " + map.get(Constant.c_name).toString());
			}
		} else {
			sb.append("亲");
		}
		sb.append("：邀您体验"
				+ MyApplication.getContext().getResources()
				.getString(R.string.app_name) + "带来的商务便捷。in一下！"
				+ MyApplication.getContext().getResources()
				.getString(R.string.company_url));

		return sb.toString();
	}

	/**
	 * 编辑短信内容
	 *
	 * @param map
	 * @return
	 */
	public static String buildShareSmsString(Map<String, Object> map) {

		// Same prefix rules as buildSmsString with a different closing line; a null map throws
		// NullPointerException here.
		StringBuilder sb = new StringBuilder();

		if (map.get(Constant.c_company) != null
				&& !map.get(Constant.c_company).toString().trim().equals("")) {
			sb.append(map.get(Constant.c_company).toString());
		}
		if (map.get(Constant.c_name) != null
				&& !map.get(Constant.c_name).toString().trim().equals("")) {
			sb.append(" " + map.get(Constant.c_name).toString());
		}


		sb.append(":正在使用"
					+ MyApplication.getContext().getResources()
					.getString(R.string.app_name) + "邀您一起使用！"
					+ MyApplication.getContext().getResources()
					.getString(R.string.company_url));

			return sb.toString();
		}

	/**
	 * Resets the caller's map in place and returns the same map. Text fields become "", the group
	 * becomes DEFAULT_GROUP_NAME, QR data becomes null, and the orientation and sync flags become
	 * 0. c_is_me takes Constant.isMe. _id and c_id are not touched, so a later update keyed on _id
	 * still finds its row.
	 */
	public static Map<String, Object> initMap(Map<String, Object> map) {
		/**
		 * 初始化Map（普通信息字段清空，私有字段设置默认值）
		 */
		map.put(Constant.c_name, "");
		map.put(Constant.c_company, "");
		map.put(Constant.c_company2, "");
		map.put(Constant.c_company3, "");
		map.put(Constant.c_dept, "");
		map.put(Constant.c_job, "");
		map.put(Constant.c_officephone, "");
		map.put(Constant.c_officephone2, "");
		map.put(Constant.c_officephone3, "");
		map.put(Constant.c_mobile_number, "");
		map.put(Constant.c_mobile_number2, "");
		map.put(Constant.c_address, "");
		map.put(Constant.c_address2, "");
		map.put(Constant.c_email, "");
		map.put(Constant.c_email2, "");
		map.put(Constant.c_fax, "");
		map.put(Constant.c_fax2, "");
		map.put(Constant.c_fax3, "");
		map.put(Constant.c_website, "");
		map.put(Constant.c_zipcode, "");
		map.put(Constant.c_qq, "");
		map.put(Constant.c_msn, "");
		map.put(Constant.c_skype, "");
		map.put(Constant.c_wangwang, "");
		map.put(Constant.c_weibo, "");
		map.put(Constant.c_introduction, "");
		map.put(Constant.c_group_name, Constant.DEFAULT_GROUP_NAME);
		map.put(Constant.c_like, "");
		map.put(Constant.c_birthday, "");
		map.put(Constant.c_remark, "");

		map.put(Constant.c_template_id, "");
		map.put(Constant.c_sex, "");
		map.put(Constant.c_style_id, "");
		map.put(Constant.c_image_path, "");
		map.put(Constant.c_qrcode_image_path, "");
		map.put(Constant.c_head_image_path, "");
		map.put(Constant.c_qrcode_data, null);
		map.put(Constant.c_is_horizonta, 0);
		map.put(Constant.c_signatrue, "");
		map.put(Constant.c_createtime, "");
		map.put(Constant.c_last_update, "");
		map.put(Constant.c_is_me, Constant.isMe);

		map.put(Constant.c_uid, "");
		map.put(Constant.c_syn, 0);

		// The font-1 and font-2 size and color keys keep any value already present, including
		// null, since containsKey is tested. They default to 0 only when absent, while both font
		// names and the template solid color are always reset.
		if (!map.containsKey(Constant.c_font1_size)) {
			map.put(Constant.c_font1_size, 0);
		}
		if (!map.containsKey(Constant.c_font1_textcolor)) {
			map.put(Constant.c_font1_textcolor, 0);
		}
		if (!map.containsKey(Constant.c_text1_backgroundcolor)) {
			map.put(Constant.c_text1_backgroundcolor, 0);
		}
		map.put(Constant.c_font1_fontname, "");

		// 后面字段
		if (!map.containsKey(Constant.c_font2_size)) {
			map.put(Constant.c_font2_size, 0);
		}
		if (!map.containsKey(Constant.c_font2_textcolor)) {
			map.put(Constant.c_font2_textcolor, 0);
		}
		if (!map.containsKey(Constant.c_text2_backgroundcolor)) {
			map.put(Constant.c_text2_backgroundcolor, 0);
		}
		map.put(Constant.c_font2_fontname, "");

		map.put(Constant.c_template_solidcolor, 0);
		return map;
	}

	/**
	 * 转换cursor到list，isOrder为true时按orderIndex字段的拼音首字母排序
	 *
	 * @param selectCursor
	 * @param orderIndex
	 * @param isOrder
	 * @return
	 */
	public static List<Map<String, Object>> converCursorToList(
			Cursor selectCursor, final String orderIndex, boolean isOrder) {
		// Every listed card column is looked up with getColumnIndexOrThrow, so a select that
		// leaves one out throws IllegalArgumentException. Most columns, including c_syn and the
		// font sizes and colors, are read with getString and come back as strings. c_is_horizonta
		// and c_is_me come back as ints, and c_qrcode_data as a byte array.
		String id, name, company, company2, company3, dept, job, officephone, officephone2, officephone3, mobilephone, mobilephone2, address, address2, email, email2, fax, fax2, fax3, website, postcode, qq, msn, skype, wangwang, weibo, introduction, group_name, like, birthday, beizhu, template_id, sex, style_id, image_path, qrcode_image_path, head_image_path, signature, createtime, last_update, user_id, cId, syn;
		String font1_size, font1_textcolor, text1_backgroundcolor,
				font1_fontname, font2_size, font2_textcolor,
				text2_backgroundcolor, font2_fontname, template_solidcolor;
		int isHorizontal, isOwn;
		byte[] qrcode_data;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<String> groupList = new ArrayList<String>();
		// Moving to the first row resets the cursor, so callers need not position it. An empty
		// cursor skips the loop and yields an empty list.
		selectCursor.moveToFirst();
		while (!selectCursor.isAfterLast()) {
			Map<String, Object> map = new HashMap<String, Object>();
			// _id is kept as text, which is why callers such as the dialog builders parse it back
			// with Integer.parseInt.
			id = selectCursor.getString(selectCursor.getColumnIndexOrThrow("_id"));
			name = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_name));
			company = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_company));
			company2 = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_company2));
			company3 = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_company3));
			dept = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_dept));
			job = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_job));
			officephone = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_officephone));
			officephone2 = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_officephone2));
			officephone3 = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_officephone3));
			mobilephone = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_mobile_number));
			mobilephone2 = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_mobile_number2));
			address = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_address));
			address2 = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_address2));
			email = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_email));
			email2 = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_email2));
			fax = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_fax));
			fax2 = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_fax2));
			fax3 = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_fax3));
			website = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_website));
			postcode = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_zipcode));
			qq = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_qq));
			msn = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_msn));
			skype = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_skype));
			wangwang = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_wangwang));
			weibo = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_weibo));
			introduction = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_introduction));
			group_name = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_group_name));
			like = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_like));
			birthday = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_birthday));
			beizhu = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_remark));
			template_id = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_template_id));
			sex = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_sex));
			style_id = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_style_id));
			image_path = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_image_path));
			qrcode_image_path = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_qrcode_image_path));
			head_image_path = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_head_image_path));
			qrcode_data = selectCursor.getBlob(selectCursor
					.getColumnIndexOrThrow(Constant.c_qrcode_data));
			isHorizontal = selectCursor.getInt(selectCursor
					.getColumnIndexOrThrow(Constant.c_is_horizonta));
			signature = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_signatrue));
			createtime = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_createtime));
			last_update = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_last_update));
			user_id = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_uid));
			isOwn = selectCursor.getInt(selectCursor
					.getColumnIndexOrThrow(Constant.c_is_me));
			cId = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_id));
			syn = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_syn));

			font1_size = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_font1_size));
			font1_textcolor = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_font1_textcolor));
			text1_backgroundcolor = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_text1_backgroundcolor));
			font1_fontname = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_font1_fontname));
			font2_size = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_font2_size));
			font2_textcolor = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_font2_textcolor));
			text2_backgroundcolor = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_text2_backgroundcolor));
			font2_fontname = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_font2_fontname));
			template_solidcolor = selectCursor.getString(selectCursor
					.getColumnIndexOrThrow(Constant.c_template_solidcolor));
			map.put(Constant._id, id);
			map.put(Constant.c_name, name);
			map.put(Constant.c_company, company);
			map.put(Constant.c_company2, company2);
			map.put(Constant.c_company3, company3);
			map.put(Constant.c_dept, dept);
			map.put(Constant.c_job, job);
			map.put(Constant.c_officephone, officephone);
			map.put(Constant.c_officephone2, officephone2);
			map.put(Constant.c_officephone3, officephone3);
			map.put(Constant.c_mobile_number, mobilephone);
			map.put(Constant.c_mobile_number2, mobilephone2);
			map.put(Constant.c_address, address);
			map.put(Constant.c_address2, address2);
			map.put(Constant.c_email, email);
			map.put(Constant.c_email2, email2);
			map.put(Constant.c_fax, fax);
			map.put(Constant.c_fax2, fax2);
			map.put(Constant.c_fax3, fax3);
			map.put(Constant.c_website, website);
			map.put(Constant.c_zipcode, postcode);
			map.put(Constant.c_qq, qq);
			map.put(Constant.c_msn, msn);
			map.put(Constant.c_skype, skype);
			map.put(Constant.c_wangwang, wangwang);
			map.put(Constant.c_weibo, weibo);
			map.put(Constant.c_introduction, introduction);
			map.put(Constant.c_group_name, group_name);
			map.put(Constant.c_like, like);
			map.put(Constant.c_birthday, birthday);
			map.put(Constant.c_remark, beizhu);
			map.put(Constant.c_template_id, template_id);
			map.put(Constant.c_sex, sex);
			map.put(Constant.c_style_id, style_id);
			map.put(Constant.c_image_path, image_path);
			map.put(Constant.c_qrcode_image_path, qrcode_image_path);
			map.put(Constant.c_head_image_path, head_image_path);
			map.put(Constant.c_qrcode_data, qrcode_data);
			map.put(Constant.c_is_horizonta, isHorizontal);
			map.put(Constant.c_signatrue, signature);
			map.put(Constant.c_createtime, createtime);
			map.put(Constant.c_last_update, last_update);
			map.put(Constant.c_uid, user_id);
			map.put(Constant.c_is_me, isOwn);
			map.put(Constant.c_id, cId);
			map.put(Constant.c_syn, syn);

			map.put(Constant.c_font1_size, font1_size);
			map.put(Constant.c_font1_textcolor, font1_textcolor);
			map.put(Constant.c_text1_backgroundcolor, text1_backgroundcolor);
			map.put(Constant.c_font1_fontname, font1_fontname);
			map.put(Constant.c_font2_size, font2_size);
			map.put(Constant.c_font2_textcolor, font2_textcolor);
			map.put(Constant.c_text2_backgroundcolor, text2_backgroundcolor);
			map.put(Constant.c_font2_fontname, font2_fontname);
			map.put(Constant.c_template_solidcolor, template_solidcolor);
			list.add(map);
			selectCursor.moveToNext();
		}
		// With isOrder false or a null orderIndex, the list keeps the query's row order.
		if (isOrder) {
			if (orderIndex != null) {
				// Only the first letter is compared, without regard to case, and Collections.sort
				// is stable, so rows sharing an initial keep cursor order.
				Collections.sort(list, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> map1,
									   Map<String, Object> map2) {
						// Every value at orderIndex must be non-null. cn2FirstSpell gives at most
						// one letter; a blank value or one starting with "#" gives "", which sorts
						// first.
						return cn2FirstSpell(
								map1.get(orderIndex).toString().trim())
								.compareToIgnoreCase(
										cn2FirstSpell(
												map2.get(orderIndex)
														.toString().trim()));
					}
				});
			}
		}
		return list;
	}

	private static char[] arr;
	private static StringBuffer pybf;

	/**
	 * 取字符串首字符：汉字转换为汉语拼音首字母，英文字符不变
	 */
	public static String cn2FirstSpell(String chines) {
		StringBuffer pybf = new StringBuffer();
		char[] arr = chines.toCharArray();
		// The shared format object from MyApplication is changed on every call, so any other user
		// of it also gets lowercase, toneless output afterwards.
		HanyuPinyinOutputFormat defaultFormat = MyApplication.getHanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// An empty string gives "".
		if (arr.length == 0) {
			return "";
		}
		char curchar = arr[0];
		// Characters above 128 go to pinyin4j, which returns null for non-Chinese characters and
		// so gives "". For a character with several readings, only the first reading's first
		// letter is used, for example "张三" gives "z".
		if (curchar > 128) {
			try {
				String[] tempArr = PinyinHelper.toHanyuPinyinStringArray(
						curchar, defaultFormat);
				if (tempArr != null) {
					pybf.append(tempArr[0].charAt(0));
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		} else {
			// ASCII characters are kept as they are, case included: "Apple" gives "A" and "12ab"
			// gives "1".
			pybf.append(curchar);
		}
		// \W strips anything that is not a letter, digit or underscore, so "(x" gives "".
		return pybf.toString().replaceAll("\\W", "").trim();
	}

	/**
	 * 获取iein通讯名片信息
	 *
	 * @param myDatabaseHelper
	 * @return
	 */
	public static Map<String, Object> getIeinCardInfo(MyDatabaseHelper myDatabaseHelper) {
		List<Map<String, Object>> list;
		Map<String, Object> map = new HashMap<String, Object>();
		// creates a set of visiting cards to display
		Cursor cursor = myDatabaseHelper.getReadableDatabase().rawQuery(
				"select * from iein_card_info", null);
		// There is no count check: converCursorToList copes with an empty cursor, and the empty
		// HashMap is returned when no row exists, never null.
		list = converCursorToList(cursor, Constant.defaultIndex, false);
		if (list.size() > 0) {
			map = list.get(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return map;

	}

	public static void createCallDialog(final SQLiteDatabase myDatabase,
										final boolean isFromMain, final List<Map<String, Object>> cardList,
										final Map<String, Object> cardMap, final boolean isNeedUpdateUserTime,
										final Context context,
										final List<String> phoneShowList, String title,
										final List<String> phoneNumList) {
		// Items map to phoneNumList by position, so phoneShowList and phoneNumList must have the
		// same length and order.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				context,
				android.R.layout.select_dialog_item,
				phoneShowList);
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setAdapter(
						adapter,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								int id;
								// ACTION_CALL dials at once and needs the CALL_PHONE permission;
								// without it, startActivity throws SecurityException.
								Intent it = new Intent(Intent.ACTION_CALL, Uri
										.parse("tel:" + phoneNumList.get(which)));
								context.startActivity(it);
								if (isNeedUpdateUserTime) {
									if (isFromMain) {
										// From the main screen the card index is
										// MainActivity.position minus getPublicNum(), which is 2
										// when unset. For example, position 5 with the default
										// selects cardList index 3.
										id = Integer.parseInt(""
												+ cardList
														.get(MainActivity.position
																- Utils.getPublicNum())
														.get(Constant._id));
									} else {
										id = Integer.parseInt(""
												+ String.valueOf(cardMap.get(Constant._id)));
									}
									// The call is started first, and then c_user_time is stamped,
									// which affects the order getNearestContactionList returns.
									Utils.updateUserTimeForId(myDatabase,
											Constant.CARD_TABLE_NAME, id);
								}
							}
						}).create().show();
	}

	public static void createEmailDialog(final SQLiteDatabase myDatabase,
										 final boolean isFromMain, final List<Map<String, Object>> cardList,
										 final Map<String, Object> cardMap, final boolean isNeedUpdateUserTime,
										 final Context mContext,
										 final List<String> emailShowList, String title,
										 final List<String> emailList) {
		// Items map to emailList by position, so emailShowList and emailList must line up.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				mContext,
				android.R.layout.select_dialog_item,
				emailShowList);
		new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setAdapter(adapter,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								System.out.println("--------------------------"+ emailList.get(which));
								int id;
								Intent sendIntent = new Intent(
										Intent.ACTION_SEND);
								// The message/rfc822 type limits the chooser to apps that handle
								// email.
								sendIntent.setType("message/rfc822");
								// 收件人需以字符串数组传递
								sendIntent
										.putExtra(
												android.content.Intent.EXTRA_EMAIL,
												new String[] { "" + emailList.get(which) });
								mContext.startActivity(Intent.createChooser(
										sendIntent, "发送"));
								if (isNeedUpdateUserTime) {
									if (isFromMain) {
										id = Integer.parseInt(""
												+ cardList
														.get(MainActivity.position
																- Utils.getPublicNum())
														.get(Constant._id));
									} else {
										id = Integer.parseInt(""
												+ String.valueOf(cardMap.get(Constant._id)));
									}
									// The card is resolved and stamped the same way as in
									// createCallDialog.
									Utils.updateUserTimeForId(myDatabase,
											Constant.CARD_TABLE_NAME, id);
								}
							}
						}).create().show();
	}

	public static void createSmsDialog(final SQLiteDatabase myDatabase, final boolean isFromMain, final List<Map<String, Object>> cardList, final Map<String, Object> cardMap, final boolean isNeedUpdateUserTime, final Context context, final List<String> dialogItemList, String title, final List<String> phoneNumList) {
		// dialogItemList and phoneNumList are parallel: the tapped position picks the number.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				context,
				android.R.layout.select_dialog_item,
				dialogItemList);
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setAdapter(
						adapter,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								int id;
								// smsto: opens a compose screen for that number without sending,
								// so no SMS permission is used here.
								Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
										.parse("smsto:" +  phoneNumList.get(which)));
								context.startActivity(intent);
								if (isNeedUpdateUserTime) {
									if (isFromMain) {
										id = Integer.parseInt(""
												+ cardList
														.get(MainActivity.position
																- Utils.getPublicNum())
														.get(Constant._id));
									} else {
										id = Integer.parseInt(""
												+ String.valueOf(cardMap.get(Constant._id)));
									}
									Utils.updateUserTimeForId(myDatabase,
											Constant.CARD_TABLE_NAME, id);
								}
							}
						}).create().show();
	}

	public static void createAddressDialog(final Context context,
										   final List<String> AddressShowList, String title) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.select_dialog_item, AddressShowList);
		new AlertDialog.Builder(context).setTitle(title).setAdapter(adapter,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The chosen list text itself is passed as the "address" extra, and the
						// action string addressIntent is set on the explicit intent.
						Intent intent = new Intent(context,
								AddressMapActivity.class);
						intent.putExtra("address", AddressShowList.get(which));
						intent.setAction("addressIntent");
						context.startActivity(intent);

					}
				}).create().show();
	}

	public static List<String> getEmailListByMap(Map<String, Object> cardMap) {
		List<String> emailList = new ArrayList<String>();
		// Gives at most one address: c_email when non-blank, otherwise c_email2. c_email must be
		// non-null, and c_email2 must be non-null whenever c_email is blank, or toString throws.
		if (!cardMap.get(Constant.c_email).toString().trim().equals("")) {
			emailList.add(cardMap.get(Constant.c_email).toString());

		} else {
			if (!cardMap.get(Constant.c_email2).toString().trim().equals("")) {
				emailList.add(cardMap.get(Constant.c_email2).toString());
			}
		}
		return emailList;
	}

	public static List<String> getAddressListByMap(Map<String, Object> cardMap) {
		List<String> AddressList = new ArrayList<String>();
		// Same first-non-blank rule as the email list, but nulls are tolerated: a null first
		// address falls through to the second, and two nulls give an empty list.
		if (cardMap.get(Constant.c_address) != null
				&& !String.valueOf(cardMap.get(Constant.c_address)).trim()
				.equals("")) {
			AddressList.add(cardMap.get(Constant.c_address).toString());
		} else {
			if (cardMap.get(Constant.c_address2) != null
					&& !String.valueOf(cardMap.get(Constant.c_address2)).trim()
					.equals("")) {
				AddressList.add(cardMap.get(Constant.c_address2).toString());
			}
		}
		return AddressList;
	}

	public static List<String> getPhoneListByMap(Map<String, Object> cardMap) {
		List<String> phoneShowList = new ArrayList<String>();
		System.out.println("Utils----getPhoneListByMap"+cardMap);
		// Builds labelled display strings in fixed order: two mobiles, three office phones, then
		// three faxes, skipping blank ones. Every key must be non-null, or toString throws.
		// Because each entry carries its label, these strings are for showing, not dialing.
		if (!String.valueOf(cardMap.get(Constant.c_mobile_number)).trim().equals("")) {
			phoneShowList.add("手机："
					+ cardMap.get(Constant.c_mobile_number).toString());
		}
		if (!cardMap.get(Constant.c_mobile_number2).toString().trim().equals("")) {
			phoneShowList.add("手机："
					+ cardMap.get(Constant.c_mobile_number2).toString());
		}
		if (!cardMap.get(Constant.c_officephone).toString().trim().equals("")) {
			phoneShowList.add("电话："
					+ cardMap.get(Constant.c_officephone).toString());
		}
		if (!cardMap.get(Constant.c_officephone2).toString().trim().equals("")) {
			phoneShowList.add("电话："
					+ cardMap.get(Constant.c_officephone2).toString());
		}
		if (!cardMap.get(Constant.c_officephone3).toString().trim().equals("")) {
			phoneShowList.add("电话："
					+ cardMap.get(Constant.c_officephone3).toString());
		}
		if (!cardMap.get(Constant.c_fax).toString().trim().equals("")) {
			phoneShowList.add("传真："+ cardMap.get(Constant.c_fax).toString());
		}
		if (!cardMap.get(Constant.c_fax2).toString().trim().equals("")) {
			phoneShowList.add("传真："+ cardMap.get(Constant.c_fax2).toString());
		}
		if (!cardMap.get(Constant.c_fax3).toString().trim().equals("")) {
			phoneShowList.add("传真："+ cardMap.get(Constant.c_fax3).toString());
		}
		return phoneShowList;
	}

	public static List<String> getMobileNumberListByMap(
			Map<String, Object> cardMap) {
		List<String> mobileNumberList = new ArrayList<String>();
		// Same labelled form for the two mobile fields only; both keys must be non-null.
		if (!cardMap.get(Constant.c_mobile_number).toString().trim().equals("")) {
			mobileNumberList.add("手机："
					+ cardMap.get(Constant.c_mobile_number).toString());
		}
		if (!cardMap.get(Constant.c_mobile_number2).toString().trim().equals("")) {
			mobileNumberList.add("手机："
					+ cardMap.get(Constant.c_mobile_number2).toString());
		}
		return mobileNumberList;
	}

	/**
	 * 从SharedPreferences获取保存在本地的是否已经在本地插入过数据的boolean数据
	 *
	 * @param mContext
	 * @return
	 */
	public static boolean getIsInsertData(Context mContext) {
		// Each setting in this group lives in its own preferences file, named after its key, and
		// readers and writers must use the same pair. Writes use commit, which blocks until the
		// value is saved.
		SharedPreferences isInsertDataSP = mContext.getSharedPreferences(
						"isInsertData", Context.MODE_PRIVATE);
		// false until writeIsInsertData has stored a value.
		return isInsertDataSP.getBoolean("isInsertData", false);
	}

	/**
	 * 保存是否已经在本地插入过数据的boolean数据到SharedPreferences
	 *
	 * @param mContext
	 * @param isInsertData
	 */
	public static void writeIsInsertData(Context mContext, boolean isInsertData) {
		SharedPreferences isInsertDataSP = mContext.getSharedPreferences(
						"isInsertData", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = isInsertDataSP.edit();
		edit.putBoolean("isInsertData", isInsertData);
		edit.commit();
	}

	/**
	 * 获取保存在本地的账号的登录信息
	 *
	 * @param mContext
	 * @param what     哪个信息
	 */
	public static String getLoginAuthInfo(Context mContext, String what) {
		SharedPreferences loginInfo = mContext.getSharedPreferences(
						"loginInfo", Context.MODE_PRIVATE);
		// Only "loginCode" and "uid" are recognised, and any other key returns "". A missing login
		// code reads as "", which delete() treats as logged out; a missing uid reads as "0".
		if ("loginCode".equals(what)) {
			return loginInfo.getString("loginCode", ""); // 获得loginCode,不存在则返回空字符串
		} else if ("uid".equals(what)) {
			return loginInfo.getString("uid", "0"); // 获得用户ID
		} else {
			return "";
		}
	}

	/**
	 * 将账号的登录信息保存到SharedPreferences
	 *
	 * @param mContext
	 * @param userId
	 * @param loginCode
	 */
	public static void writeLoginAuthInfo(Context mContext, String userId,String loginCode) {
		SharedPreferences loginInfo = mContext.getSharedPreferences(
						"loginInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = loginInfo.edit();
		// Both values go in one commit, so they are replaced together.
		edit.putString("loginCode", loginCode);
		edit.putString("uid", userId);
		edit.commit();
	}

	/**
	 * 获取该手机上次同步过后删除的卡片的ID数组
	 *
	 * @param mContext
	 * @return
	 */
	public static String getDelIdArray(Context mContext) {
		SharedPreferences delIdArraySP = mContext.getSharedPreferences(
						"delIdArray", Context.MODE_PRIVATE);
		// Comma-terminated c_id list that delete() appends to, such as "12,35,"; it is "" when
		// nothing is queued.
		return delIdArraySP.getString("delIdArray", "");
	}

	/**
	 * 将这次删除的卡片的ID数组保存到本地
	 *
	 * @param mContext
	 * @param delIdArray
	 */
	public static void writeDelIdArray(Context mContext, String delIdArray) {
		SharedPreferences delIdArraySP = mContext.getSharedPreferences(
						"delIdArray", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = delIdArraySP.edit();
		edit.putString("delIdArray", delIdArray);
		// Overwrites the whole list, so writing "" empties it.
		edit.commit();
	}

	/**
	 * 获取保存的文件名
	 *
	 * @return 文件名
	 */
	public static String getFileName(Context mContext) {
		SharedPreferences fileName = mContext.getSharedPreferences(
						"fileName", Context.MODE_PRIVATE);
		// Unlike the timestamp overloads, this reads a stored name and gives "" when none was
		// written.
		return fileName.getString("fileName", "");
	}

	/**
	 * 将文件名保存到SharedPreferences
	 *
	 * @param fileNames
	 *            文件名
	 */
	public static void writeFileName(Context mContext, String fileNames) {
		SharedPreferences fileName = mContext.getSharedPreferences(
						"fileName", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = fileName.edit();
		edit.putString("fileName", fileNames);
		edit.commit();
	}

	/**
	 * 获取保存在SharedPreferences中的当前使用的验证版图片路径
	 *
	 * @return 路径
	 */
	public static String getYanzhengImagePath(Context mContext) {
		SharedPreferences yanzhengSharedPreferences = mContext.getSharedPreferences(
						"yanzhengImagePath", Context.MODE_PRIVATE);
		// "" when no path has been stored.
		return yanzhengSharedPreferences.getString("path", "");
	}

	/**
	 * 将当前使用的验证版图片路径保存到SharedPreferences
	 *
	 * @param path
	 *            路径
	 */
	public static void writeYanzhengImagePath(Context mContext, String path) {
		SharedPreferences yanzhengSharedPreferences = mContext.getSharedPreferences(
						"yanzhengImagePath", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = yanzhengSharedPreferences.edit();
		edit.putString("path", path);
		edit.commit();
	}

	/**
	 * 从SharedPreferences读取名片最后更新的时间版本字段值
	 */
	public static String getTimeVersion(Context mContext) {
		SharedPreferences timeVersionSharedPreferences = mContext.getSharedPreferences(
						"TimeVersion", Context.MODE_PRIVATE);
		// Defaults to "0", which sendRequest then sends as Update_time.
		return timeVersionSharedPreferences.getString("TimeVersion", "0");
	}

	/**
	 * 将名片最后更新的时间版本字段值存到SharedPreferences
	 */
	public static void writeTimeVersion(Context mContext,String timeVersion) {
		SharedPreferences timeVersionSharedPreferences = mContext.getSharedPreferences(
						"TimeVersion", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = timeVersionSharedPreferences.edit();
		edit.putString("TimeVersion", timeVersion);
		edit.commit();
	}

	/**
	 * 保存选择的二维码扫描版本
	 */
	public static void WriteScanLanguage(Context mContext, int scanLanguage) {
		SharedPreferences scanLanguageSharePreferences = mContext.getSharedPreferences(
						"ScanLanguage", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = scanLanguageSharePreferences.edit();
		edit.putInt("scanLanguage", scanLanguage);
		edit.commit();
	}

	/**
	 * 读取选择的二维码扫描版本，默认为1
	 */
	public static int getScanLanguage() {
		SharedPreferences scanLanguageSharePreferences = MyApplication.getContext().getSharedPreferences(
						"ScanLanguage", Context.MODE_PRIVATE);
		// Returns 1 when nothing has been saved.
		return scanLanguageSharePreferences.getInt(
				"scanLanguage", 1);
	}

	/**
	 * 保存公共号主页面显示的其它客户端名片的人数
	 */
	public static void writePublicNum(Context mContext, int number) {
		SharedPreferences publicNum = mContext.getSharedPreferences(
						"publicNum", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = publicNum.edit();
		edit.putInt("publicNum", number);
		edit.commit();
	}

	/**
	 * 读取公共号主页面显示的其它客户端名片的人数
	 */
	public static int getPublicNum() {
		SharedPreferences publicNum = MyApplication.getContext().getSharedPreferences(
						"publicNum", Context.MODE_PRIVATE);
		// Defaults to 2. The dialog builders subtract it from MainActivity.position, so a
		// different stored value shifts which card they stamp.
		return publicNum.getInt(
				"publicNum", 2);
	}

	/**
	 * 将选择某类人群的公共号选项信息保存到SharedPreferences
	 */
	public static void writePrivacySettingInfo(Context mContext,
											   int PrivacySetting) {
		Log.d("设置的选项是：", PrivacySetting + "");
		SharedPreferences privacySettingSP = mContext.getSharedPreferences(
						"PrivacySetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = privacySettingSP.edit();
		edit.putInt("PrivacySetting", PrivacySetting);
		edit.commit();
	}

	/**
	 * 获取选择某类人群的公共号选项信息
	 */
	public static int getPrivacySettingInfo(Context mContext) {
		SharedPreferences privacySettingSP = mContext.getSharedPreferences(
						"PrivacySetting", Context.MODE_PRIVATE);
		// Returns 1 when nothing has been saved.
		return privacySettingSP.getInt(
				"PrivacySetting", 1);
	}

	/**
	 * 将拖动条的进度保存到SharedPreferences
	 */
	public static void writeSensitivitySettingProgress(Context mContext,
													   int progress) {
		SharedPreferences SensitivitySetting = mContext.getSharedPreferences(
						"SensitivitySettingProgress", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = SensitivitySetting.edit();
		edit.putInt("SensitivitySettingProgress", progress);
		edit.commit();
	}

	/**
	 * 获取SharedPreferences里拖动条的进度
	 */
	public static int getSensitivitySettingProgress(Context mContext) {
		SharedPreferences SensitivitySetting = mContext.getSharedPreferences(
						"SensitivitySettingProgress", Context.MODE_PRIVATE);
		// Returns 2000 when nothing has been saved.
		return SensitivitySetting.getInt(
				"SensitivitySettingProgress", 2000);
	}

	/**
	 * 通过检索id查询对应表的名片便签信息
	 *
	 * @param myDatabaseHelper
	 * @param tableName
	 * @param _id
	 * @return
	 */

	public static String getRemarkById(MyDatabaseHelper myDatabaseHelper,
									   String tableName, int _id) {

		Cursor cursor = null;
		try {
			// A null or empty table name returns "" without a query. A missing row makes getString
			// throw, and the catch turns that into null; a stored NULL remark is also returned as
			// null.
			if (tableName == null || "".equals(tableName)) {
				return "";
			}
			cursor = myDatabaseHelper.getReadableDatabase().rawQuery(
					"select " + Constant.c_remark + " from " + tableName
							+ " where " + "_id=?",
					new String[] { String.valueOf(_id) });
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndex(Constant.c_remark));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 获取电话
	 *
	 * @param cursor
	 * @return
	 */
	public static String getContactPhone(Cursor cursor) {
		// The cursor must expose HAS_PHONE_NUMBER and an _ID usable as a contact id; only its
		// first row is read.
		int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
		String phoneResult = "";
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			int phoneNum = cursor.getInt(phoneColumn);
			if (phoneNum > 0) {
				int idColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
				String contactId = cursor.getString(idColumn);
				// Looks up every phone row for that contact, with the id concatenated into the
				// selection.
				Cursor phones = MyApplication.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null,
						null);
				if (phones.moveToFirst()) {
					while (!phones.isAfterLast()) {
						int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
						int phone_type = phones.getInt(typeindex);
						String phoneNumber = phones.getString(index);
						// Only rows whose type is 2 are taken, and each later one overwrites the
						// earlier, so the last such number wins; with none, the result stays "".
						switch (phone_type) {
							case 2:
								phoneResult = phoneNumber;
								break;
						}
						phones.moveToNext();
					}
					if (!phones.isClosed()) {
						phones.close();
					}
					return phoneResult;
				}
			}
		}
		return phoneResult;
	}

	/**
	 * 保存录入名片使用的默认相机是否是系统自带相机
	 * true为系统自带相机
	 *  @param mContext
	 * @param isUserSystemCamera
	 */
	public static void writerIsUserSystemCamera(Context mContext,boolean isUserSystemCamera) {
		SharedPreferences isUserSystemCameraSharePreferences = mContext.getSharedPreferences("isUserSystemCamera",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = isUserSystemCameraSharePreferences.edit();
		edit.putBoolean("isUserSystemCamera", isUserSystemCamera);
		edit.commit();
	}
	/**
	 * 读取设置的录入名片使用的默认相机是否是系统自带相机
	 *
	 * @param mContext
	 * @return
	 */
	public static boolean getIsUserSystemCamera(Context mContext) {
		SharedPreferences isUserSystemCameraSharePreferences = mContext.getSharedPreferences("isUserSystemCamera",
						Context.MODE_PRIVATE);
		// false when nothing has been saved.
		return isUserSystemCameraSharePreferences
				.getBoolean("isUserSystemCamera", false);
	}

	/**
	 * 更新该卡片的互动的时间
	 *
	 * @param myDatabase
	 * @param table
	 * @param _id
	 */
	public static void updateUserTimeForId(SQLiteDatabase myDatabase,
										   String table, int _id) {
		try {
			// Stamps c_user_time with DateUtil.getDate(). getNearestContactionList orders by this
			// text and skips the 1970 placeholder, so the stored format decides that list's order.
			myDatabase.execSQL("update " + table + " set "
							+ Constant.c_user_time + "=? where _id=?",
					new Object[] { DateUtil.getDate(), _id });

			System.out.println("更新user_time成功了");
		} catch (Exception err) {
			System.out.println("更新出错了哦");
			err.printStackTrace();
		}
	}

	/**
	 * 根据map生成二维码图片并保存到SD卡，返回图片路径
	 *
	 * @param map
	 */
	public static String getQrcodeImagePathByMap(Map<String, Object> map) {
		String pictureUri = "";
		Bitmap qrCode = null;
		try {
			// getPicture recycles the generated bitmap after encoding. A null QR bitmap gives null
			// bytes, which savePictureToSdCard turns into ""; any thrown error also ends as "".
			qrCode = Resolution.createQrCode(map);
			byte[] picData = getPicture(qrCode);
			pictureUri = savePictureToSdCard(picData, Constant.CARD_QRCODE_PATH);
			Log.d("二维码名片路径：", pictureUri);
		} catch (Exception err) {
			Log.d("--CreateCardActivity--", "生成二维码图片出异常了");
			err.printStackTrace();
		}
		return  pictureUri;
	}

	/**
	 * 根据条件更新指定的一列数据的值
	 *
	 * @param myDatabase
	 * @param table
	 * @param columnName
	 *            列名
	 * @param columnValue
	 *            列值
	 * @param whereColumnName
	 *            where子句的列名
	 * @param whereColumnValue
	 *            where子句的列值
	 */
	public static void updataColumnValueByColumnName(SQLiteDatabase myDatabase, String table, String columnName,Object columnValue, String whereColumnName, Object whereColumnValue) {
		try {
			// Table and column names are concatenated into the SQL while both values are bound.
			// Every row matching the where value is changed, and errors are printed and swallowed.
			myDatabase.execSQL("update " + table + " set " + columnName+	" =? where " + whereColumnName + " =?",
					new Object[] { columnValue, whereColumnValue });

			System.out.println("更新二维码图片路径成功了");
		} catch (Exception err) {
			System.out.println("更新二维码图片路径出错了哦");
			err.printStackTrace();
		}

	}
}
