/*
 * Lets the user crop a photo taken from the shared camera bitmap or, failing that, from a file
 * path extra. Save copies the frame area into the static croppedImage and clears the cancel flag.
 * Discard, back, or a missing source sets the flag and returns a cancelled result.
 */
package com.prinerex.supercard.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.constant.Constant;

/**
 * 裁剪名片照片：保存时把裁剪框内的图片放入 croppedImage
 */
public class CropImage extends ParentActivity {

	public static Bitmap croppedImage;
	private CropImageView imageView;
	private Bitmap source;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop);
		source = Constant.cameraBitmap;
		if (source == null || source.isRecycled()) {
			String filePath = getIntent().getStringExtra("filePath");
			source = filePath == null ? null : BitmapFactory.decodeFile(filePath);
		}
		if (source == null) {
			discard();
			return;
		}
		imageView = (CropImageView) findViewById(R.id.image);
		imageView.setImageBitmap(source);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Rect r = imageView.getCropRect();
				croppedImage = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
				// createBitmap may return the source itself when the frame covers the whole image,
				// so a mutable copy is taken to keep croppedImage separate from the source.
				if (croppedImage == source) {
					croppedImage = source.copy(source.getConfig(), true);
				}
				Constant.cancelCrop = false;
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				discard();
			}
		});
	}

	@Override
	public void onBackPressed() {
		discard();
	}

	private void discard() {
		Constant.cancelCrop = true;
		setResult(RESULT_CANCELED);
		finish();
	}
}
