/*
 * Android screen for entering, viewing and saving one business card, and for handing it to the
 * card editor. onCreate binds the views and picks a mode from static Constant flags or the intent
 * action. The chosen map is loaded into the form through showEditData, and most mode flags are
 * cleared once read. The save button runs isCheck, copies every field into the static cardMap
 * through getData and putData, writes a QR image, inserts or updates a database table and starts
 * DataAsyncTask to sync. The next button takes the same map to EditorActivity instead.
 */
package com.prinerex.supercard.addinfo.input;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.editor.ui.EditorActivity;
import com.prinerex.supercard.utils.ContactUtil;
import com.prinerex.supercard.utils.DateUtil;
import com.prinerex.supercard.utils.Resolution;
import com.prinerex.supercard.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建名片
 */
public class CreateCardActivity extends ParentActivity {
	/**
	 * Static, so these hold the views of the most recently created instance; findViewByIds assigns
	 * them, and isCheck, getData, showEditData and getContentOne/Two read them.
	 */
	public static EditText ETName;
	public static EditText ETCompany, ETCompany2, ETCompany3;
	public static EditText ETOfficephone, ETOfficephone2, ETOfficephone3;
	public static EditText ETMobileNumber,TEMobileNumber2;
	 public static EditText ETEmail, ETEmail2;
	private static int SELECT_ITEM = 1;
	private static int CAMERA = 1;
	private static int ADD_PICTURE = 2;
	 public static EditText ETFax, ETFax2, ETFax3;

	private static final int INTENT_CAMERA = 1;
	private static final int INTENT_PICTURE = 2;
	private static final int INTENT_CROP = 3;

	/**
	 * The card being built or shown. It is static and is reassigned by several modes in onCreate,
	 * by the update branch of save, and read again by DataAsyncTask on its worker thread when the
	 * task runs.
	 */
	public static Map<String, Object> cardMap = new HashMap<String, Object>();
	private DataAsyncTask dataAsyncTask;
	private EditText remarkEditText;
	public static EditText ETJob, ETDept;
	public static EditText ETAddress, ETAddress2;
	public static EditText ETZip;
	public static EditText ETWebsite;
	public static EditText ETQq;
	public static final String KEY_MY_CARD_DESIGN = "KEY_MY_CARD_DESIGN";
	public static EditText ETMsn;
	public static EditText ETWeibo;
	public static EditText ETPersonermsg;
	private ImageView qrCodeImageView;
	private EditText likeEditText;
	private EditText birEditText;
	 List<Map<String, Object>> list;

	private Intent intent;
	private Cursor cursor;
	private MyDatabaseHelper dbHelper;
	private int position;
	private TextView titleTV;
	public Bitmap cameraBitmap;
	private TextView txt_valign_line;
	private TableRow tr_address2;
	private TableRow tr_birthday;
	private TableRow tr_comment;
	private TableRow tr_company2;
	private TableRow tr_company3;
	private TableRow tr_email2;
	private TableRow tr_favorite;
	private TableRow tr_fax2;
	private TableRow tr_fax3;
	private TableRow tr_mobile2;
	private TableRow tr_office_phone2;
	private TableRow tr_office_phone3;
	/**
	 * Target table read from the SAVE_TABLE_NAME extra; on save, equality with MY_CARD_TABLE_NAME
	 * selects the my-card insert/update path, and any other value takes the plain insert path.
	 */
	private String saveTableName;
	private byte[] qrcodeData;

	/**
	 * Copied into cardMap by putData and replaced from the loaded map in showEditData.
	 */
	private String headImagePath = "";

	private String qrcodeImagePath = " ";

	/**
	 * Set once the matching optional row (like, birthday, remark) has content; getData only reads
	 * that field when its flag is true, and the add-field popup refuses a second add.
	 */
	private boolean isHasLike = false;
	private boolean isHasBirtherday = false;
	private boolean isHasRemark = false;
	private Button btn_back;
	private Context mContext;

	/**
	 * These have no input views; putData copies them into cardMap as they stand.
	 */
	private String skype = "";
	private String wangwang = "";
	private String sex = "";
	private Button btn_next;
	private String signatrue="";
	private String lastUpdate="";
	String stateContent="";
 
