/*
 * Checks sync between the local card database and the test server in several cases. Cards made on
 * one install come down on another after logout and login, and cards downloaded one after another
 * keep their own image and head files or empty paths. A server delete must leave an open home
 * gallery, a change the server refuses must stay marked unsent, and a delete made while the server
 * cannot be reached must go out at the next sync. addOnServer() posts cards as another install
 * would, and loginWithASyncedFriend() waits until a friend's card has a server id.
 * MyApplication.URL is a static that one test changes and restores.
 */
package com.prinerex.supercard.sync;

import static com.prinerex.supercard.AccountsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.CardFormTest;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends SyncTestBase {

	@Test
	public void aCardSavedOnOneInstallComesDownOnAnotherAfterLogin() throws Exception {
		// The user is registered on the server before the app logs in.
		server.command("<Code>00001</Code><BODY><UserName>hana</UserName><PassWord>pw</PassWord></BODY>");
		login("hana", "pw");
		CardFormTest.saveMyCard("花子");
		// the add gives the card the server's id, and the next sync starts from its update time
		await(() -> !"0".equals(String.valueOf(Utils.getMyCardMap(db()).get(Constant.c_id)))
				&& serverTime().equals(Utils.getTimeVersion(RuntimeEnvironment.getApplication())));

		logout();
		// Logging out removes my card from the local database, so it can only come back from the
		// server.
		assertEquals(null, Utils.getMyCardMap(db()));
		login("hana", "pw");
		// the download ends by storing the server's update time for the next sync
		await(() -> Utils.getMyCardMap(db()) != null
				&& !"0".equals(Utils.getTimeVersion(RuntimeEnvironment.getApplication())));
		// The restored card has the saved name and mobile, and a QR code image file with content.
		Map<String, Object> card = Utils.getMyCardMap(db());
		assertEquals("花子", card.get(Constant.c_name));
		assertEquals("13812345678", card.get(Constant.c_mobile_number));
		assertTrue(new File(String.valueOf(card.get(Constant.c_qrcode_image_path))).length() > 0);
	}

	/** Adds a card to the server as another install of the user's does. */
	private static void addOnServer(String auth, String name, String mobile, boolean image,
			String head) throws Exception {
		// The card image is a 60 by 100 cyan bitmap, sent only when image is true, else the Image
		// element is empty.
		android.graphics.Bitmap card = android.graphics.Bitmap.createBitmap(60, 100,
				android.graphics.Bitmap.Config.ARGB_8888);
		card.eraseColor(android.graphics.Color.CYAN);
		// The Card JSON is built by concatenation, so names and mobiles must not contain quotes or
		// backslashes.
		server.command("<Code>00007</Code><BODY><Auth>" + auth + "</Auth><Act>add</Act><Image>"
				+ (image ? java.util.Base64.getEncoder().encodeToString(Utils.getPicture(card)) : "")
				+ "</Image><HeadImage>" + head + "</HeadImage><Card>{\"c_name\":\"" + name
				+ "\",\"c_mobile_number\":\"" + mobile + "\",\"c_is_me\":\"0\"}</Card></BODY>");
	}

	@Test
	public void cardsSyncedDownInARowKeepTheirOwnImagesAndHeads() throws Exception {
		server.command("<Code>00001</Code><BODY><UserName>kei</UserName><PassWord>pw</PassWord></BODY>");
		// The Auth token is read from the 00002 reply with the helper from ExchangeTest.
		String auth = ExchangeTest.tag(server.command("<Code>00002</Code><BODY><UserName>kei"
				+ "</UserName><PassWord>pw</PassWord></BODY>"), "Auth");
		android.graphics.Bitmap head = android.graphics.Bitmap.createBitmap(20, 20,
				android.graphics.Bitmap.Config.ARGB_8888);
		head.eraseColor(android.graphics.Color.RED);
		// The first card gets a card image and a red head, the second neither, so a file crossing
		// over between them would show.
		addOnServer(auth, "柯因", "13900000001", true,
				java.util.Base64.getEncoder().encodeToString(Utils.getPicture(head)));
		addOnServer(auth, "司文", "13900000002", false, "");

		login("kei", "pw");
		// The wait is on the second card; the first is read right after it.
		await(() -> cardByMobile("13900000002").get(Constant.c_name) != null);
		assertTrue(new File(String.valueOf(cardByMobile("13900000001")
				.get(Constant.c_head_image_path))).length() > 0);
		// Missing images leave empty paths rather than a path to the other card's file.
		assertEquals("", cardByMobile("13900000002").get(Constant.c_head_image_path));
		assertTrue(new File(String.valueOf(cardByMobile("13900000001")
				.get(Constant.c_image_path))).length() > 0);
		assertEquals("", cardByMobile("13900000002").get(Constant.c_image_path));
	}

	/** A new user logs in and saves my card and a friend's, which the sync gives server ids. */
	private void loginWithASyncedFriend(String user, String me, String friend, String mobile)
			throws Exception {
		// Each call registers a fresh user name on the server before login.
		server.command("<Code>00001</Code><BODY><UserName>" + user
				+ "</UserName><PassWord>pw</PassWord></BODY>");
		login(user, "pw");
		CardFormTest.saveMyCard(me);
		CardFormTest.saveFriendCard(friend, mobile);
		// Only the friend's c_id is awaited; it turning non-zero means the add reached the server.
		await(() -> !"0".equals(String.valueOf(cardByMobile(mobile).get(Constant.c_id))));
	}

	@Test
	public void aCardDeletedOnAnotherInstallLeavesTheOpenHomeGallery() throws Exception {
		loginWithASyncedFriend("nora", "诺拉", "Olaf", "13700007777");
		// Olaf was called lately, and his card is deleted on the user's other install
		Utils.updateUserTimeForId(db().getWritableDatabase(), Constant.CARD_TABLE_NAME,
				Integer.parseInt(String.valueOf(cardByMobile("13700007777").get(Constant._id))));
		// The Act del command takes the card's server id with a trailing comma and uses the Auth
		// stored as loginCode.
		server.command("<Code>00007</Code><BODY><Auth>" + Utils.getLoginAuthInfo(RuntimeEnvironment
				.getApplication(), "loginCode") + "</Auth><Act>del</Act><CidList>"
				+ cardByMobile("13700007777").get(Constant.c_id) + ",</CidList></BODY>");

		android.widget.Gallery gallery;
		// the home screen shows before its sync's reply comes, as on a phone
		synchronized (server) {
			// The gallery must still hold four items while the home screen's sync has not been
			// answered.
			gallery = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.gallery);
			// my card, the assistant card, Olaf's and the verification group
			assertEquals(4, gallery.getCount());
		}
		// After the block, the sync reply arrives and the deleted card leaves, bringing the count
		// to three.
		await(() -> gallery.getCount() == 3);
	}

	@Test
	public void aChangeTheServerRefusesStaysToBeSent() throws Exception {
		server.command("<Code>00001</Code><BODY><UserName>lena</UserName><PassWord>pw</PassWord></BODY>");
		// changed offline, while its server copy was gone; then a card added offline
		Map<String, Object> gone = Utils.initMap(new java.util.HashMap<String, Object>());
		gone.put(Constant.c_name, "Otto");
		gone.put(Constant.c_mobile_number, "13700005555");
		// Server id 999 and c_syn 0 mark a local change to a card the server does not have.
		gone.put(Constant.c_id, 999);
		gone.put(Constant.c_syn, 0);
		assertTrue(Utils.insertData(db().getWritableDatabase(), Constant.CARD_TABLE_NAME, gone));
		// This second card has no server id yet, so the sync must add it.
		com.prinerex.supercard.cardfolder.CardFolderTest.storeCard("Pele", "13700006666",
				Constant.DEFAULT_GROUP_NAME);

		login("lena", "pw");
		// The added card getting an id shows the sync ran; the refused card keeps c_syn "0" to be
		// sent again.
		await(() -> !"0".equals(String.valueOf(cardByMobile("13700006666").get(Constant.c_id))));
		assertEquals("0", String.valueOf(cardByMobile("13700005555").get(Constant.c_syn)));
	}

	@Test
	public void aDeleteMadeOfflineIsSentAtTheNextSync() throws Exception {
		loginWithASyncedFriend("ivan", "伊万", "Judy", "13700003333");
		String cid = String.valueOf(cardByMobile("13700003333").get(Constant.c_id));

		// the server cannot be reached while the card is deleted from the viewer
		String reachable = com.prinerex.supercard.MyApplication.URL;
		// Port 0 takes a free port that is closed at once, so requests to the new URL find nothing
		// listening.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		com.prinerex.supercard.MyApplication.URL = "http://localhost:" + closed.getLocalPort() + "/service";
		closed.close();
		com.prinerex.supercard.cardfolder.CardFolderActivity folder = Robolectric
				.setupActivity(com.prinerex.supercard.cardfolder.CardFolderActivity.class);
		android.widget.ListView list = folder.findViewById(R.id.card_folder_listview);
		// Clicking at the header count opens the first card below the list's headers.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		android.app.Activity look = com.prinerex.supercard.StartTest.follow(folder);
		look.findViewById(R.id.imageView).performClick();
		look.findViewById(R.id.button5).performClick();
		// The delete is queued locally as the server id with a trailing comma, the same form
		// CidList uses.
		assertEquals(cid + ",", Utils.getDelIdArray(RuntimeEnvironment.getApplication()));
		// The reachable URL is restored before the home screen starts its sync.
		com.prinerex.supercard.MyApplication.URL = reachable;

		// the home screen's sync sends it
		Robolectric.setupActivity(com.prinerex.supercard.MainActivity.class);
		// The queue is empty once the sync has sent the delete.
		await(() -> "".equals(Utils.getDelIdArray(RuntimeEnvironment.getApplication())));
		String down = downFromServer();
		// The server's download must list the card with is_delete 1.
		assertTrue(down.contains("<id>" + cid + "</id><is_delete>1</is_delete>"));
	}
}
