/*
 * Hosts the card editor: it builds the text blocks, logo and background from a card map, taken
 * from the launching intent or from the database, and hands them to the EditorView in ev.
 * Slide-out menu callbacks change the selected sprite and copy font size and color offsets back
 * into mapCardInfo. Image picks, camera capture with crop, text edits and template choices return
 * through onActivityResult and a capture broadcast, and each replaces the logo, the background or
 * the card map. Saving runs in SaveTask, which renders the canvas and logo to files, writes the
 * map to the table named by the intent or to the MyCard table, then requests a sync and finishes.
 * The color picker is a separate window added to the WindowManager, and closeColorPicker removes
 * it; onDestroy calls it along with recycling bitmaps and unregistering the receiver.
 */
package com.prinerex.supercard.editor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.addinfo.formwork.SelectFormWorkActivity;
import com.prinerex.supercard.addinfo.formwork.ShowFormWorkActivity;
import com.prinerex.supercard.addinfo.input.CreateCardActivity;
import com.prinerex.supercard.bean.CameraBean;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.editor.sprites.BaseSprite;
import com.prinerex.supercard.editor.sprites.BgSprite;
import com.prinerex.supercard.editor.sprites.ImageSprite;
import com.prinerex.supercard.editor.sprites.TextSprite;
import com.prinerex.supercard.editor.surface.EditorView;
import com.prinerex.supercard.editor.view.ColorPickerView;
import com.prinerex.supercard.editor.view.SliderMenuView;
import com.prinerex.supercard.utils.BitmapUtil;
import com.prinerex.supercard.utils.FileUtil;
import com.prinerex.supercard.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorActivity extends ParentActivity {

	private SliderMenuView sl_editor_menu;

	private WindowManager mWindowManager;

	private ColorPickerView cpv;

	private WindowManager.LayoutParams lp;

	/**
	 * Index of the alignment the next press of the alignment option applies: 0 is normal, 1
	 * center, 2 opposite. It starts at 1 because initData sets ALIGN_NORMAL, so the first press
	 * centers the text.
	 */
	private int alignCount = 1;

	private EditorView ev;

	private SaveTask saveTask;

	/**
	 * Maps for the company and contact lines; initCardInfo clears and refills this list and passes
	 * it to setTextData.
	 */
	List<Map<String, String>> textData = new ArrayList<Map<String, String>>();

	/**
	 * Maps for the name, department and mobile lines, built the same way and passed to
	 * setTextTitle.
	 */
	List<Map<String, String>> textTitle = new ArrayList<Map<String, String>>();

	/**
	 * Logo loaded by the capture broadcast, kept in a field so onDestroy can recycle it.
	 */
	private Bitmap captureBmp = null;

	// 默认LOGO宽
	private int normalLogoWidth = 0;

	// 默认LOGO高
	private int normalLogoHeight = 0;

	/**
	 * Card fields keyed by Constant column names. Menu callbacks write font size offsets and
	 * colors back into it, and saveCard adds the image paths before storing it.
	 */
	private Map<String, Object> mapCardInfo;

	private MyDatabaseHelper dbHelper;

	/**
	 * Temporary file the image library writes the picked logo into; saveCard renames it to the
	 * head path, and onDestroy deletes it if it is still there.
	 */
	private File choiecFile;

	/**
	 * Set once a new logo has been picked or cropped; saveCard then writes a new head image, and
	 * after an update SaveTask deletes the old one.
	 */
	private boolean isChangeHead = false;

	/**
	 * Decides how saveCard stores a new logo: true renames choiecFile, false encodes the current
	 * logo as JPEG.
	 */
	private boolean isOpenImgLibChoice = false;

	public static final String KEY_DATA_LIST = "KEY_DATA_LIST";

	public static final String KEY_CHOICE_FILE_PATH = "KEY_CHOICE_FILE_PATH";

	public static final String KEY_CHOICE_TEMPLATE_ID = "KEY_CHOICE_TEMPLATE_ID";

	/**
	 * Stopped in onDestroy when it is non-null.
	 */
	private Intent asynDataIntent;

	public static final int REQUEST_CHOICE_LOGO_CODE = 11;

	public static final int REQUEST_CHOICE_BG_CODE = 12;

	public static final int REQUEST_EDIT_CODE = 13;

	public static final int REQUEST_CAPTURE_LOGO_CODE = 14;

	public static final int REQUEST_CAPTURE_CROP_CODE = 15;

	public static final int REQUEST_CHOICE_TEMPLATE_CODE = 16;

	/**
	 * Handled by receiver, which onCreate registers and onDestroy unregisters.
	 */
	public static final String ACTION_ON_CAPTURE_SUCCESS = "com.prinerex.supercard.editor.ui.EditorActivity.receiver";

	/**
	 * Result code from Utils.insertOrUpdateCardInfo. saveCard sets it on the worker thread, and
	 * onPostExecute reads it to choose the sync add, the sync update or the already-exists
	 * message.
	 */
	String DO_UPDATE_OR_ADD_OR_HAS_OR_ERR = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("-----启动EditorActivity", "----启动EditorActivity");
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.editor);
		// Default logo size from dimension resources, rounded to whole pixels and passed to the
		// view in initData.
		normalLogoWidth = Math.round(getResources().getDimension(
				R.dimen.head_img_width));
		normalLogoHeight = Math.round(getResources().getDimension(
				R.dimen.head_img_height));
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		choiecFile = FileUtil.checkDir(Constant.CARD_HEAD_PATH
				+ Constant.CARD_HEAD_FILE_TEM_NAME);
		dbHelper = MyDatabaseHelper.getInstance(this, Constant.SQLITTE_NAME,
				Constant.SQLITE_VERSION);
		// A design request from CreateCardActivity carries its own card map; otherwise the stored
		// own card is read. mapCardInfo has to be set before initData, because initCardInfo reads
		// it at once.
		if (getIntent().hasExtra(CreateCardActivity.KEY_MY_CARD_DESIGN)
				&& getIntent().getBooleanExtra(CreateCardActivity.KEY_MY_CARD_DESIGN, false)) {
			mapCardInfo = (Map<String, Object>) getIntent()
					.getSerializableExtra(Constant.MyCARD_MAP);
		} else {
			mapCardInfo = Utils.getMyCardMap(dbHelper);
		}

		// initMenu runs first so sl_editor_menu is set before the selection listener installed in
		// initData can use it.
		initMenu();
		initData();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_ON_CAPTURE_SUCCESS);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, intentFilter);
	}

	public void initData() {
		ev = (EditorView) findViewById(R.id.editorView);
		ev.setEditorListener(new EditorView.EditorListener() {

			// Called when a sprite is tapped; the return value says whether a menu is now shown.
			// An unselected sprite hides the menu, and a selected one opens the menu for its type.
			@Override
			public boolean onSelectedSprite(BaseSprite selectedSprite) {
				if (cpv != null) {
					// 点击选择其他元素则关闭上个元素的选择框
					closeColorPicker();
				}
				boolean isShowMenu = true;
				if (!selectedSprite.isSelected) {
					// 没有点中的文字图片则隐藏菜单
					if (sl_editor_menu.isShowMenu()) {
						sl_editor_menu.hideMenu();
					}
					isShowMenu = false;
				} else {
					if (selectedSprite instanceof TextSprite) {
						for (Map<String, String> map : selectedSprite.textData) {
							// Only the first text map sets the slider, centering the offset on
							// half the slider max. With an initial size of 24, a current size of
							// 26 and a max of 20: 26 - 24 + 10 = 12. onChangeSize reverses this.
							int initSize = Integer.parseInt(map.get(
									TextSprite.KEY_TEXT_INIT_SIZE).toString());

							int currentSize = Integer.parseInt(map.get(
									TextSprite.KEY_TEXT_SIZE).toString());
							int progress = currentSize - initSize
									+ (sl_editor_menu.getTextSizeMaxProcess() / 2);
							sl_editor_menu.showTextMenu(progress);
							break;
						}
					} else if (selectedSprite instanceof ImageSprite) {
						sl_editor_menu.showImgMenu();
					} else if (selectedSprite instanceof BgSprite) {
						// The add-logo option is offered only while the logo is deleted.
						if (ev.isLogoDeleted()) {
							sl_editor_menu.showBgMenu();
						} else {
							sl_editor_menu.showBgMenuWithOutAddLogoItem();
						}
					}
				}
				return isShowMenu;
			}
		});
		// initCardInfo needs ev, so it must follow the findViewById above.
		initCardInfo();
		ev.setRectCanvas(getScreenRect());
		ev.setLogoWidth(normalLogoWidth);
		ev.setLogoHeight(normalLogoHeight);
		// A stored head path is used only when that file exists and is not empty; with no stored
		// path the bundled head drawable is used. A stored path whose file is missing leaves the
		// logo unset here.
		if (mapCardInfo.containsKey(Constant.c_head_image_path)
				&& mapCardInfo.get(Constant.c_head_image_path) != null
				&& !TextUtils.isEmpty(mapCardInfo.get(Constant.c_head_image_path)
						.toString())) {
			String headPath = "" + mapCardInfo.get(Constant.c_head_image_path);
			Log.d("-----读取数据库头像路径", headPath + "|||");
			File file = new File(headPath);
			if (file.exists() && file.length() > 0) {
				Log.d("----读取头像", headPath + "");
				ev.setBmpLogo(
						BitmapUtil.getRoundedCornerBitmap(
								BitmapFactory.decodeFile(headPath), false),
						headPath);
			}
		} else {
			ev.setBmpLogo(
					BitmapUtil.getRoundedCornerBitmap(BitmapFactory
							.decodeResource(getResources(), R.drawable.head_img),
							false), R.drawable.head_img);
		}
		ev.setPointColor(Color.BLUE);
		// The default background is the normal card drawable, recorded by its resource id.
		ev.setBmpBg(
				BitmapFactory.decodeResource(getResources(), R.drawable.normal_card),
				R.drawable.normal_card);
		ev.setBorderWidth(2);
		ev.setBorderColor(Color.BLACK);
		ev.setAlignmentOnly(Layout.Alignment.ALIGN_NORMAL);
	}

	/**
	 * Rebuilds both text lists from mapCardInfo. Stored sizes are offsets added to a dimension
	 * base: with a title base of 30 and c_font1_size 4, the name is drawn at 34, while its initial
	 * size stays 30. Font1 color and offset drive the title block, and font2 drive the data block.
	 * Each optional field is added only when present and non-empty, with its label in front.
	 */
	public void initCardInfo() {
		textTitle.clear();
		textData.clear();
		// Integer.parseInt throws if any of these four entries is missing or not a number, so the
		// map must hold numeric values for them.
		int tempColor1 = Integer.parseInt("" + mapCardInfo.get(Constant.c_font1_textcolor));
		int tempColor2 = Integer.parseInt("" + mapCardInfo.get(Constant.c_font2_textcolor));
		int tempSize1 = Integer.parseInt("" + mapCardInfo.get(Constant.c_font1_size));
		int tempSize2 = Integer.parseInt("" + mapCardInfo.get(Constant.c_font2_size));
		int initTitleTextSize = Math.round(getResources().getDimension(
				R.dimen.textSize));
		int initDefaultTextSize = Math.round(getResources().getDimension(
				R.dimen.default_textSize));

		int titleSize1 = initTitleTextSize + tempSize1;
		int normalSize1 = initDefaultTextSize + tempSize1; 
		int titleSize2 = initTitleTextSize + tempSize2; 
		int normalSize2 = initDefaultTextSize + tempSize2; 

		// Name and company are bold with a 1.2 line span and use the title base; the other lines
		// use the default base.
		textTitle.add(getText("" + mapCardInfo.get(Constant.c_name), tempColor1, titleSize1,
				true, 1.2f, Constant.c_name, initTitleTextSize));
		if (mapCardInfo.containsKey(Constant.c_dept)
				&& mapCardInfo.get(Constant.c_dept) != null
				&& !TextUtils.isEmpty(mapCardInfo.get(Constant.c_dept)
						.toString())) {
			textTitle.add(getText("" + mapCardInfo.get(Constant.c_dept), tempColor1,
					normalSize1, false, 1.0f, Constant.c_dept, initDefaultTextSize));
		}
		textTitle.add(getText("" + mapCardInfo.get(Constant.c_mobile_number), tempColor1,
				normalSize1, false, 1.0f, Constant.c_mobile_number, initDefaultTextSize));
		textData.add(getText("" + mapCardInfo.get(Constant.c_company), tempColor2,
				titleSize2, true, 1.2f, Constant.c_company, initTitleTextSize));
		if (mapCardInfo.containsKey(Constant.c_address)
				&& mapCardInfo.get(Constant.c_address) != null
				&& !TextUtils.isEmpty(mapCardInfo.get(Constant.c_address)
						.toString())) {
			textData.add(getText("地址: " + mapCardInfo.get(Constant.c_address), tempColor2,
					normalSize2, false, 1.1f, Constant.c_address, initDefaultTextSize));
		}
		if (mapCardInfo.containsKey(Constant.c_officephone)
				&& mapCardInfo.get(Constant.c_officephone) != null
				&& !TextUtils.isEmpty(mapCardInfo.get(Constant.c_officephone)
						.toString())) {
			textData.add(getText("电话: " + mapCardInfo.get(Constant.c_officephone),
					tempColor2, normalSize2, false, 1.1f, Constant.c_officephone, initDefaultTextSize));
		}
		if (mapCardInfo.containsKey(Constant.c_fax)
				&& mapCardInfo.get(Constant.c_fax) != null
				&& !TextUtils.isEmpty(mapCardInfo.get(Constant.c_fax)
						.toString())) {
			textData.add(getText("传真: " + mapCardInfo.get(Constant.c_fax), tempColor2,
					normalSize2, false, 1.1f, Constant.c_fax, initDefaultTextSize));
		}
		if (mapCardInfo.containsKey(Constant.c_email)
				&& mapCardInfo.get(Constant.c_email) != null
				&& !TextUtils.isEmpty(mapCardInfo.get(Constant.c_email)
						.toString())) {
			textData.add(getText("邮箱: " + mapCardInfo.get(Constant.c_email),
					tempColor2, normalSize2, false, 1.1f, Constant.c_email, initDefaultTextSize));
		}
		if (mapCardInfo.containsKey(Constant.c_website)
				&& mapCardInfo.get(Constant.c_website) != null
				&& !TextUtils.isEmpty(mapCardInfo.get(Constant.c_website)
						.toString())) {
			textData.add(getText("网址: " + mapCardInfo.get(Constant.c_website), tempColor2,
					normalSize2, false, 1.1f, Constant.c_website, initDefaultTextSize));
		}
		if (mapCardInfo.containsKey(Constant.c_qq)
				&& mapCardInfo.get(Constant.c_qq) != null
				&& !TextUtils.isEmpty(mapCardInfo.get(Constant.c_qq).toString())) {
			textData.add(getText("QQ: " + mapCardInfo.get(Constant.c_qq), tempColor2,
					normalSize2, false, 1.1f, Constant.c_qq, initDefaultTextSize));
		}
		if (mapCardInfo.containsKey(Constant.c_msn)
				&& mapCardInfo.get(Constant.c_msn) != null
				&& !TextUtils
						.isEmpty(mapCardInfo.get(Constant.c_msn).toString())) {
			textData.add(getText("MSN: " + mapCardInfo.get(Constant.c_msn), tempColor2,
					normalSize2, false, 1.1f, Constant.c_msn, initDefaultTextSize));
		}
		// The hidden-data list is reset to empty on every rebuild.
		ev.setTextData(textData);
		ev.setTextTitle(textTitle);
		ev.setHideData(new ArrayList<Map<String, String>>());
	}

	/**
	 * 初始化滑出菜单
	 */
	public void initMenu() {
		sl_editor_menu = (SliderMenuView) findViewById(R.id.sl_editor_menu);
		// Each option acts on ev's selected sprite or starts another activity whose result comes
		// back in onActivityResult.
		sl_editor_menu.setOnOptionClickListener(new SliderMenuView.OnOptionClickListener() {

			@Override
			public void onAlignMentChanged(View v) {
				// Applies the alignment for the current index, then advances the index modulo 3.
				// Starting from 1, presses cycle center, opposite, normal, center.
				switch (alignCount) {
				case 0:
					ev.setAlignment(Layout.Alignment.ALIGN_NORMAL);
					break;
				case 1:
					ev.setAlignment(Layout.Alignment.ALIGN_CENTER);
					break;
				case 2:
					ev.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
					break;
				}
				alignCount = (++alignCount) % 3;
			}

			@Override
			public void onChangeColor(View v) {
				// Works as a toggle, so a second press closes an open picker. A text sprite starts
				// the picker at its textColor, and the background at ev's background color.
				if (cpv != null && cpv.isShow()) {
					closeColorPicker();
				} else {
					if (!ev.getSelectedSprite().textData.isEmpty()) {
						showColorPicker(ev.getSelectedSprite().textColor);
					} else if (ev.getSelectedSprite() instanceof BgSprite) {
						showColorPicker(ev.getBgColor());
					}
				}
			}

			@Override
			public void onChangeSize(View v, int progress) {

				// Turns the centered slider position back into a signed offset: with max 20,
				// progress 12 gives +2, and every text map's size becomes its initial size plus 2.
				// The same offset goes into mapCardInfo, matching how initCardInfo adds it to the
				// base size.
				int textSize = progress - (((SeekBar) v).getMax() / 2);
				BaseSprite sprite = ev.getSelectedSprite();
				if (sprite != null) {
					for (Map<String, String> map : sprite.textData) {
						int initSize = Integer.parseInt(map.get(
								TextSprite.KEY_TEXT_INIT_SIZE).toString());
						map.put(TextSprite.KEY_TEXT_SIZE, (initSize + textSize)
								+ "");
					}

					// TAG_BLOCK_ONE selects the font1 keys, which drive textTitle (name, dept,
					// mobile). TAG_BLOCK_TWO selects the font2 keys, which drive textData (company
					// and contact lines). Any other tag leaves mapCardInfo unchanged.
					if (sprite.tag.equals(BaseSprite.TAG_BLOCK_ONE)) {
						mapCardInfo.put(Constant.c_font1_size, textSize);
					} else if (sprite.tag.equals(BaseSprite.TAG_BLOCK_TWO)) {
						mapCardInfo.put(Constant.c_font2_size, textSize);
					}
				}
			}

			@Override
			public void onChoiceLogo(View v) {
				// The image library is told to write into choiecFile; under
				// REQUEST_CHOICE_LOGO_CODE the result is read back from that path.
				Intent choiceLogoIntent = openImgLib(new File(
						choiecFile.getAbsolutePath()));
				startActivityForResult(
						Intent.createChooser(choiceLogoIntent, null),
						REQUEST_CHOICE_LOGO_CODE);

			}

			@Override
			public void onChoiceTemplate(View v) {
				Intent intent = new Intent(EditorActivity.this,
						SelectFormWorkActivity.class);
				// The template screens read the static Constant flags set below; the chosen
				// template comes back in KEY_CHOICE_TEMPLATE_ID.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction(ShowFormWorkActivity.ACTION_CHOICE_TEMPLATE);
				Constant.isSaveMyCardTable = true;
				Constant.isSelectTemplate = true;
				Constant.isFromMain = true;
				startActivityForResult(intent, REQUEST_CHOICE_TEMPLATE_CODE);
			}

			@Override
			public boolean onShowMenu() {
				// The slider may open the menu only when no sprite is selected or the selected one
				// is not marked selected.
				return ev.getSelectedSprite() == null||!ev.getSelectedSprite().isSelected;
			}

			@Override
			public boolean onHideMenu() {
				return false;
			}

			@Override
			public void onAddLogo(View v) {
				// Only the first ImageSprite is restored, and the add item is hidden because a
				// logo now exists.
				for (BaseSprite sprite : ev.getListSprites()) {
					if (sprite instanceof ImageSprite) {
						sprite.isDeleted = false;
						ev.setLogoDeleted(false);
						sl_editor_menu.hideAddItem();
						break;
					}
				}
			}

			@Override
			public void onDelete(View v) {
				// Marks the first ImageSprite deleted instead of removing it, then clears the
				// selection and hides the menu; onAddLogo reverses this.
				for (BaseSprite sprite : ev.getListSprites()) {
					if (sprite instanceof ImageSprite) {
						sprite.isDeleted = true;
						ev.setLogoDeleted(true);
						ev.setSelectedSprite(null);
						sl_editor_menu.hideMenu();
						break;
					}
				}
			}

			@Override
			public void onCapture(View v) {
				// The camera result is passed on to a crop step in onActivityResult.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_CAPTURE_LOGO_CODE);
			}

			@Override
			public void onSave(View v) {
			}

			@Override
			public void onHorizontalTurn(View v) {
				// Flips only a background sprite that has a bitmap; the bitmap BitmapUtil returns
				// replaces bs.bmp.
				if (ev.getSelectedSprite() instanceof BgSprite) {
					BgSprite bs = (BgSprite) ev.getSelectedSprite();
					if (bs.bmp != null) {
						bs.bmp = BitmapUtil.horizontalTurn(bs.bmp);
					}
				}

			}

			@Override
			public void onVerticalTurn(View v) {
				if (ev.getSelectedSprite() instanceof BgSprite) {
					BgSprite bs = (BgSprite) ev.getSelectedSprite();
					if (bs.bmp != null) {
						bs.bmp = BitmapUtil.verticalTurn(bs.bmp);
					}
				}

			}

			@Override
			public void onEdit(View v) {
				Intent intent = new Intent(EditorActivity.this,
						CreateCardActivity.class);
				// Sends the current map as a Serializable; the edited map returns under
				// REQUEST_EDIT_CODE.
				intent.setAction(Constant.EDITOR_TEXT_MODIFY);
				intent.putExtra(Constant.MyCARD_MAP,
						(Serializable) mapCardInfo);
				Constant.isEditData = true;
				startActivityForResult(intent, REQUEST_EDIT_CODE);
			}

			@Override
			public void onChangeScreenDirection(View v) {
				// Switches orientation and swaps the canvas bounds: portrait makes the canvas
				// SCREEN_WIDTH wide, landscape SCREEN_HEIGHT wide. Setting the current alignment
				// again makes the view apply it to the new bounds. If no orientation was requested
				// yet, neither branch matches and nothing changes.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					Rect rect = ev.getRectCanvas();
					rect.bottom = Constant.SCREEN_HEIGHT;
					rect.right = Constant.SCREEN_WIDTH;
					ev.setRectCanvas(rect);
					ev.setAlignment(ev
							.getAlignment());
				} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					Rect rect = ev.getRectCanvas();
					rect.right = Constant.SCREEN_HEIGHT;
					rect.bottom = Constant.SCREEN_WIDTH;
					ev.setRectCanvas(rect);
					ev.setAlignment(ev
							.getAlignment());
				}

			}

		});

	}

	/**
	 * Builds one text map with every value stored as a string. A color of 0 becomes Color.BLACK,
	 * so a missing stored color shows black text. initTextSize is kept so later size changes stay
	 * relative to it.
	 */
	public Map<String, String> getText(String text, int color, int textSize,
			boolean isBold, float lineSpan, String flag, int initTextSize) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TextSprite.KEY_TEXT_COLOR, (color == 0 ? Color.BLACK : color)
				+ "");
		map.put(TextSprite.KEY_TEXT_CONTENT, text + "");
		map.put(TextSprite.KEY_TEXT_SIZE, textSize + "");
		map.put(TextSprite.KEY_TEXT_INIT_SIZE, initTextSize + "");
		map.put(TextSprite.KEY_TEXT_BOLD, isBold + "");
		map.put(TextSprite.KEY_TEXT_LINE_SPAN, lineSpan + "");
		map.put(TextSprite.KEY_TEXT_FLAG, flag);
		return map;
	}

	/**
	 * 获取屏幕数据
	 * 
	 * @return
	 */
	public Rect getScreenRect() {
		// The default display's width and height are for the current orientation, in pixels.
		WindowManager wm = getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		int width = wm.getDefaultDisplay().getWidth();
		return new Rect(0, 0, width, height);
	}

	/**
	 * Saves the old color and the sprite's bitmap first, so onClose can undo the previews that
	 * onColorHover applies.
	 */
	private void showColorPicker(int color) {
		final int oldColor = color;
		final BaseSprite preSeletedSprite = ev.getSelectedSprite();
		final Bitmap oldBgBmp = preSeletedSprite != null ? preSeletedSprite.bmp
				: null;
		cpv = new ColorPickerView(this, getWindowWidth(), getWindowHeight(),
				color, 5);
		cpv.setOnColorPickerControlListener(new ColorPickerView.OnColorPickerControlListener() {

			@Override
			public void onMove(float lastX, float lastY, float nowX, float nowY) {
				// Adds the drag deltas to the window offset; with LEFT|TOP gravity, x and y count
				// from the top-left of the screen.
				lp.x += nowX;
				lp.y += nowY;
				mWindowManager.updateViewLayout(cpv, lp);
			}

			// A confirmed pick applies the color for good and closes the picker.
			@Override
			public void colorChanged(int color) {
				// 从颜色获得选择框获得颜色
				changeColor(color);
				closeColorPicker();
			}

			// Closing without a pick gives text back its old color, unless that color was 0, and
			// gives a background back its old bitmap.
			@Override
			public void onClose() {
				closeColorPicker();
				if (preSeletedSprite != null) {
					if (preSeletedSprite instanceof TextSprite) {
						if (oldColor != 0) {
							changeColor(oldColor);
						}
					} else if (preSeletedSprite instanceof BgSprite) {
						if (oldBgBmp != null) {
							preSeletedSprite.bmp = oldBgBmp;
						}
					}
				}
			}

			// Hovering previews the color on the selected sprite at once.
			@Override
			public void onColorHover(int color) {
				// 颜色悬停背景变色
				changeColor(color);
			}
		});
		// FLAG_NOT_FOCUSABLE keeps key input with the activity while the picker floats above it.
		lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.width = cpv.getPickerWidth();
		lp.height = cpv.getPickerHeight();
		// The view stays in the window manager until closeColorPicker removes it.
		mWindowManager.addView(cpv, lp);
		cpv.setShow(true);
	}

	/**
	 * For a TextSprite, sets the color on every text map and copies it into the font1 or font2
	 * color by tag. For a background, sets a solid color. Other sprite types are left unchanged.
	 */
	private void changeColor(int color) {
		if (ev.getSelectedSprite() instanceof TextSprite) {
			for (Map<String, String> map : ev.getSelectedSprite().textData) {
				map.put(TextSprite.KEY_TEXT_COLOR, color + "");
			}  
			if(ev.getSelectedSprite().tag != null){
				if (ev.getSelectedSprite().tag.equals(BaseSprite.TAG_BLOCK_ONE)) {
					mapCardInfo.put(Constant.c_font1_textcolor, color);
				} else if (ev.getSelectedSprite().tag.equals(BaseSprite.TAG_BLOCK_TWO)) {
					mapCardInfo.put(Constant.c_font2_textcolor, color);
				}
			}
		} else if (ev.getSelectedSprite() instanceof BgSprite) {
			ev.setBgColor(color);
		}
	}

	public int getWindowWidth() {
		WindowManager wm = getWindowManager();
		return wm.getDefaultDisplay().getWidth();
	}

	public int getWindowHeight() {
		WindowManager wm = getWindowManager();
		return wm.getDefaultDisplay().getHeight();
	}

	private void closeColorPicker() {
		// Removes only a picker that is shown and then clears cpv, so callers can call this
		// freely, and onChangeColor opens a new picker on its next press.
		if (cpv != null && mWindowManager != null && cpv.isShow()) {
			mWindowManager.removeView(cpv);
			cpv = null;
		}
	}

	@Override
	protected void onDestroy() {
		saveTask = null;  
		ev.stopTask();
		Log.d("----关闭EditorActivity", "--卸载广播");
		// Deletes the temporary logo file. After saveCard has renamed it, nothing is left at this
		// path, so nothing is deleted.
		if (choiecFile != null && choiecFile.isFile()) {
			choiecFile.delete();
		}
		if(ev != null){
			// Bitmaps are recycled and then cleared from the view, so a freed bitmap is never
			// drawn.
			if (ev.getBmpBg() != null && !ev.getBmpBg().isRecycled()) {
				ev.getBmpBg().recycle();
				ev.setBmpBg(null, "");
			}
			if (ev.getBmpLogo() != null && !ev.getBmpLogo().isRecycled()) {
				ev.getBmpLogo().recycle();
				ev.setBmpLogo(null, "");
			}	
		}
		if (asynDataIntent != null) {
			stopService(asynDataIntent);
		}
		if (captureBmp != null && !captureBmp.isRecycled()) {
			captureBmp.recycle();
			captureBmp = null;
		}
		closeColorPicker();
		// Must match the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (ACTION_ON_CAPTURE_SUCCESS.equals(action)) {
					Log.d("---拍照完成广播", "拍照完成广播");
					// Drawable.createFromPath returns null when loading fails; the cast then
					// throws, and the catch below keeps the current logo.
					Drawable drawableLogo = Drawable
							.createFromPath(CameraBean.tempImgPath);
					captureBmp = ((BitmapDrawable) drawableLogo).getBitmap();
					ev.setBmpLogo(captureBmp, CameraBean.tempImgPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				switch (requestCode) {
				// The picked image is read from choiecFile and rounded. Both flags are set so
				// saveCard renames that file to the head path.
				case REQUEST_CHOICE_LOGO_CODE:
					if (choiecFile != null && choiecFile.isFile()
							&& choiecFile.length() > 0) {
						Drawable drawableLogo = Drawable
								.createFromPath(choiecFile.getAbsolutePath());
						if (drawableLogo != null) {
							ev.setBmpLogo(
									BitmapUtil
											.getRoundedCornerBitmap(
													((BitmapDrawable) drawableLogo)
															.getBitmap(), false),
									choiecFile.getAbsolutePath());
							isChangeHead = true;
							isOpenImgLibChoice = true;
						}
					}
					break;
				case REQUEST_CHOICE_BG_CODE:
					// The picked background is read from the same temporary file.
					Drawable drawableBg = Drawable
							.createFromPath(choiecFile.getAbsolutePath());
					ev.setBmpBg(
							((BitmapDrawable) drawableBg).getBitmap(),
							choiecFile.getAbsolutePath());
					break;
				// Replaces the whole card map with the edited one and rebuilds both text blocks.
				case REQUEST_EDIT_CODE:
					if (data != null) {
						mapCardInfo = (Map<String, Object>) data
								.getSerializableExtra(Constant.MyCARD_MAP);
						initCardInfo();
					}
					break;
				case REQUEST_CAPTURE_LOGO_CODE:

					// The camera's "data" extra goes to the system crop action, which returns a
					// square of a sixth of the screen width as "data": for a width of 720 that is
					// 120 by 120 pixels.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setType("image/*");
					intent.putExtra("data", (Parcelable) data.getParcelableExtra("data"));
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", Constant.SCREEN_WIDTH / 6);
					intent.putExtra("outputY", Constant.SCREEN_WIDTH / 6);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, REQUEST_CAPTURE_CROP_CODE);
					break;
				// A cropped logo has no file, so its path is empty, and isOpenImgLibChoice is
				// false so saveCard encodes the logo as JPEG.
				case REQUEST_CAPTURE_CROP_CODE:
					ev.setBmpLogo(
							BitmapUtil
									.getRoundedCornerBitmap(
											(Bitmap) data.getParcelableExtra("data"),
											false), "");
					isChangeHead = true;
					isOpenImgLibChoice = false;
					break;
				case REQUEST_CHOICE_TEMPLATE_CODE:
					if (data != null) {
						// -1 means no template was returned; any other value is a drawable
						// resource id used as the background.
						int templateId = data.getIntExtra(
								KEY_CHOICE_TEMPLATE_ID, -1);
						if (templateId != -1) {
							ev.setBmpBg(BitmapFactory.decodeResource(
									getResources(), templateId), templateId);
							// For the commerce template at index 5 of template_bgArr, every text
							// color is set to -1, which as an ARGB int is opaque white, the same
							// value as Color.WHITE.
							if (Constant.isCommerce
									&& templateId == Constant.template_bgArr[5]) {
								for (BaseSprite sprite : ev.getListSprites()) {
									for (Map<String, String> map : sprite.textData) {
										map.put(TextSprite.KEY_TEXT_COLOR, "-1");
									}
								}
							}

						}
					}
					break;
				}
			} catch (Exception e) {
				// Any failure in these branches, such as a null drawable or a missing extra, shows
				// a retry message instead of crashing.
				Utils.showResult(this, "操作失败,请重试", Constant.errorInfoColor);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a progress dialog, saves on a worker thread, then reports on the UI thread, requests a
	 * sync and finishes. Errors in doInBackground are kept in exception instead of thrown, so
	 * onPostExecute can report them.
	 */
	class SaveTask extends AsyncTask<Void, Integer, Void> {

		Exception exception;
		boolean isFirst = false;
		String oldImgPath = "";
		String oldHeadPath = "";

		@Override
		protected void onPreExecute() {
			showPrgd("正在保存,请稍候...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// No stored own card means this is the first card, so onPostExecute then opens
				// MainActivity.
				Map<String, Object> map = Utils.getMyCardMap(dbHelper);
				if (map == null || map.isEmpty()) {
					isFirst = true;
				}
				try{
					// For an existing record, the old card and head image paths are read from the
					// target table so they can be deleted after an update. A missing or
					// non-numeric id ends in the catch, and the save goes on as a new card.
					int _id = Integer.parseInt(String.valueOf(mapCardInfo.get(Constant._id)));
					if(_id != 0){
						SQLiteDatabase db =  MyDatabaseHelper.getInstance(EditorActivity.this,Constant.SQLITTE_NAME,Constant.SQLITE_VERSION).getWritableDatabase();
						if(getIntent().hasExtra(Constant.SAVE_TABLE_NAME) && !TextUtils.isEmpty(getIntent().getStringExtra(Constant.SAVE_TABLE_NAME))){
							String tableName = getIntent().getStringExtra(Constant.SAVE_TABLE_NAME);
							oldImgPath = Utils.selectImagePathByIdOrCid(db, Constant.c_image_path,tableName , Constant._id, _id);  
							oldHeadPath = Utils.selectImagePathByIdOrCid(db, Constant.c_head_image_path,tableName , Constant._id, _id);
						}
					}
				}catch(Exception e){
					Log.w("----新创建名片", "无法转换ID");
					e.printStackTrace();
				}
				
				saveCard();
				
				// Old files are deleted only after an update, and the old head only when a new
				// head was written.
				if(Constant.SYNC_MOD.equals(DO_UPDATE_OR_ADD_OR_HAS_OR_ERR)){
					File f = new File(oldImgPath);
					if(f != null && f.exists()){
						f.delete();
					}
					
					if(isChangeHead == true){
						File f1 = new File(oldHeadPath);
						if(f1!= null && f1.exists()){
							f1.delete();
						}
					}
				}

			} catch (Exception e) {
				exception = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			shutdownPrg();
			// A failed save shows a message and leaves the activity open.
			if (exception != null) {
				Utils.showResult(EditorActivity.this, "保存失败",
						Constant.errorInfoColor);
				exception.printStackTrace();
			} else {
				// Sync requests pass the table name from the intent, which is null or empty when
				// the own card is saved.
				if(Constant.SYNC_ADD.equals(DO_UPDATE_OR_ADD_OR_HAS_OR_ERR)){
					System.out.println("发送添加数据的广播");  
					System.out.println(getIntent().getStringExtra(Constant.SAVE_TABLE_NAME) + "????????????????????????????");
					requestAsynData(getIntent().getStringExtra(Constant.SAVE_TABLE_NAME),mapCardInfo,Constant.SYNC_ADD);
				}else if(Constant.SYNC_MOD.equals(DO_UPDATE_OR_ADD_OR_HAS_OR_ERR)){
					System.out.println("发送更新数据的广播"); 
					// After an update of my own card, the card map is reloaded from the MyCard
					// table before the sync request is sent.
					String table = getIntent().getStringExtra(Constant.SAVE_TABLE_NAME);
					if (TextUtils.isEmpty(table) || Constant.MY_CARD_TABLE_NAME.equals(table)) {
						mapCardInfo = Utils.getMyCardMap(dbHelper);
					}
					System.out.println(getIntent().getStringExtra(Constant.SAVE_TABLE_NAME) + "????????????????????????????");
					requestAsynData(getIntent().getStringExtra(Constant.SAVE_TABLE_NAME),mapCardInfo,Constant.SYNC_MOD);
				}else if(Constant.INSERT_HAS_CARD.equals(DO_UPDATE_OR_ADD_OR_HAS_OR_ERR)){
					Utils.showResult(EditorActivity.this, "该名片已经存在您的名片夹中...", Constant.warnInfoColor); 
				}
				
				// When Constant.isHasCard is true, the success message is left out.
				if(!Constant.isHasCard){
					Utils.showResult(EditorActivity.this, "保存成功", Constant.warnInfoColor);
				}
				if (isFirst) {
					Intent intent = new Intent(EditorActivity.this,
							MainActivity.class);
					intent.setAction(Constant.ADDINFO_SAVE);
					startActivity(intent);
				}
				
				// Every path without an error closes the editor.
				finish();
			}
		}
	}

	/**
	 * Renders the card and logo to files, copies background, font and QR code data into
	 * mapCardInfo, and inserts or updates the row. It runs on SaveTask's worker thread, and any
	 * exception is passed on to SaveTask.
	 */
	private void saveCard() throws Exception {
		Constant.imageIsChange = true;
		// Pauses the view's task before the canvas is drawn to a file.
		ev.pauseTask();
		String path = Constant.CARD_IMAGE_PATH + Utils.getFileName("");
		// 保存卡片图片
		int angle = 0;
		// A landscape card is saved rotated by 90 degrees, a portrait card by 0.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			angle = 90;
		} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			angle = 0;
		}
		Bitmap b = ev.saveCanvasToFile(path, 100, Bitmap.CompressFormat.PNG, true, angle);
		// Only the written file is needed, so the returned bitmap is recycled at once.
		b.recycle();
		String headPath = Constant.CARD_HEAD_PATH + Utils.getFileName("");

		Log.d("-----头像路径", headPath + "|||");
		// 保存头像
		if (isChangeHead) {
			// A picked file is moved to the head path as it is; a cropped or captured logo is
			// encoded from the view as JPEG.
			if (isOpenImgLibChoice) {
				choiecFile.renameTo(new File(headPath));
			} else {
				ev.saveLogoToFile(headPath, 100, Bitmap.CompressFormat.JPEG);
			}
			mapCardInfo.put(Constant.c_head_image_path, headPath);
		} 
		Log.d("-----删除头像临时文件", choiecFile.getAbsolutePath() + "|||");

		// The new card image path always replaces the old one in the map.
		mapCardInfo.put(Constant.c_image_path, path);
		// =============卡片背景相关信息============
		for (BaseSprite sprite : ev.getListSprites()) {
			if (sprite instanceof BgSprite) {
				Log.d("----------------背景", "-----sprite.resType : "
						+ sprite.resType);
				// Only a solid-color background changes the map; the other kinds are only logged.
				switch (sprite.resType) {
				case BaseSprite.RESOURCES_FROM_ID:
					Log.d("----------------资源", sprite.bmpResId + "");
					break;
				case BaseSprite.RESOURCES_FROM_COLOR:
					Log.d("----------------纯色", sprite.bgColor + "");
					mapCardInfo.put(Constant.c_template_solidcolor,
							sprite.bgColor);
					break;
				case BaseSprite.RESOURCES_FROM_SDCARD:
					Log.d("----------------文件", sprite.bmpPath + "");
					break;
				default:
					break;
				}
			} else if (sprite instanceof ImageSprite) {
				Log.d("----------------LOGO", "-----sprite.resType : "
						+ sprite.resType);
				switch (sprite.resType) {
				case BaseSprite.RESOURCES_FROM_ID:
					Log.d("----------------资源", sprite.bmpResId + "");
					break;
				case BaseSprite.RESOURCES_FROM_COLOR:
					Log.d("----------------纯色", sprite.bgColor + "");
					break;
				case BaseSprite.RESOURCES_FROM_SDCARD:
					Log.d("----------------文件", sprite.bmpPath + "");
					break;
				default:
					break;
				}
			} else if (sprite instanceof TextSprite) {
				Log.d("----------------文字", "-----文字");
				int size = Integer.parseInt(sprite.textData.get(0).get(
						TextSprite.KEY_TEXT_SIZE));
				if (sprite.tag != null && sprite.tag
						.equals(12)) {
					mapCardInfo.put(
							Constant.c_font2_size,
							Math.round((size - getResources().getDimension(R.dimen.textSize))));
					mapCardInfo.put(Constant.c_font2_textcolor,
							sprite.textData.get(0).get(TextSprite.KEY_TEXT_COLOR));
				} else if (sprite.tag != null && sprite.tag
						.equals(11)) {
					mapCardInfo.put(
							Constant.c_font1_size,
							Math.round((size - getResources().getDimension(R.dimen.textSize))));
					mapCardInfo.put(Constant.c_font1_textcolor, sprite.textData
							.get(0).get(TextSprite.KEY_TEXT_COLOR));
				}
			}
		}

		MyDatabaseHelper dbHelper = MyDatabaseHelper.getInstance(this, Constant.SQLITTE_NAME, Constant.SQLITE_VERSION);
		// The old QR code path is read before a new one is generated, so the old image can be
		// deleted afterwards.
		String delQrCodeImagePath = ""+mapCardInfo.get(Constant.c_qrcode_image_path);
		String qrCodePath = "";
		if (mapCardInfo != null) {
			qrCodePath = Utils.getQrcodeImagePathByMap(mapCardInfo);
			Log.d("二维码名片路径：", qrCodePath);
		}
		mapCardInfo.put(Constant.c_qrcode_image_path, qrCodePath);
		
		if(!TextUtils.isEmpty(delQrCodeImagePath)){
			Utils.deleteBitmapByPath(delQrCodeImagePath);
		}

		// With a table name in the intent, the card is stored with c_is_me 0; otherwise it is
		// stored as the own card with IS_ME_CODE.
		if (getIntent().hasExtra(Constant.SAVE_TABLE_NAME)
				&& !TextUtils.isEmpty(getIntent().getStringExtra(
						Constant.SAVE_TABLE_NAME))) {
			Log.d("---保存到表", getIntent().getStringExtra(
					Constant.SAVE_TABLE_NAME)
					+ "---");
			mapCardInfo.put(Constant.c_is_me, 0);
			DO_UPDATE_OR_ADD_OR_HAS_OR_ERR = Utils.insertOrUpdateCardInfo(
					dbHelper.getWritableDatabase(), getIntent()
							.getStringExtra(Constant.SAVE_TABLE_NAME),
					mapCardInfo);
		} else {
			Log.d("---保存到MyCard表", "---");
			mapCardInfo.put(Constant.c_is_me, Constant.IS_ME_CODE);
			System.out.println("**************************"+mapCardInfo);
			DO_UPDATE_OR_ADD_OR_HAS_OR_ERR = Utils.insertOrUpdateCardInfo(
					dbHelper.getWritableDatabase(), Constant.MY_CARD_TABLE_NAME,
					mapCardInfo);
		}

	}

	public void onBack(View v) {
		isGaveUpEdit();
	}

	public void onSave(View v) {
		saveTask = new SaveTask();
		saveTask.execute();
	}

	@Override
	public void onBackPressed() {
		isGaveUpEdit();
	}

	/**
	 * @desc 放弃编辑
	 */
	private void isGaveUpEdit() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("提示")
				.setMessage(getString(R.string.is_forgo_edit))
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void prgCancel() {
		if (saveTask != null && !saveTask.isCancelled()) {
			saveTask.cancel(true);
		}
	}

}
