/*
 * Robolectric tests of the More and Settings screens: logout, update checks against the server's
 * version, settings stored where Utils reads them, password recovery, the screens each More item
 * opens, camera, sensitivity and traffic choices, inviting a contact by text message, and
 * restoring the assistant card. The tests set fields of the shared test server to shape its
 * answers. They read results from dialogs, toasts, stored Utils values and started intents.
 */
package com.prinerex.supercard;

import static com.prinerex.supercard.AccountsTest.await;
import static com.prinerex.supercard.AccountsTest.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.prinerex.supercard.addinfo.login.LoginActivity;
import com.prinerex.supercard.more.MoreActivity;
import com.prinerex.supercard.more.setting.SettingActivity;
import com.prinerex.supercard.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoreAndSettingsTest extends ServerTestBase {

	/**
	 * Clears any stored login first so the login that follows starts with no session, then waits
	 * until the login screen finishes.
	 */
	private static void loggedIn(String name, String password) throws Exception {
		Utils.writeLoginAuthInfo(MyApplication.getContext(), "", "");
		final LoginActivity login = AccountsTest.login(name, password);
		await(() -> login.isFinishing());
	}

	@Test
	public void logoutClearsTheLoginAndOpensTheLoginScreen() throws Exception {
		// Hands the test server a request in the app's envelope format, code 00001 with a user
		// name and password, so the login that follows finds the account.
		server.command("<Code>00001</Code><BODY><UserName>erin</UserName><PassWord>pw</PassWord></BODY>");
		loggedIn("erin", "pw");
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		more.findViewById(R.id.item_user_login).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the logout empties the stored login code and starts the login screen.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("", Utils.getLoginAuthInfo(more, "loginCode"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * True only if the newest dialog is showing and some view in it contains the text, ignoring
	 * case, as findViewsWithText matches.
	 */
	private static boolean latestDialogSays(String text) {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		if (dialog != null && dialog.isShowing()) {
			dialog.getWindow().getDecorView().findViewsWithText(found, text,
					android.view.View.FIND_VIEWS_WITH_TEXT);
		}
		return !found.isEmpty();
	}

	@Test
	public void updateCheckComparesWithTheServersVersion() throws Exception {
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		// The server's version equals the V1.0 the about screen shows, so the check reports no
		// update.
		server.version = "1.0";
		more.findViewById(R.id.item_check_update).performClick();
		await(() -> latestDialogSays("已经是最新版本！"));
		// a three-part version is compared part by part
		server.version = "1.0.1";
		// force 1 makes the offered update mandatory; the wait ends once the dialog's positive
		// button shows the update-now label.
		server.force = "1";
		more.findViewById(R.id.item_check_update).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "立即更新".equals(((AlertDialog) ShadowDialog.getLatestDialog())
						.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
		server.version = "1.0";
		server.force = "0";
		// a forced update left for later warns, and its OK closes the app
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("您必须更新软件后才能继续使用软件！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		ShadowLooper.idleMainLooper();
		// The warning's OK ends the process, which the shadow records for this pid.
		assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void settingsAreStoredWhereTheAppReadsThem() throws Exception {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.item_scan_language).performClick();
		// Language choices are stored by list position, so item 3 reads back as 3.
		ListView languages = ShadowAlertDialog.getLatestAlertDialog().getListView();
		shadowOf(languages).performItemClick(3);
		assertEquals(3, Utils.getScanLanguage());

		settings.findViewById(R.id.item_privacy_settings).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(3);
		// The privacy list stores its position plus one, so item 3 reads back as 4.
		assertEquals(4, Utils.getPrivacySettingInfo(settings));
	}

	@Test
	public void recoveredPasswordLogsIn() throws Exception {
		server.command("<Code>00001</Code><BODY><UserName>frank</UserName><PassWord>lost</PassWord></BODY>");
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.item_get_password).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.info)).setText("frank");
		// Confirming sends the user name; the new password comes back in a toast that starts with
		// the fixed prefix.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final String[] shown = new String[1];
		// Scans every shown toast each round and keeps the text after the prefix from the last
		// match.
		await(() -> {
			for (android.widget.Toast t : shadowOf(settings.getApplication()).getShownToasts()) {
				String text = ((android.widget.TextView) t.getView().findViewById(R.id.state_center))
						.getText().toString();
				if (text.startsWith("您的新密码是：")) {
					shown[0] = text.substring("您的新密码是：".length());
				}
			}
			return shown[0] != null;
		});
		// Logging in with the extracted password must store a login code and show no
		// wrong-password toast.
		loggedIn("frank", shown[0]);
		assertTrue(!Utils.getLoginAuthInfo(settings, "loginCode").isEmpty());
		assertTrue(!toastShown("用户名或密码错误"));
	}

	@Test
	public void moreOpensEachScreenAndAboutShowsTheVersion() throws Exception {
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		// items and opened are parallel arrays; a null entry means that item starts an ACTION_VIEW
		// intent instead of an app screen.
		int[] items = { R.id.item_help, R.id.item_setting, R.id.item_feedback, R.id.item_about,
				R.id.item_go_iein };
		String[] opened = { "com.prinerex.supercard.welcome.ScrollViewActivity",
				SettingActivity.class.getName(),
				"com.prinerex.supercard.more.content.FeedBackActivity",
				"com.prinerex.supercard.more.content.MoreAboutActivity", null };
		for (int i = 0; i < items.length; i++) {
			more.findViewById(items[i]).performClick();
			// Each click is read at once, so the next started activity belongs to that item.
			android.content.Intent next = shadowOf(more).getNextStartedActivity();
			if (opened[i] == null) {
				assertEquals(android.content.Intent.ACTION_VIEW, next.getAction());
			} else {
				assertEquals(opened[i], next.getComponent().getClassName());
			}
		}
		android.app.Activity about = Robolectric.setupActivity(
				com.prinerex.supercard.more.content.MoreAboutActivity.class);
		// The about screen shows the version with a V prefix.
		assertEquals("V1.0", ((android.widget.TextView) about.findViewById(R.id.version_code))
				.getText().toString());
	}

	@Test
	public void cameraSensitivityAndSpriteChoices() throws Exception {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.item_user_system_camera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
		// Item 0 of the camera list turns the system camera on.
		assertTrue(Utils.getIsUserSystemCamera(settings));

		settings.findViewById(R.id.item_sensitivity).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(3500);
		// OK stores the seek bar's value as set, so 3500 reads back unchanged.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3500, Utils.getSensitivitySettingProgress(settings));

		settings.findViewById(R.id.item_netTraffic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
		// Item 1 of the traffic list sends the hide-frame broadcast; only the last broadcast sent
		// is checked.
		java.util.List<android.content.Intent> sent = shadowOf(settings.getApplication())
				.getBroadcastIntents();
		assertEquals("com.prinerex.supercard.services.ACTION_HIDE_FRAME",
				sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void inviteSendsTheInvitationToThePickedContact() throws Exception {
		// Installs a stub contacts provider holding one contact and returns its URI for the pick
		// result.
		android.net.Uri contact = TestContactsProvider.install().addContact("Grace", "13900001111");
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		more.findViewById(R.id.item_invite_friend).performClick();
		android.content.Intent pick = shadowOf(more).getNextStartedActivityForResult().intent;
		assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
		// Feeding back the picked contact makes the screen start an SMS compose intent to that
		// contact's number, with a body naming the app.
		shadowOf(more).receiveResult(pick, android.app.Activity.RESULT_OK,
				new android.content.Intent().setData(contact));
		android.content.Intent sms = shadowOf(more).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900001111", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(more.getString(R.string.app_name)));
	}

	@Test
	public void restoringTheAssistantCardAndOpeningMyCard() throws Exception {
		// A public count of 1 means the assistant card is hidden; restore sets it to 2, and a new
		// settings screen then hides the restore item.
		Utils.writePublicNum(MyApplication.getContext(), 1);
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.item_restore_iein_card).performClick();
		assertEquals(2, Utils.getPublicNum());
		SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
		assertEquals(android.view.View.GONE,
				again.findViewById(R.id.item_restore_iein_card).getVisibility());

		// With this flag set, the my-card item opens AddInfoActivity.
		com.prinerex.supercard.constant.Constant.isAddInfoActivity = true;
		again.findViewById(R.id.item_myCard).performClick();
		assertEquals(com.prinerex.supercard.addinfo.AddInfoActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
