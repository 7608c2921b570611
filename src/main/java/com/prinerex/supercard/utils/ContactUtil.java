/*
 * Writes a card, given as a map of field values keyed by Constant names, into the system contacts
 * as one batch. A raw contact insert goes first, then one data row for each non-empty field, each
 * pointing back to that first insert, plus an organization row when a company or job is present.
 * Blank fields add no row, and a failed batch is printed and dropped, so the caller gets no
 * result.
 */
package com.prinerex.supercard.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.prinerex.supercard.constant.Constant;

import java.util.ArrayList;
import java.util.Map;

/**
 * 把名片保存为系统联系人
 */
public class ContactUtil {

	public static void saveSystemContact(Context context, Map<String, Object> card) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Null account type and name give a local contact tied to no sync account; this insert
		// must stay at index 0 because every data row back-references it.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		// -1 means no type column, since a name row has none.
		addRow(ops, card, Constant.c_name, StructuredName.CONTENT_ITEM_TYPE,
				StructuredName.DISPLAY_NAME, -1);
		addRow(ops, card, Constant.c_mobile_number, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER,
				Phone.TYPE_MOBILE);
		addRow(ops, card, Constant.c_mobile_number2, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER,
				Phone.TYPE_MOBILE);
		addRow(ops, card, Constant.c_officephone, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER,
				Phone.TYPE_WORK);
		addRow(ops, card, Constant.c_fax, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER,
				Phone.TYPE_FAX_WORK);
		addRow(ops, card, Constant.c_email, Email.CONTENT_ITEM_TYPE, Email.DATA, Email.TYPE_WORK);
		addRow(ops, card, Constant.c_email2, Email.CONTENT_ITEM_TYPE, Email.DATA, Email.TYPE_WORK);
		addRow(ops, card, Constant.c_address, StructuredPostal.CONTENT_ITEM_TYPE,
				StructuredPostal.FORMATTED_ADDRESS, StructuredPostal.TYPE_WORK);
		addRow(ops, card, Constant.c_website, Website.CONTENT_ITEM_TYPE, Website.URL,
				Website.TYPE_WORK);
		String company = value(card, Constant.c_company);
		String job = value(card, Constant.c_job);
		// One row carries both values; if only one is set, the other is written as null.
		if (company != null || job != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, company)
					.withValue(Organization.TITLE, job)
					.withValue(Organization.TYPE, Organization.TYPE_WORK).build());
		}
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void addRow(ArrayList<ContentProviderOperation> ops, Map<String, Object> card,
			String key, String mimeType, String column, int type) {
		String value = value(card, key);
		if (value == null) {
			return;
		}
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, mimeType).withValue(column, value);
		// DATA2 is the type column of the phone, email, postal and website kinds, so a negative
		// type skips it.
		if (type >= 0) {
			builder.withValue(Data.DATA2, type);
		}
		ops.add(builder.build());
	}

	private static String value(Map<String, Object> card, String key) {
		Object value = card.get(key);
		// Null, empty and the literal text "null" all count as missing, so a map holding the
		// string null for a field adds no row for it.
		return value == null || TextUtils.isEmpty(value.toString())
				|| "null".equals(value.toString()) ? null : value.toString();
	}
}
