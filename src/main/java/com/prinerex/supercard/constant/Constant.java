/*
 * Gathers the card app's shared keys, storage locations, database schema text and process-wide
 * mutable state into static fields that any class can read or overwrite. The column-name strings
 * are concatenated into four CREATE TABLE statements when the class is initialised, so the schema
 * text is fixed at that moment. Flags, maps, lists and bitmaps here are plain static fields with
 * no locking, so one screen's writes are seen by every later reader in the same process. Nothing
 * resets them, so they keep their values until some caller reassigns them.
 */
package com.prinerex.supercard.constant;

import android.graphics.Bitmap;

import com.prinerex.supercard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members and no declared constructor; every field is reached as Constant.NAME
 * rather than through an instance.
 */
public class Constant {
    public static final String ADDINFO_SAVE = "ADDINFO_SAVE";
    public static final String TAB_TAG_MY_CARD = "tab_tag_my_card";
    public static final String TAB_TAG_CARD_FOLDER = "tab_tag_card_folder";
    public static final String TAB_TAG_SWAP = "tab_tag_swap";
    public static final String TAB_TAG_BACKUP = "tab_tag_backup";
    public static final String TAB_TAG_MORE = "tab_tag_more";
    public static final String IS_SHOW_TOP_TOAST = "IS_SHOW_TOP_TOAST";
    /**
     * Action string for broadcast intents, while the neighbouring EXEC_SYNC_ACTION, SYNC_TYPE and
     * SYNC_ADD/MOD/DOWN values are plain strings whose meaning comes from how callers pair them as
     * extra keys and values.
     */
    public static final String ACTION_RECEIVER = "com.prinerex.supercard.SyncDataBrodercastReceiver";
    public static final String EXEC_SYNC_ACTION = "EXEC_SYNC_ACTION";
    public static final String SYNC_TYPE = "SYNC_TYPE";
    public static final String SYNC_ADD = "SYNC_ADD";
    public static final String SYNC_MOD = "SYNC_MOD";
    public static final String SYNC_DOWN = "SYNC_DOWN";
    public static final String SAVE_TABLE_NAME = "SAVE_TABLE_NAME";
    public static final String CARD_MAP = "CARD_MAP";
    public static final String LOGIN_ACTION = "LOGIN_ACTION";
    public static final String EXIT_ACTION = "EXIT";
    public static final String INSERT_HAS_CARD = "INSERT_HAS_CARD";
    public static final String EDITOR_TEXT_MODIFY = "EDITOR_TEXT_MODIFY";
    public static final int CARDFOLDER_RETURN_CODE = 89;
    /**
     * The following fields are mutable static slots rather than constants; they start as null
     * (objects) or false/0 (primitives) until some caller assigns them.
     */
    public static Map<String, Object> myCardMap;
    public static String[] groupsStr;
    public static List<Map<String, Object>> carteList;
    public static boolean isHasCard;
    public static String createtime;
    public static Map<String, Object> QrcodeMap;
    public static Map<String, Object> ImportInfoMap;
    public static List<Map<String, Object>> returnEditInfo;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    /**
     * Non-final defaults, so code that reads them gets whatever value was last assigned, not
     * necessarily the initial one.
     */
    public static int CARD_WIDTH = 480;
    public static int CARD_HEIGHT = 800;
    /**
     * Plain HashMaps created once at class load; entries stay until a caller removes them, since
     * no code here evicts or recycles the bitmaps.
     */
    public static Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
    public static Map<String, Bitmap> bitmapHeadMap = new HashMap<String, Bitmap>();
    public static Bitmap cameraBitmap;
    public static File file;
    /**
     * Each c_ field holds a string equal to its own name and serves both as a map key and as a
     * column name; these are not final, so a reassignment after class initialisation changes
     * lookups but not the SQL strings built below.
     */
    public static String c_client_id = "c_client_id";
    public static String c_id = "c_id";
    public static String _id = "_id";
    public static String c_name = "c_name";
    public static String c_company = "c_company";
    public static String c_company2 = "c_company2";
    public static String c_company3 = "c_company3";
    public static String c_dept = "c_dept";
    public static String c_job = "c_job";
    public static String c_officephone = "c_officephone";
    public static String c_officephone2 = "c_officephone2";
    public static String c_officephone3 = "c_officephone3";
    public static String c_mobile_number = "c_mobile_number";
    public static String c_mobile_number2 = "c_mobile_number2";
    public static String c_address = "c_address";
    public static String c_address2 = "c_address2";
    public static String c_email = "c_email";
    public static String c_email2 = "c_email2";
    public static String c_fax = "c_fax";
    public static String c_fax2 = "c_fax2";
    public static String c_fax3 = "c_fax3";
    public static String c_website = "c_website";
    public static String c_zipcode = "c_zipcode";
    public static String c_qq = "c_qq";
    public static String c_msn = "c_msn";
    public static String c_skype = "c_skype";
    public static String c_wangwang = "c_wangwang";
    public static String c_weibo = "c_weibo";
    public static String c_introduction = "c_introduction";
    public static String c_group_name = "c_group_name";
    public static String c_like = "c_like";
    public static String c_birthday = "c_birthday";
    public static String c_remark = "c_remark";
    public static String c_template_id = "c_template_id";
    public static String c_sex = "c_sex";
    public static String c_style_id = "c_style_id";
    public static String c_image_path = "c_image_path";
    public static String c_qrcode_image_path = "c_qrcode_image_path";
    public static String c_head_image_path = "c_head_image_path";
    public static String c_qrcode_data = "c_qrcode_data";
    public static String c_is_horizonta = "c_is_horizonta";
    public static String c_signatrue = "c_signatrue";
    public static String c_createtime = "c_createtime";
    public static String c_last_update = "c_last_update";
    public static String c_is_me = "c_is_me";
    public static String c_uid = "c_uid";
    public static String c_syn = "c_syn";
    public static String c_font1_size = "c_font1_size";
    public static String c_font1_textcolor = "c_font1_textcolor";
    public static String c_text1_backgroundcolor = "c_text1_backgroundcolor";
    public static String c_font1_fontname = "c_font1_fontname";
    public static String c_font2_size = "c_font2_size";
    public static String c_font2_textcolor = "c_font2_textcolor";
    public static String c_text2_backgroundcolor = "c_text2_backgroundcolor";
    public static String c_font2_fontname = "c_font2_fontname";
    public static String c_template_solidcolor = "c_template_solidcolor";
    public static String c_user_time = "c_user_time";
    public static String c_is_default = "c_is_default";
    /**
     * Exactly six drawable resource ids, so any index used with this array must fall in 0 to 5.
     */
    public static int[] template_bgArr = {R.drawable.template_bg1,
            R.drawable.template_bg2, R.drawable.template_bg3,
            R.drawable.template_bg4, R.drawable.template_bg5,
            R.drawable.template_bg6,};
    /**
     * Also six entries, parallel in length to template_bgArr, so the same 0 to 5 index range works
     * for both.
     */
    public static int[] shejiao_template_bgArr = {
            R.drawable.shejiao_template_bg1, R.drawable.shejiao_template_bg2,
            R.drawable.shejiao_template_bg3, R.drawable.shejiao_template_bg4,
            R.drawable.shejiao_template_bg5, R.drawable.shejiao_template_bg6,};
    public static boolean isSaveMyCardTable = false;
    public static String MyCARD_MAP = "MyCARD_MAP";
    /**
     * Table names used in the CREATE statements; SQLITTE_NAME further down holds the same text as
     * IEIN_CARD_TABLE_NAME.
     */
    public static String MY_CARD_TABLE_NAME = "my_card_info";
    public static String CARD_TABLE_NAME = "card_info";
    public static String IEIN_CARD_TABLE_NAME = "iein_card_info";
    public static String GROUP_TABLE_NAME = "groups_info";
    public static boolean isChangeQrCode = false;
    public static int POSITION_ID = 0;
    /**
     * Shared mutable lists created empty at class load; because they are static, additions persist
     * across screens until someone clears them.
     */
    public static List<String> PHONE_SHOW_LIST = new ArrayList<String>();
    public static List<String> EMAIL_SHOW_LIST = new ArrayList<String>();
    public static List<String> ADDRESS_SHOW_LIST = new ArrayList<String>();
    public static List<String> MOBILE_NUMBER_SHOW_LIST = new ArrayList<String>();
    /**
     * Storage paths written without a leading slash, so they resolve relative to the process's
     * working directory; the image subfolders all sit under CARD_IMAGE_PATH.
     */
    public static String FILE_PARENT_PATH = "mnt/sdcard/SuperCard";
    public static String CARD_IMAGE_PATH = "mnt/sdcard/SuperCard/image/";
    public static final String TWOCODE_PICTURE_PATH = "mnt/sdcard/SuperCard/image/towCode/";
    public static String CARD_HEAD_PATH = "mnt/sdcard/SuperCard/image/head/";
    public static String CARD_QRCODE_PATH = "mnt/sdcard/SuperCard/image/qrcode/";
    public static String CARD_HEAD_FILE_TEM_NAME = "templogo.jpg";
    public static int NEW_TOP = 0;
    public static int NEW_YPOS = 0;
    public static boolean isHorizontal = false;
    public static List<String> formWorkList = null;
    /**
     * Default group names; DEFAULT_GROUP_NAME below holds the same text as groups[0].
     */
    public static String[] groups = {"默认", "朋友", "同事"};
    public static boolean isWriterGrops = false;
    public static String DEFAULT_GROUP_NAME = "默认";
    public static boolean isEditData = false;
    /**
     * Initialised from Constant.c_name, which is declared earlier in the class, so it receives the
     * string "c_name" rather than null.
     */
    public static String defaultIndex = Constant.c_name;
    public static boolean show = false;
    public static int addGalleryNum = 0;
    public static boolean isInAnimation = true;
    public static boolean isWaitCheck = false;
    /**
     * The pairs below give 0 and 1 codes, but only the 0 codes are final; the 1 codes can be
     * reassigned at runtime.
     */
    public static final int IS_NO_SYN_CODE = 0;
    public static final int IS_NO_ME_CODE = 0;
    public static int IS_ME_CODE = 1;
    public static int IS_SYN_CODE = 1;
    /**
     * Coordinates kept as strings, starting at "0", rather than as numbers.
     */
    public static String longitude = "0";
    public static String Latitude = "0";
    public static String SQLITTE_NAME = "iein_card_info";
    /**
     * Non-final int; any code comparing against it sees the current value, which starts at 13.
     */
    public static int SQLITE_VERSION = 13;
    public static boolean isStandard = true;
    public static boolean isMyCard = false;
    /**
     * Three separate code sets that reuse the same small integers: group actions 0 to 2, contact
     * actions 0 to 5, and POP_RETURN_EDIT at 0, so a value only identifies an action within its
     * own set.
     */
    public static final int POP_LOOK_GROUP = 0;
    public static final int POP_EDIT_GROUP = 1;
    public static final int POP_DELETE_GROUP = 2;
    public static final int POP_CALL = 0;
    public static final int POP_SMS = 1;
    public static final int POP_EMAIL = 2;
    public static final int POP_LOCATION = 3;
    public static final int POP_TWOCODE = 4;
    public static final int POP_EDIT = 5;
    public static final int POP_RETURN_EDIT = 0;
    /**
     * Built by string concatenation during class initialisation, in textual order, using the
     * column fields above; a column field moved below this line would be read before its
     * initialiser runs and would insert the text "null". Only columns followed by a type clause
     * get one, e.g. the text runs "create table card_info(_id integer primary key
     * autoincrement,c_name,c_company,..." and "integer default 0" first appears after c_syn, so
     * the earlier columns have no declared type and SQLite gives them no type affinity. This table
     * alone ends with a c_user_time timestamp column that has a constant default.
     */
    public static String CREATE_TABLE_SQL = "create table "
            + Constant.CARD_TABLE_NAME
            + "(_id integer primary key autoincrement,"
            + Constant.c_name + "," + Constant.c_company + ","
            + Constant.c_company2 + "," + Constant.c_company3 + ","
            + Constant.c_dept + "," + Constant.c_job + ","
            + Constant.c_officephone + "," + Constant.c_officephone2 + ","
            + Constant.c_officephone3 + "," + Constant.c_mobile_number + ","
            + Constant.c_mobile_number2 + "," + Constant.c_address + ","
            + Constant.c_address2 + "," + Constant.c_email + ","
            + Constant.c_email2 + "," + Constant.c_fax + "," + Constant.c_fax2
            + "," + Constant.c_fax3 + "," + Constant.c_website + ","
            + Constant.c_zipcode + "," + Constant.c_qq + "," + Constant.c_msn
            + "," + Constant.c_skype + "," + Constant.c_wangwang + ","
            + Constant.c_weibo + "," + Constant.c_introduction + ","
            + Constant.c_group_name + "," + Constant.c_like + ","
            + Constant.c_birthday + "," + Constant.c_remark + ","
            + Constant.c_template_id + "," + Constant.c_sex + ","
            + Constant.c_style_id + "," + Constant.c_image_path + ","
            + Constant.c_qrcode_image_path + "," + Constant.c_head_image_path
            + "," + Constant.c_qrcode_data + "," + Constant.c_is_horizonta
            + "," + Constant.c_signatrue + "," + Constant.c_createtime + ","
            + Constant.c_last_update + "," + Constant.c_uid + ","
            + Constant.c_is_me + "," + Constant.c_id + "," + Constant.c_syn
            + " integer default 0," + Constant.c_font1_size + " integer  default 0,"
            + Constant.c_font1_textcolor + " integer  default 0,"
            + Constant.c_text1_backgroundcolor + " integer  default 0,"
            + Constant.c_font1_fontname + "," + Constant.c_font2_size + " integer  default 0,"
            + Constant.c_font2_textcolor + " integer  default 0,"
            + Constant.c_text2_backgroundcolor + " integer  default 0,"
            + Constant.c_font2_fontname + ","
            + Constant.c_template_solidcolor + " integer  default 0 ,"
            + Constant.c_user_time + " timestamp default '1970-01-01 00:00:00')";
    /**
     * Same column list and same concatenation order as CREATE_TABLE_SQL except that it stops after
     * c_template_solidcolor, so my_card_info has no c_user_time column; rows copied from card_info
     * must leave that field out.
     */
    public static String CREATE_MYCARD_TABLE_SQL = "create table "
            + Constant.MY_CARD_TABLE_NAME
            + "(_id integer primary key autoincrement,"
            + Constant.c_name + "," + Constant.c_company + ","
            + Constant.c_company2 + "," + Constant.c_company3 + ","
            + Constant.c_dept + "," + Constant.c_job + ","
            + Constant.c_officephone + "," + Constant.c_officephone2 + ","
            + Constant.c_officephone3 + "," + Constant.c_mobile_number + ","
            + Constant.c_mobile_number2 + "," + Constant.c_address + ","
            + Constant.c_address2 + "," + Constant.c_email + ","
            + Constant.c_email2 + "," + Constant.c_fax + "," + Constant.c_fax2
            + "," + Constant.c_fax3 + "," + Constant.c_website + ","
            + Constant.c_zipcode + "," + Constant.c_qq + "," + Constant.c_msn
            + "," + Constant.c_skype + "," + Constant.c_wangwang + ","
            + Constant.c_weibo + "," + Constant.c_introduction + ","
            + Constant.c_group_name + "," + Constant.c_like + ","
            + Constant.c_birthday + "," + Constant.c_remark + ","
            + Constant.c_template_id + "," + Constant.c_sex + ","
            + Constant.c_style_id + "," + Constant.c_image_path + ","
            + Constant.c_qrcode_image_path + "," + Constant.c_head_image_path
            + "," + Constant.c_qrcode_data + "," + Constant.c_is_horizonta
            + "," + Constant.c_signatrue + "," + Constant.c_createtime + ","
            + Constant.c_last_update + "," + Constant.c_uid + ","
            + Constant.c_is_me + "," + Constant.c_id + "," + Constant.c_syn
            + " integer default 0," + Constant.c_font1_size + " integer  default 0,"
            + Constant.c_font1_textcolor + " integer  default 0,"
            + Constant.c_text1_backgroundcolor + " integer  default 0,"
            + Constant.c_font1_fontname + "," + Constant.c_font2_size + " integer  default 0,"
            + Constant.c_font2_textcolor + " integer  default 0,"
            + Constant.c_text2_backgroundcolor + " integer  default 0,"
            + Constant.c_font2_fontname + ","
            + Constant.c_template_solidcolor + " integer  default 0)";
    /**
     * Same columns as CREATE_MYCARD_TABLE_SQL but for iein_card_info, again ending at
     * c_template_solidcolor without c_user_time.
     */
    public static String CREATE_IEINCARD_TABLE_SQL = "create table "
            + Constant.IEIN_CARD_TABLE_NAME
            + "(_id integer primary key autoincrement," + Constant.c_name
            + "," + Constant.c_company + "," + Constant.c_company2 + ","
            + Constant.c_company3 + "," + Constant.c_dept + "," + Constant.c_job
            + "," + Constant.c_officephone + "," + Constant.c_officephone2
            + "," + Constant.c_officephone3 + "," + Constant.c_mobile_number
            + "," + Constant.c_mobile_number2 + "," + Constant.c_address + ","
            + Constant.c_address2 + "," + Constant.c_email + ","
            + Constant.c_email2 + "," + Constant.c_fax + "," + Constant.c_fax2
            + "," + Constant.c_fax3 + "," + Constant.c_website + ","
            + Constant.c_zipcode + "," + Constant.c_qq + "," + Constant.c_msn
            + "," + Constant.c_skype + "," + Constant.c_wangwang + ","
            + Constant.c_weibo + "," + Constant.c_introduction + ","
            + Constant.c_group_name + "," + Constant.c_like + ","
            + Constant.c_birthday + "," + Constant.c_remark + ","
            + Constant.c_template_id + "," + Constant.c_sex + ","
            + Constant.c_style_id + "," + Constant.c_image_path + ","
            + Constant.c_qrcode_image_path + "," + Constant.c_head_image_path
            + "," + Constant.c_qrcode_data + "," + Constant.c_is_horizonta
            + "," + Constant.c_signatrue + "," + Constant.c_createtime + ","
            + Constant.c_last_update + "," + Constant.c_uid + ","
            + Constant.c_is_me + "," + Constant.c_id + "," + Constant.c_syn
            + " integer default 0," + Constant.c_font1_size + " integer  default 0,"
            + Constant.c_font1_textcolor + " integer  default 0,"
            + Constant.c_text1_backgroundcolor + " integer  default 0,"
            + Constant.c_font1_fontname + "," + Constant.c_font2_size + " integer  default 0,"
            + Constant.c_font2_textcolor + " integer  default 0,"
            + Constant.c_text2_backgroundcolor + " integer  default 0,"
            + Constant.c_font2_fontname + ","
            + Constant.c_template_solidcolor + " integer  default 0)";
    /**
     * Minimal table: an autoincrement _id plus one c_group_name column with no declared type.
     */
    public static String CREATE_GROUPS_TABLE_SQL = "create table "
            + Constant.GROUP_TABLE_NAME
            + "(_id integer primary key autoincrement , " + Constant.c_group_name
            + ")";
    /**
     * Mutable selection state shared between screens; ids start at 0 and imagePath at an empty
     * string, so readers must treat those values as "not yet set".
     */
    public static int templateId = 0;
    public static int styleId = 0;
    public static int editDataId = 0;
    public static String imagePath = "";
    public static boolean isCommerce = true;
    public static boolean isFromMain = false;
    public static boolean isMainCard = true;
    /**
     * Created once at class load and shared; putting entries into it from one screen leaves them
     * visible to every later reader.
     */
    public static Map<String, Object> inMap = new HashMap<String, Object>();
    public static boolean isSelectTemplate = false;
    public static boolean isMyCardDetails = false;
    public static boolean isCardDetails = false;
    public static boolean isAddInfoActivity = false;
    public static boolean scanMyCard = true;
    public static boolean isReturnEdit = false;
    public static int cid = 0;
    public static int uid = 0;
    public static boolean isWriterIeinCard = false;
    public static boolean isImport = false;
    public static boolean isIeinCard = false;
    public static boolean scanMyCardQrcode = true;
    public static boolean isScanQrCoded = false;
    public static String groupName = "";
    public static int isMe = 0;
    /**
     * Typed as Object though it holds a String, so callers need a cast or toString() to use it as
     * text.
     */
    public static Object is_delete = "is_delete";
    public static boolean synDataSucceed = false;
    public static boolean cancelCrop = false;
    /**
     * Android ARGB colour ints: the leading 0xff byte is full alpha, then errorInfoColor has the
     * red channel at full and warnInfoColor the green channel at full.
     */
    public static int errorInfoColor = 0xffff0000;
    public static int warnInfoColor = 0xff00ff00;
    /**
     * Last group of process-wide flags; all start false and rely on callers to set and reset them
     * in the right order, since this class never resets them itself.
     */
    public static boolean isSyncSwapDataResult = false;
    public static boolean IS_SCAN_CARD = false;
    public static boolean imageIsChange = false;

}
