/*
 * Drives the card-capture screens end to end under Robolectric with native graphics. Photos are
 * drawn as bitmaps of black text on white, written where the app expects the camera's output,
 * passed through the crop screen and fed back as activity results. scan opens the hub, photograph
 * plays the camera and the crop, and awaitStarted drains the queue of started intents until the
 * wanted screen appears. Each test then checks the fields handed to the form screen, or waits
 * through the shared await helper for the failure toast. Several tests write static Constant
 * fields before starting a screen and read results back from Constant afterwards.
 */
package com.prinerex.supercard.capture;

import static com.prinerex.supercard.AccountsTest.await;
import static com.prinerex.supercard.AccountsTest.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.provider.MediaStore;

import com.prinerex.supercard.R;
import com.prinerex.supercard.ServerTestBase;
import com.prinerex.supercard.StartTest;
import com.prinerex.supercard.TestMediaProvider;
import com.prinerex.supercard.addinfo.AddInfoActivity;
import com.prinerex.supercard.addinfo.input.CreateCardActivity;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.crop.CropImage;
import com.prinerex.supercard.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest extends ServerTestBase {

	/** A paper card as the camera sees it: black lines on white. */
	static Bitmap card(String... lines) {
		// A 1000 by 640 page; the crop test below relies on these two sizes when it maps touches
		// onto the view.
		Bitmap card = Bitmap.createBitmap(1000, 640, Bitmap.Config.ARGB_8888);
		card.eraseColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(40);
		for (int i = 0; i < lines.length; i++) {
			// Baselines fall every 80 pixels starting at 80, so six lines end at 480 and stay on
			// the 640-pixel page; with no lines the card stays plain white, which the blank-photo
			// tests rely on.
			new Canvas(card).drawText(lines[i], 60, 80 + i * 80, paint);
		}
		return card;
	}

	/**
	 * Scans with the system camera from the hub: the camera app writes the photo, the crop screen
	 * keeps it whole, and the hub reads the crop.
	 */
	private static AddInfoActivity scan(Bitmap photo) throws Exception {
		TestMediaProvider.install();
		// The system-camera setting is written before the click so that the button sends an
		// image-capture intent, which photograph asserts.
		Utils.writerIsUserSystemCamera(org.robolectric.RuntimeEnvironment.getApplication(), true);
		AddInfoActivity hub = Robolectric.setupActivity(AddInfoActivity.class);
		hub.findViewById(R.id.button2).performClick();
		photograph(hub, photo);
		return hub;
	}

	/** The system camera that the screen opened writes the photo; the crop keeps it whole. */
	private static void photograph(Activity from, Bitmap photo) throws Exception {
		// This takes the intent off the queue; it must be the first result-expecting start not yet
		// taken, or the action check fails.
		Intent camera = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The activity's private imageFilePath field holds the path it will read, so the JPEG must
		// be written there before the result is delivered.
		String path = ReflectionHelpers.getField(from, "imageFilePath");
		try (FileOutputStream out = new FileOutputStream(path)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// No data intent is passed, so the screen has to find the photo at the path written above.
		shadowOf(from).receiveResult(camera, Activity.RESULT_OK, null);
		// The crop request is not queued at once, so the test polls until it is before taking it.
		await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		Intent cropRequest = shadowOf(from).getNextStartedActivityForResult().intent;
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropRequest).setup().get();
		// Saving without any drag keeps the whole image, and the crop's own result code is what
		// goes back to the opener.
		crop.findViewById(R.id.save).performClick();
		shadowOf(from).receiveResult(cropRequest, shadowOf(crop).getResultCode(), null);
	}

	/** Waits until the activity starts the given screen, passing over the ones it started before. */
	static Intent awaitStarted(Activity from, Class<?> screen) throws Exception {
		// A one-element array lets the lambda record the match, because a lambda can only capture
		// effectively final locals.
		Intent[] found = new Intent[1];
		await(() -> {
			// Each poll takes intents off the queue, so unmatched ones are dropped for good;
			// found[0] is checked first so draining stops at the match and later intents stay
			// queued. Intents with no component are skipped.
			for (Intent next; found[0] == null
					&& (next = shadowOf(from).getNextStartedActivity()) != null;) {
				if (next.getComponent() != null
						&& screen.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void aPhotographedCardOpensTheFormWithItsFields() throws Exception {
		AddInfoActivity hub = scan(card("John Smith", "Sales Manager", "Acme Technology Co., Ltd",
				"Mobile: 13912345678", "Mobile: 13700001111", "Email: john@acme.com"));
		Intent form = awaitStarted(hub, CreateCardActivity.class);
		@SuppressWarnings("unchecked")
		Map<String, Object> fields = (Map<String, Object>) form.getSerializableExtra("map");
		assertEquals("John Smith", fields.get(Constant.c_name));
		assertEquals("Sales Manager", fields.get(Constant.c_job));
		assertEquals("13912345678", fields.get(Constant.c_mobile_number));
		assertEquals("13700001111", fields.get(Constant.c_mobile_number2));
		assertEquals("john@acme.com", fields.get(Constant.c_email));
		// Only the start of the company is checked, so any text after it is allowed.
		assertTrue(String.valueOf(fields.get(Constant.c_company)).startsWith("Acme Technology"));
	}

	@Test
	public void aBlankPhotoIsRefused() throws Exception {
		scan(card());
		// An empty card gives no fields to read; await polls until the failure toast has been
		// shown.
		await(() -> toastShown("识别失败，请重新拍摄"));
	}

	/** The luminance plane of a preview frame showing the bitmap (NV21, chroma left grey). */
	private static byte[] previewFrame(Bitmap image) {
		int w = image.getWidth(), h = image.getHeight();
		// NV21 is a full-size luminance plane followed by interleaved chroma at half the size,
		// w*h*3/2 bytes in all. For a 1000 by 640 image that is 960000 bytes, the first 640000 of
		// them luminance.
		byte[] frame = new byte[w * h * 3 / 2];
		// 128 is the neutral chroma value, so the chroma bytes describe grey; the loop below
		// overwrites the luminance bytes only.
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = image.getPixel(x, y);
				// Plain mean of the three channels: white gives 255 and black 0. The cast stores
				// 255 as the byte -1, which reads back as 255 when treated as unsigned.
				frame[y * w + x] = (byte) ((Color.red(c) + Color.green(c) + Color.blue(c)) / 3);
			}
		}
		return frame;
	}

	@Test
	public void aQrCardInThePreviewOpensTheFormWithItsFields() throws Exception {
		Map<String, Object> card = Utils.initMap(new java.util.HashMap<String, Object>());
		card.put(Constant.c_name, "王小明");
		card.put(Constant.c_company, "示例科技");
		card.put(Constant.c_mobile_number, "13811112222");
		card.put(Constant.c_email, "xm@example.com");
		card.put(Constant.c_website, "https://xm.example.com");
		// A global static screen width, written before the QR code is drawn.
		Constant.SCREEN_WIDTH = 480;
		Bitmap qr = com.prinerex.supercard.utils.Resolution.createQrCode(card);
		// a white border around the code, as on paper
		Bitmap paper = Bitmap.createBitmap(qr.getWidth() + 80, qr.getHeight() + 80,
				Bitmap.Config.ARGB_8888);
		paper.eraseColor(Color.WHITE);
		// Drawn at 40,40 on a canvas 80 pixels wider and taller, which leaves a 40-pixel margin on
		// every side.
		new Canvas(paper).drawBitmap(qr, 40, 40, null);

		// Both scan flags are static and are set before the scanner activity is built.
		Constant.isScanQrCoded = true;
		Constant.scanMyCardQrcode = false;
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				com.prinerex.supercard.addinfo.twocode.CaptureActivity.class)
				.putExtra("SAVE_TABLE_NAME", Constant.CARD_TABLE_NAME);
		com.prinerex.supercard.addinfo.twocode.CaptureActivity scanner = Robolectric
				.buildActivity(com.prinerex.supercard.addinfo.twocode.CaptureActivity.class, open)
				.setup().get();
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		// The preview size is set to the paper's size so the camera reports the same dimensions as
		// the frame built from that paper.
		parameters.setPreviewSize(paper.getWidth(), paper.getHeight());
		camera.setParameters(parameters);
		// The frame is handed straight to the preview callback, the same way the camera would
		// deliver it.
		scanner.onPreviewFrame(previewFrame(paper), camera);

		Intent form = awaitStarted(scanner, CreateCardActivity.class);
		assertEquals(Constant.CARD_TABLE_NAME, form.getStringExtra("SAVE_TABLE_NAME"));
		// The form is then really started, to check that the decoded fields reach its text boxes.
		CreateCardActivity shown = Robolectric.buildActivity(CreateCardActivity.class, form)
				.setup().get();
		assertEquals("王小明", text(shown, R.id.name));
		assertEquals("示例科技", text(shown, R.id.company));
		assertEquals("13811112222", text(shown, R.id.mobile_number));
		assertEquals("xm@example.com", text(shown, R.id.email));
		assertEquals("https://xm.example.com", text(shown, R.id.net));
	}

	@Test
	public void cardTextsOfEachFormatFillTheirOwnFields() {
		// The trailing semicolon after the organisation must not end up in the company field.
		Map<String, Object> vcard = com.prinerex.supercard.utils.Resolution.resolutionStr(null,
				"BEGIN:VCARD\nFN:Li Lei\nORG:Example Co;\nURL:http://li.example.com\nEND:VCARD");
		assertEquals("Li Lei", vcard.get(Constant.c_name));
		assertEquals("Example Co", vcard.get(Constant.c_company));
		assertEquals("http://li.example.com", vcard.get(Constant.c_website));

		Map<String, Object> card = com.prinerex.supercard.utils.Resolution.resolutionStr(null,
				"QRCARD:N:Wang;M:13800001111;TEL:010-62345678;URL:http://w.example.com;");
		// Both phone fields are trimmed before comparison, so padding around the numbers is
		// allowed.
		assertEquals("13800001111", String.valueOf(card.get(Constant.c_mobile_number)).trim());
		assertEquals("010-62345678", String.valueOf(card.get(Constant.c_officephone)).trim());
		assertEquals("http://w.example.com", card.get(Constant.c_website));
	}

	private static String text(Activity activity, int id) {
		// Assumes the id names an EditText; any other view type fails the cast.
		return ((android.widget.EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aPhoneContactIsImportedIntoTheForm() throws Exception {
		com.prinerex.supercard.TestContactsProvider contacts =
				com.prinerex.supercard.TestContactsProvider.install();
		android.net.Uri contact = contacts.addContact("Rosa Diaz", "13722223333");
		// In ContactsContract, data1 holds the email address, the company and the URL of these
		// kinds, and data4 holds the organisation's job title.
		contacts.addData(contact, android.provider.ContactsContract.CommonDataKinds.Email
				.CONTENT_ITEM_TYPE, "data1", "rosa@example.com");
		contacts.addData(contact, android.provider.ContactsContract.CommonDataKinds
				.Organization.CONTENT_ITEM_TYPE, "data1", "Nine-Nine Inc", "data4", "Detective");
		contacts.addData(contact, android.provider.ContactsContract.CommonDataKinds.Website
				.CONTENT_ITEM_TYPE, "data1", "rosa.example.com");

		com.prinerex.supercard.addinfo.CardFormTest.saveMyCard("我自己");
		com.prinerex.supercard.MainActivity home = Robolectric
				.setupActivity(com.prinerex.supercard.MainActivity.class);
		android.widget.Gallery gallery = home.findViewById(R.id.gallery);
		// The listener is called directly for the first item rather than through a touch.
		gallery.getOnItemClickListener().onItemClick(gallery, null, 0, 0);
		// When button9 is not yet enabled, button1 is clicked first to reach that state.
		if (!home.findViewById(R.id.button9).isEnabled()) {
			home.findViewById(R.id.button1).performClick();
		}
		home.findViewById(R.id.button9).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked contact's URI comes back as the result data.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		Intent form = awaitStarted(home, CreateCardActivity.class);
		assertEquals(Constant.CARD_TABLE_NAME, form.getStringExtra("SAVE_TABLE_NAME"));
		// The import is read from a static map on Constant, not from the form intent.
		Map<String, Object> imported = Constant.ImportInfoMap;
		assertEquals("Rosa Diaz", imported.get(Constant.c_name));
		assertEquals("13722223333", imported.get(Constant.c_mobile_number));
		assertEquals("rosa@example.com", imported.get(Constant.c_email));
		assertEquals("Nine-Nine Inc", imported.get(Constant.c_company));
		assertEquals("Detective", imported.get(Constant.c_job));
		assertEquals("rosa.example.com", imported.get(Constant.c_website));
	}

	@Test
	public void theViewersImportAndSystemCameraReachTheForm() throws Exception {
		android.net.Uri contact = com.prinerex.supercard.TestContactsProvider.install()
				.addContact("Nina Park", "13733334444");
		com.prinerex.supercard.addinfo.CardFormTest.saveMyCard("我自己");
		com.prinerex.supercard.cardfolder.CardFolderActivity folder = Robolectric
				.setupActivity(com.prinerex.supercard.cardfolder.CardFolderActivity.class);
		shadowOf((android.widget.ListView) folder.findViewById(R.id.card_folder_listview))
				.performItemClick(0);
		Activity look = StartTest.follow(folder);

		// my card's ring: import a phone contact
		look.findViewById(R.id.imageView).performClick();
		com.prinerex.supercard.addinfo.CardFormTest.click(look, R.id.button9);
		Intent pick = shadowOf(look).getNextStartedActivityForResult().intent;
		shadowOf(look).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		awaitStarted(look, CreateCardActivity.class);
		assertEquals("Nina Park", Constant.ImportInfoMap.get(Constant.c_name));

		// and scan a friend's card with the phone's camera
		TestMediaProvider.install();
		// The system-camera setting is written with the viewer as context this time.
		Utils.writerIsUserSystemCamera(look, true);
		look.findViewById(R.id.imageView).performClick();
		com.prinerex.supercard.addinfo.CardFormTest.click(look, R.id.button2);
		// The second item of the dialog the button shows is picked; photograph then plays the
		// camera and the crop against the viewer.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		photograph(look, card("Nina Park", "Sales Director", "Park Trading Co., Ltd",
				"Mobile: 13733334444", "Email: nina@park.com"));
		Intent form = awaitStarted(look, CreateCardActivity.class);
		assertEquals("scanFriendCard", form.getAction());
		@SuppressWarnings("unchecked")
		Map<String, Object> fields = (Map<String, Object>) form.getSerializableExtra("map");
		assertEquals("Nina Park", fields.get(Constant.c_name));
	}

	/**
	 * SystemClock.sleep that takes its time, as on a phone: Robolectric's own only moves the clock
	 * on, so the scan bar's thread would post without pause and flood the main looper.
	 */
	@org.robolectric.annotation.Implements(android.os.SystemClock.class)
	public static class SleepingClock extends org.robolectric.shadows.ShadowPausedSystemClock {
		/**
		 * Really sleeps first, then advances the paused clock by the same amount, so code that
		 * reads Robolectric's clock also sees the time pass.
		 */
		@org.robolectric.annotation.Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// The interrupt flag is restored for the caller, and the clock is still advanced
				// after an interrupted sleep.
				Thread.currentThread().interrupt();
			}
			org.robolectric.shadows.ShadowPausedSystemClock.sleep(millis);
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = SleepingClock.class)
	public void theAppsCameraPhotoIsCroppedReadAndAFailureAsksForAnotherShot() throws Exception {
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				com.prinerex.supercard.view.CameraActivity.class)
				.putExtra("SAVE_TABLE_NAME", Constant.CARD_TABLE_NAME);
		com.prinerex.supercard.view.CameraActivity camera = Robolectric
				.buildActivity(com.prinerex.supercard.view.CameraActivity.class, open).setup().get();
		// the shutter's picture: a blank card
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		card().compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		// savepicture is called directly with JPEG bytes in place of the shutter callback.
		camera.savepicture(jpeg.toByteArray());
		Intent cropRequest = awaitStarted(camera, CropImage.class);
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropRequest).setup().get();
		crop.findViewById(R.id.save).performClick();
		// The crop's own result code is passed back to the camera screen, with no data.
		shadowOf(camera).receiveResult(cropRequest, shadowOf(crop).getResultCode(), null);

		// nothing is read, so a fresh camera screen comes that saves into the same table
		Intent again = awaitStarted(camera, com.prinerex.supercard.view.CameraActivity.class);
		// No await is needed here, since awaitStarted has already waited for the follow-up screen.
		assertTrue(toastShown("识别失败，请重新拍摄"));
		assertEquals(Constant.CARD_TABLE_NAME, again.getStringExtra("SAVE_TABLE_NAME"));
		// the scan mask, whose picture is gone, still draws
		android.view.View mask = camera.getWindow().getDecorView();
		// The drawing has no assertion; any exception thrown while drawing fails the test.
		mask.draw(new Canvas(Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
				Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void theCropFrameIsDraggedAndResizedAndDiscardCancels() throws Exception {
		// Set before the screen starts; the crop screen is given no intent.
		Constant.cameraBitmap = card("Crop me");
		CropImage crop = Robolectric.setupActivity(CropImage.class);
		android.view.View image = crop.findViewById(R.id.image);
		// The image is fitted whole into the view: the smaller ratio is the scale, and left and
		// top centre it. For a 500 by 500 view the scale is 0.5, giving left 0 and top (500 - 320)
		// / 2 = 90.
		float scale = Math.min((float) image.getWidth() / 1000, (float) image.getHeight() / 640);
		float left = (image.getWidth() - 1000 * scale) / 2, top = (image.getHeight() - 640 * scale) / 2;
		long t = android.os.SystemClock.uptimeMillis();
		// the left edge dragged a tenth of the width inwards
		image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, left + 2, top + 320 * scale, 0));
		image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, 2, left + 2 + 100 * scale, top + 320 * scale, 0));
		image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, 1, left + 2 + 100 * scale, top + 320 * scale, 0));
		crop.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// 1000 - 100 = 900, with 2 pixels of slack for rounding in the scale; the height stays
		// untouched.
		assertEquals(900, CropImage.croppedImage.getWidth(), 2);
		assertEquals(640, CropImage.croppedImage.getHeight());
		assertTrue(!Constant.cancelCrop);

		// A second crop screen checks the discard path; cancelCrop is a static flag that both
		// screens write.
		CropImage again = Robolectric.setupActivity(CropImage.class);
		again.findViewById(R.id.discard).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertTrue(Constant.cancelCrop);
	}
}
