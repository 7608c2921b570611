/*
 * Shows the card folder: the saved cards are read from the SQLite card table through Utils, and
 * the user's own card is added as a header row, with the ieinCardMap card as a second header when
 * publicNum is 2. Typing in the search box re-queries the table on the column named by
 * Constant.defaultIndex and rebuilds the adapter. Touching the letter bar jumps to the first row
 * with that initial and flashes the overlay window. A long press reloads the row by its _id,
 * stores that id in sqlId and opens a menu to edit or delete the card. Started with the
 * "groupsSelect" action, the screen shows only one group's cards.
 */
package com.prinerex.supercard.cardfolder;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.input.CreateCardActivity;
import com.prinerex.supercard.cardfolder.adapter.CardFolderItemAdapter;
import com.prinerex.supercard.cardfolder.adapter.SyncImageLoader;
import com.prinerex.supercard.cardfolder.search.MyLetterListView;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.utils.BitmapCache;
import com.prinerex.supercard.utils.Utils;
import com.prinerex.supercard.utils.popupwindows.ActionItem;
import com.prinerex.supercard.utils.popupwindows.QuickAction;
import com.prinerex.supercard.utils.popupwindows.QuickAction.OnActionItemClickListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CardFolderActivity extends ParentActivity {
	private Button groups_btn;
	private ImageButton imageButton;
	public Context mContext;
	private EditText search_edit;
	private ListView card_folder_listView = null;
	private BaseAdapter adapter = null;
	private MyDatabaseHelper dbHelper;
	private Cursor cursor;
	/**
	 * 通过联系人分组后的group
	 */
	public static List<String> groupsList = null;
	// 添加是否已分组查询标志
	private boolean isSelect = false;
	private MyLetterListView letterListView;// 右边字母条
	private Handler handler;
	public TextView overlay;// 屏幕中心显示的字母显示框
	private TextView alpha;
	Map<String, Integer> alphaIndexer;
	String[] sections;
	private Button backBtn;
	private Intent intent;
	private QuickAction secondMQuickAction;
	private QuickAction mQuickAction;
	/**
	 * Index into list, with the header rows already subtracted, of the last long-pressed row; the
	 * delete action removes this index.
	 */
	private int position;

	private LayoutInflater mInflater;
	private Cursor selectCursor;
	/**
	 * Database _id of the last long-pressed card, set as a side effect of getMapByItem and read
	 * later by the quick-menu actions.
	 */
	private int sqlId;
	/**
	 * Base title text, captured once so that later calls append a fresh count instead of stacking
	 * counts.
	 */
	private String title;
	/**
	 * Rows currently shown. It is replaced on search and group selection, and the click handlers
	 * index into it after subtracting the header count.
	 */
	List<Map<String, Object>> list;
	Map<String, Object> map = null;
	/**
	 * Stays 0 unless my card exists; it is then what Utils.getPublicNum returns, and it is added
	 * to the title count.
	 */
	private int publicNum = 0;
	private Map<String, Object> myCardMap = new HashMap<String, Object>();
	private Map<String, Object> ieinCardMap;

	public OverlayThread overlayThread;

	private WindowManager windowManager;

	private Intent serviceIntent;

	private SyncImageLoader syncImageLoader;

	int lastItem = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_folder);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		syncImageLoader = new SyncImageLoader();
		// The overlay letter box is added to this window manager as a window of its own, outside
		// the activity layout.
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		overlayThread = new OverlayThread();
		handler = new Handler();
		mInflater = LayoutInflater.from(this);
		// 查询textview
		search_edit = (EditText) findViewById(R.id.search_edit);
		// 清除超找内容按钮
		imageButton = (ImageButton) findViewById(R.id.clear_img);
		// 返回按钮
		backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dbHelper = MyDatabaseHelper.getInstance(this, Constant.SQLITTE_NAME,
				Constant.SQLITE_VERSION);
		// 获取我的名片并显示到卡夹第一张
		myCardMap = Utils.getMyCardMap(dbHelper);

		// 获取惊喜夹中通过公众号获取的名片对象
		ieinCardMap = Utils.getIeinCardInfo(dbHelper);
		card_folder_listView = (ListView) findViewById(R.id.card_folder_listview);

		// Header rows exist only when my card exists; the second header is considered only inside
		// this branch.
		if (null != myCardMap && !myCardMap.isEmpty()) {
			// 把我的名片作为listview的headview,添加到卡夹
			View headerView = getHeaderView(myCardMap);
			card_folder_listView.addHeaderView(headerView);
			// 查询数据库中是否有下载名片
			publicNum = Utils.getPublicNum();
			if (publicNum == 2) { // 如果已经注册公众号
				// 把惊喜夹作为listview的headview第二个,添加到卡夹
				headerView = getHeaderView(ieinCardMap);
				headerView.setBackgroundResource(R.drawable.item);
				card_folder_listView.addHeaderView(headerView);
			}
			// The 2-pixel gray divider goes into whichever header was added last, separating the
			// headers from the card rows.
			TextView txtvLine = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 2);
			txtvLine.setBackgroundColor(Color.GRAY);
			txtvLine.setLayoutParams(params);
			LinearLayout ll = (LinearLayout) headerView
					.findViewById(R.id.ll_root);
			ll.addView(txtvLine);
		}

		// 监听清除搜索内容按钮
		imageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				search_edit.setText("");
				imageButton.setVisibility(View.GONE);
			}
		});

		// 获取全部名片信息
		list = Utils.getCardList(dbHelper);
		// The adapter must exist before refreshList runs, because refreshList calls
		// notifyDataSetChanged on it first.
		setAdapterToView(list);

		card_folder_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(mContext, LookCardActivity.class);

				// Positions count the header rows shown: my card, then the ieinCardMap card while
				// it is shown. With both, position 5 maps to list index 3.
				int headers = card_folder_listView.getHeaderViewsCount();
				if (position >= headers) {
					map = list.get(position - headers);
				} else if (position == 0) {
					map = myCardMap;
				} else {
					map = ieinCardMap;
				}

				intent.putExtra(Constant.CARD_MAP, (Serializable) map);
				intent.putExtra("position", position);
				CardFolderActivity.this.startActivity(intent);

			}
		});

		card_folder_listView.setOnScrollListener(new OnScrollListener() {
			// i holds the firstVisibleItem from the last onScroll call; start and end are updated
			// alongside it.
			int i = 0;
			int end;
			int start;

			// The parameter i is the scroll state, while this.i is the field holding the first
			// visible position.
			public void onScrollStateChanged(AbsListView view, int i) {
				System.out.println("i===========" + this.i);
				if (i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						&& list.size() > 0) {
					System.out.println(list.get(this.i)
							.get(Constant.defaultIndex).toString());
					overlay.setText(list.get(this.i)
							.get(Constant.defaultIndex).toString());
					overlay.setVisibility(View.VISIBLE);
					// Removing the pending hide before posting a new one keeps the overlay up
					// until 500 ms after the last trigger.
					handler.removeCallbacks(overlayThread);
					handler.postDelayed(overlayThread, 500);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				i = firstVisibleItem;
				start = firstVisibleItem;
				end = firstVisibleItem + visibleItemCount;
				// Clamps end to the last valid position: first 8, visible 5, total 12 gives 13,
				// which becomes 11.
				if (end >= totalItemCount) {
					end = totalItemCount - 1;
				}
			}
		});

		card_folder_listView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					Map<String, Object> map;

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						// Header rows get no menu and the press is left unconsumed.
						int headers = card_folder_listView.getHeaderViewsCount();
						if (position >= headers) {
							// getMapByItem also sets sqlId, which the menu actions read later, so
							// it must run before the menu is shown.
							map = getMapByItem(position - headers);
							CardFolderActivity.this.position = position
									- headers;// 记录当前卡片所在位置
							// These static lists are shared through Constant, so later screens see
							// the phone numbers and e-mails of the last long-pressed card.
							Constant.PHONE_SHOW_LIST = Utils
									.getPhoneListByMap(map);
							Constant.EMAIL_SHOW_LIST = Utils
									.getEmailListByMap(map);
							quickActionMenu(view);
							// the press is consumed, so lifting the finger opens no card
							return true;
						}
						return false;
					}

					// 长按后显示快捷菜单
					private void quickActionMenu(View view) {
						// The delete case matches index 1, so the delete item must stay the second
						// one added.
						ActionItem returnEditAction = new ActionItem();
						returnEditAction.setTitle("查看详情");
						returnEditAction.setIcon(CardFolderActivity.this
								.getResources().getDrawable(
										R.drawable.icon_return_edit));
						ActionItem deleteAction = new ActionItem();
						deleteAction.setTitle("删除");
						deleteAction.setIcon(CardFolderActivity.this
								.getResources().getDrawable(
										R.drawable.icon_delete));

						mQuickAction = new QuickAction(mContext);
						mQuickAction.addActionItem(returnEditAction);
						mQuickAction.addActionItem(deleteAction);
						mQuickAction
								.setOnActionItemClickListener(new OnActionItemClickListener() {

									@Override
									public void onItemClick(final int pos) {
										try {
											// 根据sqlite主键id查询该条记录在数据库中对应的值
											Cursor selectCursor = getCursorById(String
													.valueOf(sqlId));
											Constant.returnEditInfo = Utils
													.converCursorToList(
															selectCursor,
															Constant.defaultIndex,
															false);

											switch (pos) {
											// 查看详情、
											case Constant.POP_RETURN_EDIT:
												Intent intent = new Intent(
														mContext,
														CreateCardActivity.class);
												intent.putExtra(
														Constant.SAVE_TABLE_NAME,
														Constant.CARD_TABLE_NAME);
												// These static flags tell the started screen to edit
												// the existing row sqlId rather than create a new
												// one.
												Constant.isReturnEdit = true;
												Constant.editDataId = sqlId;
												CardFolderActivity.this
														.startActivity(intent);
												break;
											// 删除选择的数据
											case 1:
												// The delete runs on a background thread; its c_id
												// comes from the first reloaded row, and any
												// failure, such as a non-numeric c_id, is only
												// printed.
												Thread t = new Thread() {

													@Override
													public void run() {
														super.run();
														try {
															Utils.delete(
																	dbHelper.getReadableDatabase(),
																	Constant.CARD_TABLE_NAME,
																	sqlId,
																	Integer.parseInt((String) Constant.returnEditInfo
																			.get(0)
																			.get(Constant.c_id)));

														} catch (Exception e) {
															e.printStackTrace();
														}
													}

												};
												t.start();
												// The row is removed from the UI at once, without
												// waiting for the delete thread; the adapter holds
												// this same list object, so the notify shows the
												// removal and the title count drops by one.
												list.remove(CardFolderActivity.this.position);
												adapter.notifyDataSetChanged();
												setTitle();
												break;
											default:
												break;
											}
											// The cursor can be closed here because the delete
											// thread reads the already converted returnEditInfo,
											// not the cursor.
											if (selectCursor != null) {
												selectCursor.close();
											}
										} catch (Exception e) {
											// Any exception in either action shows the failure
											// message in the error color instead of crashing.
											Utils.showResult(
													CardFolderActivity.this,
													"操作失败",
													Constant.errorInfoColor);
											e.printStackTrace();
										}
									}
								});
						mQuickAction.show(view);
					}

				});
		if (selectCursor != null) {
			selectCursor.close();
		}
		addSearchEditTextEvent();
		// 对右侧字母条监听
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// 分组按钮
		groups_btn = (Button) findViewById(R.id.groups);
		groups_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GroupsActivity.class);
				startActivity(intent);
			}
		});
		// Rebuilds the adapter once more before the overlay window exists; the overlay is only
		// used later, by scroll and letter events.
		refreshList(list);
		initOverlay();

		intent = getIntent();
		// 从分组界面选择分组后，只显示该分组的名片
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals("groupsSelect")) {

			groupsList = Utils.getGroupsList(dbHelper);
			String group_name = intent.getStringExtra("groups_name");
			// The intent must carry groups_name; a missing extra makes this equals call throw
			// NullPointerException. The default group shows every card, and any other name filters
			// by c_group_name through a bound parameter.
			if (group_name.equals(Constant.DEFAULT_GROUP_NAME)) {
				cursor = dbHelper.getReadableDatabase().rawQuery(
						"select * from " + Constant.CARD_TABLE_NAME, null);
			} else {
				cursor = dbHelper.getReadableDatabase().rawQuery(
						"select * from " + Constant.CARD_TABLE_NAME
								+ " where " + Constant.c_group_name + "=?",
						new String[] { group_name });
			}

			list = Utils.converCursorToList(cursor, Constant.defaultIndex, false);

			// 刷新列表显示
			refreshList(list);
			isSelect = true;
		}
		// Called last so that the count reflects the final list, including the group filter.
		setTitle();
	}

	private void setTitle() {
		// 设置主界面顶部标题
		TextView txtvTitle = (TextView) findViewById(R.id.cust_title);
		if (null != txtvTitle) {
			if (TextUtils.isEmpty(title)) {
				title = txtvTitle.getText().toString();
			}
			// Example: a title reading "Cards", with publicNum 2 and 10 rows, shows "Cards(12)";
			// later calls reuse the saved "Cards".
			txtvTitle.setText(title + "(" + (publicNum + list.size()) + ")");
		}
	}

	// 用户显示我的名片和惊喜夹中的用户信息
	private View getHeaderView(Map<String, Object> map) {
		// Builds a stand-alone row, not a recycled one, from the same layout the card rows use.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.card_folder_listview_layout, null);

		TextView nameTextView = (TextView) headerView.findViewById(R.id.name);
		// Appending "" turns a missing value into the text "null" rather than throwing.
		nameTextView.setText(map.get(Constant.c_name) + "");

		TextView companyTextView = (TextView) headerView
				.findViewById(R.id.company);
		companyTextView.setText(map.get(Constant.c_company) + "");

		TextView mobileNumberTextView = (TextView) headerView
				.findViewById(R.id.mobile_number);
		mobileNumberTextView.setText(map.get(Constant.c_mobile_number) + "");

		ImageView imageView = (ImageView) headerView.findViewById(R.id.picture);
		imageView.setScaleType(ScaleType.FIT_XY);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inSampleSize 4, BitmapFactory decodes at a quarter of the width and height, so
		// there are 16 times fewer pixels.
		options.inSampleSize = 4;
		Drawable holderDrawable = new BitmapDrawable(BitmapFactory
				.decodeResource(MyApplication.getContext().getResources(),
						R.drawable.holder_card_contact_label, options));

		Drawable[] layers = new Drawable[2];
		// A null or empty image path falls back to the normal_card resource.
		if (null != map.get(Constant.c_image_path)
				&& !TextUtils
						.isEmpty(String.valueOf(map.get(Constant.c_image_path)))) {
			layers[0] = new BitmapDrawable(BitmapFactory.decodeFile(
					String.valueOf(map.get(Constant.c_image_path)), options));
		} else {
			layers[0] = getResources().getDrawable(R.drawable.normal_card);
		}
		layers[1] = holderDrawable;

		LayerDrawable la = new LayerDrawable(layers);
		// The card image is inset 3 px left, 5 top, 3 right and 3 bottom under the full-size
		// holder frame, so the frame shows around it.
		la.setLayerInset(0, 3, 5, 3, 3);
		la.setLayerInset(1, 0, 0, 0, 0);
		imageView.setImageDrawable(la);
		return headerView;
	}

	/**
	 * 使用LetterListView，设置adapter
	 * */
	private void setAdapterToView(final List<Map<String, Object>> list) {
		// The anonymous adapter keeps the list passed in, not the field; a later change to the
		// field is seen only after refreshList builds a new adapter.
		adapter = new CardFolderItemAdapter(this, card_folder_listView, list) {

			public void clean() {
				list.clear();
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				// Positions past the end return null instead of throwing.
				return position >= getCount() ? null : list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.card_folder_listview_layout, null);
				}
				Map<String, Object> map = list.get(position);

				// The position tag lets imageLoadListener find this row again with
				// findViewWithTag, and a recycled view is retagged here.
				convertView.setTag(position);
				ImageView picture = (ImageView) convertView
						.findViewById(R.id.picture);
				picture.setScaleType(ScaleType.FIT_XY);

				TextView name = (TextView) convertView.findViewById(R.id.name);
				TextView number = (TextView) convertView
						.findViewById(R.id.mobile_number);
				TextView company = (TextView) convertView
						.findViewById(R.id.company);
				name.setText((String) map.get(Constant.c_name));
				number.setText((String) map.get(Constant.c_mobile_number));
				company.setText((String) map.get(Constant.c_company));

				// The placeholder is set first so that a recycled row does not show the previous
				// card's image while the new one loads.
				Bitmap bitmap = BitmapCache.getInstance().getBitmapById(
						mContext, R.drawable.default_background, 1);
				picture.setImageBitmap(bitmap);

				// Loads asynchronously; the result arrives through imageLoadListener with the same
				// position.
				syncImageLoader.loadImage(position, // 数据源的第position个位置
						String.valueOf(map.get(Constant.c_image_path)),// 第position个位置上的图片的路径
						imageLoadListener);

				// Positions 1, 3, 5 and so on get the item background.
				if ((position + 1) % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.item);
				}
				return convertView;
			}
		};

		card_folder_listView.setAdapter(adapter);
	}

	/**
	 * 给EditText添加addTextChangedListener事件
	 * */
	private void addSearchEditTextEvent() {

		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					imageButton.setVisibility(View.VISIBLE);
				} else {
					imageButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchText = search_edit.getText().toString();

				// When the search column is mobile_number, the keyboard switches to phone input.
				if (Constant.defaultIndex.equals("mobile_number")) {
					// 将查询框中的input类型设置为电话号码
					search_edit.setInputType(InputType.TYPE_CLASS_PHONE);
				}

				// 如果查询内容不为空
				if (!searchText.trim().equals("")) {
					// If Utils.isConSpeCharacters returns false, a LIKE pattern without wildcards
					// is used; it matches only rows whose column equals that fixed text.
					if (!Utils.isConSpeCharacters(searchText)) {
						cursor = dbHelper
								.getReadableDatabase()
								.rawQuery(
										"select * from card_info where "
												+ Constant.defaultIndex
												+ " like '你永远 也是查不到的'",
										null);
					} else {
						try {
							// The quhao index searches both area-code columns: "21" becomes
							// "%21%", and a row matches if either qu_hao1 or qu_hao2 contains it.
							if (Constant.defaultIndex.equals("quhao")) {
								cursor = dbHelper
										.getReadableDatabase()
										.rawQuery(
												"select * from card_info where qu_hao1 like ? or qu_hao2 like ?",
												new String[] {
														"%" + searchText + "%",
														"%" + searchText + "%" });
							} else {
								// The column name is concatenated from Constant.defaultIndex,
								// while the search text is bound as a parameter.
								cursor = dbHelper.getReadableDatabase()
										.rawQuery(
												"select * from card_info where "
														+ Constant.defaultIndex
														+ " like ?",
												new String[] { "%"
														+ searchText + "%" });
							}
						} catch (Exception e) {
							// If the query throws, cursor keeps its previous value, and that
							// cursor is what gets converted below.
							e.printStackTrace();
						}
					}

				} else {
					// Blank or whitespace-only text lists every card.
					cursor = dbHelper.getReadableDatabase().rawQuery(
							"select * from card_info", null);
				}

				// Replaces the field and rebuilds the adapter on it, so the click handlers index
				// the filtered rows.
				list = Utils.converCursorToList(cursor,
						Constant.defaultIndex, true);
				// 根据查询到的数据刷新列表
				refreshList(list);
			}

		});

	}

	/**
	 * 初始化汉语拼音首字母弹出提示框
	 * */
	private void initOverlay() {
		// 将overlay布局转化为view，不指定父容器
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// 宽高自适应的应用窗口，不获取焦点也不接收触摸，半透明
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// This window must be removed in onDestroy, because it is attached to the window manager,
		// not to the activity layout.
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onPause() {
		Constant.show = false;
		if (Constant.show == false) {
			groups_btn.setVisibility(View.VISIBLE);
		}
		// Dismisses any open menus on pause so they do not stay on screen over another activity.
		if (secondMQuickAction != null) {
			secondMQuickAction.dismiss();
		}
		if (mQuickAction != null) {
			mQuickAction.dismiss();
		}

		if (serviceIntent != null) {
			// 关闭服务
			stopService(serviceIntent);
		}

		super.onPause();
	}

	/**
	 * 刷新列表
	 * 
	 * @param list
	 */
	private void refreshList(List<Map<String, Object>> list) {
		// Notifies the current adapter and then replaces it with a new one bound to the given
		// list; adapter must already be non-null.
		adapter.notifyDataSetChanged();
		setAdapterToView(list);
	}

	/**
	 * 根据item获得对应的key-value-map
	 * 
	 * @param position
	 * @return
	 */
	private Map<String, Object> getMapByItem(int position) {
		Map<String, Object> map = null;
		// The position has no header offset; the row's _id is read and kept in sqlId for the menu
		// actions.
		sqlId = Integer.parseInt(String.valueOf(list.get(position).get("_id")));
		System.out.println("sqliteId=============" + sqlId);
		Cursor selectByIdCursor = getCursorById(String.valueOf(sqlId));

		// 将游标转化为list
		List<Map<String, Object>> list = Utils.converCursorToList(
				selectByIdCursor, Constant.defaultIndex, false);
		if (selectByIdCursor != null) {
			selectByIdCursor.close();
		}
		System.out.println("list=======" + list);

		// Returns null when no row has that _id.
		if (list.size() > 0) {
			map = list.get(0);
		}
		return map;
	}

	/**
	 * 根据_id获取指定的cursor
	 */
	private Cursor getCursorById(String _id) {
		// The cursor is also stored in the selectCursor field; callers close the returned cursor
		// themselves.
		selectCursor = dbHelper.getReadableDatabase().rawQuery(
				"select * from " + Constant.CARD_TABLE_NAME
						+ " where _id=?", new String[] { _id });
		System.out.println("大小事：" + selectCursor.getCount());
		return selectCursor;
	}

	/**
	 * 根据列表条目动态设置字母序
	 * */
	private String getAlpha(String str) {
		String s;
		// Null or blank text groups under "#".
		if (str == null) {
			s = "#";
		} else if (str.trim().length() == 0) {
			s = "#";
		} else {
			String firstCharacter = str.trim().substring(0, 1);
			firstCharacter = Utils.cn2FirstSpell(firstCharacter);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			// The whole conversion result is kept if it is all letters: "zh" gives "ZH". Otherwise
			// the raw first character is returned.
			if (pattern.matcher(firstCharacter).matches()) {
				s = firstCharacter.toUpperCase();
			} else {
				s = str.trim().substring(0, 1);
			}
		}
		return s;
	}

	@Override
	public void onDestroy() {
		// Unregisters from the application's activity list before the cursor, menu and overlay are
		// released.
		MyApplication.activityList.remove(this);
		super.onDestroy();
		if (cursor != null) {
			cursor.close();
		}
		if (mQuickAction != null) {
			mQuickAction.dismiss();
		}
		if (overlay != null) {
			// Removes the overlay window that initOverlay added to the window manager.
			windowManager.removeView(overlay);
		}
	}

	class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			int num = 0;
			// num resets on every non-matching row, so the selection moves to the start of each
			// run of matching rows and ends on the last run. For initials A, B, B, A, A with s
			// "A", it selects 0 and then 3, plus the header count.
			for (int i = 0; i < list.size(); i++) {
				String currentStr = getAlpha((String) list.get(i).get(
						Constant.defaultIndex));
				if (!currentStr.toUpperCase().equals(s)) {
					num = 0;
				}
				if (currentStr.toUpperCase().equals(s) && num == 0) {
					card_folder_listView.setSelection(i
							+ card_folder_listView.getHeaderViewsCount());
					num++;
				}
			}
			// Hides the overlay 500 ms after the last letter touch.
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 500);
		}
	}

	// 设置overlay不可见
	class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	// 异步加载图片
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			// Finds the row still tagged with this position; if it has scrolled away or been
			// retagged, the image is dropped.
			View view = card_folder_listView.findViewWithTag(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.picture);
				iv.setScaleType(ScaleType.FIT_XY);

				Drawable holderDrawable = new BitmapDrawable(BitmapFactory
						.decodeResource(MyApplication.getContext()
								.getResources(),
								R.drawable.holder_card_contact_label));
				// The loaded image sits under the holder frame with the same insets as the header
				// rows.
				Drawable[] layers = { drawable, holderDrawable };

				LayerDrawable la = new LayerDrawable(layers);
				la.setLayerInset(0, 3, 5, 3, 3);
				la.setLayerInset(1, 0, 0, 0, 0);
				iv.setImageDrawable(la);

			}
		}

		@Override
		public void onError(Integer t) {
		}
	};
}
