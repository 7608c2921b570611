/*
 * Holds one recognised business-card field: its text, its kind as one of the CARD_* codes, and its
 * box position and size. It also maps that kind to a Chinese display label. Instances are plain
 * mutable records that callers fill field by field.
 */
package com.prinerex.supercard.addinfo;

public class CardItem {
	
	//卡片类型定义
	public static final int CARD_UNKNOWN = 0x0000;
	/**
	 * The codes are distinct powers of two, but GetItemTypeString matches exact values only, so a
	 * combined value such as CARD_PHONE|CARD_MOBILE (0x000C) gets an empty label.
	 */
	public static final int CARD_WEBSITE = 0x0001;	//网站
	public static final int CARD_MAIL	= 0x0002;	//邮箱
	public static final int CARD_PHONE	= 0x0004;	//电话
	public static final int CARD_MOBILE	= 0x0008;	//手机
	public static final int CARD_FAX	= 0x0010;	//传真
	public static final int CARD_POST   = 0x0040;	//编码
	public static final int CARD_ADDRESS = 0x0080;	//地址
	public static final int CARD_COM = 0x0100;		//公司
	public static final int CARD_BRANCH = 0x0200;	//部门
	public static final int CARD_JOB    = 0x0400;	//职称
	public static final int CARD_Name = 0x1000;		//姓名
	public static final int CARD_QQ = 0x2000;		//QQ
	//卡片类型结束

	public int PosX = 0;
	public int PosY = 0;
	public int Width = 0;
	public int Height = 0;
	
	public String Content = "";	//内容
	public int ContentType = 0; //内容类型
	
	//返回卡片内容类型字符串
	public String GetItemTypeString()
	{
		String resultString=""; 
		// CARD_UNKNOWN and any value without a case fall to default and return the empty string,
		// never null.
		switch (ContentType) {
		case CARD_COM:
			resultString ="公司";
			break;
		case CARD_Name:
			resultString ="名字";
			break;
		case CARD_BRANCH:
			resultString ="部门";
			break;
		case CARD_JOB:
			resultString ="职务";
			break;
		case CARD_POST:
			resultString ="邮政编码";
			break;
		case CARD_ADDRESS:
			resultString ="地址";
			break;
		case CARD_PHONE:
			resultString ="电话";
			break;
		case CARD_MAIL:
			resultString ="邮箱";
			break;
		case CARD_QQ:
			resultString ="QQ";
			break;
		case CARD_FAX:
			resultString ="传真";
			break;
		case CARD_WEBSITE:
			resultString ="网站";
			break;
		case CARD_MOBILE:
			resultString ="手机";
			break;
		default:
			break;
		}
		return resultString;
	}
	
	@Override
	public String toString() {
		return "CardItem [Content=" + Content + ", ContentType=" + ContentType
				+ ", Height=" + Height + ", PosX=" + PosX + ", PosY=" + PosY
				+ ", Width=" + Width + "]";
	}
}
