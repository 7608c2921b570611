/*
 * Builds the settings screen, where each row opens a dialog or another screen. Most dialogs read
 * the current value through Utils or FrameService and write the user's choice back, so the
 * activity itself holds little state. The password-recovery row sends the typed user name as an
 * XML body from an AsyncTask. It parses State, NewPassWord and PostScript from the reply into
 * fields and reports through a Handler created on the main thread. The static
 * Constant.isAddInfoActivity flag is read and cleared by both the Back key and the my-card row,
 * and the change-password row checks for a stored login code before opening
 * ChangePasswordActivity.
 */
package com.prinerex.supercard.more.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.AddInfoActivity;
import com.prinerex.supercard.addinfo.login.LoginActivity;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.services.FrameService;
import com.prinerex.supercard.utils.HttpClientUtil;
import com.prinerex.supercard.utils.NetworkUtil;
import com.prinerex.supercard.utils.Utils;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class SettingActivity extends ParentActivity {
	private Context mContext;
	private Button backButton;
	private TextView scanLanguage;
	private ProgressDialog dialog;
	private Handler handler;
	private StringBuilder params;
	/**
	 * PostScript text of the latest recovery reply. Each request clears it to empty first, so a
	 * reply without PostScript shows an empty message.
	 */
	private String stateContent;
	private String newPassWord;
	private TextView getPassword;
	/**
	 * Shared by every password-recovery request, which sets it back to -1 first. A request
	 * overwrites it only when its reply contains a State tag.
	 */
	private int stateCode = -1;
	private TextView about;
	private TextView feedback;
	private TextView sensitivity;
	/**
	 * Reassigned each time the recovery dialog opens. The background task reads whichever field it
	 * points to when the task runs.
	 */
	EditText infoEditText;
	private TextView privateSetting;
	private TextView userSystemCamera;
	/**
	 * Read from Utils in onCreate. The restore row is hidden when the value is 2, and clicking
	 * that row writes the value plus one.
	 */
	private  int publicNum = 0; 
	private TextView restoryIeinCard;
	private TextView myCard;
	private TextView netTraffic;
	private TextView  synRate;
	private TextView changePassword;
	/**
	 * Sensitivity chosen in the dialog. The seek bar listener and the confirm button both keep it
	 * at 2000 or more before it is saved.
	 */
	int progress = 0;
	@Override
	public void onDestroy() {
		// Takes this activity out of the application-wide list it joined through addActivity in
		// onCreate.
		MyApplication.activityList.remove(this);
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While isAddInfoActivity is set, Back goes to AddInfoActivity first and clears the flag,
		// so later presses just close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Constant.isAddInfoActivity) {
				Intent intent = new Intent(mContext, AddInfoActivity.class);
				startActivity(intent);
				Constant.isAddInfoActivity = false;
				finish();
			} else {
				finish();
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		restoryIeinCard = (TextView) findViewById(R.id.item_restore_iein_card);
		publicNum = Utils.getPublicNum();
		if (publicNum == 2) {
			restoryIeinCard.setVisibility(View.GONE);
		} else {
			restoryIeinCard.setVisibility(View.VISIBLE);
		}
		restoryIeinCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the count read at creation plus one; for example, 1 becomes 2. The row's
				// visibility is decided only from the value read when onCreate runs.
				Utils.writePublicNum(mContext, publicNum+1);
				finish();
			}
		});
		userSystemCamera = (TextView) findViewById(R.id.item_user_system_camera);
		userSystemCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int checkItem;
				// Index 0 of R.array.userSystemCamera matches the system-camera setting true and
				// index 1 matches false, the same mapping the writes below use.
				if (Utils.getIsUserSystemCamera(mContext)) {
					checkItem = 0;
				} else {
					checkItem = 1;
				}
				new AlertDialog.Builder(mContext)
				.setTitle("照相机类型设置")
				.setSingleChoiceItems(R.array.userSystemCamera,checkItem, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
								Utils.writerIsUserSystemCamera(mContext,true);
							break;
						case 1:
							Utils.writerIsUserSystemCamera(mContext,false);
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				})
				.create()
				.show();
			}
		});
		
		myCard = (TextView) findViewById(R.id.item_myCard);
		myCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the flag is set, this opens AddInfoActivity with a prompt and clears the
				// flag, as the Back key does. Otherwise MainActivity opens.
				if (Constant.isAddInfoActivity) {
					Intent intent = new Intent(mContext,AddInfoActivity.class);
					startActivity(intent);
					Utils.showResult(mContext, "请先创建自己的名片", Constant.errorInfoColor);
					Constant.isAddInfoActivity = false;
					finish();
				} else {
					Intent intent = new Intent(mContext, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		
		backButton = (Button) findViewById(R.id.item_back);//返回按钮
		changePassword = (TextView) findViewById(R.id.item_change_password);//改变密码
		getPassword = (TextView) findViewById(R.id.item_get_password);//找回密码;
		sensitivity = (TextView) findViewById(R.id.item_sensitivity);
		netTraffic = (TextView) findViewById(R.id.item_netTraffic);
		privateSetting = (TextView) findViewById(R.id.item_privacy_settings);
		scanLanguage = (TextView) findViewById(R.id.item_scan_language);
		scanLanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored language value is used directly as the checked index, and the tapped
				// index is stored back unchanged.
				int checkItem = Utils.getScanLanguage();
				new AlertDialog.Builder(mContext)
					.setTitle("识别语言设置")
					.setSingleChoiceItems(R.array.scanLanguageSettingArray, checkItem, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.showResult(mContext, "设置成功", Constant.warnInfoColor);
							Utils.WriteScanLanguage(mContext, which);
							dialog.dismiss();
						}
					})
					.create()
					.show();
			}
		});
		netTraffic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int checkItem;
				// The checked item mirrors whether FrameService reports its frame as shown. The
				// choice reaches the service as a broadcast action, not a direct call.
				if (FrameService.isShown()) {
					checkItem = 0;
				} else {
					checkItem = 1;
				}
				new AlertDialog.Builder(mContext)
				.setTitle("in秘书设置")
				.setSingleChoiceItems(R.array.netTraffic, checkItem, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						switch (which) {
						case 0:
							intent.setAction(FrameService.ACTION_SHOW_FRAME);
							break;
						case 1:
							intent.setAction(FrameService.ACTION_HIDE_FRAME);
							break;
						default : 
							break;
						}
						Utils.showResult(mContext, "设置成功", Constant.warnInfoColor);
						sendBroadcast(intent);
						dialog.dismiss();
					}
				
				})
				.create()
				.show();
			}
		});
		
		dialog = new ProgressDialog(this);
		dialog.setTitle("请稍等...");
		dialog.setMessage("找回密码中...");
		// Created on the main thread, so results posted from doInBackground are shown there. Codes
		// 291 and 297 both show the reply's PostScript text; 292 shows a fixed message for an
		// empty reply.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 291:
					Utils.showResult(mContext, stateContent, Constant.errorInfoColor);
					break;
				case 292:
					Utils.showResult(mContext, "服务端无响应内容,请重试...", Constant.errorInfoColor);
					break;
				default:
					Utils.showResult(mContext, stateContent, Constant.errorInfoColor);
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		getPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh view is inflated on every open, so each recovery dialog has its own
				// input field.
				View view = LayoutInflater.from(mContext).inflate(R.layout.edittext_item, null);
				infoEditText = (EditText) view.findViewById(R.id.info);
				
				new AlertDialog.Builder(mContext)
				.setTitle("找回密码")
				.setView(view)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// A new task is made per confirm press because an AsyncTask can execute
						// only once.
						new AsyncTask<Void, Void, Integer>(){
							@Override
							protected void onPreExecute() {
								dialog.setTitle("找回密码，请稍等...");
								dialog.show();
								super.onPreExecute();
							}
							@Override
							protected void onPostExecute(Integer stateCode) {
								// State 0 posts 291. -2 posts nothing, because doInBackground
								// already posted 292. Any other value, including -1 when State was
								// missing, posts 297.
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
							protected Integer doInBackground(Void... params1) {
								// htmlEncode escapes markup in the user name; for example, a&b is
								// sent as a&amp;b inside UserName.
								String content = TextUtils.htmlEncode(infoEditText.getText().toString());
								stateCode = -1;
								stateContent = "";
								if(params != null){
									params = null;
								}
								params = new StringBuilder();
								params.append(
										"<UserName>"+content+"</UserName>"
										);
								// Blocks on the network from the worker thread, sending the body
								// with request code 00012 to MyApplication.URL.
								String result = HttpClientUtil.httpRequest(NetworkUtil.getNetTypeName(mContext),
										MyApplication.URL,"00012",params);
								// An empty reply posts 292 right away, and onPostExecute adds none.
								if(result.equals("")){
									handler.sendEmptyMessage(292);
									return -2;
								}

								try {
									XmlPullParser parser = Xml.newPullParser();
									parser.setInput(new StringReader(result));
									int eventType = parser.getEventType();
									// Example: a reply holding State 0 and a PostScript text sets
									// stateCode to 0, so 291 is posted and the handler shows that
									// text. A NewPassWord tag, if present, is stored in the
									// newPassWord field.
									while(eventType != XmlPullParser.END_DOCUMENT){
										switch (eventType) {
										case XmlPullParser.START_TAG:
											String nodeName = parser.getName();
											if("State".equals(nodeName)){
												// A non-numeric State makes parseInt throw. The
												// catch stops parsing and leaves stateCode at -1 or
												// at a value parsed earlier.
												stateCode = Integer.parseInt(parser.nextText());
											}
											if("NewPassWord".equals(nodeName)){
												newPassWord = parser.nextText();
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
								// Returns the shared field, which onPostExecute receives as its
								// stateCode argument.
								return stateCode;
							}
						}.execute();
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create().show();
			}
		});
		
		/**
		 * 隐私设置
		 */
		privateSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPrivateSettingDialog();
			}

			private void showPrivateSettingDialog() {
				// Stored privacy values start at 1 while dialog indexes start at 0. A stored 2
				// checks item 1, and tapping item 0 stores 1.
				int checkItem = Utils.getPrivacySettingInfo(MyApplication.getContext());
				Log.d("获取出来的是", checkItem+"");
				new AlertDialog.Builder(mContext)
				.setTitle("隐私设置")
				.setSingleChoiceItems(R.array.privateSettingArray, checkItem-1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.writePrivacySettingInfo(mContext, which+1);
						Utils.showResult(mContext, "设置成功", Constant.warnInfoColor);
						dialog.dismiss();
					}
				})
				.create()
				.show();
			}
		});
		/**
		 * 灵敏度设置
		 */
		sensitivity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSensitivitySettingDialog();
			}

			private void showSensitivitySettingDialog() {
				View view = LayoutInflater.from(mContext).inflate(R.layout.sensitivity_setting, null);
				final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
				// Stored values of 2000 or less open the bar at 2000. For example, a stored 1500
				// shows 2000, while a stored 3500 shows 3500.
				if (Utils.getSensitivitySettingProgress(mContext)<=2000) {
					progress = 2000;
					seekBar.setProgress(2000);
				} else {
					progress = Utils.getSensitivitySettingProgress(mContext);
					seekBar.setProgress(Utils.getSensitivitySettingProgress(mContext));
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Any move to 2000 or below snaps the bar back to 2000 and records 2000,
						// so the field never falls under that floor during a drag.
						if (progress>2000) {
							
						} else {
							progress = 2000;
							seekBar.setProgress(2000);
						}
						SettingActivity.this.progress = progress;
					}
				});
				new AlertDialog.Builder(mContext)
				.setTitle("晃晃灵敏度设置")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clamps once more just before saving, so the written value is at least
						// 2000.
						if (progress<=2000) {
							progress = 2000;
							seekBar.setProgress(2000);
						}
						Utils.writeSensitivitySettingProgress(mContext, progress);
						Utils.showResult(mContext, "设置成功",  Constant.warnInfoColor);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create()
				.show();
			}
		});
		
		//点击改变密码时所做的工作
		changePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty login code sends the user to LoginActivity with a prompt instead
				// of opening the change-password screen.
				String auth = Utils.getLoginAuthInfo(mContext, "loginCode");
				if (auth != null && !"".equals(auth)) {
					Intent intent = new Intent(mContext,ChangePasswordActivity.class);
					startActivity(intent);
				} else {
					Utils.showResult(mContext, "请先登录", Constant.errorInfoColor);
					Intent intent = new Intent(mContext,LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		//返回按钮，点击之后，finish当前activity
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
