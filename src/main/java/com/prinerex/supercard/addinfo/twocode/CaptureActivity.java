/*
 * Scans a QR code from the camera preview. On success it beeps, parses the text into the shared QR
 * map and opens the card form, passing on the table-name extra. The surface callback opens the
 * camera and asks for a single preview frame. Each frame is decoded on a background thread, and a
 * failed decode asks for the next single frame, so at most one decode runs at a time. The finished
 * flag stops further frames once a result is handled.
 */
package com.prinerex.supercard.addinfo.twocode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.input.CreateCardActivity;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.utils.Resolution;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描：逐帧解码预览画面，识别出名片后打开名片表单
 */
public class CaptureActivity extends ParentActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private int beepId;
	private boolean decoding;
	private boolean finished;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		beepId = MyApplication.soundPool.load(this, R.raw.beep, 1);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Failures here are only logged. If an earlier step throws, no frame is requested and
			// scanning never starts.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// Skips the frame while a decode is running, after a result, or when no data came.
		if (decoding || finished || data == null) {
			return;
		}
		decoding = true;
		final Camera.Size size = cam.getParameters().getPreviewSize();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, size.width, size.height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						decoding = false;
						if (text != null) {
							handleResult(text);
						} else if (camera != null && !finished) {
							camera.setOneShotPreviewCallback(CaptureActivity.this);
						}
					}
				});
			}
		}).start();
	}

	private static String decode(byte[] data, int width, int height) {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// The whole frame is used as luminance with no crop; any decode exception, including no
		// code found, becomes null.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0,
					0, width, height, false);
			Result result = new QRCodeReader().decode(
					new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (Exception e) {
			return null;
		}
	}

	private void handleResult(String text) {
		finished = true;
		MyApplication.soundPool.play(beepId, 1, 1, 0, 0, 1);
		Constant.QrcodeMap = Resolution.resolutionStr("", text);
		Intent intent = new Intent(this, CreateCardActivity.class);
		intent.putExtra(Constant.SAVE_TABLE_NAME, getIntent().getStringExtra(Constant.SAVE_TABLE_NAME));
		startActivity(intent);
		finish();
	}
}
