/*
 * Login screen that sends the typed user name and password to the server and acts on the XML
 * reply. init fills the fields from the "userInfo" preferences and builds the progress dialog, so
 * it must run before onCreate reads passWord and wires the listeners. The submit button runs an
 * AsyncTask that posts the escaped credentials with request code "00002" and parses Uid, State,
 * Auth and PostScript into shared fields. Results reach the UI as Handler message codes. A login
 * with State 0 stores the credentials and auth, starts syncing if needed and opens MainActivity.
 */
package com.prinerex.supercard.addinfo.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.AddInfoActivity;
import com.prinerex.supercard.cardfolder.service.SyncNoUpLoadDataAddService;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.utils.ActivityStackUtil;
import com.prinerex.supercard.utils.CPhoneUtil;
import com.prinerex.supercard.utils.DateUtil;
import com.prinerex.supercard.utils.HttpClientUtil;
import com.prinerex.supercard.utils.NetworkUtil;
import com.prinerex.supercard.utils.Utils;

import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class LoginActivity extends ParentActivity {
	private EditText userNameEditText;
	private EditText passWordEditText;
	private Button submitButton;
	private Button registerButton;
	private CheckBox rememberPassWord;
	/**
	 * Mirrors the remember-password checkbox and decides whether WriteUserInfo keeps or removes
	 * the saved password.
	 */
	private boolean isSavePassWord = false;
	private Context mContext;
	private StringBuilder params;
	private AsyncTask<Void, Void, Integer> asyncTask;
	private String userName;
	private String netWorkType;
	private Handler handler;
	private ProgressDialog dialog;
	private String passWord;
	private String date;
	private String uid;
	private String auth;
	/**
	 * Holds the server's PostScript text, or a generic message if parsing fails; the handler's
	 * default branch shows it.
	 */
	private String stateContent;
	private Intent asynDataIntent;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean oDown = false;
		switch (keyCode) {
		// Back is consumed (returns true). If no own card is stored (map null or empty),
		// AddInfoActivity is opened again; otherwise the screen just closes.
		case KeyEvent.KEYCODE_BACK:
			Map<String, Object> myCardMap = Utils.getMyCardMap(MyDatabaseHelper.getInstance(LoginActivity.this, Constant.SQLITTE_NAME, Constant.SQLITE_VERSION));
			if (myCardMap == null || myCardMap.isEmpty()) {
				Intent i = new Intent(LoginActivity.this,
						AddInfoActivity.class);
				startActivity(i);
				finish();
			} else {
				finish();
			}
			oDown = true;
			break;
		default:
			oDown = super.onKeyDown(keyCode, event);
			break;
		}
		return oDown;
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog before the activity goes away so its window is not left attached.
		if (dialog != null) {
			dialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Safe only because init, called from onCreate, has already created the dialog.
		dialog.setMessage("登陆中...");
	}

	// 初始化页面
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_layout);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		init();
		// passWord here is the saved value loaded by init; "" means none was remembered, while a
		// saved one ticks the box and sets isSavePassWord so the next login keeps it.
		if ("".equals(passWord)) {
			rememberPassWord.setSelected(false);
		} else {
			rememberPassWord.setChecked(true);
			isSavePassWord = true;
		}
		rememberPassWord
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isSavePassWord = true;
						} else {
							isSavePassWord = false;
						}
					}
				});
		// Codes: 291 success, 292 empty response, 293 no network, 294 empty password, 295 empty
		// user name; any other code, such as 297, shows stateContent.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 291:
					Utils.showResult(mContext, "登陆成功",
							Constant.warnInfoColor);
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.setAction(Constant.LOGIN_ACTION);
					Log.d("--登陆请求请求同步数据", "登陆请求请求同步数据");
				    // 如果同步服务没启动就启动服务
					if (!CPhoneUtil.isServiceRunning(mContext, SyncNoUpLoadDataAddService.class.getName())) {
					    startSyncDataService();
					}
					// 如果主页存在就去更新数据
					if (ActivityStackUtil.getInstance().hasActivity(MainActivity.class)) {
						Log.d("--登陆请求同步", "登陆请求同步");
					    requestAsynData("",null,Constant.SYNC_DOWN);
					}
					startActivity(intent);
					// AddInfoActivity is popped from ActivityStackUtil's stack before this screen
					// finishes and MainActivity opens.
					ActivityStackUtil.getInstance().popActivity(AddInfoActivity.class.getName());
					finish();
					break;
				case 293:
					Utils.showResult(mContext,"网络有误，请检查网络...", Constant.errorInfoColor);
					break;
				// 获取响应数据失败
				case 292:
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
					if (asyncTask != null && !asyncTask.isCancelled()) {
						asyncTask.cancel(true);
					}
					Utils.showResult(mContext,
							"服务端无响应内容,请重试...", Constant.errorInfoColor);
					break;

				case 294:
					Utils.showResult(mContext, "密码不能为空！",Constant.errorInfoColor);
					break;
				case 295:
					Utils.showResult(mContext, "用户名不能为空！",Constant.errorInfoColor);
					break;
				default:
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
					Utils.showResult(mContext, stateContent,
							Constant.errorInfoColor);
					if (asyncTask != null && !asyncTask.isCancelled()) {
						asyncTask.cancel(true);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RegisterActivity.class);
				startActivity(intent);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null network type means no connection, so message 293 is sent and no request
				// task is created.
				netWorkType = NetworkUtil.getNetTypeName(mContext);
				if (netWorkType != null) {
					asyncTask = new AsyncTask<Void, Void, Integer>() {

						// Starts at -1 and stays there if the reply has no State tag, which
						// onPostExecute turns into message 297.
						int stateCode = -1;

						@Override
						protected void onPreExecute() {
							try {
								dialog.show();
							} catch (Exception e) {
							}
							super.onPreExecute();
						}

						@Override
						protected void onPostExecute(Integer stateCode) {
							// 0 sends 291; -2 means doInBackground already sent its own message
							// (295, 294 or 292), so nothing more is sent; any other server code
							// sends 297.
							switch (stateCode) {
							case 0:
								handler.sendEmptyMessage(291);
								break;
							case -2:
								// 已提示过具体的错误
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
							// A new builder per attempt keeps an earlier request body from being
							// appended to.
							if (params != null) {
								params = null;
							}
							params = new StringBuilder();
							userName = userNameEditText.getText().toString();
							passWord = passWordEditText.getText().toString();
							// The name is checked first, so when both fields are empty only
							// message 295 is sent.
							if (TextUtils.isEmpty(userName)) {
								handler.sendEmptyMessage(295);
								return -2;
							}
							if (TextUtils.isEmpty(passWord)) {
								handler.sendEmptyMessage(294);
								return -2;
							}
							// 转义用户输入，避免破坏请求的XML结构
							params.append("<UserName>" + TextUtils.htmlEncode(userName)
									+ "</UserName><PassWord>" + TextUtils.htmlEncode(passWord)
									+ "</PassWord>");
							String result = HttpClientUtil.httpRequest(
									netWorkType, MyApplication.URL, "00002",
									params);
							// An empty result counts as no response from the server: message 292
							// and -2.
							if (result.equals("")) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								handler.sendEmptyMessage(292);
								return -2;
							} else {
								try {
									XmlPullParser parser = Xml.newPullParser();
									parser.setInput(new StringReader(result));
									int etType = parser.getEventType();
									String nodeName = null;
									while (etType != XmlPullParser.END_DOCUMENT) {
										switch (etType) {
										case XmlPullParser.START_DOCUMENT:
											break;
										// Only start tags are checked by name; nextText reads the
										// element's text and moves to its end tag, e.g.
										// <State>0</State> sets stateCode to 0.
										case XmlPullParser.START_TAG:
											nodeName = parser.getName();
											if ("IEIN".equals(nodeName)) {
												nodeName = parser.getName();
											}
											if ("BODY".equals(nodeName)) {
												System.out.println("BODY");
											}
											if ("HEAD".equals(nodeName)) {
												System.out.println("HEAD");
											}
											if ("Uid".equals(nodeName)) {
												uid = parser.nextText();
											}
											if ("State".equals(nodeName)) {
												// A State body that is not a number throws and is
												// handled by the catch below.
												stateCode = Integer
														.parseInt(parser
																.nextText());
											}
											if ("Auth".equals(nodeName)) {
												auth = parser.nextText();
											}
											if ("PostScript".equals(nodeName)) {
												stateContent = parser
														.nextText();
												Log.d("登陆的响应是：", stateContent);
											}
											break;
										}
										etType = parser.next();
									}
								} catch (Exception e) {
									// Any parse error replaces stateContent with a generic message
									// and sends 297 at once.
									stateContent = "服务器返回有误！";
									handler.sendEmptyMessage(297);
									e.printStackTrace();
								}
								// The user name, password and Uid/Auth are saved only when the
								// login succeeded and auth is not empty; the shared synDataSucceed
								// flag is reset on every successful login.
								if (stateCode == 0) {
									if (!"".equals(auth)) {
										WriteUserInfo(userName, passWord,
												isSavePassWord);
										Utils.writeLoginAuthInfo(mContext, uid, auth);
									}
									Constant.synDataSucceed = false;
								}
							}
							return stateCode;
						}
					}.execute();
				} else {
					handler.sendEmptyMessage(293);
				}
			}
		});
		date = DateUtil.getDate();
	}

	/**
	 * 保存用户名， 密码
	 * 
	 * @param userNameText
	 * @param passWordText
	 * @param isSavePassWord
	 */
	private void WriteUserInfo(String userNameText, String passWordText,
			boolean isSavePassWord) {
		// The name is always stored; the password is stored only when isSavePassWord is true and
		// removed otherwise. commit writes at once.
		SharedPreferences sharedPreferences = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		SharedPreferences.Editor editer = sharedPreferences.edit();
		editer.putString("name", userNameText);
		if (isSavePassWord == true) {
			editer.putString("passWord", passWordText);
		} else {
			editer.remove("passWord");
		}
		editer.commit();
	}

	// 初始化全局变量
	private void init() {
		// Both text fields and the userName/passWord fields start from the saved values, or ""
		// when a key is missing.
		userNameEditText = (EditText) findViewById(R.id.ed_username);
		passWordEditText = (EditText) findViewById(R.id.ed_password);
		submitButton = (Button) findViewById(R.id.bt_submit);
		registerButton = (Button) findViewById(R.id.register);
		rememberPassWord = (CheckBox) findViewById(R.id.cb_remember);
		SharedPreferences preferences = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		userName = preferences.getString("name", "");
		passWord = preferences.getString("passWord", "");
		userNameEditText.setText(userName);
		passWordEditText.setText(passWord);
		dialog = new ProgressDialog(this);
		dialog.setTitle("请稍等...");
		dialog.setMessage("登陆中...");
		// The user can close the progress dialog with back while a login request is running.
		dialog.setCancelable(true);
	}
}
