/*
 * Sends one text to each number in a list from a background thread; the message is split once, and
 * the same parts go to every number in list order.
 */
package com.prinerex.supercard.swap.sendSmsUtils;

import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐个号码发送短信，在后台线程运行
 */
public class SendManageUtil implements Runnable {

	private final Context context;
	private final List<String> numberList;
	private final String smsInfo;

	public SendManageUtil(Context context, List<String> numberList, String smsInfo) {
		this.context = context;
		// Copying the list means later changes to the caller's list do not change who gets the
		// message.
		this.numberList = new ArrayList<String>(numberList);
		this.smsInfo = smsInfo;
	}

	@Override
	public void run() {
		// the SIM chosen for text messages
		SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(
				SmsManager.getDefaultSmsSubscriptionId());
		ArrayList<String> parts = smsManager.divideMessage(smsInfo);
		for (String number : numberList) {
			// No sent or delivery intents are passed, so nothing reports success or failure per
			// number.
			smsManager.sendMultipartTextMessage(number, null, parts, null, null);
		}
	}
}
