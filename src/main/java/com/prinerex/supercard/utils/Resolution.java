package com.prinerex.supercard.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.prinerex.supercard.constant.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code analysis 
 */
public class Resolution {

    /**
     * Generate the QR code picture
     *
     * @param map
     * @return
     * @throws Exception
     */
	public static Bitmap createQrCode(Map<String,Object> map) throws Exception {
		StringBuffer sb = new StringBuffer();
		// Fields are read by Constant key and joined as KEY:value pairs separated by semicolons; a
		// key with no entry is appended as the text null.
		sb.append("MECARD:N:" + map.get(Constant.c_name) + ";COR:"+ map.get(Constant.c_company) + ";TIL:"+ map.get(Constant.c_job)
				+ ";TEL:"+ map.get(Constant.c_officephone) + ";MOBILE:" + map.get(Constant.c_mobile_number) + ";DEPT:"+ map.get(Constant.c_dept)
				+ ";QQ:"+ map.get(Constant.c_qq) + ";EMAIL:"+ map.get(Constant.c_email) + ";ADR:" + map.get(Constant.c_address)
				+ ";COR:"+ map.get(Constant.c_company) + ";URL:" + map.get(Constant.c_website) + ";FAX:"+ map.get(Constant.c_fax)
				+ ";DIV:"+ map.get(Constant.c_weibo) + ";NOTE:"+ map.get(Constant.c_introduction) + ";BDAY:"+ map.get(Constant.c_birthday)
				+ ";ZIP:" + map.get(Constant.c_zipcode));

		String info = sb.toString();
		// Each UTF-8 byte becomes one char of this string, so when ZXing encodes the text as
		// ISO-8859-1 (its QR default) the payload carries the original UTF-8 bytes and non-Latin
		// names survive.
		String _info = new String(info.getBytes("UTF-8"), "ISO-8859-1");

		// The requested size is half the screen width on both sides, for example 1080 gives 540 by
		// 540; the real size is read back from the matrix below rather than assumed.
		BitMatrix matrix = new MultiFormatWriter().encode(_info, BarcodeFormat.QR_CODE, Constant.SCREEN_WIDTH * 1
				/ 2, Constant.SCREEN_WIDTH * 1 / 2);

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		// Pixels are stored row by row, so module (x=3, y=2) in a 540-wide matrix lands at index
		// 2*540+3 = 1083; set modules become opaque black and the rest opaque white.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				} else {
					pixels[y * width + x] = 0xffffffff;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The stride equals the width because the array has no padding between rows.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
/**
 * The string parsing
 * @param key
 * @param value
 * @return
 */
	public static Map<String,Object> resolutionStr(String key, String value) {
		// The shared flag is set on every call before any parsing, whatever format the text turns
		// out to be.
		Constant.isStandard = true;
		Map<String, Object> map = new HashMap<>();
		//Initialize the map
		Utils.initMap(map);
		//The URL
		if(value.startsWith("http://") || value.startsWith("https://")){
			String url = value;
			map.put(Constant.c_website, url);
			return map;	
		}
		// type[0] is the text before the first colon, or the whole text if there is none; empty
		// input gives an empty type[0] and falls through to the introduction branch.
		String[] type = value.split(":");
		StringBuilder tmpBuilderSting = new StringBuilder();
		StringBuilder positionBuilder = new StringBuilder();
		// Collects the M entries of the CARD format, apart from its TEL entries.
		StringBuilder mobileBuilder = new StringBuilder();
		if (type[0].equals("MECARD")) {
			// Everything after "MECARD:" is kept, and its fields are separated by semicolons.
			String center = value.substring(type[0].length() + 1,
					value.length());
			// Each field is KEY:VALUE, split at its first colon so a value such as a web address
			// keeps its own colons; a field without a colon gets an empty value.
			String[] child_type = center.split(";");
			for (String string:child_type) {
				String[] child_child_type = string.split(":", 2);
				System.out.println(child_child_type.length);
				for(String string2:child_child_type){
					System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+string2);
				}
				String key2 = child_child_type[0];
				String value2 = "";
				if(child_child_type.length>=2){
					value2 = child_child_type[1];
					System.out.println("***info[1]是："+child_child_type[1]);
				}
				
				// Commas in the name are dropped, so "Doe,Jane" is stored as "DoeJane".
				if (key2.equals("N")) {
					if (value2.contains(",")) {
						value2 = value2.replace(",", "");
					} 
					System.out.println("姓名是："+ value2);
					String name = value2;
					map.put(Constant.c_name, name);
				} else if (key2.equals("QQ")) {
					System.out.println("QQ是："+ value2);
					String QQ = value2;
					map.put(Constant.c_qq, QQ);
				} else if (key2.equals("DEPT")) {
					System.out.println("部门是："+ value2);
					String dept = value2;
					map.put(Constant.c_dept, dept);
				} else if (key2.equals("MOBILE")) {
					System.out.println("手机是："+ value2);
					String mobile = value2;
					map.put(Constant.c_mobile_number, mobile);
				}else if (key2.equals("TIL")) {
					System.out.println("职务是："+ value2);
					String position = value2;
					map.put(Constant.c_job, position);
				}else if (key2.equals("TEL")) {
					// Every TEL field is appended with a trailing space, so TEL:123 and TEL:456
					// store "123 456 " as the office phone.
					String telStr = tmpBuilderSting.append(value2 + " ").toString();
					System.out.println("电话号码是："+ telStr);
					map.put(Constant.c_officephone, telStr);
				}else if (key2.equals("EMAIL")) {
					System.out.println("EMAIL是："+ value2);
					String email = value2;
					map.put(Constant.c_email, email);
				}else if (key2.equals("ADR")) {
					System.out.println("地址是："+ value2);
					// The address is split at commas only for printing, and the whole value is
					// stored.
					String address = value2;
					String[] center_value = value2.split(",");
					for(String string2:center_value){
						System.out.print("address="+string2);
					}
					map.put(Constant.c_address, address);
				}else if (key2.equals("COR")) {
					System.out.println("公司是："+ value2);
					String company = value2;
					map.put(Constant.c_company, company);
				}else if (key2.equals("URL")) {
					System.out.println("网址是："+ value2);
					String net = value2;
					map.put(Constant.c_website, net);
				}else if (key2.equals("FAX")) {
					System.out.println("传真是："+ value2);
					String fax = value2;
					map.put(Constant.c_fax, fax);
				}else if (key2.equals("DIV")) {
					System.out.println("微博是："+ value2);
					String weibo = value2;
					map.put(Constant.c_weibo, weibo);		
				}else if (key2.equals("NOTE")) {
					System.out.println("备注是："+ value2);
					String remark = value2;
					map.put(Constant.c_introduction, remark);
				}else if (key2.equals("BDAY")) {
					System.out.println("生日是："+ value2);
					String birthday = value2;
					map.put(Constant.c_birthday, birthday);
				}else if (key2.equals("ZIP")) {
					System.out.println("邮政编码是："+ value2);
					String zip = value2;
					map.put(Constant.c_zipcode, zip);
				}else if (key2.equals("NICKNAME")) {
					System.out.println("绰号是："+ value2);
				}else if (key2.equals("SOUND")) {
					System.out.println("发音是："+ value2.replace(",", ""));
				}}
		}else if (type[0].equals("BEGIN")) {
			// The substring skips the first 11 characters (the 5-letter tag plus 6) and the last
			// 9, which match the lengths of "BEGIN:VCARD" and "END:VCARD".
			String center = value.substring(type[0].length() + 6,
					value.length() - 9);
			// Lines are split on "\n" only, so with CRLF endings each value keeps a trailing "\r".
			// Lines without a colon are skipped; the others are split at their first colon, so a
			// value such as a web address keeps its own colons.
			String[] child_type = center.split("\n");
			for (String string:child_type) {
				System.out.println(string);
				if(!string.contains(":"))
					continue;
				String[] child_child_type = string.split(":", 2);
				String key2 = child_child_type[0];
				String value2 = "";
				if(child_child_type.length>=2){
					value2 = child_child_type[1];
				}
				System.out.println("key="+key2);
				
				// Semicolons in the structured name are removed, so "Doe;Jane;;;" becomes
				// "DoeJane"; N and FN both write the name, and whichever line comes later wins.
				if (key2.equals("N")) {
					if (value2.contains(";")) {
						value2 = value2.replace(";", "");
					} 
					System.out.println("姓名是："+ value2);
					String name = value2;
					map.put(Constant.c_name, name);
				} else if (key2.equals("FN")) {
					System.out.println("姓名是："+ value2);
					String name = value2;
					map.put(Constant.c_name, name);
				}else if (key2.equals("ADR")) {
					System.out.println("地址是："+ value2);
					String address = value2;
					map.put(Constant.c_address, address);
				}else if (key2.equals("TEL")) {
					// In this format a plain TEL goes to the mobile number entry, not the office
					// phone, and it accumulates like the others.
					String telStr = tmpBuilderSting.append(value2 + " ").toString();
					System.out.println("电话号码是："+ telStr);
					map.put(Constant.c_mobile_number, telStr);
				}else if (key2.equals("EMAIL")) {
					System.out.println("EMAIL是："+ value2);
					String email = value2;
					map.put(Constant.c_email, email);
				}else if (key2.contains(";")) {
					String[] key3 = key2.split(";");
					if(key3[0].equals("TEL")){
						String telStr = tmpBuilderSting.append(value2 + " ").toString();
						map.put(Constant.c_mobile_number, telStr);
						System.out.println("电话号码是："+ telStr);
						if(key3[key3.length-1].equals("FAX")){
							String fax = value2;
							map.put(Constant.c_fax, fax);
							System.out.println("传真是："+ value2);
						}
					}else if(key3[0].equals("EMAIL")){
						System.out.println("EMAIL是："+ value2);
						String email = value2;
						map.put(Constant.c_email, email);
					}
				}else if (key2.equals("TITLE")) {
					System.out.println("职位是："+ value2);
					// TITLE and ROLE share one builder with no separator, so TITLE:Manager then
					// ROLE:Sales stores "ManagerSales".
					String position = positionBuilder.append(value2 ).toString();
					map.put(Constant.c_job, position);
				}else if (key2.equals("NOTE")) {
					System.out.println("备注是："+ value2);
					String remark = value2;
					// Here NOTE is stored as the remark, while the MECARD branch stores it as the
					// introduction.
					map.put(Constant.c_remark, remark);
				}else if (key2.equals("ORG")) {
					if (value2.contains(";")) {
						// The limit of -1 keeps trailing empty parts, so "Acme;" still yields two
						// elements and ORG[1] exists. Only the first part is stored, as the
						// company.
						String[] ORG = value2.split(";", -1);
						System.out.println("公司是：" + ORG[0]);
						String Unit = ORG[0];
						map.put(Constant.c_company, Unit);
						System.out.println("部门是：" + ORG[1]);
					}else{
						String Unit = value2;
						map.put(Constant.c_company, Unit);
					}
				}else if (key2.equals("X-QQ")) {
					System.out.println("QQ是："+ value2);
					String QQ = value2;
					map.put(Constant.c_qq, QQ);
				}else if (key2.equals("X-ICQ")) {
					System.out.println("ICQ是："+ value2);
				}else if (key2.equals("LABEL")) {
					System.out.println("LABEL是："+ value2);
				}else if (key2.equals("URL")) {
					System.out.println("网址是："+ value2);
					String net = value2;
					map.put(Constant.c_website, net);
				}else if (key2.equals("NICKNAME")) {
					System.out.println("绰号是："+ value2);
				}else if (key2.equals("BDAY")) {
					System.out.println("生日是："+ value2);
					String birthday = value2;
					map.put(Constant.c_birthday, birthday);
				}else if (key2.equals("PHOTO")) {
					System.out.println("PHOTO是："+ value2);
				}else if (key2.equals("ROLE")) {
					String position = positionBuilder.append(value2 ).toString();
					map.put(Constant.c_job, position);
					System.out.println("职位是："+ value2);
				}
			}
		}
		else if (type[0].length() >= 2 && type[0].subSequence(2, type[0].length()).equals("CARD")) {
			String center = value.substring(type[0].length() + 1,
					value.length());
			String[] child_type = center.split(";");
			for (String string:child_type) {
				String[] child_child_type = string.split(":", 2);
				String key2 = child_child_type[0];
				String value2 = "";
				if(child_child_type.length>=2){
					value2 = child_child_type[1];
				}
				
				if (key2.equals("N")) {
					if (value2.contains(",")) {
						value2 = value2.replace(",", "");
					} 
					System.out.println("姓名是："+ value2);
					String name = value2;
					map.put(Constant.c_name, name);
				} else if (key2.equals("TIL")) {
					System.out.println("职务是："+ value2);
					String position = value2;
					map.put(Constant.c_job, position);
				}else if (key2.equals("M")) {
					// M and TEL each append to their own builder, so the mobile and office phone
					// entries hold every M, and every TEL, value seen so far.
					String mobileNumber = mobileBuilder.append(value2 + " ").toString();
					System.out.println("手机号码是："+ mobileNumber);
					map.put(Constant.c_mobile_number, mobileNumber);
				}else if (key2.equals("TEL")) {
					String telStr = tmpBuilderSting.append(value2 + " ").toString();
					System.out.println("电话号码是："+ telStr);
					map.put(Constant.c_officephone, telStr);
				}else if (key2.equals("EM")) {
					System.out.println("EMAIL是："+ value2);
					String email = value2;
					map.put(Constant.c_email, email);
				}else if (key2.equals("ADR")) {
					System.out.println("地址是："+ value2);
					String address = value2;
					String[] center_value = value2.split(",");
					for(String string2:center_value){
						System.out.print("address="+string2);
					}
					map.put("address", address);
				}else if (key2.equals("COR")) {
					System.out.println("公司是："+ value2);
					String company = value2;
					map.put(Constant.c_company, company);
				}else if (key2.equals("URL")) {
					System.out.println("网址是："+ value2);
					String net = value2;
					map.put(Constant.c_website, net);
				}else if (key2.equals("DIV")) {
					// In this format DIV fills the department, while in the MECARD branch it fills
					// the weibo entry.
					System.out.println("部门是："+ value2);
					String dept = value2;
					map.put(Constant.c_dept, dept);
				}else if (key2.equals("FAX")) {
					System.out.println("传真是："+ value2);
					String fax = value2;
					map.put(Constant.c_fax, fax);
				}else if (key2.equals("NOTE")) {
					System.out.println("备注是："+ value2);
					String remark = value2;
					map.put(Constant.c_remark, remark);
				}else if (key2.equals("BDAY")) {
					System.out.println("生日是："+ value2);
					String birthday = value2;
					map.put(Constant.c_birthday, birthday);
				}else if (key2.equals("ZIP")) {
					System.out.println("邮政编码是："+ value2);
					String zip = value2;
					map.put(Constant.c_zipcode, zip);
				}
			}
		}else {
			// Text with no recognised prefix is stored whole as the introduction, including text
			// that merely contains colons.
			map.put(Constant.c_introduction, value);
		}
		return map;
	}
}
