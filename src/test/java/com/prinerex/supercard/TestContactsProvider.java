/*
 * Serves as the phone's contacts store in tests, keeping a contacts table and a data table in an
 * in-memory database registered under the contacts authority. Tests seed it with addContact and
 * addData and read it back with rows, while the app reaches it through query and insert, which map
 * contact, data and raw-contact URIs onto those two tables. Updates and deletes change nothing and
 * report 0 rows, and getType returns null.
 */
package com.prinerex.supercard;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * The phone's contacts for a test: contacts and their data rows in an in-memory database, under
 * the contacts authority. Register with {@link #install()}.
 */
public class TestContactsProvider extends ContentProvider {
	/**
	 * Maps the phone, e-mail and postal data paths to the mimetype that query adds as a filter for
	 * each.
	 */
	private static final java.util.Map<String, String> KINDS = java.util.Map.of(
			"/data/phones", Phone.CONTENT_ITEM_TYPE,
			"/data/emails", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
			"/data/postals", ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
	private SQLiteDatabase db;

	public static TestContactsProvider install() {
		return Robolectric.setupContentProvider(TestContactsProvider.class,
				ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		// A null path opens an in-memory database, so each installed provider starts empty.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (_id integer primary key, display_name text,"
				+ " has_phone_number integer default 0)");
		StringBuilder data = new StringBuilder("create table data (_id integer primary key,"
				+ " contact_id integer, raw_contact_id integer, mimetype text");
		// Generic text columns data1 to data15 hold each kind's values, the way Phone.NUMBER is
		// stored in data1.
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i).append(" text");
		}
		db.execSQL(data.append(")").toString());
		return true;
	}

	/** Adds a contact with a mobile number and returns its uri. */
	public Uri addContact(String name, String mobile) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", name);
		contact.put("has_phone_number", 1);
		// The contact id doubles as the raw contact id, so both columns match on every row added
		// here.
		long id = db.insert("contacts", null, contact);
		ContentValues phone = new ContentValues();
		phone.put("contact_id", id);
		phone.put("raw_contact_id", id);
		phone.put("mimetype", Phone.CONTENT_ITEM_TYPE);
		phone.put(Phone.NUMBER, mobile);
		phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
		db.insert("data", null, phone);
		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
	}

	/** Adds a data row (an e-mail, an address, a company...) to a contact. */
	public void addData(Uri contact, String mimeType, String... columnsAndValues) {
		ContentValues row = new ContentValues();
		row.put("contact_id", ContentUris.parseId(contact));
		row.put("raw_contact_id", ContentUris.parseId(contact));
		row.put("mimetype", mimeType);
		// Arguments alternate column name and value and must come in pairs; an odd count runs past
		// the array on the last name.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		db.insert("data", null, row);
	}

	public Cursor rows(String sql, String... args) {
		return db.rawQuery(sql, args);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args,
			String sortOrder) {
		// A missing selection becomes the always-true 1, so further conditions can be appended
		// with and.
		String where = selection == null ? "1" : "(" + selection + ")";
		// A uri such as /contacts/5 reads contact 5 from the contacts table and ignores selection
		// and args.
		if (uri.getPath().startsWith("/contacts/")) {
			return db.query("contacts", projection, "_id=" + ContentUris.parseId(uri), null,
					null, null, null);
		}
		// For /data/phones the filter becomes the selection and mimetype equal to the phone item
		// type; for /data/7 it becomes data._id=7; any other path adds nothing.
		String kind = KINDS.get(uri.getPath());
		if (kind != null) {
			where += " and mimetype='" + kind + "'";
		} else if (uri.getPath().startsWith("/data/")) {
			where += " and data._id=" + ContentUris.parseId(uri);
		}
		// data rows carry their contact's name, as the provider's views do
		return db.rawQuery("select " + (projection == null ? "data.*, display_name"
				: String.join(",", projection)) + " from data left join contacts on"
				+ " contacts._id = data.contact_id where " + where, args);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The nullColumnHack lets SQLite insert a row with no values; the new contacts id is
		// returned as the raw contact id.
		if (uri.getPath().startsWith("/raw_contacts")) {
			return ContentUris.withAppendedId(uri, db.insert("contacts", "display_name", new ContentValues()));
		}
		// Data rows from the app carry only raw_contact_id; since raw and contact ids are the same
		// here, copying it links the row to its contact.
		values.put("contact_id", values.getAsLong("raw_contact_id"));
		return ContentUris.withAppendedId(uri, db.insert("data", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
