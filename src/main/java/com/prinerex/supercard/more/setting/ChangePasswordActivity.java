/*
 * Lets a user change the account password. On confirm, an AsyncTask reads the stored login code
 * and both password fields and posts them as an XML body through HttpClientUtil. It then parses
 * State and PostScript from the XML reply and turns State into a message code for a Handler, which
 * shows the result on the main thread. On success the Handler clears loginCode and uid from the
 * loginInfo preferences, writes time version "0" and opens LoginActivity. A checkbox switches both
 * password fields between hidden and visible input.
 */
package com.prinerex.supercard.more.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.login.LoginActivity;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.utils.HttpClientUtil;
import com.prinerex.supercard.utils.NetworkUtil;
import com.prinerex.supercard.utils.Utils;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class ChangePasswordActivity extends ParentActivity {
	private Context mContext;
	private CheckBox checkBox;
	private ProgressDialog dialog;
	private Handler handler;
	private SQLiteDatabase db;
	private Intent intent;
	private Button button_Change_Pwd_Confirm;
	private EditText EditText_Chagne_Pwd_OldPwd;
	private EditText EditText_Chagne_Pwd_NewPwd;
	/**
	 * Request body, rebuilt from scratch by each background run.
	 */
	private StringBuilder params;
	/**
	 * Written by the background task from the reply's PostScript tag and read by the Handler's
	 * default branch. Nothing resets it between requests, so a reply without PostScript shows the
	 * text of an earlier reply, or null before any reply has arrived.
	 */
	private String stateContent;
	@Override
	public void onDestroy() {
		// Takes this activity out of the application-wide list it joined through addActivity in
		// onCreate.
		MyApplication.activityList.remove(this);
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		db = MyDatabaseHelper.getInstance(MyApplication.getContext(),
				Constant.SQLITTE_NAME, Constant.SQLITE_VERSION).getReadableDatabase();
		checkBox = (CheckBox) findViewById(R.id.CheckBox_Login_ShowPwd);
		EditText_Chagne_Pwd_OldPwd = (EditText) findViewById(R.id.EditText_Chagne_Pwd_OldPwd);
		EditText_Chagne_Pwd_NewPwd = (EditText) findViewById(R.id.EditText_Chagne_Pwd_NewPwd);
		button_Change_Pwd_Confirm = (Button) findViewById(R.id.button_Change_Pwd_Confirm);
		dialog = new ProgressDialog(this);
		dialog.setTitle("请稍等...");
		dialog.setMessage("密码修改中...");
		// Built in onCreate on the main thread, so handleMessage runs there and can show results
		// and start activities even when messages are posted from doInBackground.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 291:
					Utils.showResult(mContext, "密码修改成功", Constant.warnInfoColor);
					SharedPreferences loginInfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
					// commit writes the removals synchronously, before LoginActivity is started
					// below.
					SharedPreferences.Editor edit = loginInfo.edit();
					edit.remove("loginCode");
					edit.remove("uid");
					edit.commit();
					Utils.writeTimeVersion(MyApplication.getContext(), "0");
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
					// Finishing removes this form from the back stack, so Back from LoginActivity
					// does not return to it.
					finish();
					break;
				case 292:
					Utils.showResult(mContext, "服务端无响应内容,请重试...", Constant.errorInfoColor);
					break;
				// Covers 297 (nonzero or missing State). stateContent holds the PostScript text
				// of the last reply parsed, if one arrived.
				default:
					Utils.showResult(mContext, stateContent, Constant.errorInfoColor);
					break;
				}
				super.handleMessage(msg);
			}
		};

		button_Change_Pwd_Confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is made on every click because an AsyncTask can execute only once.
				// Tasks from repeated clicks share params and stateContent.
				new AsyncTask<Void, Void, Integer>() {
					// Starts at -1, so a reply without State or a parse failure ends in the
					// failure branch of onPostExecute.
					int stateCode = -1;
					@Override
					protected void onPreExecute() {
						dialog.show();
						super.onPreExecute();
					}
					
					@Override
					protected void onPostExecute(Integer stateCode) {
						// Only State 0 counts as success. -2 is an empty reply, already reported
						// through 292; every other value is reported through message 297.
						switch (stateCode) {
						case 0:
							handler.sendEmptyMessage(291);
							break;
						case -2:
							break;
						default:
							handler.sendEmptyMessage(297);
							break;
						}
						dialog.dismiss();
						super.onPostExecute(stateCode);
					}
					
					@Override
					protected Integer doInBackground(Void... param) {
						// Dropping the old builder keeps an earlier click's XML from being sent
						// again.
						if(params != null){
							params = null;
						}
						params = new StringBuilder();
						String auth = Utils.getLoginAuthInfo(mContext, "loginCode");
						// htmlEncode escapes markup characters so a password cannot break the XML
						// body. For example, a<b&c is sent as a&lt;b&amp;c.
						String oldPwd = TextUtils.htmlEncode(EditText_Chagne_Pwd_OldPwd.getText().toString());
						String newPwd = TextUtils.htmlEncode(EditText_Chagne_Pwd_NewPwd.getText().toString());
						params.append(
								"<Auth>"+auth+"</Auth>" +
								"<OldPassWord>"+oldPwd+"</OldPassWord>" +
								"<NewPassWord>"+newPwd+"</NewPassWord>");
						// This network call blocks. That is allowed here because doInBackground
						// runs off the main thread. An empty string is handled as a reply with no
						// content.
						String result = HttpClientUtil.httpRequest(NetworkUtil.getNetTypeName(mContext),
								MyApplication.URL,"00011",params);
						if(result.equals("")){
							if(dialog.isShowing()){
								dialog.dismiss();
							}
							handler.sendEmptyMessage(292);
							return -2;
						}else{
							try {
								XmlPullParser parser = Xml.newPullParser();
								parser.setInput(new StringReader(result));
								int eventType = parser.getEventType();
								// Example: a reply whose root holds
								// <State>0</State><PostScript>ok</PostScript> sets stateCode to 0
								// and stateContent to ok. onPostExecute then posts 291.
								while(eventType != XmlPullParser.END_DOCUMENT){
									switch (eventType) {
									case XmlPullParser.START_TAG:
										String nodeName = parser.getName();
										if("State".equals(nodeName)){
											// A non-numeric State makes parseInt throw. The catch
											// below ends parsing, and stateCode keeps any value
											// parsed earlier, or -1.
											stateCode = Integer.parseInt(parser.nextText());
										}
										if("PostScript".equals(nodeName)){
											stateContent = parser.nextText();
										}
										break;
									default:
										break;
									}
									eventType = parser.next();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return stateCode;
					}

				}.execute();
				
			}
		});

		// Applies to both fields at once, so the two password fields always share the same
		// visibility.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// 显示密码
					EditText_Chagne_Pwd_OldPwd
					.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					EditText_Chagne_Pwd_NewPwd
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// 隐藏密码
					EditText_Chagne_Pwd_OldPwd
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					EditText_Chagne_Pwd_NewPwd
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}

		});
	}
}
