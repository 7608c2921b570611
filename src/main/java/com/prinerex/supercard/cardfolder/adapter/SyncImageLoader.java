/*
 * Loads local card images at reduced size on one background thread and reports each result on the
 * main thread through the listener, tagged with the caller's position. Requests run one at a time
 * in the order they were submitted.
 */
package com.prinerex.supercard.cardfolder.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.prinerex.supercard.MyApplication;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程按缩小比例解码本地名片图片，在主线程回调
 */
public class SyncImageLoader {

	public interface OnImageLoadListener {
		void onImageLoad(Integer pos, Drawable d);

		void onError(Integer pos);
	}

	/** 解码时的缩小倍数 */
	private static final int SAMPLE_SIZE = 4;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public void loadImage(final Integer pos, final String imagePath,
			final OnImageLoadListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// An empty path, the text "null" or a missing file skips decoding and leads to
				// onError, as does a decode that returns null.
				if (imagePath != null && !"".equals(imagePath) && !"null".equals(imagePath)
						&& new File(imagePath).exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 4 keeps every fourth pixel in each direction, e.g. 800x600
					// becomes 200x150.
					options.inSampleSize = SAMPLE_SIZE;
					bitmap = BitmapFactory.decodeFile(imagePath, options);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							listener.onError(pos);
						} else {
							listener.onImageLoad(pos, new BitmapDrawable(
									MyApplication.getContext().getResources(), result));
						}
					}
				});
			}
		});
	}
}
