/*
 * Exercises card exchange and the verification group against the test server from SyncTestBase.
 * tag() cuts one element's text out of a server reply, otherPhone() registers and logs in a second
 * user and returns an unstarted thread that posts a 00005 request with that user's card, and
 * serverImage() and received() build cards waiting in the group. The tests cover a two-sided
 * exchange, saving the card shown when add was tapped while background work is held back, a card
 * whose image is missing, and the no-network path that hands a recommended card's text to the SMS
 * screens. They share static state in Constant.carteList, Constant.bitmapMap and
 * server.exchangeWindow, which tests set directly.
 */
package com.prinerex.supercard.sync;

import static com.prinerex.supercard.AccountsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.MyScrollView;
import com.prinerex.supercard.R;
import com.prinerex.supercard.StartTest;
import com.prinerex.supercard.addinfo.CardFormTest;
import com.prinerex.supercard.addinfo.WaitCheckActivity;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.swap.SwapCardActivity;
import com.prinerex.supercard.utils.HttpClientUtil;
import com.prinerex.supercard.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeTest extends SyncTestBase {

	/**
	 * The text runs from just past the first opening tag, name length plus two for the brackets,
	 * to the first closing tag: for "<a><Auth>k1</Auth>" and "Auth" the start is 3 + 6 = 9 and the
	 * end 11, giving "k1"; a missing tag makes substring throw.
	 */
	static String tag(String xml, String name) {
		return xml.substring(xml.indexOf("<" + name + ">") + name.length() + 2,
				xml.indexOf("</" + name + ">"));
	}

	/** The other phone: its user exchanges its card at the same time, as its app would. */
	private static Thread otherPhone(String name, AtomicReference<String> reply) throws Exception {
		// The 00001 command with the name and password comes first, then 00002, whose reply holds
		// the Auth token used in the exchange body.
		server.command("<Code>00001</Code><BODY><UserName>" + name
				+ "</UserName><PassWord>pw</PassWord></BODY>");
		String auth = tag(server.command("<Code>00002</Code><BODY><UserName>" + name
				+ "</UserName><PassWord>pw</PassWord></BODY>"), "Auth");
		// A magenta 120 by 200 bitmap is compressed by Utils.getPicture and Base64 encoded as the
		// other side's card image.
		Bitmap card = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
		card.eraseColor(Color.MAGENTA);
		String image = Base64.getEncoder().encodeToString(Utils.getPicture(card));
		// The body carries the Auth token, ExchangeSet 1, zero coordinates, the image, an empty
		// head image, Cid 77 and the card as JSON in CarteInfo.
		String body = "<Auth>" + auth + "</Auth><ExchangeSet>1</ExchangeSet><Longitude>0"
				+ "</Longitude><Latitude>0</Latitude><Image>" + image + "</Image><HeadImage>"
				+ "</HeadImage><Cid>77</Cid><CarteInfo>{\"c_name\":\"Bea\",\"c_company\":\"Bea Ltd\","
				+ "\"c_mobile_number\":\"13900004444\"}</CarteInfo>";
		// The thread is only built here; the caller starts it after the home screen is set up so
		// both exchange requests reach the server close together.
		return new Thread(() -> reply.set(HttpClientUtil.httpRequest("WIFI", MyApplication.URL,
				"00005", new StringBuilder(body))));
	}

	@Test
	public void twoUsersExchangingReceiveEachOthersCards() throws Exception {
		// The window is widened to 4000 for this test and set to 1500 at its end.
		server.exchangeWindow = 4000;
		server.command("<Code>00001</Code><BODY><UserName>amin</UserName><PassWord>pw</PassWord></BODY>");
		login("amin", "pw");
		CardFormTest.saveMyCard("阿明");
		// The wait ends once my card's c_id is no longer "0", that is once sync has given it a
		// server id, which the exchange needs.
		await(() -> !"0".equals(String.valueOf(com.prinerex.supercard.utils.Utils
				.getMyCardMap(db()).get(Constant.c_id))));

		AtomicReference<String> theirReply = new AtomicReference<>();
		Thread other = otherPhone("bea", theirReply);
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		// Starting the other side after setup and just before the drag keeps both requests within
		// the server's exchange window.
		other.start();
		// my card dragged up
		((MyScrollView) home.findViewById(R.id.myScrollView)).onScrollViewListener
				.onUpDragView(home.findViewById(R.id.gallery));
		// The follow() call builds the activity that the home screen started, here the swap
		// screen.
		Activity swap = StartTest.follow(home);
		assertTrue(swap instanceof SwapCardActivity);
		// Peeking leaves the intent in place, so the later follow(swap) can still take the
		// verification screen.
		await(() -> shadowOf(swap).peekNextStartedActivity() != null
				&& WaitCheckActivity.class.getName().equals(
						shadowOf(swap).peekNextStartedActivity().getComponent().getClassName()));
		other.join();
		// The other side's reply must contain my card's name as c_name, which shows the server
		// paired the two requests.
		assertTrue(theirReply.get().contains("<c_name>阿明</c_name>"));

		// the verification group shows their card, whose image comes from the server
		Activity check = StartTest.follow(swap);
		View add = check.findViewById(R.id.add);
		// The add button is clicked only once it is visible, after the received card has loaded.
		await(() -> add.getVisibility() == View.VISIBLE);
		add.performClick();
		// A non-null name in the row found by mobile shows the received card was saved into the
		// local card table.
		await(() -> cardByMobile("13900004444").get(Constant.c_name) != null);
		Map<String, Object> theirs = cardByMobile("13900004444");
		assertEquals("Bea", theirs.get(Constant.c_name));
		assertTrue(new File(String.valueOf(theirs.get(Constant.c_image_path))).length() > 0);
		// saved, their card, which has no head, leaves the group
		await(() -> check.isFinishing());
		assertTrue(Constant.carteList.isEmpty());
		server.exchangeWindow = 1500;
	}

	/** Puts a card image on the server, as another user's sync does, and gives its path. */
	private static String serverImage(int color) throws Exception {
		// The same user is registered and logged in for each call, an image card is added with Act
		// add, and a download from update time 0 returns its path.
		server.command("<Code>00001</Code><BODY><UserName>imgs</UserName><PassWord>pw</PassWord></BODY>");
		String auth = tag(server.command("<Code>00002</Code><BODY><UserName>imgs</UserName>"
				+ "<PassWord>pw</PassWord></BODY>"), "Auth");
		Bitmap card = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
		card.eraseColor(color);
		server.command("<Code>00007</Code><BODY><Auth>" + auth + "</Auth><Act>add</Act><Image>"
				+ Base64.getEncoder().encodeToString(Utils.getPicture(card))
				+ "</Image><Card>{}</Card></BODY>");
		String down = server.command("<Code>00007</Code><BODY><Auth>" + auth
				+ "</Auth><Act>down</Act><Update_time>0</Update_time></BODY>");
		// The last c_image_path in the reply is the card just added; 14 is the length of the
		// opening tag.
		return down.substring(down.lastIndexOf("<c_image_path>") + 14,
				down.lastIndexOf("</c_image_path>"));
	}

	/** A card received by an exchange, waiting in the verification group. */
	private static Map<String, Object> received(String name, String mobile, String image) {
		// initMap supplies the remaining fields; the head path is set to an empty string, so each
		// card has only a card image.
		Map<String, Object> card = Utils.initMap(new java.util.HashMap<String, Object>());
		card.put(Constant.c_name, name);
		card.put(Constant.c_mobile_number, mobile);
		card.put(Constant.c_image_path, image);
		card.put(Constant.c_head_image_path, "");
		return card;
	}

	@Test
	public void theGroupSavesTheCardItShowedWhenAddWasTapped() throws Exception {
		// The list is replaced so cards left by other tests do not join the group.
		Constant.carteList = new java.util.ArrayList<Map<String, Object>>();
		Constant.carteList.add(received("Cai", "13900005555", serverImage(Color.RED)));
		Constant.carteList.add(received("Dov", "13900006666", serverImage(Color.BLUE)));
		// A paused executor holds the AsyncTask work until runAll(), so the selection can move to
		// the second card before the save runs.
		org.robolectric.android.util.concurrent.PausedExecutorService background =
				new org.robolectric.android.util.concurrent.PausedExecutorService();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(background);
		WaitCheckActivity check = Robolectric.setupActivity(WaitCheckActivity.class);
		View add = check.findViewById(R.id.add);
		await(() -> add.getVisibility() == View.VISIBLE);
		add.performClick();
		// the user moves on to Dov before the save has run
		((android.widget.Gallery) check.findViewById(R.id.gallery)).setSelection(1);
		// Both images are in bitmapMap before the held work is released.
		await(() -> Constant.bitmapMap.size() == 2);
		background.runAll();
		await(() -> cardByMobile("13900005555").get(Constant.c_name) != null);
		Bitmap saved = android.graphics.BitmapFactory.decodeFile(
				String.valueOf(cardByMobile("13900005555").get(Constant.c_image_path)));
		// A pixel with red above 200 and blue below 60 shows the saved image is the red first
		// card's, not the blue one selected later.
		assertTrue(Color.red(saved.getPixel(5, 5)) > 200 && Color.blue(saved.getPixel(5, 5)) < 60);
		// Only the saved card leaves the group, so the second card remains as its single entry.
		assertEquals(1, Constant.carteList.size());
		assertEquals("Dov", Constant.carteList.get(0).get(Constant.c_name));
	}

	@Test
	public void aCardWhoseImageDidNotComeCanBeTappedAgain() throws Exception {
		Constant.carteList = new java.util.ArrayList<Map<String, Object>>();
		// The image path given here is one the server was never sent.
		Constant.carteList.add(received("Eli", "13900007777", "images/missing.png"));
		WaitCheckActivity check = Robolectric.setupActivity(WaitCheckActivity.class);
		View add = check.findViewById(R.id.add);
		await(() -> add.getVisibility() == View.VISIBLE);
		add.performClick();
		// Idling lets the click's main-thread work finish before the button and toast are checked.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// The button stays visible, so the same card can be tapped again once its image arrives.
		assertEquals(View.VISIBLE, add.getVisibility());
		// The loading toast must have been shown for the tap that found no image.
		assertTrue(com.prinerex.supercard.AccountsTest.toastShown("名片正在加载中。。。"));
	}

	@Test
	public void withoutANetworkARecommendedCardGoesToTheSmsScreenWithItsText() throws Exception {
		CardFormTest.saveMyCard("奥尔加");
		com.prinerex.supercard.cardfolder.CardFolderTest.storeCard("Pia", "13500001111", "默认");
		// Marking the stored card with the latest use time places it in the gallery next to the
		// assistant card, at position 2.
		Utils.updateUserTimeForId(db().getWritableDatabase(), Constant.CARD_TABLE_NAME,
				Integer.parseInt(String.valueOf(cardByMobile("13500001111").get(Constant._id))));
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		// Clicking position 2 selects the stored card as the one to recommend.
		android.widget.Gallery gallery = home.findViewById(R.id.gallery);
		// my card, the assistant card, Pia
		gallery.getOnItemClickListener().onItemClick(gallery, null, 2, 2);

		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) home
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network, the drag leads to the SMS number screen instead of an exchange.
		shadowOf(cm).setActiveNetworkInfo(null);
		((MyScrollView) home.findViewById(R.id.myScrollView)).onScrollViewListener
				.onUpDragView(gallery);
		Activity swap = StartTest.follow(home);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// The SMS_BODY extra of this intent must carry the recommended card's name.
		Intent sms = shadowOf(swap).getNextStartedActivity();
		assertEquals(com.prinerex.supercard.swap.AccurateSwapActivity.class.getName(),
				sms.getComponent().getClassName());
		assertTrue(sms.getStringExtra("SMS_BODY").contains("Pia"));

		// that text, not my card's, is what goes out
		org.robolectric.shadows.ShadowSmsManager.setDefaultSmsSubscriptionId(1);
		// The number screen is built with that intent so it keeps the SMS_BODY text.
		com.prinerex.supercard.swap.AccurateSwapActivity numbers = Robolectric.buildActivity(
				com.prinerex.supercard.swap.AccurateSwapActivity.class, sms).setup().get();
		com.prinerex.supercard.swap.SmsSwapTest.pick(numbers,
				com.prinerex.supercard.TestContactsProvider.install(), "Kim", "13600001111");
		numbers.findViewById(R.id.submit_btn).performClick();
		// The send screen that the number screen starts is followed and submitted.
		StartTest.follow(numbers).findViewById(R.id.submit_btn).performClick();
		org.robolectric.shadows.ShadowSmsManager sent = shadowOf(
				android.telephony.SmsManager.getSmsManagerForSubscriptionId(1));
		await(() -> sent.getLastSentMultipartTextMessageParams() != null);
		String text = String.join("", sent.getLastSentMultipartTextMessageParams().getParts());
		assertTrue(text.contains("Pia"));
		// The user's own card's name must be absent from what is sent.
		assertTrue(!text.contains("奥尔加"));
	}
}
