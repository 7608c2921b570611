/*
 * Turns the recognised items of a scanned card into a map keyed by the Constant field names. It
 * starts from Utils.initMap and adds the shared Constant.imagePath. Each item's type label picks
 * the field for its trimmed content. Address, mobile, phone, company, fax and email fill numbered
 * slots in order, and items beyond the last slot are dropped. Other fields keep the last item
 * seen.
 */
package com.prinerex.supercard.utils;

import com.prinerex.supercard.addinfo.CardItem;
import com.prinerex.supercard.constant.Constant;

import java.util.HashMap;
import java.util.Map;

public class ScanUtil{

	public static Map<String,Object> getScanInfo(CardItem[] cardItem){
		Map<String, Object> map = new HashMap<String, Object>();
		//初始化背景设置
		Utils.initMap(map);
		map.put(Constant.c_image_path, Constant.imagePath);
		//读取其他内容的的扩展信息
		for (int i = 0; i < cardItem.length; i++) {
			// Items whose type label is null are skipped entirely.
			String itemstr = cardItem[i].GetItemTypeString();
			// 按返回值的名称对应写入map表
			if (itemstr != null) {//Detection Items
				// Gets the content of the elements of the trim
				cardItem[i].Content = cardItem[i].Content.trim();
				// Card designated group, key/value correspondence group
				if (itemstr.equals("名字")) {
					// Single-slot fields are overwritten, so with two name items the later one is
					// kept.
					map.put(Constant.c_name, cardItem[i].Content);
				}
				if (itemstr.equals("职务")) {
					map.put(Constant.c_job, cardItem[i].Content);
				}
				
				if (itemstr.equals("地址")) {
					// The slot checks call toString on the current value, so Utils.initMap must
					// have put a non-null value under every slot key. A slot counts as free when
					// its value trims to an empty string.
					if(map.get(Constant.c_address).toString().trim().equals("")){
						map.put(Constant.c_address, cardItem[i].Content);
					}else if(map.get(Constant.c_address2).toString().trim().equals("")){
						map.put(Constant.c_address2, cardItem[i].Content);
					}
				}
				if (itemstr.equals("手机")) {
					//手机
					if(map.get(Constant.c_mobile_number).toString().trim().equals("")){
						map.put(Constant.c_mobile_number, cardItem[i].Content);
					}else if(map.get(Constant.c_mobile_number2).toString().trim().equals("")){
						map.put(Constant.c_mobile_number2, cardItem[i].Content);
					}
				}
				
				//电话
				if (itemstr.equals("电话")) {
					// Phones use three slots: the first phone item fills the office phone, the
					// second the second slot and the third the third slot; a fourth is ignored.
					if(map.get(Constant.c_officephone).toString().trim().equals("")){
						map.put(Constant.c_officephone, cardItem[i].Content);
					}else if(map.get(Constant.c_officephone2).toString().trim().equals("")) {
						map.put(Constant.c_officephone2, cardItem[i].Content);
					}else if(map.get(Constant.c_officephone3).toString().trim().equals("")) {
						map.put(Constant.c_officephone3, cardItem[i].Content);
					}
				}
				//公司
				if (itemstr.equals("公司")) {
					if(map.get(Constant.c_company).toString().trim().equals("")){
						map.put(Constant.c_company, cardItem[i].Content);
					}else if(map.get(Constant.c_company2).toString().trim().equals("")) {
						map.put(Constant.c_company2, cardItem[i].Content);
					}else if(map.get(Constant.c_company3).toString().trim().equals("")) {
						map.put(Constant.c_company3, cardItem[i].Content);
					}
				}
				
				//传真
				if (itemstr.equals("传真")) {
					if(map.get(Constant.c_fax).toString().trim().equals("")){
						map.put(Constant.c_fax, cardItem[i].Content);
					}else if(map.get(Constant.c_fax2).toString().trim().equals("")) {
						map.put(Constant.c_fax2, cardItem[i].Content);
					}else if(map.get(Constant.c_fax3).toString().trim().equals("")) {
						map.put(Constant.c_fax3, cardItem[i].Content);
					}
				}
				
				//邮箱
				if (itemstr.equals("邮箱")) {
					if(map.get(Constant.c_email).toString().trim().equals("")){
						map.put(Constant.c_email, cardItem[i].Content);
					}else if(map.get(Constant.c_email2).toString().trim().equals("")) {
						map.put(Constant.c_email2, cardItem[i].Content);
					}
				}
				

				if (itemstr.equals("邮政编码")) {
					map.put(Constant.c_zipcode, cardItem[i].Content);
				}
				if (itemstr.equals("QQ")) {
					map.put(Constant.c_qq, cardItem[i].Content);
				}
				if (itemstr.equals("网站")) {
					map.put(Constant.c_website, cardItem[i].Content);
				}
				if (itemstr.equals("部门")) {
					map.put(Constant.c_dept, cardItem[i].Content);
				}
			}
		}
		// Each item's trimmed content has also been written back into the caller's CardItem
		// objects.
		return map;
	}
	
	
}
