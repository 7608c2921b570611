/*
 * Opens the app's database helper with the shared name and version constants and prints the remark
 * that Utils.getRemarkById returns for id 6 of the card table; nothing is asserted, so the test
 * fails only when an exception is thrown.
 */
package com.prinerex.supercard.utils.test;

import android.test.AndroidTestCase;

import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.utils.Utils;

public class UtilsTest extends AndroidTestCase {
	public void testGetRemarkById() throws Exception {
		MyDatabaseHelper db = MyDatabaseHelper.getInstance(mContext, Constant.SQLITTE_NAME,
				Constant.SQLITE_VERSION);
		String remark = Utils.getRemarkById(db, Constant.CARD_TABLE_NAME,
				6);
		System.out.println(remark);
	}

}
