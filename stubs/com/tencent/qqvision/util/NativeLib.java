/*
 * Stand-in for the card OCR engine's JNI class (its native library cannot be had here). It hands
 * the recognition on to the tesseract command (Debian's tesseract-ocr with its language packs):
 * the gray image goes to a temporary PGM file, tesseract reads it in the chosen language, and each
 * recognised line becomes a CardResChar with its box (percent insets) and a field type read off
 * the line.
 */
package com.tencent.qqvision.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class NativeLib {

	public static final int TH_LANGUAGE_AUTO = 0;
	public static final int TH_LANGUAGE_SCHINESE = 1;
	public static final int TH_LANGUAGE_TCHINESE = 2;
	public static final int TH_LANGUAGE_ENGLISH = 3;
	public static final int TH_LANGUAGE_GERMAN = 4;
	public static final int TH_LANGUAGE_FRENCH = 5;

	private static final String[] LANGUAGES = { "chi_sim+eng", "chi_sim+eng", "chi_tra+eng",
			"eng", "deu", "fra" };

	// Field types, as CardItem defines them
	private static final int WEBSITE = 0x0001, MAIL = 0x0002, PHONE = 0x0004, MOBILE = 0x0008,
			FAX = 0x0010, POST = 0x0040, ADDRESS = 0x0080, COM = 0x0100, BRANCH = 0x0200,
			JOB = 0x0400, NAME = 0x1000, QQ = 0x2000;

	public static int resSize = 0;

	private static byte[] image;
	private static int width, height;

	public static int OcrInit() {
		return 0;
	}

	public static int OcrSetImage(byte[] gray, int w, int h) {
		if (gray == null || gray.length < w * h || w <= 0 || h <= 0) {
			return -1;
		}
		image = gray;
		width = w;
		height = h;
		return 0;
	}

	public static int CardRecogRegion(int lang, CardResChar[] out) {
		resSize = 0;
		if (image == null) {
			return -1;
		}
		List<int[]> boxes = new ArrayList<int[]>();
		List<String> lines = new ArrayList<String>();
		try {
			readLines(lang, boxes, lines);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		boolean hasName = false;
		for (int i = 0; i < lines.size() && resSize < out.length; i++) {
			String text = lines.get(i);
			int type = classify(text);
			if (type == 0 && !hasName && looksLikeName(text)) {
				type = NAME;
			}
			hasName |= type == NAME;
			text = stripLabel(text, type);
			if (text.isEmpty()) {
				continue;
			}
			CardResChar res = out[resSize++];
			int[] box = boxes.get(i);
			res.left = (char) (box[0] * 100 / width);
			res.top = (char) (box[1] * 100 / height);
			res.right = (char) (100 - box[2] * 100 / width);
			res.bottom = (char) (100 - box[3] * 100 / height);
			java.util.Arrays.fill(res.String, '\0');
			text.getChars(0, Math.min(text.length(), res.String.length), res.String, 0);
			res.wClass = (char) type;
		}
		return 0;
	}

	public static int OcrTerm() {
		image = null;
		resSize = 0;
		return 0;
	}

	/** Runs tesseract and gathers its words into lines, each with its box. */
	private static void readLines(int lang, List<int[]> boxes, List<String> lines)
			throws Exception {
		File pgm = File.createTempFile("card", ".pgm");
		try {
			FileOutputStream fos = new FileOutputStream(pgm);
			fos.write(("P5\n" + width + " " + height + "\n255\n").getBytes(StandardCharsets.US_ASCII));
			fos.write(image, 0, width * height);
			fos.close();
			String language = LANGUAGES[lang >= 0 && lang < LANGUAGES.length ? lang : 0];
			Process process = new ProcessBuilder("tesseract", pgm.getPath(), "stdout", "-l",
					language, "--psm", "3", "tsv").redirectError(ProcessBuilder.Redirect.DISCARD)
					.start();
			Map<String, int[]> lineBoxes = new LinkedHashMap<String, int[]>();
			Map<String, StringBuilder> lineTexts = new LinkedHashMap<String, StringBuilder>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream(), StandardCharsets.UTF_8));
			String row;
			while ((row = reader.readLine()) != null) {
				String[] f = row.split("\t");
				if (f.length < 12 || !"5".equals(f[0]) || f[11].trim().isEmpty()) {
					continue;
				}
				String key = f[2] + "." + f[3] + "." + f[4];
				int l = Integer.parseInt(f[6]), t = Integer.parseInt(f[7]);
				int r = l + Integer.parseInt(f[8]), b = t + Integer.parseInt(f[9]);
				int[] box = lineBoxes.get(key);
				if (box == null) {
					lineBoxes.put(key, new int[] { l, t, r, b });
					lineTexts.put(key, new StringBuilder(f[11].trim()));
				} else {
					box[0] = Math.min(box[0], l);
					box[1] = Math.min(box[1], t);
					box[2] = Math.max(box[2], r);
					box[3] = Math.max(box[3], b);
					StringBuilder sb = lineTexts.get(key);
					// Chinese words are joined directly, other words with a space
					if (!(isCjk(sb.charAt(sb.length() - 1)) && isCjk(f[11].trim().charAt(0)))) {
						sb.append(' ');
					}
					sb.append(f[11].trim());
				}
			}
			if (!process.waitFor(60, TimeUnit.SECONDS)) {
				process.destroyForcibly();
			}
			for (String key : lineBoxes.keySet()) {
				boxes.add(lineBoxes.get(key));
				lines.add(lineTexts.get(key).toString());
			}
		} finally {
			pgm.delete();
		}
	}

	private static boolean isCjk(char c) {
		return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
	}

	private static final Pattern MAIL_P = Pattern.compile(".*[\\w.+-]+@[\\w-]+\\.[\\w.]+.*");
	private static final Pattern WEB_P = Pattern.compile("(?i).*(www\\.|https?://|\\.com\\b|\\.cn\\b|\\.net\\b|\\.org\\b).*");
	private static final Pattern MOBILE_P = Pattern.compile("(?i).*(手机|mobile|cell|handy|portable|\\b1[3-9]\\d[ -]?\\d{4}[ -]?\\d{4}\\b).*");
	private static final Pattern FAX_P = Pattern.compile("(?i).*(传真|傳真|fax|télécopie).*");
	private static final Pattern QQ_P = Pattern.compile("(?i).*\\bQQ\\b.*");
	private static final Pattern PHONE_P = Pattern.compile("(?i).*(电话|電話|tel|phone|téléphone|\\d{3,4}[ -]\\d{7,8}|\\+\\d[\\d ()-]{7,}).*");
	private static final Pattern POST_P = Pattern.compile("(?i).*(邮编|郵編|zip|plz|code postal|^\\s*\\d{6}\\s*$).*");
	private static final Pattern ADDRESS_P = Pattern.compile("(?i).*(地址|路|街|号|號|省|市|区|區|address|street|road|\\bst\\b|\\brd\\b|avenue|straße|strasse|rue|\\d+\\s+\\w+\\s+(ave|blvd|lane)).*");
	private static final Pattern COM_P = Pattern.compile("(?i).*(公司|集团|集團|有限|\\bco\\b|ltd|inc\\b|corp|company|gmbh|\\bag\\b|s\\.a\\.|sarl).*");
	private static final Pattern BRANCH_P = Pattern.compile("(?i).*(部$|部门|部門|department|dept|abteilung|service\\b|département).*");
	private static final Pattern JOB_P = Pattern.compile("(?i).*(经理|經理|总监|總監|主任|主管|总裁|總裁|工程师|工程師|设计师|設計師|董事|manager|director|engineer|ceo|cto|president|designer|consultant|leiter|geschäftsführer|directeur|ingénieur).*");

	/** The field type of a line, or 0 when none is seen. */
	private static int classify(String text) {
		if (MAIL_P.matcher(text).matches()) return MAIL;
		if (QQ_P.matcher(text).matches()) return QQ;
		if (FAX_P.matcher(text).matches()) return FAX;
		if (MOBILE_P.matcher(text).matches()) return MOBILE;
		if (PHONE_P.matcher(text).matches()) return PHONE;
		if (WEB_P.matcher(text).matches()) return WEBSITE;
		if (POST_P.matcher(text).matches()) return POST;
		if (COM_P.matcher(text).matches()) return COM;
		if (JOB_P.matcher(text).matches()) return JOB;
		if (BRANCH_P.matcher(text).matches()) return BRANCH;
		if (ADDRESS_P.matcher(text).matches()) return ADDRESS;
		return 0;
	}

	/** A short line of letters only: two to four Chinese characters, or two or three words. */
	private static boolean looksLikeName(String text) {
		String t = text.trim();
		return t.matches("[\\p{IsHan}]{2,4}") || t.matches("\\p{L}+(\\s\\p{L}+){1,2}");
	}

	/** Drops a leading label such as "Tel:" or "手机：" from a contact field. */
	private static String stripLabel(String text, int type) {
		String t = text.trim();
		if (type != 0 && type != NAME && type != COM && type != JOB && type != BRANCH) {
			t = t.replaceFirst("^[^:：]{0,12}[:：]\\s*", "");
		}
		return t.trim();
	}
}
