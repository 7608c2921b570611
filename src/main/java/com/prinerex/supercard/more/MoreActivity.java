/*
 * Builds a menu screen whose rows each launch another screen or action: inviting a contact by SMS
 * built from the user's own card, opening a web page, logging in or out, showing help, checking
 * for updates, and opening settings, feedback and about. onCreate wires every listener, and
 * onActivityResult finishes the contact pick that the invite row starts with request code 0.
 * Logging out clears both preference files, hands the card tables to the database helper, deletes
 * stored files and saves a fresh default image before the login screen takes over. The activity
 * adds itself to the application's activity list in onCreate and removes itself in onDestroy.
 */
package com.prinerex.supercard.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.login.LoginActivity;
import com.prinerex.supercard.cardfolder.service.SyncNoUpLoadDataAddService;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.more.content.FeedBackActivity;
import com.prinerex.supercard.more.content.MoreAboutActivity;
import com.prinerex.supercard.more.setting.SettingActivity;
import com.prinerex.supercard.utils.ActivityStackUtil;
import com.prinerex.supercard.utils.AppUpdateUtil;
import com.prinerex.supercard.utils.NetworkUtil;
import com.prinerex.supercard.utils.Utils;
import com.prinerex.supercard.welcome.ScrollViewActivity;

import java.io.File;
import java.util.Map;

public class MoreActivity extends ParentActivity {
	private Button settingButton, backBtn;
	private TextView aboutTV, feedbackTV, inviteFriendTV, helpTV,
			checkUpdateTV, loginTV,goIeinTV,centersTV;
	private Context mContext;
	/**
	 * Readable database opened once in onCreate; the logout handler uses it to record the new iein
	 * image path.
	 */
	private SQLiteDatabase db;

