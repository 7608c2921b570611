/*
 * Orders objects by China-locale Collator order, reducing the result to -1, 0 or 1; a fresh
 * Collator is fetched on every compare call.
 */
package com.prinerex.supercard.utils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class ChineseCharComp implements Comparator {

	/**
	 * 按中文字典顺序比较：A比B“小”返回-1，A比B“大”返回1，相等返回0
	 */

	public int compare(Object o1, Object o2) {

		// 实例化一个Collator类对象，设置成中文类型！

		Collator myCollator = Collator.getInstance(Locale.CHINA);

		// 调用compare方法来比较字符的字典顺序

		if (myCollator.compare(o1, o2) < 0)
			return -1;

		else if (myCollator.compare(o1, o2) > 0)
			return 1;

		else
			return 0;

	}

}
