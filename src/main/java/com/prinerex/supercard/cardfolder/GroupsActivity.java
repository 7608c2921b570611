/*
 * Shows the group names stored in the database as a list and lets the user add, rename, view or
 * delete a group. Tapping a row saves its position in the static field and parses the row's tag
 * into groups_id, then opens a popup menu whose handlers read both values later. createAdapter
 * builds the list adapter, and its getView re-queries the group table on every call to tag each
 * row with the _id of the record at the same position, so tags line up only if that query returns
 * rows in the list's order. Renaming rewrites the group name in both the card table and the group
 * table, while deleting removes the group row by id and moves its cards to the default group.
 */
package com.prinerex.supercard.cardfolder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.utils.Utils;
import com.prinerex.supercard.utils.popupwindows.ActionItem;
import com.prinerex.supercard.utils.popupwindows.QuickAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupsActivity extends ParentActivity {
	private Button add_group;
	private Button return_btn;
	private ListView groupsListView;
	private MyDatabaseHelper dbHelper;
	private List<String> groupsList;
	private String newGroupsName;
	/**
	 * Group table _id of the last tapped row, taken from the row view's tag; the delete action
	 * removes the group by this id, not by name.
	 */
	private int groups_id;
	/**
	 * Static, so its value is shared by every instance of this activity; it holds the index of the
	 * last tapped row and is read by the menu handlers after the popup closes.
	 */
	private static int position;
	private Context mContext = null;
	/**
	 * Last cursor opened by getView; it is closed there after each use and closed again in
	 * onDestroy if still set.
	 */
	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		setContentView(R.layout.groups_layout);
		add_group = (Button) findViewById(R.id.add_group);
		return_btn = (Button) findViewById(R.id.return_btn);
		groupsListView = (ListView) findViewById(R.id.groupsList);
		// 获取DbHelper
		dbHelper = MyDatabaseHelper.getInstance(this,
				Constant.SQLITTE_NAME, Constant.SQLITE_VERSION);
		// 显示分组列表
		groupsList = Utils.getGroupsList(dbHelper);
		final SimpleAdapter adapter = createAdapter(groupsList);
		groupsListView.setAdapter(adapter);

		groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before the menu opens, because the menu and dialog callbacks run later
				// and have no access to this parameter.
				GroupsActivity.position = position;
				if (view != null) {
					// getView stores an Integer _id as the tag, so toString then parseInt turns it
					// back into an int; if view is null, groups_id keeps its previous value.
					groups_id = Integer.parseInt(view.getTag().toString());
				}
				// 弹出菜单
				quickActionMenu(view);

			}

			private void quickActionMenu(View v) {
				final ActionItem lookAction = new ActionItem();
				lookAction.setTitle("查看分组成员");
				lookAction.setIcon(getResources().getDrawable(
						R.drawable.icon_look_groups));
				final ActionItem editAction = new ActionItem();
				editAction.setTitle("修改分组名");
				editAction.setIcon(getResources().getDrawable(
						R.drawable.icon_add_groups));
				final ActionItem deleteAction = new ActionItem();
				deleteAction.setTitle("删除该分组");
				deleteAction.setIcon(getResources().getDrawable(
						R.drawable.icon_delete_groups));
				QuickAction mQuickAction = new QuickAction(mContext);
				mQuickAction.addActionItem(lookAction);
				mQuickAction.addActionItem(editAction);
				mQuickAction.addActionItem(deleteAction);
				// 设置每一项的监听事件
				mQuickAction
						.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

							@Override
							public void onItemClick(int pos) {
								// pos is compared with the Constant menu codes, which must match
								// the order the three items were added: look, edit, delete.
								switch (pos) {
								case Constant.POP_LOOK_GROUP:
									Intent intent = new Intent(mContext,
											CardFolderActivity.class);
									intent.setAction("groupsSelect");
									intent.putExtra("groups_name",
											groupsList.get(position));
									// The position is sent as a String, not an int, so the
									// receiver must read it with getStringExtra.
									intent.putExtra("position", position+"");
									startActivity(intent);
									// This screen closes after handing off to the card folder.
									finish();
									break;
								case Constant.POP_EDIT_GROUP:
									// 弹出对话框
									final View groupsView = LayoutInflater
											.from(mContext).inflate(
													R.layout.groups_add_item,
													null, true);
									final EditText editText = (EditText) groupsView
											.findViewById(R.id.groups_add_item);
									// 设置hint提示
									editText.setHint(groupsList.get(position));
									new AlertDialog.Builder(mContext).setTitle("请输入新分组名")
											.setView(groupsView)
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// 获取输入的分组名
															newGroupsName = editText
																	.getText()
																	.toString();
															// Exact, case-sensitive comparison against every
															// listed name, including the group being renamed, so
															// renaming to the current name is also refused.
															for (int i = 0; i < groupsList
																	.size(); i++) {
																if (newGroupsName
																		.equals(groupsList
																				.get(i))) {
																	Utils.showResult(
																			mContext,
																			"对不起，该分组名已经存在",
																			Constant.errorInfoColor);
																	return;
																}
															}
															// The empty check runs after the duplicate check and
															// does not trim, so a name of only spaces is
															// accepted.
															if (!newGroupsName
																	.equals("")) {
																String oldGroupName = groupsList
																		.get(position);
																// The default group's name is fixed because deleting
																// another group moves its cards there by that name.
																if (oldGroupName
																		.equals(Constant.DEFAULT_GROUP_NAME)) {
																	Utils.showResult(
																			mContext,
																			"系统分组名不能修改",
																			Constant.errorInfoColor);
																} else {
																	// 修改名片表和分组表中的分组名
																	updateGroupsData(
																			dbHelper.getReadableDatabase(),
																			Constant.CARD_TABLE_NAME,
																			groupsList
																					.get(position),
																			newGroupsName);
																	// Cards are renamed first, using the same old name,
																	// so both tables keep matching on the group name
																	// string.
																	updateGroupsData(
																			dbHelper.getReadableDatabase(),
																			Constant.GROUP_TABLE_NAME,
																			oldGroupName,
																			newGroupsName);
																}
																// 刷新分组适配器
																groupsList = Utils.getGroupsList(dbHelper);
																final SimpleAdapter adapter = createAdapter(groupsList);
																groupsListView
																		.setAdapter(adapter);
																editText.setText("");
															} else {
																Utils.showResult(
																		mContext,
																		"对不起，你还没有输入新的分组名",
																		Constant.errorInfoColor);
															}
														}
													})
											.setNegativeButton("取消",
													new DialogInterface.OnClickListener()

													{
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

														}

													}).create().show();
									break;
								case Constant.POP_DELETE_GROUP:
									// The delete removes the group row by groups_id, but cards are
									// moved by this name; both come from the same tapped row.
									String oldGroupName = groupsList
											.get(position);
									if (oldGroupName
											.equals(Constant.DEFAULT_GROUP_NAME)) {
										Utils.showResult(mContext,
												"系统分组不能删除",
												Constant.errorInfoColor);
									} else {
										Utils.deleteGroupTable(
												dbHelper.getReadableDatabase(),
												Constant.GROUP_TABLE_NAME,
												groups_id);
										// 将原来的成员移到默认分组
										updateGroupsData(
												dbHelper.getReadableDatabase(),
												Constant.CARD_TABLE_NAME,
												oldGroupName,
												Constant.DEFAULT_GROUP_NAME);
										Utils.showResult(mContext, "删除成功",
												Constant.warnInfoColor);
									}
									// The screen closes in both branches, including when deleting
									// the default group was refused.
									finish();
									break;

								}

							}

							/**
							 * 更新分组名
							 * 
							 * @param db
							 * @param tableName
							 * @param oldGroupName
							 * @param newGroupName
							 */
							private void updateGroupsData(SQLiteDatabase db,
									String tableName, String oldGroupName,
									String newGroupName) {
								// Only the values are bound as parameters; the table and column
								// names are concatenated. For example, renaming "A" to "B" sets
								// every row whose group name is "A" to "B".
								db.execSQL("update " + tableName + " set "
										+ Constant.c_group_name + "=? where "
										+ Constant.c_group_name + "=?",
										new Object[] { newGroupName, oldGroupName });
							}
						});
				mQuickAction.show(v);

			}
		});
		add_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取要添加的新分组名称
				final View groupsView = LayoutInflater.from(mContext).inflate(
						R.layout.groups_add_item, null, true);
				final EditText editText = (EditText) groupsView
						.findViewById(R.id.groups_add_item);

				new AlertDialog.Builder(mContext).setTitle("请输入您要添加的分组名")
						.setView(groupsView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 获取输入的分组名
								newGroupsName = editText.getText().toString();
								for (int i = 0; i < groupsList.size(); i++) {
									if (newGroupsName.equals(groupsList.get(i))) {
										Utils.showResult(mContext,
												"对不起，该分组已经存在",
												Constant.errorInfoColor);
										return;
									}
								}
								if (!newGroupsName.equals("")) {
									// Adding to the in-memory list keeps later duplicate checks
									// current, while the adapter below is built from a fresh
									// database read.
									groupsList.add(newGroupsName);
									// 将输入的新分组名插入GroupTable表中
									Utils.insertDataInGroupTable(dbHelper
											.getReadableDatabase(), newGroupsName);
									// 重新获取分组列表
									final SimpleAdapter adapter = createAdapter(Utils
											.getGroupsList(dbHelper));
									groupsListView.setAdapter(adapter);
									editText.setText("");
								} else {
									Utils.showResult(mContext,
											"对不起，你还没有输入分组名",
											Constant.errorInfoColor);
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener()

						{
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();

			}
		});
		return_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 创建分组列表适配器
	 * 
	 * @param groupsList
	 */
	private SimpleAdapter createAdapter(List<String> groupsList) {
		// Each row map has one key, "groupName", which the adapter binds to the R.id.text view.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < groupsList.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("groupName", groupsList.get(i));
			items.add(item);

		}
		SimpleAdapter adapter = new SimpleAdapter(mContext, items,
				R.layout.groups_list_item_layout, new String[] { "groupName" },
				new int[] { R.id.text }) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Recycled row views are reused; a new one is inflated only when none is passed
				// in.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.groups_list_item_layout, null);
				}

				// 将分组表中对应记录的_id设为条目的tag
				cursor = dbHelper.getReadableDatabase().rawQuery(
						"select * from " + Constant.GROUP_TABLE_NAME, null);
				// moveToPosition fails when the table has fewer rows than position; the row then
				// keeps any tag left from an earlier use of a recycled view.
				if (cursor.moveToPosition(position)) {

					// The whole cursor is converted and then indexed by position; for position 2,
					// the third record's column 0 becomes the tag.
					List<Map<String, Object>> list = converCursorToList(cursor);
					int positionId = Integer.parseInt(list.get(position).get(
							"_id").toString());
					convertView.setTag(positionId);

				}
				if (cursor != null)
					cursor.close();

				// The parent adapter fills the group name into convertView and returns it.
				return super.getView(position, convertView, parent);

			}

			protected ArrayList<Map<String, Object>> converCursorToList(
					Cursor cursor) {
				ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

				int resultCounts = cursor.getCount();

				// When the cursor is empty or cannot move to its first row, an empty list is
				// returned, so callers must not index it.
				if (resultCounts == 0 || !cursor.moveToFirst()) {
					return result;
				}
				cursor.moveToFirst();
				for (int i = 0; i < resultCounts; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// Columns are read by index: column 0 is taken as _id and column 1 as the
					// group name, so the group table's column order matters.
					map.put("_id", cursor.getString(0));
					map.put("groups_name", cursor.getString(1));
					result.add(map);
					cursor.moveToNext();
				}
				return result;
			}
		};

		return adapter;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes this activity from the list that onCreate added it to, and closes the last
		// getView cursor if one is still set.
		MyApplication.activityList.remove(this);
		if (cursor != null)
			cursor.close();

	}

}
