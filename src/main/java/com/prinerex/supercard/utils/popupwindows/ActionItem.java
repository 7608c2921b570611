/*
 * Plain title and icon holder for a QuickAction entry; QuickAction reads both once when the item
 * is added, so later changes do not reach the menu.
 */
package com.prinerex.supercard.utils.popupwindows;

import android.graphics.drawable.Drawable;

/**
 * 快捷菜单的一项：标题和图标
 */
public class ActionItem {
	private String title;
	private Drawable icon;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
