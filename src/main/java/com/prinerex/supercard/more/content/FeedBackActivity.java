/*
 * Sends feedback typed by the user to the server and shows the server's reply. Submit starts an
 * AsyncTask whose background step builds an XML body from the escaped text and the stored uid,
 * posts it with HttpClientUtil, and pull-parses the reply's State and PostScript into fields.
 * onPostExecute turns the result into a message code for the handler, which runs on the main
 * thread and shows stateContent or a fixed message. Cancel returns to AddInfoActivity or
 * MainActivity, chosen by a static flag in Constant.
 */
package com.prinerex.supercard.more.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.AddInfoActivity;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.utils.HttpClientUtil;
import com.prinerex.supercard.utils.NetworkUtil;
import com.prinerex.supercard.utils.Utils;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class FeedBackActivity extends ParentActivity {
	private EditText contentET;
	private Context mContext;
	private Button submitBtn, cancelBtn;
	private Handler handler;
	/**
	 * Request body, rebuilt from scratch on each submission.
	 */
	private StringBuilder params;
	/**
	 * Set back to -1 at each submission, and stays so until a State tag is parsed.
	 */
	private int stateCode = -1;
	/**
	 * Reset to a default error text on each submission and replaced by the reply's PostScript when
	 * present; the handler shows it for 291 and for the default case.
	 */
	private String stateContent;
	private ProgressDialog dialog;

	@Override
	public void onDestroy() {
		MyApplication.activityList.remove(this);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		MyApplication.getInstance().addActivity(FeedBackActivity.this);
		mContext = this;
		submitBtn = (Button) findViewById(R.id.button_ok);
		cancelBtn = (Button) findViewById(R.id.button_cancel);
		contentET = (EditText) findViewById(R.id.edit_content);
		// Shown in onPreExecute and dismissed in onPostExecute, so it covers the whole request.
		dialog = new ProgressDialog(this);
		dialog.setTitle("请稍等...");
		dialog.setMessage("反馈中...");
		// Created in onCreate on the main thread, so the 292 message sent from doInBackground is
		// handled on the UI thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent after State 0: shows the server's message and empties the input box.
				case 291:
					Utils.showResult(mContext, stateContent,Constant.errorInfoColor);
					contentET.setText("");
					break;
				// Sent directly from doInBackground when the response string is empty.
				case 292:
					Utils.showResult(mContext, "服务端无响应内容,请重试...",Constant.errorInfoColor);
					break;
				default:
					Utils.showResult(mContext, stateContent,Constant.errorInfoColor);
					break;
				}
				super.handleMessage(msg);
			}
		};
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A fresh task is built on each tap because an AsyncTask instance can execute only
				// once.
				new AsyncTask<Void, Void, Integer>() {

					@Override
					protected void onPreExecute() {
						dialog.show();
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(final Integer result) {
						// Only State 0 counts as success. -2 is an empty response, already shown by
						// 292. Anything else, including -1, posts 297, which the handler's default
						// branch shows.
						switch (result) {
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
						super.onPostExecute(result);
					}

					@Override
					protected Integer doInBackground(Void... params) {
						String mContent = contentET.getText().toString();
						// Reset so that a reply without a State tag returns -1 and ends in the
						// handler's default branch.
						stateCode = -1;
						stateContent = "服务器返回有误！";
						if (FeedBackActivity.this.params != null) {
							FeedBackActivity.this.params = null;
						}

						String uid = Utils
								.getLoginAuthInfo(mContext, "uid");
						// Example: text "a<b" with uid 7 gives
						// "<Feedback>a&lt;b</Feedback><uid>7</uid>".
						FeedBackActivity.this.params = new StringBuilder();
						// user text is escaped so it cannot break the request XML
						FeedBackActivity.this.params.append("<Feedback>"
								+ TextUtils.htmlEncode(mContent) + "</Feedback>" + "<uid>" + uid
								+ "</uid>");
						String netType = NetworkUtil.getNetTypeName(mContext);

						// Posts the body to MyApplication.URL with the net type name and the fixed
						// code "00010", and gets the whole response back as a string.
						String resultXml = HttpClientUtil.httpRequest(netType,
								MyApplication.URL, "00010",
								FeedBackActivity.this.params);

						// An empty response posts 292 here and skips the parsing.
						if (resultXml.equals("")) {
							handler.sendEmptyMessage(292);
							return -2;
						}else{
							System.out.println("返回的是："+resultXml);
						}
						try {
							XmlPullParser parser = Xml.newPullParser();
							parser.setInput(new StringReader(resultXml));
							int eventType = parser.getEventType();
							String tagName = null;
							// Walks every parse event; only State and PostScript set fields, Uid's
							// text is read and dropped, and other tags are ignored.
							while (eventType != XmlPullParser.END_DOCUMENT) {
								switch (eventType) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									tagName = parser.getName();
									if ("IEIN".equals(tagName)) {
										tagName = parser.getName();
									}
									if ("Uid".equals(tagName)) {
										parser.nextText();
									}
									if ("State".equals(tagName)) {
										// A non-numeric State throws, which is caught below, and
										// stateCode stays -1.
										stateCode = Integer.parseInt(parser
												.nextText());
									}
									if ("PostScript".equals(tagName)) {
										stateContent = parser.nextText();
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
						// Returns the parsed State, -1 when none was found, or whatever was set
						// before a parse exception.
						return stateCode;
					}

				}.execute();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the AddInfoActivity branch clears the flag; MoreActivity's logout is what
				// sets it to true.
				if (Constant.isAddInfoActivity) {
					Intent intent = new Intent(mContext, AddInfoActivity.class);
					startActivity(intent);
					Constant.isAddInfoActivity = false;
					finish();
				} else {
					Intent intent = new Intent(mContext, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
}
