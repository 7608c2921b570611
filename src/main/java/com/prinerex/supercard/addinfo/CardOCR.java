/*
 * Reads business-card fields through the native NativeLib engine. A bitmap, or an image file
 * decoded to one, becomes an 8-bit grayscale buffer for OcrSetImage. CardRecogRegion then
 * recognises it in the language chosen by the user setting, and each result region is copied into
 * a CardItem. InitOCRLib and Free wrap OcrInit and OcrTerm. On a bad input or a failing engine
 * call, the methods return null.
 */
package com.prinerex.supercard.addinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.prinerex.supercard.utils.Utils;
import com.tencent.qqvision.util.CardResChar;
import com.tencent.qqvision.util.NativeLib;

//名片识别核心类

public class CardOCR {

	// 初始化识别引擎
	public static boolean InitOCRLib() {
		return (0 == NativeLib.OcrInit());
	}

	// 从图片分析读取名片信息
	public static CardItem[] GetCardInfo(Bitmap bitmap) {
		if (null == bitmap) {
			System.out.println("bitmap===========" + bitmap);
			return null;
		}

		int PicW = bitmap.getWidth();
		int PicH = bitmap.getHeight();

		System.out.println(PicW + "," + PicH);

		byte[] PicBt = new byte[PicW * PicH];
		int[] pixline = new int[PicW];
		int mapp = 0;
		for (int i = 0; i < PicH; i++) {
			bitmap.getPixels(pixline, 0, PicW, 0, i, PicW, 1);

			for (int j = 0; j < PicW; j++) {
				mapp = i * PicW + j;

				// The weights 38+75+15 sum to 128, so the shift by 7 divides by 128 and keeps gray
				// in 0..255; white (255,255,255) gives 255*128>>7 = 255, stored as the signed byte
				// -1.
				int red = Color.red(pixline[j]) * 38;
				int green = Color.green(pixline[j]) * 75;
				int blue = Color.blue(pixline[j]) * 15;

				int gray = red + green + blue;

				PicBt[mapp] = (byte) (gray >> 7);
			}
		}

		// A nonzero engine status means failure and yields null.
		if (0 != NativeLib.OcrSetImage(PicBt, PicW, PicH)) {
			return null;
		}

		// A fixed pool of 100 preallocated results for the engine to fill; only the first
		// NativeLib.resSize are copied out.
		CardResChar[] charRes = new CardResChar[100];
		for (int i = 0; i < charRes.length; i++) {
			charRes[i] = new CardResChar();
		}

		if (0 != NativeLib.CardRecogRegion(getLanguage(), charRes)) {
			return null;
		}

		CardItem[] CardInfo = new CardItem[NativeLib.resSize];
		for (int i = 0; i < CardInfo.length; i++) {
			CardItem cardit = new CardItem();
			CardResChar currres = charRes[i];
			cardit.PosX = currres.left;
			cardit.PosY = currres.top;
			cardit.Width = 100 - currres.right - currres.left;
			cardit.Height = 100 - currres.top - currres.bottom;
			cardit.Content = String.valueOf(currres.String);
			cardit.ContentType = currres.wClass;

			CardInfo[i] = cardit;
		}
		return CardInfo;
	}

	private static int getLanguage() {
		final int scanLanguage = Utils.getScanLanguage();

		switch (scanLanguage) {
		case 0: // 自动
			return NativeLib.TH_LANGUAGE_AUTO;
		case 1: // 简体中文
			return NativeLib.TH_LANGUAGE_SCHINESE;
		case 2: // 繁体中文
			return NativeLib.TH_LANGUAGE_TCHINESE;
		case 3: // 英文
			return NativeLib.TH_LANGUAGE_ENGLISH;
		case 4: // 德文
			return NativeLib.TH_LANGUAGE_GERMAN;
		case 5: // 法语
			return NativeLib.TH_LANGUAGE_FRENCH;
		}
		// Setting values outside 0..5 fall through and return 0 as the language code.
		return 0;
	}

	// 从文件分析读取名片信息
	public static CardItem[] GetCardInfo(String imgFile) {
		Bitmap bmp = BitmapFactory.decodeFile(imgFile);
		if (null == bmp) {
			return null;
		}
		CardItem[] rsl = GetCardInfo(bmp);
		// This method owns the bitmap it decoded, so it recycles it once the results are copied
		// into CardItems.
		bmp.recycle();
		return rsl;
	}

	// 释放内存
	public static void Free() {
		NativeLib.OcrTerm();
	}
}
