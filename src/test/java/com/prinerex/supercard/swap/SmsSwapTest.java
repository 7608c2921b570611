/*
 * Tests the SMS swap path from picking contacts to the message that goes out. pick() adds a
 * contact to the test provider, finds its data row, taps the number button, checks that an
 * ACTION_PICK request was started, and answers it with the row's Phone URI. The test picks two
 * numbers, submits, follows to SendSmsActivity, removes one entry with a tap, submits again and
 * then waits on the shadow SMS manager. The last multipart message must go to the remaining number
 * and carry the saved card's name.
 */
package com.prinerex.supercard.swap;

import static com.prinerex.supercard.AccountsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.prinerex.supercard.R;
import com.prinerex.supercard.ServerTestBase;
import com.prinerex.supercard.StartTest;
import com.prinerex.supercard.TestContactsProvider;
import com.prinerex.supercard.addinfo.CardFormTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsSwapTest extends ServerTestBase {

	/** Picks a number in the contacts picker, as the user would. */
	public static void pick(AccurateSwapActivity screen, TestContactsProvider contacts,
			String name, String number) {
		contacts.addContact(name, number);
		// The row whose data1 holds the number gives the _id that is appended to
		// Phone.CONTENT_URI, the form of URI a picker returns; if the number is stored twice, the
		// first row is used.
		android.database.Cursor row = contacts.rows(
				"select _id from data where data1 = ?", number);
		row.moveToFirst();
		Uri picked = Uri.withAppendedPath(Phone.CONTENT_URI, row.getString(0));
		row.close();
		screen.findViewById(R.id.get_number).performClick();
		// Taking the next request consumes it, so each call to pick() answers only its own
		// request.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, request.getAction());
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Test
	public void thePickedNumbersReviewedGetMyCardBySms() throws Exception {
		// a phone that sends text messages
		ShadowSmsManager.setDefaultSmsSubscriptionId(1);
		CardFormTest.saveMyCard("我自己");
		TestContactsProvider contacts = TestContactsProvider.install();
		AccurateSwapActivity screen = Robolectric.setupActivity(AccurateSwapActivity.class);
		pick(screen, contacts, "Kim", "13600001111");
		pick(screen, contacts, "Lee", "13600002222");
		screen.findViewById(R.id.submit_btn).performClick();
		Activity send = StartTest.follow(screen);
		assertTrue(send instanceof SendSmsActivity);

		// a tap takes Kim off the list
		ListView numbers = send.findViewById(R.id.numberListView);
		assertEquals(2, numbers.getCount());
		// Tapping position 0 removes the first picked number, leaving the count at one and the
		// second number as the only destination.
		shadowOf(numbers).performItemClick(0);
		assertEquals(1, numbers.getCount());

		send.findViewById(R.id.submit_btn).performClick();
		// Subscription 1 is the id set as default at the start of the test, so this shadow is
		// where the send is recorded.
		ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
		// The send may finish after the click returns, so the test polls until parameters are
		// recorded.
		await(() -> sms.getLastSentMultipartTextMessageParams() != null);
		assertEquals("13600002222", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The parts are joined first because a multipart split can cut the name across two parts.
		assertTrue(String.join("", sms.getLastSentMultipartTextMessageParams().getParts())
				.contains("我自己"));
	}
}