	private Button btnAddPop,btn_save;
	public String sPhoto;
	/**
	 * Source map for the import, scan and intent-driven modes; onCreate and the save handler also
	 * declare locals named map that shadow it.
	 */
	private Map<String ,Object> map = new HashMap<String, Object>();
	/**
	 * Row id kept in editor-modify mode so the save button can put it back into cardMap before
	 * returning the result.
	 */
	private String _id = "";
	/**
	 * When true, putData stores c_id as 0 instead of Constant.cid; set for imported contacts and
	 * scanned cards that are not the user's own.
	 */
	private boolean isScanNotMyCard=false;
	private Intent asynDataIntent;
    /**
     * Progress dialog built in findViewByIds; onDestroy dismisses it.
     */
    private AlertDialog dialog = null;
    /**
     * Group names from the database; spinner position i is index i here, which getPosition and the
     * selection listener rely on.
     */
    List<String> groupsList = new ArrayList<String>();
    private Spinner spinner;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		// Only id 0, the birthday picker, is built here; any other id goes to the superclass.
		switch (id) {
		case 0:
			// The picker opens on today's date taken from the device calendar.
			final Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			// The birthday row is shown when the dialog is created, but isHasBirtherday is set
			// only when a date is confirmed, so a cancelled pick leaves the row visible while
			// getData still writes an empty birthday.
			tr_birthday.setVisibility(View.VISIBLE);
			return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// Calendar months start at 0, so monthOfYear 2 with day 5 is written as
					// "<year>-3-5"; month and day are not zero-padded.
					birEditText.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
					isHasBirtherday = true;
				}
			}, mYear, mMonth, mDay);
		}

		return super.onCreateDialog(id, args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_card);

		// Any exception in setup, such as a failed parseInt below, lands in the outer catch, which
		// shows 操作失败 and closes the screen.
		try {
			
			mContext = this;
			// Same singleton helper that Utils uses for every query and write here.
			dbHelper = MyDatabaseHelper.getInstance(this,
					Constant.SQLITTE_NAME, Constant.SQLITE_VERSION);

			findViewByIds();
			
			//显示隐藏编辑菜单
			intent = getIntent();
			if (null != intent){
				saveTableName = intent.getStringExtra(Constant.SAVE_TABLE_NAME);//获取保存表名
			}
			// Card-details mode hides both action buttons. Otherwise save shows only when a
			// my-card row already exists; with no row only next, left at its layout visibility,
			// can go on.
			if(Constant.isCardDetails){
				txt_valign_line.setVisibility(View.GONE);
				btn_next.setVisibility(View.GONE);
				btn_save.setVisibility(View.GONE);
			}else {
				txt_valign_line.setVisibility(View.VISIBLE);
				Map<String, Object> map = Utils.getMyCardMap(dbHelper);
				if(null!=map && !map.isEmpty()){
					btn_save.setVisibility(View.VISIBLE);
					txt_valign_line.setVisibility(View.VISIBLE);
					btn_next.setVisibility(View.VISIBLE);
				}else {
					btn_save.setVisibility(View.GONE);
					txt_valign_line.setVisibility(View.GONE);
				}
			}
			
			//判断是否是名片详情
			if(Constant.isCardDetails){
				titleTV.setText("名片详情");
				// Cleared after use so the next launch falls back to the new-card title.
				Constant.isCardDetails = false;
			}else {
				titleTV.setText("新名片");
			}
			
			// Watchers are attached before showEditData fills the fields, so setText on a loaded
			// empty name, company or mobile shows the required-field error right away.
			checkInput();

			intent = getIntent();

			qrCodeImageView = (ImageView) findViewById(R.id.qrCodeImageView);
			groupsList = Utils.getGroupsList(dbHelper);
			// One entry per group with key "groupsItem"; only entries from index 2 on also get a
			// "picture", e.g. for groups [A, B, C] only C gets one.
			list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < groupsList.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("groupsItem", groupsList.get(i));
				if (i > 1) {
					map.put("picture", R.drawable.ic_launcher);
				}
				list.add(map);
			}
			// The adapter wraps groupsList directly, so spinner positions and list indexes always
			// agree.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
					android.R.layout.simple_spinner_item, 
					groupsList);
			// 设置下拉列表的风格 
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			spinner.setAdapter(adapter);
			spinner.setSelection(0,true);			
			// The popup items come from R.array.addField and are matched by index: 0 adds the like
			// row, 1 opens the birthday picker, 2 adds the remark row.
			btnAddPop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mContext).setTitle("选择你要添加的属性")
					.setItems(R.array.addField,new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which){
							case 0:
								if (!isHasLike) {
									tr_favorite.setVisibility(View.VISIBLE);
									isHasLike = true;
								} else {
									Utils.showResult(mContext,"对不起，该属性已经存在",Constant.errorInfoColor);
								}
								break;
							case 1:
								
								if (!isHasBirtherday) {
									// Goes through onCreateDialog case 0; the flag is set later,
									// in onDateSet.
									showDialog(0);
								} else {
									Utils.showResult(mContext,"对不起，该属性已经存在",Constant.errorInfoColor);
								}	
								break;
							case 2:
								if (!isHasRemark) {
									tr_comment.setVisibility(View.VISIBLE);
									isHasRemark = true;
								} else {
									Utils.showResult(mContext,"对不起，该属性已经存在",Constant.errorInfoColor);
								}	
								break;
							}
						}
					}).create().show();
				}
			});
			// The chosen group name goes into the shared Constant.groupName, which putData later
			// writes as c_group_name.
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if (position <= spinner.getCount()-1){
						Constant.groupName = groupsList.get(position);//设置分组名称
					}
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// 传递过来的名片详情
			if (Constant.isMyCardDetails) {
				// First of an if/else chain over static flags: the first true flag picks the mode
				// and each branch clears its own flag, so the order of these checks decides which
				// source wins when several are set.
				cardMap = Utils.getMyCardMap(dbHelper);
				if (cardMap != null) {
					// c_id and c_uid must be numeric strings. Anything else throws, and the
					// surrounding catch then shows 操作失败 and closes the screen.
					Constant.cid = Integer.parseInt((String)cardMap.get(Constant.c_id));
					Constant.uid = Integer.parseInt((String)cardMap.get(Constant.c_uid));
					saveTableName = intent.getStringExtra(Constant.SAVE_TABLE_NAME);
					// Appending "" turns the stored Object into a String so it fits the field
					// putData writes back.
					qrcodeImagePath = cardMap.get(Constant.c_qrcode_image_path)+"";
					showEditData(cardMap);
					Constant.isMyCardDetails = false;
				}
			} else if(Constant.isReturnEdit){//返回编辑
				btn_save.setVisibility(View.GONE);
				btn_next.setVisibility(View.GONE);
				txt_valign_line.setVisibility(View.GONE);
				map = Constant.returnEditInfo.get(0);
				Constant.cid = Integer.parseInt((String)map.get(Constant.c_id));
				Constant.uid = Integer.parseInt((String)map.get(Constant.c_uid));
				showEditData(map);
				Constant.isReturnEdit = false;
			}else if(Constant.isImport){
				btn_save.setVisibility(View.GONE);
				btn_next.setVisibility(View.VISIBLE);
				txt_valign_line.setVisibility(View.GONE);
				map = Constant.ImportInfoMap;
				cardMap = map;//导入赋值给返回时editor用
				showEditData(map);
				Constant.isImport = false;
				intent = getIntent();
				if (null != intent){
					saveTableName = intent.getStringExtra(Constant.SAVE_TABLE_NAME);//获取保存表名
				}
				System.out.println("导入系统联系人得到数据了");
				isScanNotMyCard=true;
			} else if (Constant.isScanQrCoded) {
				btn_save.setVisibility(View.GONE);
				txt_valign_line.setVisibility(View.GONE);
				btn_next.setVisibility(View.VISIBLE);
				// For a scan of the user's own card, the existing row's _id and c_id are copied
				// into the scanned map so a later save targets that row. map is the same object as
				// Constant.QrcodeMap, so these puts change the shared map too.
				if(Constant.scanMyCardQrcode){//分享扫描我的名片
					Constant.isSaveMyCardTable=true;
					map = Constant.QrcodeMap ;
					Map<String,Object> mapTemp = Utils.getMyCardMap(dbHelper);
					if(null!=mapTemp && !mapTemp.isEmpty()){
						map.put(Constant._id, mapTemp.get(Constant._id));
						map.put(Constant.c_id,mapTemp.get(Constant.c_id));
					}
					cardMap = map;//扫描二维码赋值给name用于返回时editor用
					showEditData(map);
					Constant.scanMyCardQrcode=false;
				}else {
					isScanNotMyCard=true;
					Constant.isSaveMyCardTable = false;
					map = Constant.QrcodeMap ;
					cardMap = map;//扫描二维码赋值给name用于返回时editor用
					showEditData(map);
				}
				if (null != intent){
					saveTableName = intent.getStringExtra(Constant.SAVE_TABLE_NAME);//获取保存表名
				}
				Constant.isScanQrCoded = false;
			} else if (Constant.isEditData) {
				if (Constant.isIeinCard && !map.isEmpty()){
					showEditData(map);
				}
				if (null != intent && intent.getAction() != null){
					// Local card holder view: both actions hidden, and c_id/c_uid are parsed only
					// when present and non-empty, so a missing id leaves Constant.cid unchanged.
					if (intent.getAction().equals("cardDetails")) {//本地名片夹
						btn_save.setVisibility(View.GONE);
						btn_next.setVisibility(View.GONE);
						txt_valign_line.setVisibility(View.GONE);
						map = (Map<String, Object>) intent
								.getSerializableExtra("cardInfo");
						if(map.get(Constant.c_id) != null && !"".equals(String.valueOf(map.get(Constant.c_id)))){
							Constant.cid = Integer.parseInt((String)map.get(Constant.c_id));
						}
						if(map.get(Constant.c_uid) != null && !"".equals(String.valueOf(map.get(Constant.c_uid)))){
							Constant.uid = Integer.parseInt((String)map.get(Constant.c_uid));
						}
						showEditData(map);
					} else if (intent.getAction().equals("ieinCard")) {
						// INVISIBLE keeps the button's space in the layout, unlike GONE used
						// elsewhere.
						btn_save.setVisibility(View.INVISIBLE);
						map = (Map<String, Object>) intent
								.getSerializableExtra("cardInfo");
						System.out.println("ieinCardInfo======ddddd======" + map);
						showEditData(map);
					}  else if (intent.getAction().equals("scanMyCard")) {//扫描我的名片
						btn_save.setVisibility(View.VISIBLE);
						btn_next.setVisibility(View.GONE);
						txt_valign_line.setVisibility(View.GONE);
						Constant.isSaveMyCardTable = true;
						saveTableName = intent.getStringExtra(Constant.SAVE_TABLE_NAME);
						map = (Map<String, Object>) intent
								.getSerializableExtra("map");
						showEditData(map);
					}else if (intent.getAction().equals("scanFriendCard")) {//联系人扫描
						isScanNotMyCard=true;
						btn_save.setVisibility(View.VISIBLE);
						btn_next.setVisibility(View.GONE);
						txt_valign_line.setVisibility(View.GONE);
						Constant.isSaveMyCardTable = false;
						saveTableName = intent.getStringExtra(Constant.SAVE_TABLE_NAME);
						map = (Map<String, Object>) intent
								.getSerializableExtra("map");
						showEditData(map);
					}else if (intent.getAction().equals(Constant.EDITOR_TEXT_MODIFY)) {//编辑器编辑
						btn_save.setVisibility(View.VISIBLE);
						btn_next.setVisibility(View.GONE);
						txt_valign_line.setVisibility(View.GONE);
						map = (Map<String, Object>) intent.getSerializableExtra(Constant.MyCARD_MAP);
						cardMap = map;
						_id = map.get(Constant._id)+"";
						showEditData(map);
					}
					
				}
			}
			btn_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isGaveUpEdit();
				}
			});
			
			// Save runs only after isCheck passes. It either returns the map to the editor or
			// writes it to the table named by saveTableName and starts a sync.
			btn_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isCheck()){
						// Editor-modify path: fields are collected, _id is put back, and the
						// launching intent is returned with RESULT_OK together with the map and
						// table name.
						if(!TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals(Constant.EDITOR_TEXT_MODIFY)){
							getData(cardMap);
							Intent intent = getIntent();
							cardMap.put(Constant._id, _id);
							intent.putExtra(Constant.MyCARD_MAP,(Serializable)cardMap);
							intent.putExtra(Constant.SAVE_TABLE_NAME, saveTableName);
							System.out.println("------------*********************************-----------------"+saveTableName);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}else {
						
						getData(cardMap);
						Constant.IS_SCAN_CARD = false;
						// The global image path set by showEditData or elsewhere is stored with
						// the card.
						cardMap.put(Constant.c_image_path, Constant.imagePath);
						
						// A logged-in uid replaces c_uid; the value "0" leaves what putData wrote.
						String uid = Utils.getLoginAuthInfo(mContext, "uid");
						if (!"0".equals(uid)) {
							cardMap.put(Constant.c_uid, uid);
						}
						
						//判断是否是第一次
						boolean isFirst = false;
						Map<String,Object>map = Utils.getMyCardMap(dbHelper);
						if(null == map || map.isEmpty()){
							isFirst = true;
						}
						// The old QR path is read before regeneration; it is deleted only after a
						// new image was written without an exception. If generation throws,
						// cardMap keeps the old path because the put comes after it.
						String delQrCodeImagePath = ""+cardMap.get(Constant.c_qrcode_image_path);
						try {
							String qrCodePath = "";
							if (cardMap != null) {
								qrCodePath = Utils.savePictureToSdCard(Utils.getPicture(Resolution.createQrCode(cardMap)), Constant.CARD_QRCODE_PATH);
								Log.d("二维码名片路径：",qrCodePath);
							}
							cardMap.put(Constant.c_qrcode_image_path, qrCodePath);
							Log.d("--CreateCardActivity--", "生成的二维码图片路径是："+qrCodePath);
							if(!TextUtils.isEmpty(delQrCodeImagePath)){
								//删除之前的二维码图片
								Utils.deleteBitmapByPath(delQrCodeImagePath);
							}
						} catch (Exception e1) {
							Log.d("--CreateCardActivity--", "生成二维码图片出异常了");
							e1.printStackTrace();
						}
						
						// My-card table: the card is marked as the user's own (isMe 1) and
						// unsynced (syn 0).
						if(Constant.MY_CARD_TABLE_NAME.equals(saveTableName)){//我的名片
							try {
								Constant.isMe = 1;//设置是我的名片
								cardMap.put(Constant.c_is_me, Constant.isMe);
								
								//插入同步标识
								cardMap.put(Constant.c_syn, 0);//0未同步,1同步
								
								if(isFirst){
									// First card: insert, open MainActivity with ADDINFO_SAVE,
									// start an add sync and close. finish() runs right after
									// execute(), so the task keeps running after the screen
									// closes.
									if(Utils.insertData(dbHelper.getWritableDatabase(), saveTableName, cardMap)){
										Log.d("--CreateCard--", "插入数据成功");
										Utils.showResult(CreateCardActivity.this, "保存成功",Constant.warnInfoColor);
										if(isFirst){
											Intent intent = new Intent(CreateCardActivity.this,MainActivity.class);
											intent.setAction(Constant.ADDINFO_SAVE);
											startActivity(intent);
										}
										//同步
										dataAsyncTask = new DataAsyncTask(saveTableName, Constant.SYNC_ADD);
										dataAsyncTask.execute();
										
										finish();
									}else {
										Utils.showResult(CreateCardActivity.this, "保存失败",Constant.errorInfoColor);
									}
								}else {
									// Existing card: c_id comes from the stored row and the update
									// matches the row whose _id column is 1.
									cardMap.put(Constant.c_id, map.get(Constant.c_id));//修改用
									if(Utils.updateForCard(dbHelper.getReadableDatabase(), Constant.MY_CARD_TABLE_NAME, cardMap, Constant._id, 1)){
										Log.d("--CreateCard--", "更新数据成功");
										Utils.showResult(CreateCardActivity.this, "保存成功",Constant.warnInfoColor);
										// cardMap is reloaded from the database before the task
										// starts, so the modify sync sends the stored version
										// rather than the form copy.
										cardMap = Utils.getMyCardMap(dbHelper);
										//同步
										dataAsyncTask = new DataAsyncTask(Constant.MY_CARD_TABLE_NAME, Constant.SYNC_MOD);
										dataAsyncTask.execute();
										
										if(isFirst){
											Intent itt = new Intent(CreateCardActivity.this,
													MainActivity.class);
											startActivity(itt);
										}
										finish();
									}else {
										Utils.showResult(CreateCardActivity.this, "保存失败",Constant.errorInfoColor);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else {
							// Any other table: insert, start an add sync that always names
							// CARD_TABLE_NAME, then offer to copy the card into the system
							// contacts; that dialog closes the screen.
							if(Utils.insertData(dbHelper.getWritableDatabase(), saveTableName, cardMap)){
								Utils.showResult(CreateCardActivity.this, "保存成功",Constant.warnInfoColor);
								//同步
								dataAsyncTask = new DataAsyncTask(Constant.CARD_TABLE_NAME, Constant.SYNC_ADD);
								dataAsyncTask.execute();
								
								showSaveSystemContactDialog(mContext,cardMap);//保存系统联系人
							}else {
								// On a failed insert, Constant.isHasCard separates an
								// already-stored card, which closes the screen, from a plain
								// failure, which keeps it open.
								if(Constant.isHasCard){
									Utils.showResult(mContext, "该名片已经存在您的名片夹中...",Constant.warnInfoColor);
									finish();
								}else {
									Utils.showResult(CreateCardActivity.this, "保存失败",Constant.errorInfoColor);									
								}
							}
						}
					}
					}
				}
			});
			
			// Next validates the form the same way, then moves to the editor through design().
			btn_next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isCheck()){
						design();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// 数据有误时按钮没有监听，关闭本页
			Utils.showResult(mContext, "操作失败", Constant.errorInfoColor);
			finish();
		}
	}
	
	/**
	 * Back and the back button both come here. While save or next is visible a confirm dialog is
	 * shown, where 是 closes and 否 only dismisses; with both hidden, as in view-only modes, it
	 * opens MainActivity and closes.
	 */
	private void isGaveUpEdit() {
		if(btn_save.getVisibility()==View.VISIBLE||btn_next.getVisibility()==View.VISIBLE){
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage(getString(R.string.is_forgo_edit))
			.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}

					})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
								}
							}).show();
		}else {
			Intent intent = new Intent(CreateCardActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Both answers close the screen; only 是 calls ContactUtil.saveSystemContact with the card map
	 * first. The parameter named mContext hides the field of the same name.
	 */
	public void showSaveSystemContactDialog(final Context mContext,final Map<String, Object> map){
		new AlertDialog.Builder(mContext)
		.setTitle("是否保存")
		.setMessage("是否保存为系统联系人?")
		.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				ContactUtil.saveSystemContact(mContext, map);
				finish();
				
			}
		})
		.show();
	}

	/**
	 * Only trimmed, non-blank values are added, so " abc " is stored as "abc" and a blank job is
	 * left out of the map.
	 */
	public Map<String, String> getContentOne() {
		Map<String, String> map = new HashMap<String, String>();
		if (!ETName.getText().toString().trim().equals(""))
			map.put(Constant.c_name, ETName.getText().toString().trim());
		if (!ETJob.getText().toString().trim().equals(""))
			map.put(Constant.c_job, ETJob.getText().toString().trim());
		if (!ETMobileNumber.getText().toString().trim().equals(""))
			map.put(Constant.c_mobile_number, ETMobileNumber.getText()
					.toString().trim());
		return map;

	}

	/**
	 * Same rule as getContentOne for the company and contact fields; blank fields get no key.
	 */
	public Map<String, String> getContentTwo() {
		Map<String, String> map = new HashMap<String, String>();
		if (!ETCompany.getText().toString().trim().equals(""))
			map.put(Constant.c_company, ETCompany.getText().toString().trim());

		if (!ETAddress.getText().toString().trim().equals(""))
			map.put(Constant.c_address, ETAddress.getText().toString().trim());
		if (!ETOfficephone.getText().toString().trim().equals(""))
			map.put(Constant.c_officephone, ETOfficephone.getText().toString()
					.trim());
		if (!ETFax.getText().toString().trim().equals(""))
			map.put(Constant.c_fax, ETFax.getText().toString().trim());
		if (!ETWebsite.getText().toString().trim().equals(""))
			map.put(Constant.c_website, ETWebsite.getText().toString().trim());
		if (!ETEmail.getText().toString().trim().equals(""))
			map.put(Constant.c_email, ETEmail.getText().toString().trim());

		return map;
	}

	/**
	 * Only the first failing rule, in the order name required, name characters, company required,
	 * mobile required, email format, gets a toast. A bad email gets its field error even when the
	 * mobile check fails first. Returns true only when every rule passes.
	 */
	public boolean isCheck() {
		boolean valid = false;
		if (ETName.getText().toString().trim().equals("")) {
			ETName.setError("姓名必填");
			Utils.showResult(mContext,"姓名必填",Constant.errorInfoColor);
		}
		else if (!Utils.isConSpeCharacters(ETName.getText().toString().trim())) {
			ETName.setError("存在特殊字符");
			Utils.showResult(mContext,"姓名存在特殊字符",Constant.errorInfoColor);
		}
		else if (ETCompany.getText().toString().trim().equals("")) {
			ETCompany.setError("公司必填");
			Utils.showResult(mContext,"公司必填",Constant.errorInfoColor);
		}
		else {
			if(!"".equals(ETEmail.getText().toString().trim())){
				if (!Utils.isEmail(ETEmail.getText().toString())) {
					ETEmail.setError("邮箱格式不正确");
				}
			}
			if (ETMobileNumber.getText().toString().trim().equals("")) {
				ETMobileNumber.setError("手机号必填");
				Utils.showResult(mContext,"手机号必填",Constant.errorInfoColor);
			}
			else if (!ETEmail.getText().toString().trim().equals("")
					&& !Utils.isEmail(ETEmail.getText().toString())) {
				ETEmail.setError("邮箱格式不正确");
				Utils.showResult(mContext,"邮箱格式不正确",Constant.errorInfoColor);
			}
			else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Values are read untrimmed, unlike getContentOne/Two, and each call restamps
	 * Constant.createtime with the current date, so a loaded creation time is replaced on every
	 * save or design.
	 */
	private void getData(Map<String,Object>cardMap) {

		String name = ETName.getText().toString();

		String position = ETJob.getText().toString();
		String dept = ETDept.getText().toString();
		String company = ETCompany.getText().toString();
		
		String company2 = ETCompany2.getText().toString();
		String company3 = ETCompany3.getText().toString();
		
		String mobileNumber = ETMobileNumber.getText().toString();
		String  mobileNumber2 = TEMobileNumber2.getText().toString();
		String email = ETEmail.getText().toString();

		String email2 = ETEmail2.getText().toString();
		String officephone = ETOfficephone.getText().toString();
		String officephone2 = ETOfficephone2.getText().toString();
		
		String officephone3 = ETOfficephone3.getText().toString();
		String fax = ETFax.getText().toString();
		String fax2 = ETFax2.getText().toString();
		
		String fax3 = ETFax3.getText().toString();
		String address = ETAddress.getText().toString();
		String address2 = ETAddress2.getText().toString();
		
		String website = ETWebsite.getText().toString();
		String zipcode = ETZip.getText().toString();
		String qq = ETQq.getText().toString();
		String msn = ETMsn.getText().toString();
		String weibo = ETWeibo.getText().toString();
		String introduction = ETPersonermsg.getText().toString();
		String like = "";
		String birthday = "";
		String remark = "";

		Constant.createtime = DateUtil.getDate();
		
		if (isHasLike)
			like = likeEditText.getText().toString();
		if (isHasBirtherday)
			birthday = birEditText.getText().toString();
		if (isHasRemark)
			remark = remarkEditText.getText().toString();

		// An empty group name falls back to Constant.DEFAULT_GROUP_NAME before it is stored.
		if ("".equals(Constant.groupName)) {
			Constant.groupName = Constant.DEFAULT_GROUP_NAME;// 默认分组
		}
		putData(cardMap,name, position, dept, company,company2,company3, mobileNumber,mobileNumber2,
				email,email2,officephone,officephone2,officephone3, fax,fax2,fax3, address,
				address2,website, zipcode, qq,msn, weibo,introduction, like, birthday,
				remark, Constant.createtime);
	}

	/**
	 * Utils.initMap runs on the map before the fields are written; every column below is then set,
	 * combining form values, instance fields and global Constant values such as templateId,
	 * styleId, imagePath, cid and uid.
	 */
	private void putData(Map<String,Object>cardMap,String name, String position,
			String dept, String company, String company2, String company3, String mobileNumber,String mobileNumber2,
			String email, String email2, String officephone, String officephone2,String officephone3, String fax,
			String fax2,String fax3, 
			String address, String address2,String website, String zipcode, String qq,
			String msn, String weibo, String introduction, String like,
			String birthday, String remark, String createTime) {
		
		Utils.initMap(cardMap);
		
		cardMap.put(Constant.c_name, name);
		
		cardMap.put(Constant.c_company, company);
		cardMap.put(Constant.c_company2, company2);
		cardMap.put(Constant.c_company3, company3);
		
		cardMap.put(Constant.c_dept, dept);
		cardMap.put(Constant.c_job, position);
		cardMap.put(Constant.c_officephone, officephone);
		cardMap.put(Constant.c_officephone2, officephone2);
		cardMap.put(Constant.c_officephone3, officephone3);
		cardMap.put(Constant.c_mobile_number, mobileNumber);
		cardMap.put(Constant.c_mobile_number2, mobileNumber2);
		cardMap.put(Constant.c_address, address);
		cardMap.put(Constant.c_address2, address2);
		cardMap.put(Constant.c_email, email);
		cardMap.put(Constant.c_email2, email2);
		cardMap.put(Constant.c_fax, fax);
		cardMap.put(Constant.c_fax2, fax2);
		cardMap.put(Constant.c_fax3, fax3);
		cardMap.put(Constant.c_website, website);
		cardMap.put(Constant.c_zipcode, zipcode);
		cardMap.put(Constant.c_qq, qq);
		cardMap.put(Constant.c_msn, msn);
		cardMap.put(Constant.c_skype, skype);
		cardMap.put(Constant.c_wangwang, wangwang);
		cardMap.put(Constant.c_weibo, weibo);
		cardMap.put(Constant.c_introduction, introduction);
		cardMap.put(Constant.c_group_name, Constant.groupName);
		cardMap.put(Constant.c_like, like);
		cardMap.put(Constant.c_birthday, birthday);
		cardMap.put(Constant.c_remark, remark);
		cardMap.put(Constant.c_template_id, Constant.templateId);
		cardMap.put(Constant.c_sex, sex);
		cardMap.put(Constant.c_style_id, Constant.styleId);
		cardMap.put(Constant.c_image_path, Constant.imagePath);
		cardMap.put(Constant.c_qrcode_image_path, qrcodeImagePath);
		cardMap.put(Constant.c_head_image_path, headImagePath);
		cardMap.put(Constant.c_qrcode_data, qrcodeData);
		cardMap.put(Constant.c_is_horizonta, Constant.isHorizontal);
		cardMap.put(Constant.c_signatrue, signatrue);
		cardMap.put(Constant.c_createtime, createTime);
		cardMap.put(Constant.c_last_update, lastUpdate);
		// Imported and scanned non-own cards get c_id 0; all others take the global Constant.cid
		// set when the card was loaded.
		if (isScanNotMyCard) {
			cardMap.put(Constant.c_id, 0);
		}else {
			cardMap.put(Constant.c_id, Constant.cid);
		}
		cardMap.put(Constant.c_uid, Constant.uid);
		cardMap.put(Constant.c_is_me, Constant.isMe);
		cardMap.put(Constant.c_syn, 0);//0未同步,1同步
	}

	/**
	 * Reads the string under "caramsFileName" from the private preferences file of the same name,
	 * or "" when it is absent.
	 */
	private String ReadSharedPreferences() {
		return getSharedPreferences("caramsFileName", MODE_PRIVATE)
				.getString("caramsFileName", "");
	}

	/**
	 * The QR check reads the static cardMap, not dataMap, and generates and stores a path there
	 * when the stored one is blank. A null dataMap stops after that step.
	 */
	private void showEditData(Map<String, Object> dataMap) {
		// 二维码图片路径按当前名片数据检查
		if(TextUtils.isEmpty(String.valueOf(cardMap.get(Constant.c_qrcode_image_path)).trim())){
			String qrCodePath = Utils.getQrcodeImagePathByMap(cardMap);//生成二维码图片
			cardMap.put(Constant.c_qrcode_image_path, qrCodePath);
			Log.d("--CreateCardActivity--", "生成的二维码图片路径是："+qrCodePath);
			if(null != intent){
				saveTableName = intent.getStringExtra(Constant.SAVE_TABLE_NAME);	
			}
			Log.d("--CreateCardActivity--", "没有二维码图片，创建并插入到数据表："+saveTableName);
		}
		
		if (dataMap != null) {
			// Every value is cast to String, so non-String values here throw ClassCastException.
			// c_like, c_remark and c_birthday must also be non-null, because trim() or toString()
			// is called on them below.
			ETName.setText((String) dataMap.get(Constant.c_name));
			ETJob.setText((String) dataMap.get(Constant.c_job));
			ETCompany.setText((String) dataMap.get(Constant.c_company));
			ETMobileNumber.setText((String) dataMap.get(Constant.c_mobile_number));
			ETDept.setText((String) dataMap.get(Constant.c_dept));
			ETEmail.setText((String) dataMap.get(Constant.c_email));
			ETOfficephone.setText((String) dataMap.get(Constant.c_officephone));
			ETFax.setText((String) dataMap.get(Constant.c_fax));
			ETAddress.setText((String) dataMap.get(Constant.c_address));
			ETWebsite.setText((String) dataMap.get(Constant.c_website));
			ETZip.setText((String) dataMap.get(Constant.c_zipcode));
			ETQq.setText((String) dataMap.get(Constant.c_qq));
			ETMsn.setText((String) dataMap.get(Constant.c_msn));
			ETWeibo.setText((String) dataMap.get(Constant.c_weibo));
			ETPersonermsg.setText((String) dataMap.get(Constant.c_introduction));
			Constant.imagePath = (String) dataMap.get(Constant.c_image_path);
			headImagePath = (String) dataMap.get(Constant.c_head_image_path);
			Constant.groupName = (String) dataMap.get(Constant.c_group_name);
			// An unknown group name selects position 0.
			position = getPosition(Constant.groupName);
			spinner.setSelection(position);
			String like = (String) dataMap.get(Constant.c_like);
			if (!like.trim().equals("")) {
				tr_favorite.setVisibility(View.VISIBLE);
				likeEditText.setText(like);
				isHasLike = true;
			}else {
				tr_favorite.setVisibility(View.GONE);
			}
			// Loading a card resets the global template and style ids to 0 before the form is
			// collected again.
			Constant.templateId = 0;
			Constant.styleId = 0;
			String qrCodeImagePath = String.valueOf(dataMap.get(Constant.c_qrcode_image_path));
			if(!TextUtils.isEmpty(qrCodeImagePath)){
				// decodeFile returns null for a missing or unreadable file; then the QR view keeps
				// its current image.
				Bitmap qrcodeBitmap = BitmapFactory.decodeFile(qrCodeImagePath);
				if (qrcodeBitmap != null) {
					qrCodeImageView.setImageBitmap(qrcodeBitmap);
					System.out.println("***********"+qrcodeBitmap.getWidth()+"---"+qrcodeBitmap.getHeight());
				}
			}
			Constant.createtime = (String) dataMap.get(Constant.c_createtime);

			String remark = (String) dataMap.get(Constant.c_remark);
			String company2 = (String) dataMap.get(Constant.c_company2);
			String company3 = (String) dataMap.get(Constant.c_company3);
			String mobile2 = (String) dataMap.get(Constant.c_mobile_number2);
			String officephone2 = (String) dataMap.get(Constant.c_officephone2);
			String officephone3 = (String) dataMap.get(Constant.c_officephone3);
			String email2 = (String) dataMap.get(Constant.c_email2);
			String fax2 = (String) dataMap.get(Constant.c_fax2);
			String fax3 = (String) dataMap.get(Constant.c_fax3);
			String address2 = (String) dataMap.get(Constant.c_address2);
			
			if (!remark.trim().equals("")) {
				tr_comment.setVisibility(View.VISIBLE);
				remarkEditText.setText(remark);
				isHasRemark = true;
			}else {
				tr_comment.setVisibility(View.GONE);
			}
			String birthday = dataMap.get(Constant.c_birthday).toString();
			if (!birthday.trim().equals("")) {
				tr_birthday.setVisibility(View.VISIBLE);
				birEditText.setText(birthday);
				isHasBirtherday = true;
			}else {
				tr_birthday.setVisibility(View.GONE);
			}
			
			// 显示每个有内容的附加字段
			if(null == company2 || "".equals(company2.trim())){
			}else {
				tr_company2.setVisibility(View.VISIBLE);
				ETCompany2.setText(company2); 
			}
			if(null == company3 || "".equals(company3.trim())){
			}else {
				tr_company3.setVisibility(View.VISIBLE);
				ETCompany3.setText(company3); 
			}
			if(null == mobile2 || "".equals(mobile2.trim())){
			}else {
				tr_mobile2.setVisibility(View.VISIBLE);
				TEMobileNumber2.setText(mobile2); 
			}
			if(null == officephone2 || "".equals(officephone2.trim())){
			}else {
				tr_office_phone2.setVisibility(View.VISIBLE);
				ETOfficephone2.setText(officephone2); 
			}
			if(null == officephone3 || "".equals(officephone3.trim())){
			}else {
				tr_office_phone3.setVisibility(View.VISIBLE);
				ETOfficephone3.setText(officephone3); 
			}
			if(null == email2 || "".equals(email2.trim())){
			}else {
				tr_email2.setVisibility(View.VISIBLE);
				ETEmail2.setText(email2); 
			}
			if(null == fax2 || "".equals(fax2.trim())){
			}else {
				tr_fax2.setVisibility(View.VISIBLE);
				ETFax2.setText(fax2); 
			}
			if(null == fax3 || "".equals(fax3.trim())){
			}else {
				tr_fax3.setVisibility(View.VISIBLE);
				ETFax3.setText(fax3); 
			}
			if(null == address2 || "".equals(address2.trim())){
			}else {
				tr_address2.setVisibility(View.VISIBLE);
				ETAddress2.setText(address2); 
			}
		}
	}

	// 根据分组名称获取下拉列表位置
	private int getPosition(String groupName) {
		// Linear search returning the first exact match; a null or unknown name returns 0, the
		// first group.
		for (int i = 0; i < groupsList.size(); i++) {
			if (groupsList.get(i).equals(groupName)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Live hints only: setError marks the field but does not block input, so isCheck repeats these
	 * rules when save or next is pressed.
	 */
	private void checkInput() {
		
		ETName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("onTextChanged");
				// Both checks run, so for an empty name the second error, if raised, replaces the
				// first; afterTextChanged below uses else-if and keeps the first.
				if("".equals(ETName.getText().toString().trim())){
					ETName.setError("姓名必填");
				}
				if (!Utils.isConSpeCharacters(ETName.getText().toString().trim())) {
					ETName.setError("存在特殊字符");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("afterTextChanged");
				if("".equals(ETName.getText().toString().trim())){
					ETName.setError("姓名必填");
				}else if (!Utils.isConSpeCharacters(ETName.getText().toString().trim())) {
					ETName.setError("存在特殊字符");
				}
			}
		});
		
		ETCompany.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if("".equals(ETCompany.getText().toString().trim())){
					ETCompany.setError("公司必填");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if("".equals(ETCompany.getText().toString().trim())){
					ETCompany.setError("公司必填");
				}
			}
		});
		
		ETMobileNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if("".equals(ETMobileNumber.getText().toString().trim())){
					ETMobileNumber.setError("手机号必填");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if("".equals(ETMobileNumber.getText().toString().trim())){
					ETMobileNumber.setError("手机号必填");
				}
			}
		});
	}
	
	/**
	 * Must run before any other setup, because every later step reads these view fields; it also
	 * sets the spinner prompt and builds the progress dialog.
	 */
	private void findViewByIds() {
		txt_valign_line = (TextView) findViewById(R.id.txt_valign_line);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_back = (Button) findViewById(R.id.back);

		ETName = (EditText) findViewById(R.id.name);
		ETDept = (EditText) findViewById(R.id.dept);
		ETJob = (EditText) findViewById(R.id.position);
		ETCompany = (EditText) findViewById(R.id.company);
		
		ETCompany2 = (EditText) findViewById(R.id.company2);
		ETCompany3 = (EditText) findViewById(R.id.company3);
		
		ETMobileNumber = (EditText) findViewById(R.id.mobile_number);
		TEMobileNumber2 = (EditText) findViewById(R.id.mobile_number2);
		
		ETEmail = (EditText) findViewById(R.id.email);
		ETEmail2 = (EditText) findViewById(R.id.email2);
		ETOfficephone = (EditText) findViewById(R.id.officephone);
		ETOfficephone2 = (EditText) findViewById(R.id.officephone2);
		ETOfficephone3 = (EditText) findViewById(R.id.officephone3);
		ETFax = (EditText) findViewById(R.id.fax);
		ETFax2 = (EditText) findViewById(R.id.fax2);
		ETFax3 = (EditText) findViewById(R.id.fax3);
		ETAddress = (EditText) findViewById(R.id.address);
		ETAddress2 = (EditText) findViewById(R.id.address2);
		ETWebsite = (EditText) findViewById(R.id.net);
		ETZip = (EditText) findViewById(R.id.zip);
		ETQq = (EditText) findViewById(R.id.qq);
		ETMsn = (EditText) findViewById(R.id.msn);
		ETWeibo = (EditText) findViewById(R.id.weibo);
		ETPersonermsg = (EditText) findViewById(R.id.personermsg);
		
		spinner = (Spinner) findViewById(R.id.spinner);
		btnAddPop = (Button) findViewById(R.id.btnAddPop);
		
		tr_favorite = (TableRow) findViewById(R.id.tr_favorite);
		
		tr_company2 = (TableRow) findViewById(R.id.tr_company2);
		tr_company3 = (TableRow) findViewById(R.id.tr_company3);
		
		tr_office_phone2 = (TableRow) findViewById(R.id.tr_office_phone2);
		tr_office_phone3 = (TableRow) findViewById(R.id.tr_office_phone3);
		tr_address2 = (TableRow) findViewById(R.id.tr_address2);
		tr_email2 = (TableRow) findViewById(R.id.tr_email2);
		tr_fax2 = (TableRow) findViewById(R.id.tr_fax2);
		tr_fax3 = (TableRow) findViewById(R.id.tr_fax3);
		tr_mobile2 = (TableRow) findViewById(R.id.tr_mobile2);
		tr_comment = (TableRow) findViewById(R.id.tr_comment);
		tr_birthday = (TableRow) findViewById(R.id.tr_birthday);
		spinner.setPrompt("请选择分组");
		likeEditText = (EditText) findViewById(R.id.likeEditText);
		birEditText = (EditText) findViewById(R.id.birthdayEditText);
		remarkEditText = (EditText) findViewById(R.id.remarkEditText);
		titleTV = (TextView)findViewById(R.id.cust_title);
		dialog = new ProgressDialog(this);
		dialog.setTitle("请稍等...");
		dialog.setMessage("刷新图片中...");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
		if (cursor != null) {
			cursor.close();
		}
		// Clearing these static flags stops the next launch from entering scan mode again.
		Constant.IS_SCAN_CARD = false;
		Constant.isScanQrCoded = false;
	}
	
	/**
	 * Collects the form into cardMap and opens EditorActivity with the map, KEY_MY_CARD_DESIGN set
	 * to true and the target table, then closes this screen.
	 */
	public void design(){
			// 进入编辑器
			getData(cardMap);
			Intent intent = new Intent(this, EditorActivity.class);
			intent.putExtra(Constant.MyCARD_MAP, (Serializable) cardMap);
			intent.putExtra(KEY_MY_CARD_DESIGN, true);
			System.out.println(saveTableName+"??????????????????CreateCardActivity??????????????????????");
			intent.putExtra(Constant.SAVE_TABLE_NAME, saveTableName);
			System.out.println("------------*********************************-----------------"+saveTableName);
			startActivity(intent);
			finish();
		
	}
	
	/**
	 * Inner task that reads the static cardMap when doInBackground runs, not when constructed, and
	 * passes it with the table and sync mode to requestAsynData. Exceptions are logged and
	 * swallowed, and the progress display is closed in onPostExecute either way.
	 */
	class DataAsyncTask extends AsyncTask<Void, Integer, Void>{
		String syncMode;
		String tableName;
		
		public DataAsyncTask(String tableName, String syncMode) {
			this.tableName = tableName;
			this.syncMode = syncMode;
		}
		
		@Override
		protected void onPreExecute() {
			showPrgd("正在保存名片，请稍候...");
			super.onPreExecute();
		};

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Log.d("---------同步请求表名:"+tableName, "----同步请名模式: "+
						syncMode+",----cardMap: "+cardMap);
				requestAsynData(tableName, cardMap, syncMode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			shutdownPrg();
		}
	}
	
	
	/**
	 * Routes the hardware back key through the same discard check as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		isGaveUpEdit();
	}
}
