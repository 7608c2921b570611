/*
 * Image helpers that each build a new bitmap: rounding corners or cropping to a circle by masking,
 * flipping, rotating and scaling through a shared matrix step, writing a scaled JPEG to a file,
 * and picking a power-of-two sample size for decoding large files. The matrix operations all go
 * through transform, which leaves the input bitmap unchanged even when the matrix changes nothing.
 */
package com.prinerex.supercard.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理工具，每个方法返回新图片，原图不变
 */
public class BitmapUtil {

	/**
	 * 圆角图片，isCircle为true时裁成圆形
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, boolean isCircle) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, w, h);
		// Example: a 200x100 bitmap gets radius 50 as a circle and 12.5 otherwise, so a circle
		// from a non-square bitmap comes out as a rounded strip.
		float radius = isCircle ? Math.min(w, h) / 2f : Math.min(w, h) / 8f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the source pixels only where the round rectangle was painted, so the area
		// outside it stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 水平翻转
	 */
	public static Bitmap horizontalTurn(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1);
		return transform(bitmap, matrix);
	}

	/**
	 * 垂直翻转
	 */
	public static Bitmap verticalTurn(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(1, -1);
		return transform(bitmap, matrix);
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return transform(bitmap, matrix);
	}

	/**
	 * 缩放到指定宽高
	 */
	public static Bitmap transImage(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// The x and y factors are separate, so the aspect ratio is not kept: 400x200 to 100x100
		// scales by 0.25 and 0.5.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return transform(bitmap, matrix);
	}

	/**
	 * 缩放后以JPEG写入destPath
	 */
	public static File transImage(Bitmap bitmap, String destPath, int width, int height,
			int quality) throws Exception {
		Bitmap scaled = transImage(bitmap, width, height);
		File file = new File(destPath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} finally {
			fos.close();
			// The scaled copy is recycled once it is written; the caller's bitmap is left alone.
			scaled.recycle();
		}
		return file;
	}

	public static File transImage(String srcPath, String destPath, int width, int height,
			int quality) throws Exception {
		Bitmap src = BitmapFactory.decodeFile(srcPath);
		try {
			return transImage(src, destPath, width, height, quality);
		} finally {
			src.recycle();
		}
	}

	/**
	 * 按最大宽高计算采样率
	 */
	public static BitmapFactory.Options getOptionsSampleSize(String path, int maxWidth,
			int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample doubles while half of it still reaches either limit: a 4000x3000 file with
		// limits 1000x1000 goes 1, 2, 4 and stops at 4, because 4000/8 = 500 and 3000/8 = 375 are
		// both below, so it decodes to 1000x750.
		while (options.outWidth / (sampleSize * 2) >= maxWidth
				|| options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		// Reset so that the returned options decode pixels when passed to a decode call.
		options.inJustDecodeBounds = false;
		return options;
	}

	private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
		// createBitmap hands back the source itself for an identity matrix
		return result == bitmap ? bitmap.copy(bitmap.getConfig(), true) : result;
	}
}
