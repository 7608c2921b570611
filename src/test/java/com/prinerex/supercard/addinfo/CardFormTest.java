/*
 * Checks the card form end to end: saving the user's own card through the form and designer,
 * saving its details again, refusing bad input, saving a friend's card and exporting it to phone
 * contacts, and showing a stored card with no save button. saveMyCard is also used by ShakeTest to
 * put an own card into the app database. Each flow drives real activities: a click queues an
 * intent, StartTest.follow builds the next screen, and await waits for the success toast before
 * the database is read.
 */
package com.prinerex.supercard.addinfo;

import static com.prinerex.supercard.AccountsTest.await;
import static com.prinerex.supercard.AccountsTest.toastShown;
import static com.prinerex.supercard.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.prinerex.supercard.R;
import com.prinerex.supercard.ServerTestBase;
import com.prinerex.supercard.StartTest;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.editor.DesignerTest;
import com.prinerex.supercard.editor.ui.EditorActivity;
import com.prinerex.supercard.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardFormTest extends ServerTestBase {

	/** Opens the card form as the hub's input button does. */
	private static Activity openForm() {
		// setupActivity runs the hub through resume so its buttons are wired up before the click.
		AddInfoActivity hub = Robolectric.setupActivity(AddInfoActivity.class);
		hub.findViewById(R.id.button9).performClick();
		// The click only queues an intent; follow builds the form it names.
		return StartTest.follow(hub);
	}

	/** Clicks a button that the user sees. */
	public static void click(Activity activity, int id) {
		View button = activity.findViewById(id);
		// Checking visibility first makes a test fail when a screen hides the button, since
		// performClick would still fire on a hidden view.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
	}

	/** Makes my first card as a new user does: the form, 下一步, then the designer's save. */
	public static Map<String, Object> saveMyCard(String name) throws Exception {
		Activity form = openForm();
		type(form, R.id.name, name);
		type(form, R.id.company, "示例科技有限公司");
		type(form, R.id.mobile_number, "13812345678");
		type(form, R.id.email, "zhangsan@example.com");
		// On this first-card path the form must hide its save button, so the card is stored only
		// through the designer.
		assertEquals(View.GONE, form.findViewById(R.id.btn_save).getVisibility());
		click(form, R.id.btn_next);
		EditorActivity designer = DesignerTest.ready((EditorActivity) StartTest.follow(form));
		click(designer, R.id.save);
		// The database is read only after the success toast, which marks the end of the save.
		await(() -> toastShown("保存成功"));
		return Utils.getMyCardMap(MyDatabaseHelper.getInstance(form,
				Constant.SQLITTE_NAME, Constant.SQLITE_VERSION));
	}

	@Test
	public void aTypedCardIsSavedAsMyCardWithItsQrCode() throws Exception {
		Map<String, Object> card = saveMyCard("张三");
		assertEquals("张三", card.get(Constant.c_name));
		assertEquals("13812345678", card.get(Constant.c_mobile_number));
		// The stored QR code path must point at a file that has content, not only be recorded.
		assertTrue(new File(String.valueOf(card.get(Constant.c_qrcode_image_path))).length() > 0);
	}

	@Test
	public void myCardsDetailsSavedAgainKeepEveryField() throws Exception {
		Map<String, Object> card = saveMyCard("张三");
		card.put(Constant.c_like, "围棋");
		card.put(Constant.c_remark, "老同学");
		card.put(Constant.c_birthday, "1990-5-1");
		card.put(Constant.c_company2, "第二公司");
		card.put(Constant.c_mobile_number2, "13900001234");
		MyDatabaseHelper db = MyDatabaseHelper.getInstance(
				org.robolectric.RuntimeEnvironment.getApplication(), Constant.SQLITTE_NAME,
				Constant.SQLITE_VERSION);
		// Writes the extra fields straight into the own-card row with _id 1, then goes through the
		// details screen to check that its save keeps them.
		assertTrue(Utils.updateForCard(db.getWritableDatabase(), Constant.MY_CARD_TABLE_NAME, card,
				Constant._id, 1));
		com.prinerex.supercard.MainActivity home = Robolectric
				.setupActivity(com.prinerex.supercard.MainActivity.class);
		android.widget.Gallery gallery = home.findViewById(R.id.gallery);
		// Calls the gallery's listener as a tap on position 0 would, then idles so the work it
		// posted runs before button8 is clicked.
		gallery.getOnItemClickListener().onItemClick(gallery, null, 0, 0);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		click(home, R.id.button8);
		Activity details = StartTest.follow(home);
		click(details, R.id.btn_save);
		Map<String, Object> saved = Utils.getMyCardMap(db);
		assertEquals("围棋", saved.get(Constant.c_like));
		assertEquals("老同学", saved.get(Constant.c_remark));
		assertEquals("1990-5-1", saved.get(Constant.c_birthday));
		assertEquals("第二公司", saved.get(Constant.c_company2));
		assertEquals("13900001234", saved.get(Constant.c_mobile_number2));
	}

	@Test
	public void anEmptyNameAndABadEmailAreRefused() throws Exception {
		Activity form = openForm();
		type(form, R.id.company, "示例科技有限公司");
		type(form, R.id.mobile_number, "13812345678");
		click(form, R.id.btn_next);
		// With no name, next shows a toast and stays on the form.
		await(() -> toastShown("姓名必填"));

		type(form, R.id.name, "李四");
		type(form, R.id.email, "not-an-address");
		click(form, R.id.btn_next);
		await(() -> toastShown("邮箱格式不正确"));
		// Neither refusal stores anything, so there is still no own card.
		assertNull(Utils.getMyCardMap(MyDatabaseHelper.getInstance(form,
				Constant.SQLITTE_NAME, Constant.SQLITE_VERSION)));
	}

	/** Types a friend's card into the form for the folder and saves it. */
	public static Activity saveFriendCard(String name, String mobile) throws Exception {
		android.content.Intent intent = new android.content.Intent(
				org.robolectric.RuntimeEnvironment.getApplication(),
				com.prinerex.supercard.addinfo.input.CreateCardActivity.class)
				.putExtra("SAVE_TABLE_NAME", Constant.CARD_TABLE_NAME);
		Activity form = Robolectric.buildActivity(
				com.prinerex.supercard.addinfo.input.CreateCardActivity.class, intent).setup().get();
		type(form, R.id.name, name);
		type(form, R.id.company, "示例贸易公司");
		type(form, R.id.mobile_number, mobile);
		type(form, R.id.position, "经理");
		// Counting toasts first means the wait needs a new toast, so the success toast from an
		// earlier save can't end it early.
		int before = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment
				.getApplication()).getShownToasts().size();
		click(form, R.id.btn_save);
		await(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment
				.getApplication()).getShownToasts().size() > before && toastShown("保存成功"));
		return form;
	}

	@Test
	public void aFriendsCardGoesToTheFolderAndCanBecomeAPhoneContact() throws Exception {
		com.prinerex.supercard.TestContactsProvider contacts =
				com.prinerex.supercard.TestContactsProvider.install();
		saveMyCard("我自己");
		Activity form = saveFriendCard("周七", "13700002222");
		android.database.Cursor row = MyDatabaseHelper.getInstance(form, Constant.SQLITTE_NAME,
				Constant.SQLITE_VERSION).getReadableDatabase().rawQuery(
				"select c_name from " + Constant.CARD_TABLE_NAME + " where c_mobile_number=?",
				new String[] { "13700002222" });
		assertTrue(row.moveToFirst());
		assertEquals("周七", row.getString(0));
		row.close();

		// The latest dialog is the one raised after the friend's save; its positive button goes on
		// to the contacts export.
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// The export is checked in the provider's own tables: a phone data row with the mobile,
		// then an organization row whose data1 and data4 hold company and title.
		android.database.Cursor saved = contacts.rows(
				"select c.display_name, d.data1 from contacts c join data d on d.contact_id = c._id"
						+ " where d.mimetype = ?",
				android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		assertTrue(saved.moveToFirst());
		assertEquals("13700002222", saved.getString(1));
		saved.close();
		android.database.Cursor org = contacts.rows("select data1, data4 from data where mimetype = ?",
				android.provider.ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
		assertTrue(org.moveToFirst());
		assertEquals("示例贸易公司", org.getString(0));
		assertEquals("经理", org.getString(1));
		org.close();
	}

	@Test
	public void detailsShowAStoredCardWithoutSaving() throws Exception {
		Map<String, Object> card = saveMyCard("吴九");
		// isEditData is static, so it is set back to false at the end to keep it from reaching
		// later tests.
		Constant.isEditData = true;
		android.content.Intent details = new android.content.Intent(
				org.robolectric.RuntimeEnvironment.getApplication(),
				com.prinerex.supercard.addinfo.input.CreateCardActivity.class)
				.setAction("cardDetails").putExtra("cardInfo", new java.util.HashMap<>(card));
		Activity form = Robolectric.buildActivity(
				com.prinerex.supercard.addinfo.input.CreateCardActivity.class, details).setup().get();
		assertEquals("吴九", ((android.widget.EditText) form.findViewById(R.id.name)).getText().toString());
		assertEquals("13812345678",
				((android.widget.EditText) form.findViewById(R.id.mobile_number)).getText().toString());
		assertEquals(android.view.View.GONE, form.findViewById(R.id.btn_save).getVisibility());
		Constant.isEditData = false;
	}
}
