/*
 * Downloads a card image and a head image from the server image base, on a new thread for each
 * call. Back on the main thread it caches them by path in the shared maps and reports the card
 * image through the listener.
 */
package com.prinerex.supercard.cardfolder.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.utils.Utils;

/**
 * 从服务端下载待验证名片的图片和头像，存入 Constant.bitmapMap / bitmapHeadMap，在主线程回调
 */
public class WaitCheckSyncImageLoader {

	public interface OnImageLoadListener {
		void onImageLoad(Integer pos, Drawable d);

		void onError(Integer pos);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadImage(final Integer pos, final String imagePath, final String headImagePath,
			final OnImageLoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(imagePath);
				// The head is fetched even when the card image failed, so both downloads finish
				// before the callback runs.
				Bitmap head = download(headImagePath);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							Constant.bitmapMap.put(imagePath, bitmap);
						}
						// a card without a head gets its entry too, as WaitCheckActivity counts them
						Constant.bitmapHeadMap.put(headImagePath, head);
						if (bitmap == null) {
							listener.onError(pos);
						} else {
							listener.onImageLoad(pos, new BitmapDrawable(
									MyApplication.getContext().getResources(), bitmap));
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap download(String path) {
		// Empty, "null" or missing paths are never requested and count as failed downloads.
		if (path == null || "".equals(path) || "null".equals(path)) {
			return null;
		}
		return Utils.getNetImage(MyApplication.IMAGE_URL + path);
	}
}
