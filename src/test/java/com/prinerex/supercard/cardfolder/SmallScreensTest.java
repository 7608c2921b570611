/*
 * Covers three smaller screens: adding groups, the remark screen opened from the card viewer, and
 * the address map screen. Groups and remarks are checked in the database through CardFolderTest's
 * helpers, not only on screen.
 */
package com.prinerex.supercard.cardfolder;

import static com.prinerex.supercard.AccountsTest.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prinerex.supercard.AddressMapActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.ServerTestBase;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest extends ServerTestBase {

	/**
	 * Each call goes through the add dialog and idles the main looper, so the positive button's
	 * work and any toast have finished before the caller checks them.
	 */
	private static void addGroup(GroupsActivity groups, String name) {
		groups.findViewById(R.id.add_group).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.groups_add_item)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void groupsAreAddedOnceAndNeverEmpty() {
		GroupsActivity groups = Robolectric.setupActivity(GroupsActivity.class);
		int before = Utils.getGroupsList(CardFolderTest.db()).size();
		addGroup(groups, "客户");
		assertEquals(before + 1, Utils.getGroupsList(CardFolderTest.db()).size());
		// A duplicate name is refused with a toast.
		addGroup(groups, "客户");
		assertTrue(toastShown("对不起，该分组已经存在"));
		// An empty name is also refused.
		addGroup(groups, "");
		assertTrue(toastShown("对不起，你还没有输入分组名"));
		// Neither refused add changed the count.
		assertEquals(before + 1, Utils.getGroupsList(CardFolderTest.db()).size());
	}

	@Test
	public void aRemarkIsShownSavedAndLeavingAsksFirst() throws Exception {
		com.prinerex.supercard.addinfo.CardFormTest.saveMyCard("我自己");
		CardFolderTest.storeCard("Finn", "13800000051", Constant.DEFAULT_GROUP_NAME);
		// The first stored card's _id is the key the remark is saved under.
		int id = Integer.parseInt(String.valueOf(
				Utils.getCardList(CardFolderTest.db()).get(0).get(Constant._id)));
		// the viewer's remark icon opens the card's remark
		LookCardActivity look = CardFolderTest.viewFirstCard();
		com.prinerex.supercard.addinfo.CardFormTest.click(look, R.id.remark);
		// Peeking leaves the intent queued for follow, and the same intent is kept to reopen the
		// remark screen later.
		Intent intent = org.robolectric.Shadows.shadowOf(look).peekNextStartedActivity();
		RemarkActivity remark = (RemarkActivity) com.prinerex.supercard.StartTest.follow(look);
		((EditText) remark.findViewById(R.id.remark)).setText("周五见面");
		remark.findViewById(R.id.save_btn).performClick();
		assertEquals("周五见面", Utils.getRemarkById(CardFolderTest.db(), Constant.CARD_TABLE_NAME, id));

		// A new remark screen built from the same intent shows the saved text.
		RemarkActivity again = Robolectric.buildActivity(RemarkActivity.class, intent).setup().get();
		assertEquals("周五见面", ((EditText) again.findViewById(R.id.remark)).getText().toString());
		again.findViewById(R.id.cancel_btn).performClick();
		// Cancel shows a dialog and leaves the screen open.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(!again.isFinishing());
	}

	@Test
	public void theMapScreenShowsTheAddressAndThatTheMapIsNotAuthorised() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressMapActivity.class)
				.setAction("addressIntent").putExtra("address", "北京市海淀区中关村大街1号");
		AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class, intent)
				.setup().get();
		String shown = ((TextView) map.findViewById(R.id.address)).getText().toString();
		assertTrue(shown.startsWith("北京市海淀区中关村大街1号"));
		// The address is followed by the map-key error message.
		assertTrue(shown.contains("地图授权Key无效"));
	}
}
