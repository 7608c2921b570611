/*
 * Robolectric tests of registration, login, password change, feedback and the privacy screen
 * against the test server from ServerTestBase. Each test types into fields and clicks, then polls
 * with await while the app's background requests finish. It checks the results through the toasts
 * Utils.showResult shows, the stored login code and the next started activity. The static helpers
 * are shared with the other test classes.
 */
package com.prinerex.supercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerex.supercard.addinfo.AddInfoActivity;
import com.prinerex.supercard.addinfo.login.LoginActivity;
import com.prinerex.supercard.addinfo.login.RegisterActivity;
import com.prinerex.supercard.more.content.FeedBackActivity;
import com.prinerex.supercard.more.setting.ChangePasswordActivity;
import com.prinerex.supercard.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends ServerTestBase {

	/** Runs the main looper until the condition holds, while background tasks go on. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 seconds, running posted main-thread work each round
		// so that the results of background tasks get delivered.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// One last idle lets work posted during the final round run before the assert.
		ShadowLooper.idleMainLooper();
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** Whether a toast of Utils.showResult showed this text. */
	public static boolean toastShown(String text) {
		return toasts(text) > 0;
	}

	/** How many toasts of Utils.showResult showed this text, or any text when it is null. */
	public static int toasts(String text) {
		int n = 0;
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// Toasts without a custom view are skipped; the text is read from the state_center
			// TextView inside the custom view.
			if (toast.getView() != null && (text == null || text.equals(
					((TextView) toast.getView().findViewById(R.id.state_center)).getText().toString()))) {
				n++;
			}
		}
		return n;
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private RegisterActivity register(String name, String password) {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		type(activity, R.id.ed_username, name);
		type(activity, R.id.ed_mobileNumber, "13812345678");
		type(activity, R.id.ed_email, name + "@example.com");
		type(activity, R.id.ed_password, password);
		// the agree box starts ticked, as the screen's state does
		assertTrue(((CheckBox) activity.findViewById(R.id.checkBox)).isChecked());
		activity.findViewById(R.id.submit).performClick();
		return activity;
	}

	public static LoginActivity login(String name, String password) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		type(activity, R.id.ed_username, name);
		type(activity, R.id.ed_password, password);
		activity.findViewById(R.id.bt_submit).performClick();
		return activity;
	}

	@Test
	public void registrationStoresTheLoginAndANameIsTakenOnce() throws Exception {
		final RegisterActivity first = register("alice", "secret1");
		// Registration counts as done once the activity finishes; a stored login code and a start
		// of AddInfoActivity show that it succeeded.
		await(() -> first.isFinishing());
		assertFalse(Utils.getLoginAuthInfo(first, "loginCode").isEmpty());
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(AddInfoActivity.class.getName(), next.getComponent().getClassName());

		// The second attempt with the same name is rejected, which shows only through its toast.
		register("alice", "other");
		await(() -> toastShown("用户名已存在"));
	}

	@Test
	public void loginChecksThePasswordAndEmptyFieldsStayLocal() throws Exception {
		register("bob", "pw-bob");
		// Waits for the registration's login code so the account exists on the server before any
		// login.
		await(() -> !Utils.getLoginAuthInfo(MyApplication.getContext(), "loginCode").isEmpty());

		// Counts every showResult toast so far, so the later check sees exactly one new one.
		int before = toasts(null);
		login("", "pw-bob");
		await(() -> toastShown("用户名不能为空！"));
		// the task's end adds no second, empty message
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(before + 1, toasts(null));

		login("bob", "wrong");
		await(() -> toastShown("用户名或密码错误"));

		// With the right password the screen finishes and starts MainActivity.
		final LoginActivity ok = login("bob", "pw-bob");
		await(() -> ok.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		register("carol", "old-pw");
		await(() -> !Utils.getLoginAuthInfo(MyApplication.getContext(), "loginCode").isEmpty());
		ChangePasswordActivity change = Robolectric.setupActivity(ChangePasswordActivity.class);
		type(change, R.id.EditText_Chagne_Pwd_OldPwd, "old-pw");
		type(change, R.id.EditText_Chagne_Pwd_NewPwd, "new-pw");
		change.findViewById(R.id.button_Change_Pwd_Confirm).performClick();
		await(() -> toastShown("密码修改成功"));

		// After the change, the old password no longer logs in.
		login("carol", "old-pw");
		await(() -> toastShown("用户名或密码错误"));
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		FeedBackActivity feedback = Robolectric.setupActivity(FeedBackActivity.class);
		type(feedback, R.id.edit_content, "more templates please");
		feedback.findViewById(R.id.button_ok).performClick();
		// The server records the feedback text before the thanks toast is awaited.
		await(() -> server.feedback.toString().contains("more templates please"));
		await(() -> toastShown("感谢您的反馈"));

		// with the server gone a second one fails, once, and keeps the text
		MyApplication.URL = "http://localhost:1/service";
		// MyApplication.URL now points at port 1 on localhost, where the connection fails.
		int before = toasts(null);
		type(feedback, R.id.edit_content, "and dark mode");
		feedback.findViewById(R.id.button_ok).performClick();
		await(() -> toastShown("服务端无响应内容,请重试..."));
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(before + 1, toasts(null));
		// Still one thanks toast, from the first send.
		assertEquals(1, toasts("感谢您的反馈"));
		assertEquals("and dark mode", ((EditText) feedback.findViewById(R.id.edit_content))
				.getText().toString());
	}

	@Test
	public void thePrivacyTextOpensFromTheAppsOwnPage() {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		// The privacy link opens a popup whose web view loads the bundled asset page; its agree
		// button closes the popup.
		activity.findViewById(R.id.privacy_statement).performClick();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow();
		android.webkit.WebView page = popup.getContentView().findViewById(R.id.webview);
		assertEquals("file:///android_asset/html.html", shadowOf(page).getLastLoadedUrl());
		popup.getContentView().findViewById(R.id.agree).performClick();
		assertFalse(popup.isShowing());

		// unticked, the agree box stops the registration
		activity.findViewById(R.id.checkBox).performClick();
		// The check happens before any request, so the toast is there at once without await.
		activity.findViewById(R.id.submit).performClick();
		assertTrue(toastShown("请勾选同意，才能继续进行注册"));
	}
}
