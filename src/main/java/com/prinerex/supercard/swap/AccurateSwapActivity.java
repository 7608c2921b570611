/*
 * Collects phone numbers picked one at a time from contacts, showing each as name and number.
 * Submit passes both lists and the incoming message body to the send screen, and does nothing
 * until at least one number is picked. Cancel just closes.
 */
package com.prinerex.supercard.swap;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;

import java.util.ArrayList;

/**
 * 短信交换名片：从联系人中选取号码，再到发送页确认
 */
public class AccurateSwapActivity extends ParentActivity {

	private static final int PICK_NUMBER = 1;
	private final ArrayList<String> numberList = new ArrayList<String>();
	private final ArrayList<String> contactList = new ArrayList<String>();
	private TextView contact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accurate_swap_layout);
		contact = (TextView) findViewById(R.id.contact);
		findViewById(R.id.get_number).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI),
						PICK_NUMBER);
			}
		});
		findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (numberList.isEmpty()) {
					return;
				}
				Intent intent = new Intent(AccurateSwapActivity.this, SendSmsActivity.class);
				intent.putExtra("numberList", numberList);
				intent.putExtra("contactList", contactList);
				intent.putExtra("SMS_BODY", getIntent().getStringExtra("SMS_BODY"));
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A different request code, a cancelled pick or missing data changes nothing.
		if (requestCode != PICK_NUMBER || resultCode != RESULT_OK || data == null) {
			return;
		}
		Uri uri = data.getData();
		// Only the first row of the picked entry is read: column 0 is the number and column 1 the
		// display name, following the projection order.
		Cursor cursor = getContentResolver().query(uri,
				new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			// A number already in the list is skipped, so numberList and contactList keep the same
			// length and stay aligned by index.
			if (cursor.moveToFirst() && !numberList.contains(cursor.getString(0))) {
				numberList.add(cursor.getString(0));
				contactList.add(cursor.getString(1) + " " + cursor.getString(0));
				contact.append(contactList.get(contactList.size() - 1) + "\n");
			}
		} finally {
			// The cursor is closed even if reading a column throws.
			cursor.close();
		}
	}
}
