/*
 * Copies one contact's data from the Android contacts provider into a card map. Each getter runs
 * one ContentResolver query for the contact id, passed as a bind argument. It writes the leading
 * rows into numbered card keys, closes the cursor and returns the same map it received. getDetails
 * chains every getter except getPhone over one shared map.
 */
package com.prinerex.supercard.utils;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.constant.Constant;

import java.util.Map;

public class ContactsUtil {
	
	/**
	 * Queries the generic Data table, restricted to the IM MIME type.
	 */
	public static Map<String, Object>  getIm(String ContactId,Map<String, Object> cardMap) {
		// query im
		Cursor imCursor = MyApplication.getContext().getContentResolver().query(Data.CONTENT_URI, null,
				"contact_id=? AND " + Data.MIMETYPE + "='" + Im.CONTENT_ITEM_TYPE + "'",
				new String[] { String.valueOf(ContactId) }, null);

		// Reads only the first IM row. Its protocol in DATA5 chooses the key, and protocols other
		// than MSN, QQ and Skype are not stored.
		if (imCursor.moveToFirst()) {
			String IM = imCursor.getString(imCursor.getColumnIndex(Data.DATA1));
			int type = imCursor.getInt(imCursor.getColumnIndex(Data.DATA5));
			switch (type) {
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
				cardMap.put(Constant.c_msn, IM);
				break;

			case ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ:
				cardMap.put(Constant.c_qq, IM);
				break;

			case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
				cardMap.put(Constant.c_skype, IM);
				break;
			}
		}

		imCursor.close();

		return cardMap;
	}

