/*
 * Base adapter for the card folder list that keeps the context, list view and row maps for
 * subclasses; the list is held by reference, not copied.
 */
package com.prinerex.supercard.cardfolder.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

/**
 * 名片夹列表的适配器基类，行视图由子类提供
 */
public abstract class CardFolderItemAdapter extends BaseAdapter {
	protected Context context;
	protected ListView listView;
	protected List<Map<String, Object>> list;

	public CardFolderItemAdapter(Context context, ListView listView,
			List<Map<String, Object>> list) {
		this.context = context;
		this.listView = listView;
		this.list = list;
	}
}
