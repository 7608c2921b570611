package com.prinerex.supercard.sync;

import static com.prinerex.supercard.AccountsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.prinerex.supercard.AccountsTest;
import com.prinerex.supercard.ServerTestBase;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.CardFormTest;
import com.prinerex.supercard.cardfolder.service.SyncNoUpLoadDataAddService;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.more.MoreActivity;
import com.prinerex.supercard.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends ServerTestBase {

	private ServiceController<SyncNoUpLoadDataAddService> sync;

	/** Runs the services that the app started since the last call, as the phone would. */
	void runStartedServices() {
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService()) != null;) {
			if (sync == null) {
				sync = Robolectric.buildService(SyncNoUpLoadDataAddService.class, started).create();
			}
			sync.withIntent(started).startCommand(0, 1);
		}
	}

	static MyDatabaseHelper db() {
		return MyDatabaseHelper.getInstance(RuntimeEnvironment.getApplication(),
				Constant.SQLITTE_NAME, Constant.SQLITE_VERSION);
	}

	void login(String name, String password) throws Exception {
		final android.app.Activity login = AccountsTest.login(name, password);
		await(() -> login.isFinishing());
		runStartedServices();
	}

	static void logout() {
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		more.findViewById(R.id.item_user_login).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aCardSavedOnOneInstallComesDownOnAnotherAfterLogin() throws Exception {
		server.command("<Code>00001</Code><BODY><UserName>hana</UserName><PassWord>pw</PassWord></BODY>");
		login("hana", "pw");
		CardFormTest.saveMyCard("花子");
		// the add gives the card the server's id, and the next sync starts from its update time
		await(() -> !"0".equals(String.valueOf(Utils.getMyCardMap(db()).get(Constant.c_id)))
				&& serverTime().equals(Utils.getTimeVersion(RuntimeEnvironment.getApplication())));

		logout();
		assertEquals(null, Utils.getMyCardMap(db()));
		login("hana", "pw");
		// the download ends by storing the server's update time for the next sync
		await(() -> Utils.getMyCardMap(db()) != null
				&& !"0".equals(Utils.getTimeVersion(RuntimeEnvironment.getApplication())));
		Map<String, Object> card = Utils.getMyCardMap(db());
		assertEquals("花子", card.get(Constant.c_name));
		assertEquals("13812345678", card.get(Constant.c_mobile_number));
		assertTrue(new File(String.valueOf(card.get(Constant.c_qrcode_image_path))).length() > 0);
	}

	@Test
	public void aDeleteMadeOfflineIsSentAtTheNextSync() throws Exception {
		server.command("<Code>00001</Code><BODY><UserName>ivan</UserName><PassWord>pw</PassWord></BODY>");
		login("ivan", "pw");
		CardFormTest.saveMyCard("伊万");
		CardFormTest.saveFriendCard("Judy", "13700003333");
		await(() -> !"0".equals(String.valueOf(cardByMobile("13700003333").get(Constant.c_id))));
		String cid = String.valueOf(cardByMobile("13700003333").get(Constant.c_id));

		// the server cannot be reached while the card is deleted from the viewer
		String reachable = com.prinerex.supercard.MyApplication.URL;
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		com.prinerex.supercard.MyApplication.URL = "http://localhost:" + closed.getLocalPort() + "/service";
		closed.close();
		com.prinerex.supercard.cardfolder.CardFolderActivity folder = Robolectric
				.setupActivity(com.prinerex.supercard.cardfolder.CardFolderActivity.class);
		android.widget.ListView list = folder.findViewById(R.id.card_folder_listview);
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		android.app.Activity look = com.prinerex.supercard.StartTest.follow(folder);
		look.findViewById(R.id.imageView).performClick();
		look.findViewById(R.id.button5).performClick();
		assertEquals(cid + ",", Utils.getDelIdArray(RuntimeEnvironment.getApplication()));
		com.prinerex.supercard.MyApplication.URL = reachable;

		// the home screen's sync sends it
		Robolectric.setupActivity(com.prinerex.supercard.MainActivity.class);
		await(() -> "".equals(Utils.getDelIdArray(RuntimeEnvironment.getApplication())));
		String down = downFromServer();
		assertTrue(down.contains("<id>" + cid + "</id><is_delete>1</is_delete>"));
	}

	/** What the server holds for the logged-in user, as a down sync from scratch gets it. */
	static String downFromServer() throws Exception {
		return server.command("<Code>00007</Code><BODY><Auth>"
				+ Utils.getLoginAuthInfo(RuntimeEnvironment.getApplication(), "loginCode")
				+ "</Auth><Act>down</Act><Update_time>0</Update_time></BODY>");
	}

	static String serverTime() {
		try {
			String down = downFromServer();
			return down.substring(down.indexOf("<Update_time>") + 13, down.indexOf("</Update_time>"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static Map<String, Object> cardByMobile(String mobile) {
		for (Map<String, Object> card : Utils.getCardList(db())) {
			if (mobile.equals(card.get(Constant.c_mobile_number))) {
				return card;
			}
		}
		return new java.util.HashMap<String, Object>();
	}
}
