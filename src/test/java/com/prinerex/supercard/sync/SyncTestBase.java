package com.prinerex.supercard.sync;

import static com.prinerex.supercard.AccountsTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.prinerex.supercard.AccountsTest;
import com.prinerex.supercard.ServerTestBase;
import com.prinerex.supercard.R;
import com.prinerex.supercard.cardfolder.service.SyncNoUpLoadDataAddService;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.more.MoreActivity;
import com.prinerex.supercard.utils.Utils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/** Logs in through the screens and runs the services that the app starts, as a phone would. */
public abstract class SyncTestBase extends ServerTestBase {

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

	/**
	 * Ends the test only when the syncs that it started have finished, so that none writes into
	 * the next test's install.
	 */
	@After
	public void awaitSyncs() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(SyncNoUpLoadDataAddService.class.getName() + "$")) {
				thread.join(60000);
			}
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