	public static Map<String, Object>  getOrg(String ContactId,Map<String, Object> cardMap) {
		// query org
		Cursor orgCursor = MyApplication.getContext().getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.DATA1, Organization.DATA4 },
				"contact_id=? AND " + Data.MIMETYPE + "='" + Organization.CONTENT_ITEM_TYPE + "'",
				new String[] { String.valueOf(ContactId) },
				null);
		// On an empty result the cursor is already past the last row, so the loop body never runs.
		orgCursor.moveToFirst();
		while (!orgCursor.isAfterLast()) {
			int i = orgCursor.getPosition();
			String company = orgCursor.getString(orgCursor.getColumnIndex(Data.DATA1));
			String job = orgCursor.getString(orgCursor
					.getColumnIndex(Organization.DATA4));
			// Rows 0 to 2 fill the three company keys, and later rows are not stored as companies.
			// The job key is rewritten on every row, so the last row's title remains.
			switch (i) {
			case 0:
				cardMap.put(Constant.c_company, company);
				break;
			case 1:
				cardMap.put(Constant.c_company2, company);
				break;
			case 2:
				cardMap.put(Constant.c_company3, company);
				break;
			}
			cardMap.put(Constant.c_job, job);
			orgCursor.moveToNext();
		}
		orgCursor.close();

		return cardMap;

	}

	public static Map<String, Object>  getNote(String ContactId,Map<String, Object> cardMap) {
		// query note
		Cursor noteCursor = MyApplication.getContext().getContentResolver().query(Data.CONTENT_URI, new String[] { Data.DATA1 },
				Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + "='" + Note.CONTENT_ITEM_TYPE + "'",
				new String[] { String.valueOf(ContactId) }, null);

		// Stores only the first note row.
		if (noteCursor.moveToFirst()) {
			String note = noteCursor.getString(noteCursor.getColumnIndex(Data.DATA1));
			cardMap.put(Constant.c_introduction, note);
		}
		noteCursor.close();
		return cardMap;

	}

	public static Map<String, Object>  getWebSite(String ContactId,Map<String, Object> cardMap) {
		// query website
		Cursor websiteCursor = MyApplication.getContext().getContentResolver().query(Data.CONTENT_URI, new String[] { Data.DATA1 },
				Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + "='" + Website.CONTENT_ITEM_TYPE
						+ "'",
				new String[] { String.valueOf(ContactId) }, null);

		// Stores only the first website row.
		if (websiteCursor.moveToFirst()) {
			String website = websiteCursor.getString(websiteCursor.getColumnIndex(Data.DATA1));
			cardMap.put(Constant.c_website, website);
		}
		websiteCursor.close();
		return cardMap;
	}

	public static Map<String, Object>  getpostal(String ContactId,Map<String, Object> cardMap) {
		// query postal

		Cursor postalCursor = MyApplication.getContext().getContentResolver().query(
				StructuredPostal.CONTENT_URI, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
						+ " = ?",
				new String[] { String.valueOf(ContactId) }, null);

		postalCursor.moveToFirst();

		while (!postalCursor.isAfterLast()) {
			// Joins country, city and street with no separator, turning null parts into empty
			// strings; for example, a null country with city "A" and street "B" gives "AB".
			StringBuilder address=new StringBuilder();
			int i = postalCursor.getPosition();
			String country = postalCursor.getString(postalCursor
					.getColumnIndex(StructuredPostal.COUNTRY));
			if(country==null){
				country="";
			}
			address.append(country);
			String city = postalCursor.getString(postalCursor
					.getColumnIndex(StructuredPostal.CITY));
			if(city==null){
				city="";
			}
			address.append(city);
			String street = postalCursor.getString(postalCursor
					.getColumnIndex(StructuredPostal.STREET));
			if(street==null){
				street="";
			}
			address.append(street);
			String zipCode = postalCursor.getString(postalCursor
					.getColumnIndex(StructuredPostal.POSTCODE));
			// Rows 0 and 1 become address and address2. The zip key is rewritten on every row, so
			// the last row's postcode remains, even if it is null.
			switch (i) {
			case 0:
				cardMap.put(Constant.c_address, address.toString());
				break;
			case 1:
				cardMap.put(Constant.c_address2, address.toString());
				break;
			}
			cardMap.put(Constant.c_zipcode, zipCode);
			postalCursor.moveToNext();
		}
		postalCursor.close();
		return cardMap;
	}

	public static Map<String, Object>  getEmail(String ContactId, Map<String, Object> cardMap) {
		// query email
		Cursor emailCursor = MyApplication.getContext().getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID
						+ " = ?",
				new String[] { String.valueOf(ContactId) }, null);
		emailCursor.moveToFirst();

		while (!emailCursor.isAfterLast()) {
			int i = emailCursor.getPosition();
			String email = emailCursor.getString(emailCursor
					.getColumnIndex(Email.DATA1));

			// The first two email rows fill email and email2, and further rows are read but not
			// stored.
			switch (i) {
			case 0:
				cardMap.put(Constant.c_email, email);
				break;
			case 1:
				cardMap.put(Constant.c_email2, email);
				break;
			}

			emailCursor.moveToNext();
		}
		emailCursor.close();
		return cardMap;
	}
	public static Map<String, Object>  getPhone(String ContactId, Map<String, Object> cardMap) {
		// query phone

		Cursor phonesCursor = MyApplication.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID
						+ " = ?",
				new String[] { String.valueOf(ContactId) }, null);
		phonesCursor.moveToFirst();
		while (!phonesCursor.isAfterLast()) {
		
			int i = phonesCursor.getPosition();
			String mobile = phonesCursor.getString(phonesCursor
					.getColumnIndex(Phone.DATA1));
			
			// The first two phone rows fill the two mobile keys whatever their phone type, and
			// further rows are not stored.
			switch (i) {
			case 0:
				cardMap.put(Constant.c_mobile_number, mobile);
				break;
			case 1:
				cardMap.put(Constant.c_mobile_number2, mobile);
				break;
			}
			
			phonesCursor.moveToNext();

		}
		phonesCursor.close();
		return cardMap;
	}

	/**
	 * Everything but the phone numbers: email, address, IM, website, note and organisation, in
	 * that order.
	 */
	public static Map<String, Object> getDetails(String ContactId, Map<String, Object> cardMap) {
		// Each getter returns the map it was given, so the same map flows through all six calls.
		cardMap = getEmail(ContactId, cardMap);
		cardMap = getpostal(ContactId, cardMap);
		cardMap = getIm(ContactId, cardMap);
		cardMap = getWebSite(ContactId, cardMap);
		cardMap = getNote(ContactId, cardMap);
		return getOrg(ContactId, cardMap);
	}
}
