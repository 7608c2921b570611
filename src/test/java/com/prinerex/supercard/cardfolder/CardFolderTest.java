/*
 * Exercises the card folder, its group screens and the card viewer against a real SQLite database
 * reached through the MyDatabaseHelper singleton. storeCard writes friend cards straight into the
 * card table, as a saved form does. The tests then open CardFolderActivity or GroupsActivity and
 * read rows back through list adapters whose items are maps keyed by Constant column names, with
 * positions offset by each list's header views. groupOf and Utils.getGroupsList read the database
 * directly, so the tests check what the screens actually stored.
 */
package com.prinerex.supercard.cardfolder;

import static com.prinerex.supercard.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.prinerex.supercard.R;
import com.prinerex.supercard.ServerTestBase;
import com.prinerex.supercard.addinfo.CardFormTest;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CardFolderTest extends ServerTestBase {

	static MyDatabaseHelper db() {
		// Each call gets the helper for the name and version from Constant, so every test and
		// screen shares one database.
		return MyDatabaseHelper.getInstance(RuntimeEnvironment.getApplication(),
				Constant.SQLITTE_NAME, Constant.SQLITE_VERSION);
	}

	/** Stores a friend's card in the folder, as a saved form does. */
	public static void storeCard(String name, String mobile, String group) {
		// Cards stored this way have an empty image path.
		storeCard(name, mobile, group, "");
	}

	public static void storeCard(String name, String mobile, String group, String imagePath) {
		Map<String, Object> card = Utils.initMap(new HashMap<String, Object>());
		card.put(Constant.c_image_path, imagePath);
		card.put(Constant.c_id, 0);
		card.put(Constant.c_name, name);
		card.put(Constant.c_mobile_number, mobile);
		// The company is the name plus a fixed suffix, so every stored card has a distinct
		// company.
		card.put(Constant.c_company, name + "公司");
		card.put(Constant.c_group_name, group);
		// A failed insert fails the test here, at setup, rather than later in a list count.
		assertTrue(Utils.insertData(db().getWritableDatabase(), Constant.CARD_TABLE_NAME, card));
	}

	private static String nameAt(ListView list, int position) {
		@SuppressWarnings("unchecked")
		Map<String, Object> row = (Map<String, Object>) list.getAdapter().getItem(position);
		return String.valueOf(row.get(Constant.c_name));
	}

	@Test
	public void cardsAreInPinyinOrderALetterJumpsToItAndASearchNarrowsThem() throws Exception {
		CardFormTest.saveMyCard("我自己");
		storeCard("Mike", "13800000001", Constant.DEFAULT_GROUP_NAME);
		storeCard("黄海", "13800000002", Constant.DEFAULT_GROUP_NAME);
		storeCard("david", "13800000003", Constant.DEFAULT_GROUP_NAME);
		storeCard("安娜", "13800000004", Constant.DEFAULT_GROUP_NAME);
		// a name with no letter first sorts before the letters
		storeCard("#8 Lab", "13800000005", Constant.DEFAULT_GROUP_NAME);
		CardFolderActivity folder = Robolectric.setupActivity(CardFolderActivity.class);
		ListView list = folder.findViewById(R.id.card_folder_listview);
		int headers = list.getHeaderViewsCount();
		// There are exactly five rows, one per stored card; my own card, from saveMyCard, is not
		// counted among them.
		assertEquals(5, list.getCount() - headers);
		// The Chinese names sort by their pinyin (an, huang) among the Latin names, ignoring case:
		// an, david, huang, mike. The name starting with # comes first.
		String[] order = { "#8 Lab", "安娜", "david", "黄海", "Mike" };
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], nameAt(list, headers + i));
		}

		// touching H on the letter bar selects 黄海's row
		android.view.View letters = folder.findViewById(R.id.MyLetterListView01);
		// 8.5/27 of the height is the middle of the ninth of 27 equal rows, which is the row the
		// test takes to be H.
		float h = letters.getHeight() * 8.5f / 27;
		letters.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0,
				android.view.MotionEvent.ACTION_DOWN, 4, h, 0));
		// The name is fourth in the order, so its row is headers + 3.
		assertEquals(headers + 3, list.getSelectedItemPosition());

		type(folder, R.id.search_edit, "黄");
		// The list is looked up again after typing, and its header count is read afresh.
		list = folder.findViewById(R.id.card_folder_listview);
		assertEquals(1, list.getCount() - list.getHeaderViewsCount());
		assertEquals("黄海", nameAt(list, list.getHeaderViewsCount()));
	}

	@Test
	public void aViewerLeftOpenBehindAnotherStillOpensItsOwnRing() throws Exception {
		CardFormTest.saveMyCard("我自己");
		storeCard("Rita", "13800000041", Constant.DEFAULT_GROUP_NAME);
		CardFolderActivity folder = Robolectric.setupActivity(CardFolderActivity.class);
		ListView list = folder.findViewById(R.id.card_folder_listview);
		// Position 0, with no header offset, opens the viewer that is kept as mine.
		shadowOf(list).performItemClick(0);
		android.app.Activity mine = com.prinerex.supercard.StartTest.follow(folder);
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		com.prinerex.supercard.StartTest.follow(folder);
		// back on my card, its own ring opens
		mine.findViewById(R.id.imageView).performClick();
		// Idling runs the posted work, so the button's visibility is final when checked.
		ShadowLooper.idleMainLooper();
		assertEquals(android.view.View.VISIBLE, mine.findViewById(R.id.button3).getVisibility());
	}

	@Test
	public void aGroupFilterThenATapOpensThatGroupsCard() throws Exception {
		CardFormTest.saveMyCard("我自己");
		Utils.writePublicNum(RuntimeEnvironment.getApplication(), 1);
		Utils.insertDataInGroupTable(db().getWritableDatabase(), "客户");
		storeCard("Alice", "13800000011", Constant.DEFAULT_GROUP_NAME);
		storeCard("Zed", "13800000012", "客户");
		Intent filter = new Intent(RuntimeEnvironment.getApplication(), CardFolderActivity.class)
				.setAction("groupsSelect").putExtra("groups_name", "客户");
		CardFolderActivity folder = Robolectric.buildActivity(CardFolderActivity.class, filter)
				.setup().get();
		ListView list = folder.findViewById(R.id.card_folder_listview);
		int first = list.getHeaderViewsCount();
		assertEquals(1, list.getCount() - first);
		shadowOf(list).performItemClick(first);
		// The tap starts the viewer, and the card travels in it as the CARD_MAP map.
		Intent look = shadowOf(folder).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Map<String, Object> opened = (Map<String, Object>) look.getSerializableExtra("CARD_MAP");
		assertEquals("Zed", opened.get(Constant.c_name));

		// a long press opens the quick menu and takes the press, so no card opens after it
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list,
				list.getAdapter().getView(first, null, list), first, first));
		// The title ends in (2), the two stored friend cards, even though the filtered list shows
		// one.
		assertTrue(((android.widget.TextView) folder.findViewById(R.id.cust_title)).getText()
				.toString().endsWith("(2)"));
	}

	@Test
	public void aRenamedGroupKeepsItsCardsAndADeletedOneGivesThemToTheDefault() throws Exception {
		storeCard("Carl", "13800000021", "朋友");
		GroupsActivity groups = Robolectric.setupActivity(GroupsActivity.class);
		// the quick menu: look, rename, delete
		openGroupMenu(groups, "朋友").getChildAt(1).performClick();
		android.app.AlertDialog rename = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.EditText) rename.findViewById(R.id.groups_add_item)).setText("老朋友");
		rename.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the rename finish before the database is read.
		ShadowLooper.idleMainLooper();
		assertTrue(Utils.getGroupsList(db()).contains("老朋友"));
		assertFalse(Utils.getGroupsList(db()).contains("朋友"));
		// The card's row was moved to the new name along with the group.
		assertEquals("老朋友", groupOf("13800000021"));
		// its members are listed under the new name
		openGroupMenu(groups, "老朋友").getChildAt(0).performClick();
		ListView members = com.prinerex.supercard.StartTest.follow(groups)
				.findViewById(R.id.card_folder_listview);
		assertEquals(1, members.getCount() - members.getHeaderViewsCount());
		assertEquals("Carl", nameAt(members, members.getHeaderViewsCount()));

		// deleting it hands its cards to the default group, which itself stays
		groups = Robolectric.setupActivity(GroupsActivity.class);
		openGroupMenu(groups, "老朋友").getChildAt(2).performClick();
		assertFalse(Utils.getGroupsList(db()).contains("老朋友"));
		assertEquals(Constant.DEFAULT_GROUP_NAME, groupOf("13800000021"));
		groups = Robolectric.setupActivity(GroupsActivity.class);
		// Deleting the default group is refused with a toast, and the group stays.
		openGroupMenu(groups, Constant.DEFAULT_GROUP_NAME).getChildAt(2).performClick();
		assertTrue(com.prinerex.supercard.AccountsTest.toastShown("系统分组不能删除"));
		assertTrue(Utils.getGroupsList(db()).contains(Constant.DEFAULT_GROUP_NAME));
	}

	/** Taps a group's row and returns the items of the quick menu it opens. */
	private static android.view.ViewGroup openGroupMenu(GroupsActivity groups, String name) {
		ListView list = groups.findViewById(R.id.groupsList);
		// The row is the group's index in Utils.getGroupsList, which assumes the screen lists
		// groups in the same order; a missing name gives -1.
		int row = Utils.getGroupsList(db()).indexOf(name);
		list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(row, null, list),
				row, row);
		// Idling lets the popup show before the application's latest popup window is read.
		ShadowLooper.idleMainLooper();
		return (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
	}

	static String groupOf(String mobile) {
		android.database.Cursor c = db().getReadableDatabase().rawQuery("select "
				+ Constant.c_group_name + " from " + Constant.CARD_TABLE_NAME
				+ " where c_mobile_number=?", new String[] { mobile });
		try {
			// null when no row matches, which the delete test uses to prove the row is gone.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			// The cursor is closed in finally even when reading the row throws.
			c.close();
		}
	}

	/** Opens the card viewer on the folder's first card, as a tap in the folder does. */
	static LookCardActivity viewFirstCard() {
		CardFolderActivity folder = Robolectric.setupActivity(CardFolderActivity.class);
		ListView list = folder.findViewById(R.id.card_folder_listview);
		// The click goes to the first row after the headers.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		return (LookCardActivity) com.prinerex.supercard.StartTest.follow(folder);
	}

	@Test
	public void aCallFromTheRingStampsTheCardOntoTheHomeScreen() throws Exception {
		CardFormTest.saveMyCard("我自己");
		storeCard("Dora", "13800000031", Constant.DEFAULT_GROUP_NAME);
		com.prinerex.supercard.MainActivity home = Robolectric
				.setupActivity(com.prinerex.supercard.MainActivity.class);
		int before = ((android.widget.Gallery) home.findViewById(R.id.gallery)).getCount();
		// Finishing this home lets the later setupActivity build a new one that reloads its
		// gallery.
		home.finish();

		LookCardActivity look = viewFirstCard();
		// a tap on the card opens its ring; the first button calls
		assertEquals(android.view.View.GONE, look.findViewById(R.id.button2).getVisibility());
		look.findViewById(R.id.imageView).performClick();
		CardFormTest.click(look, R.id.button2);
		android.app.AlertDialog numbers = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The first number in the dialog is called.
		shadowOf(numbers.getListView()).performItemClick(0);
		Intent call = shadowOf(look).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertTrue(call.getDataString().startsWith("tel:"));
		assertTrue(call.getDataString().endsWith("13800000031"));

		home = Robolectric.setupActivity(com.prinerex.supercard.MainActivity.class);
		// The call adds exactly one item to the home gallery.
		assertEquals(before + 1, ((android.widget.Gallery) home.findViewById(R.id.gallery)).getCount());
	}

	@Test
	public void aDeleteFromTheViewerRemovesTheRowAndItsImage() throws Exception {
		CardFormTest.saveMyCard("我自己");
		java.io.File image = new java.io.File(Constant.CARD_IMAGE_PATH, "delete-me.png");
		image.getParentFile().mkdirs();
		// The content does not matter; only whether the file still exists is checked.
		java.nio.file.Files.write(image.toPath(), new byte[] { 1, 2, 3 });
		storeCard("Eve", "13800000041", Constant.DEFAULT_GROUP_NAME, image.getPath());

		LookCardActivity look = viewFirstCard();
		look.findViewById(R.id.imageView).performClick();
		CardFormTest.click(look, R.id.button5);
		assertTrue(look.isFinishing());
		// A null group means no row with that mobile is left.
		assertEquals(null, groupOf("13800000041"));
		assertFalse(image.exists());
	}
}