	@Override
	public void onDestroy() {
		// Pairs with addActivity in onCreate so the application's list does not keep a destroyed
		// screen.
		MyApplication.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 is the one the invite row passes to startActivityForResult; any other code goes
		// straight to super.
		switch (requestCode) {
		case 0:
			if (data != null) {
				Uri uri = data.getData();
				// The user's own card is read as a map, and Utils.buildSmsString turns that map
				// into the message body.
				Map<String, Object> map = Utils.getMyCardMap(MyDatabaseHelper
						.getInstance(mContext, Constant.SQLITTE_NAME,
								Constant.SQLITE_VERSION));
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				// Reads the picked contact's row, the first one in the returned cursor, before
				// taking its phone number.
				cursor.moveToFirst();
				String phoneNum = Utils.getContactPhone(cursor);
				cursor.close();

				// The smsto URI opens a messaging app addressed to that number with sms_body
				// prefilled; the user still sends it there.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("smsto:" + phoneNum));
				intent.putExtra("sms_body", Utils.buildSmsString(map));
				startActivity(intent);
				break;
			}
			// no contact picked: skip the super call
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the saved name from "userInfo", or "" when none is stored, as after logout clears
	 * that file.
	 */
	private String getUserInfo() {
		SharedPreferences preferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		return preferences.getString("name", "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		MyApplication.getInstance().addActivity(MoreActivity.this);
		mContext = this;
		// The helper comes from the application context, so the handle does not depend on this
		// activity's context.
		db = MyDatabaseHelper.getInstance(MyApplication.getContext(),
				Constant.SQLITTE_NAME, Constant.SQLITE_VERSION)
				.getReadableDatabase();
		aboutTV = (TextView) findViewById(R.id.item_about);
		backBtn = (Button) findViewById(R.id.item_back);
		loginTV = (TextView) findViewById(R.id.item_user_login);
		goIeinTV = (TextView) findViewById(R.id.item_go_iein);
		String name = getUserInfo();
		// Only a non-empty name replaces the label; otherwise the layout's own text stays.
		if(!"".equals(name)){
			loginTV.setText("当前用户："+name);
		}


		inviteFriendTV = (TextView) findViewById(R.id.item_invite_friend);
		inviteFriendTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 调用android的联系人
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				// Request code 0 is matched in onActivityResult, which reads the chosen contact.
				startActivityForResult(intent, 0);
			}
		});
		goIeinTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// The target URL is kept in a string resource, not in code.
					Uri uri = Uri.parse(getResources().getString(R.string.iein_url));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					MoreActivity.this.startActivity(intent);
			}
		});
		loginTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty loginCode is read as nobody logged in, so the row opens LoginActivity;
				// otherwise it asks for confirmation before logging out.
				String loginCode = Utils.getLoginAuthInfo(mContext,
						"loginCode");
				if ("".equals(loginCode)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					new AlertDialog.Builder(mContext).setTitle("注销")
							.setMessage("您要注销当前用户么？").setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// From "loginInfo" only loginCode and uid are removed,
											// so an empty loginCode afterwards sends the next tap
											// to login.
											SharedPreferences preferences = getSharedPreferences(
													"loginInfo",
													Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = preferences.edit();
											editor.remove("loginCode");
											editor.remove("uid");
											editor.commit();
											// "userInfo" is cleared entirely, so getUserInfo
											// returns "" and the label keeps its default text next
											// time.
											SharedPreferences preferences2 = getSharedPreferences("userInfo", MODE_PRIVATE);
											SharedPreferences.Editor editor2 = preferences2.edit();
											editor2.clear();
											editor2.commit();
											final MyDatabaseHelper dbHelp = MyDatabaseHelper.getInstance(mContext, Constant.SQLITTE_NAME, Constant.SQLITE_VERSION);
											// Both the card table and the my-card table names go
											// to dropOrCreateTable on the shared helper.
											dbHelp.dropOrCreateTable(dbHelp.getReadableDatabase(),Constant.CARD_TABLE_NAME, Constant.MY_CARD_TABLE_NAME);
											Utils.writePublicNum(MyApplication.getContext(), 2);
											Utils.writeTimeVersion(MyApplication.getContext(), "0");
											Utils.writeIsInsertData(MyApplication.getContext(), false);
											// The login screen is started before the remaining
											// cleanup runs, and finish at the end closes this
											// screen.
											Intent intent = new Intent(mContext, LoginActivity.class);
											startActivity(intent);
											Utils.deleteAllFile(new File(Constant.FILE_PARENT_PATH));
											// These static flags are shared state:
											// FeedBackActivity's cancel reads isAddInfoActivity to
											// choose where to return.
											Constant.isAddInfoActivity = true;
											Constant.isFromMain = false;
											Utils.writeYanzhengImagePath(MyApplication.getContext(), "");
											// The default iein drawable is saved after the file
											// deletion above, and its new path is written through
											// the db opened in onCreate.
											String ieinImagePath = Utils.savePictureToSdCard(Utils.getPicture(BitmapFactory.decodeResource(getResources(), R.drawable.iein)), Constant.CARD_IMAGE_PATH);
											Utils.updataIeinImagePath(db, ieinImagePath);
											// Removes MainActivity by class name from the stack
											// kept by ActivityStackUtil, and finish closes this
											// screen as well.
											ActivityStackUtil.getInstance().popActivity(MainActivity.class.getName());
											finish();
										}
										private  void stopSyncDataService() {
											Intent asynDataIntent=new Intent(mContext,SyncNoUpLoadDataAddService.class);
											stopService(asynDataIntent);
										}
									}).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();
				}
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		feedbackTV = (TextView) findViewById(R.id.item_feedback);
		helpTV = (TextView) findViewById(R.id.item_help);
		helpTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ScrollViewActivity.class);
				startActivity(intent);
			}
		});
		settingButton = (Button) findViewById(R.id.item_setting);
		checkUpdateTV = (TextView) findViewById(R.id.item_check_update);
		checkUpdateTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null net type name is treated as no connection, which shows a message instead
				// of starting the update check.
				String netType = NetworkUtil.getNetTypeName(mContext);
				if(netType!=null){
				new AppUpdateUtil(mContext, false).start();
				}else{
					Utils.showResult(mContext, "请检查网络...", Constant.errorInfoColor);
				}
			}
		});
		settingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});

		feedbackTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FeedBackActivity.class);
				startActivity(intent);

			}
		});
		aboutTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MoreAboutActivity.class);
				startActivity(intent);
			}
		});
	}
}
