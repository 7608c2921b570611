/*
 * Registers a new user account: the screen checks the email and mobile fields as they are typed,
 * shows a privacy statement in a popup, and on submit sends the four entered values as XML to the
 * server from an AsyncTask. The background step parses the XML reply into the State, Uid, Auth and
 * PostScript values, and onPostExecute turns the resulting state code into a message for the
 * Handler. On state 0 the handler saves name and password to the userInfo preferences, starts
 * syncing when a network is available, and opens either the card-editing screen or the main screen
 * before finishing. The state code, reply text and credentials are activity fields shared between
 * the background task and the handler.
 */
package com.prinerex.supercard.addinfo.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.AddInfoActivity;
import com.prinerex.supercard.cardfolder.service.SyncNoUpLoadDataAddService;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.utils.CPhoneUtil;
import com.prinerex.supercard.utils.HttpClientUtil;
import com.prinerex.supercard.utils.NetworkUtil;
import com.prinerex.supercard.utils.Utils;

import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class RegisterActivity extends ParentActivity {
	private CheckBox CBSucceed;
	// 定一定布局控件，用于输入用户信息.
	private EditText userNameEditText, mobileNumberEditText, emailEditText,
			passWordEditText;
	private Button submitButton;
	/**
	 * Filled from the input fields in doInBackground; the handler later reads userName and
	 * passWord when it saves the login on success.
	 */
	private String userName, mobileNumber, email, passWord;
	private TextView TVPrivacyStatement;// 隐私声明
	/**
	 * Set from the Uid and Auth elements of the server reply and passed to
	 * Utils.writeLoginAuthInfo when the state is 0.
	 */
	private String uid, auth;
	/**
	 * 用于加载一个activity的context对象
	 */
	private Context mContext;
	/**
	 * Shown in onPreExecute and dismissed in onPostExecute, or earlier by doInBackground when the
	 * reply is empty.
	 */
	private ProgressDialog dialog;
	private Handler handler;
	private String netWorkType;
	private WebView webView;
	/**
	 * Mirrors the checkbox; submit is refused while this is false.
	 */
	private boolean isAgree = true;
	/**
	 * PostScript text from the reply, or a local error text after a parse failure; the handler's
	 * default branch shows it.
	 */
	private String stateContent;
	/**
	 * Starts at -1 and is only overwritten when a State element is parsed, so a reply without
	 * State returns the value left by the previous parse.
	 */
	private int stateCode = -1;
	/**
	 * Request body; rebuilt from scratch on every submit so values from an earlier attempt never
	 * carry over.
	 */
	private StringBuilder params;
	private Intent asynDataIntent;

	@Override
	public void onDestroy() {
		// Keeps the application's activity list from holding this finished screen.
		MyApplication.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		// 定义页面组件控件.
		submitButton = (Button) findViewById(R.id.submit);// 开始注册的按钮
		userNameEditText = (EditText) findViewById(R.id.ed_username);
		mobileNumberEditText = (EditText) findViewById(R.id.ed_mobileNumber);
		emailEditText = (EditText) findViewById(R.id.ed_email);
		passWordEditText = (EditText) findViewById(R.id.ed_password);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated once here and reused by every privacy popup, so the agree button's listener is
		// attached to the same view on each click.
		final View view = inflater.inflate(R.layout.private_layout, null);
		webView = (WebView) view.findViewById(R.id.webview);
		TVPrivacyStatement = (TextView) findViewById(R.id.privacy_statement);
		CBSucceed = (CheckBox) findViewById(R.id.checkBox);
		// One of two email watchers; both run on each change, so an invalid address gets the
		// format error from either of them.
		emailEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!Utils
						.isEmail(RegisterActivity.this.emailEditText.getText()
								.toString())) {
					emailEditText.setError("邮箱格式不正确");
				}

			}

			// Checks the text before the edit, so the required-field error appears when typing
			// begins in an empty box.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if ("".equals(RegisterActivity.this.emailEditText.getText()
						.toString().trim())) {
					emailEditText.setError("邮箱必填");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		CBSucceed.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isAgree = true;
				} else {
					isAgree = false;
				}

			}

		});
		// The length check runs only when Utils.isMobileNumber accepts the text; a rejected number
		// always gets the format error instead.
		mobileNumberEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!Utils.isMobileNumber(mobileNumberEditText.getText()
						.toString())) {
					mobileNumberEditText.setError("手机号码格式不正确");
				} else if (mobileNumberEditText.getText().toString().trim()
						.length() < 11) {
					mobileNumberEditText.setError("手机号码长度不正确");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		// 文本改变事件
		emailEditText.addTextChangedListener(new TextWatcher() {

			// Reports the empty case first, so clearing the box shows the required-field error
			// rather than the format error.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if ("".equals(RegisterActivity.this.emailEditText.getText()
						.toString().trim())) {
					emailEditText.setError("邮箱必填");
				} else if (!Utils
						.isEmail(RegisterActivity.this.emailEditText.getText()
								.toString())) {
					emailEditText.setError("邮箱格式不正确");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		// //////////////////////显示html协议//////////////////////////////
		webView.getSettings().setJavaScriptEnabled(true);
		// Loads the bundled privacy HTML into the popup's WebView once, before any popup is shown.
		webView.loadUrl("file:///android_asset/" + "html" + ".html");

		// 隐私声明的点击事件.
		TVPrivacyStatement.setOnClickListener(new OnClickListener() {
			PopupWindow popupWindow;

			// Builds a new focusable popup on each click, sized from the screen constants, e.g.
			// 0.83 of a 1080 width is 896.4 before Utils.getInt converts it.
			@Override
			public void onClick(View v) {
				// 1.实例化 PopupWindow 并设置大小
				popupWindow = new PopupWindow(view, Utils
						.getInt(Constant.SCREEN_WIDTH * 0.83), Utils
						.getInt(Constant.SCREEN_HEIGHT * 0.625), true);
				// 2.设置popupWindow的背影
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				// 3.设置popupWindow的位置
				popupWindow.showAtLocation((View) findViewById(R.id.root),
						Gravity.CENTER, 0, 0);
				Button submit = (Button) view.findViewById(R.id.agree);
				submit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
			}
		});
		dialog = new ProgressDialog(RegisterActivity.this);
		dialog.setTitle("请稍等...");
		dialog.setMessage("注册中...");
		// Created on the UI thread, so messages sent from doInBackground are handled there and may
		// update views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Runs after onPostExecute returns, so the uid and auth it wrote are already
				// stored when the next screen starts.
				case 291:
					Utils.showResult(mContext, "注册成功", Constant.warnInfoColor);
					WriteUserInfo(userName, passWord);
					// 判断我的名片是否填写，如果未填写跳转到编辑名片页面，否则跳转到主页面。
					Map<String, Object> cardMap = Utils.getMyCardMap(MyDatabaseHelper.getInstance(
							mContext, Constant.SQLITTE_NAME, Constant.SQLITE_VERSION));
					// Sync is requested only with a network; the service is started only if it is
					// not already running, but the down-sync request is sent either way.
					String netWorkType = NetworkUtil.getNetTypeName(mContext);
					if(netWorkType != null){
						Log.d("--注册页面请求同步数据", "注册页面请求同步数据");
						if(!CPhoneUtil.isServiceRunning(mContext,
								SyncNoUpLoadDataAddService.class.getName())){
							startSyncDataService();
						}
						requestAsynData("", null,Constant.SYNC_DOWN);
					}
					// A null card map means the user's own card is missing, so registration
					// continues to the card editor instead of the main screen.
					if (cardMap == null) {
						Intent intent = new Intent(mContext,
								AddInfoActivity.class);
						startActivity(intent);
						Constant.isAddInfoActivity = false;
					} else {
						Intent intent = new Intent(mContext, MainActivity.class);
						startActivity(intent);
					}
					finish();
					break;
				// Sent directly from doInBackground when the server returned an empty string.
				case 292:
					Utils.showResult(mContext, "服务端无响应内容，请重试...",
							Constant.errorInfoColor);
					break;
				case 293:
					Utils.showResult(mContext, "网络有误，请检查网络...",
							Constant.errorInfoColor);
					break;

				// Reached by the code 297 that onPostExecute sends for every state other than 0
				// and -2.
				default:
					Utils.showResult(mContext, stateContent,
							Constant.errorInfoColor);
					break;
				}

				super.handleMessage(msg);
			}

			// Stores the plain name and password under the keys name and passWord in the private
			// userInfo preferences; commit writes them synchronously.
			private void WriteUserInfo(String name, String passWord) {
				// 获取共其数据
				SharedPreferences userinfos = getSharedPreferences("userInfo",
						0);
				// 获取编辑者(写入数据)
				SharedPreferences.Editor login_info = userinfos.edit();
				// 写入数据
				login_info.putString("name", name);
				login_info.putString("passWord", passWord);
				// 提交数据
				login_info.commit();
			}
		};
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAgree) {
					Utils.showResult(mContext, "请勾选同意，才能继续进行注册",
							Constant.errorInfoColor);
				} else {
					// With no network type, no task is started and message 293 shows the network
					// error.
					netWorkType = NetworkUtil.getNetTypeName(mContext);
					if (netWorkType != null) {
						new AsyncTask<Void, Void, Integer>() {

							@Override
							protected void onPreExecute() {
								dialog.show();
								super.onPreExecute();
							}

							@Override
							protected void onPostExecute(Integer stateCode) {
								// State 0 means success; -2 was already reported by
								// doInBackground; any other value, including -1 from a parse
								// failure or a server error state, shows stateContent.
								switch (stateCode) {
								case 0:
									handler.sendEmptyMessage(291);
									Utils.writeLoginAuthInfo(mContext, uid,
											auth);
									break;
								case -2:
									// 无响应内容已提示过
									break;
								default:
									// 其它错误显示服务端返回的状态内容
									handler.sendEmptyMessage(297);
									break;
								}
								dialog.dismiss();
								super.onPostExecute(stateCode);
							}

							protected Integer doInBackground(Void... params) {
								if (RegisterActivity.this.params != null) {
									RegisterActivity.this.params = null;
								}
								RegisterActivity.this.params = new StringBuilder();
								userName = userNameEditText.getText()
										.toString();
								mobileNumber = mobileNumberEditText.getText()
										.toString();
								email = emailEditText.getText().toString();
								passWord = passWordEditText.getText()
										.toString();
								// 用户输入需转义后再拼入请求XML
								RegisterActivity.this.params
										.append("<UserName>" + TextUtils.htmlEncode(userName)
												+ "</UserName><Mobile>"
												+ TextUtils.htmlEncode(mobileNumber) + "</Mobile>"
												+ "<Email>" + TextUtils.htmlEncode(email)
												+ "</Email><PassWord>"
												+ TextUtils.htmlEncode(passWord) + "</PassWord>");
								// Blocking request on the worker thread; an empty string signals
								// that the server sent no content.
								String result = HttpClientUtil.httpRequest(
										NetworkUtil
												.getNetTypeName(RegisterActivity.this),
										MyApplication.URL, "00001",
										RegisterActivity.this.params);
								// Reports through the handler and returns -2 so onPostExecute does
								// not send a second message.
								if (result.equals("")) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
									handler.sendEmptyMessage(292);
									return -2;
								} else {
									try {
										XmlPullParser pullParser = Xml
												.newPullParser();
										pullParser
												.setInput(new StringReader(
														result));
										int event = pullParser.getEventType();// 获取事件类型
										// Walks the reply element by element; only the State, Uid,
										// Auth and PostScript start tags store values, all others
										// are passed over.
										while (event != XmlPullParser.END_DOCUMENT) {
											switch (event) {
											case XmlPullParser.START_DOCUMENT:
												break;
											case XmlPullParser.START_TAG:
												String nodeName = pullParser
														.getName();
												if ("IEIN".equals(nodeName)) {
													nodeName = pullParser
															.getName();
												}
												if ("BODY".equals(nodeName)) {
												}
												// A non-numeric State throws NumberFormatException,
												// which the catch below turns into -1.
												if ("State".equals(nodeName)) {// 得到状态码
													stateCode = Integer
															.parseInt(pullParser
																	.nextText());
													System.out
															.println("stateCode="
																	+ stateCode);
												}
												if ("HEAD".equals(nodeName)) {
												}
												if ("Uid".equals(nodeName)) {
													uid = pullParser
															.nextText();
												}
												if ("Auth".equals(nodeName)) {
													auth = pullParser
															.nextText();
												}
												if ("PostScript"
														.equals(nodeName)) {// 状态内容
													stateContent = pullParser
															.nextText();

												}
												break;
											case XmlPullParser.END_TAG:
												break;
											}
											// 进入下一个元素，判断循环条件
											event = pullParser.next();
										}
									} catch (Exception e) {
										e.printStackTrace();
										// Replaces any PostScript already read, so the default
										// branch shows this local message for a reply that could
										// not be parsed.
										stateContent = "服务端响应出错！";
										return -1;
									}
								}
								// Returns whatever State the loop parsed, for example 0 for a
								// successful registration.
								return stateCode;
							};

						}.execute();
					} else {
						handler.sendEmptyMessage(293);
					}

				}
			}
		});
	}
}
