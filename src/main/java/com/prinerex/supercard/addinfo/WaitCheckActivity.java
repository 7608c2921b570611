/*
 * Shows each pending business card from the shared Constant.carteList in a full-screen Gallery,
 * one card per page, and lets the user delete it or save it to the local card table. Selecting a
 * page asks WaitCheckSyncImageLoader for that card's image and head image. imageLoadListener then
 * puts the drawable into the view tagged with that position, shows the add button and dismisses
 * the loading dialog. Saving runs in an AsyncTask that writes the cached bitmaps in
 * Constant.bitmapMap and Constant.bitmapHeadMap to SD card and inserts the row. On success it
 * broadcasts a sync request when there is a network type and a login code. After each delete or
 * save, currentScreen returns to 0 and the adapter is rebuilt; when no cards remain, the activity
 * finishes.
 */
package com.prinerex.supercard.addinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.prinerex.supercard.MainActivity;
import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.cardfolder.adapter.WaitCheckSyncImageLoader;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.utils.BitmapCache;
import com.prinerex.supercard.utils.DateUtil;
import com.prinerex.supercard.utils.HttpClientUtil;
import com.prinerex.supercard.utils.NetworkUtil;
import com.prinerex.supercard.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 名片验证组，显示待验证名片，确定名片是否保存
 * 
 */
public class WaitCheckActivity extends ParentActivity {

    /**
     * Static so that code outside this activity can reach the running instance; it is set in
     * onCreate.
     */
    public static Context mContext;// 应用上下文

    private List<ImageView> imageViews = new ArrayList<ImageView>();// 图片集合

    /**
     * One map per pending card, each holding only the "picId" entry; createAdapter rebuilds it
     * from Constant.carteList.
     */
    private List<Map<String, Object>> adatperList;

    private SimpleAdapter adapter;// 适配器

    /**
     * Loads a card's images by position and reports back through imageLoadListener with that same
     * position.
     */
    private WaitCheckSyncImageLoader syncImageLoader;// 异步加载类

    private Bitmap defaultBitmap;

    private ImageView imageViewBg;

    private SQLiteDatabase db; // 数据库操作对象

    /**
     * Guards the add button against a second save: it is cleared when a save starts and set again
     * in onPostExecute, or when the bitmaps are not ready yet.
     */
    private boolean flag = true;// 添加按钮标志位

    private Button deleteButton;// 删除按钮

    private Button addButton;// 添加按钮

    /**
     * Public static so that other classes can reach the overlay view; it is assigned in onCreate.
     */
    public static ImageView mengbanImageView;

    private Gallery gallery;// gallery组件

    // 一些成员变量参数
    private int width;// 屏幕宽度

    private int height;// 屏幕高度

    private AlertDialog dialog = null;

    private ProgressBar progressBar = null;

    /**
     * Collects the uid of each card handled by the add task, each followed by a comma. For
     * example, uids 12 then 15 give "12,15,". sendRequest sends it as the ExchangeIds value.
     */
    private StringBuilder userIds = new StringBuilder();

    /**
     * Set to the number of pending cards after each delete or save; zero means the group is empty.
     */
    public static int bitmapListSize; // bitmapList的元素数

    /**
     * Position of the selected Gallery page and the index into Constant.carteList used by delete,
     * add and the image loader. It is reset to 0 whenever the adapter is rebuilt.
     */
    public static int currentScreen = 0; // Gallery的页数

    private Intent asynDataIntent;// 同步数据的intent

    /**
     * 当按下返回键时，提示退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed by returning true, so the default finish does not run; the only way out
        // is the confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitCardCheck();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 退出名片验证组
     */
    private void exitCardCheck() {

        // Choosing 否 does nothing but close the dialog. Choosing 是 empties the shared pending list
        // before finishing, so no pending cards carry over.
        new AlertDialog.Builder(WaitCheckActivity.this)
                .setTitle("退出")
                .setMessage("还有名片未验证，是否退出验证组?")
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Constant.carteList.clear();
                        finish();
                    }
                }).show();

    }

    int x, y, centerX, centerY;

    public static CardItem[] its;

    Map<String, Object> myCardInfo;

    String uri[];

    final long ANIMATION_TIME = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the framework rejects it once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wait_check_layout);
        MyApplication.getInstance().addActivity(this);

        // The context and the two static views are set before initViews and the listeners, which
        // read them.
        mContext = this;
        syncImageLoader = new WaitCheckSyncImageLoader();
        dialog = new ProgressDialog(this);
        dialog.setTitle("请稍等...");
        dialog.setMessage("名片正在加载中...");
        // 蒙版
        mengbanImageView = (ImageView) findViewById(R.id.imageView);
        // 获取数据库连接
        db = MyDatabaseHelper
                .getInstance(mContext, Constant.SQLITTE_NAME, Constant.SQLITE_VERSION)
                .getReadableDatabase();

        // Screen size comes from Constant values, not from measuring this window; each Gallery
        // item is sized to these values in getView.
        width = Constant.SCREEN_WIDTH;
        height = Constant.SCREEN_HEIGHT; // 屏幕宽度和高度

        imageViewBg = (ImageView) findViewById(R.id.imageViewBg);
        imageViewBg.setVisibility(View.VISIBLE);
        // Shared mode flags that other code reads: verification mode on, main-card mode off.
        Constant.isWaitCheck = true;
        Constant.isMainCard = false;
        height = Constant.SCREEN_HEIGHT;
        // Half the screen size; for example, a 480 by 800 screen gives 240 and 400.
        centerX = width / 2;
        centerY = height / 2;
        initViews();
        // 待初始化的图show
        Map<String, Bitmap> map = new HashMap<String, Bitmap>();

        BitmapCache cache = BitmapCache.getInstance();

        gallery = (Gallery) findViewById(R.id.gallery);
        // The adapter has to exist before setAdapter; initViews rebuilds it the same way after
        // each delete or save.
        createAdapter();
        gallery.setAdapter(adapter);
        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // The exit prompt only opens while cards remain. Returning false leaves the long press
            // unconsumed.
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (Constant.carteList.size() > 0) {
                    exitCardCheck();
                }
                return false;
            }
        });
        // 设置监听对象
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Each selection shows the loading dialog and starts a load for the card at that
            // position. The dialog is dismissed only when onImageLoad finds the matching view.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A failure to show the dialog is only printed, so the load below still starts.
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                currentScreen = position;

                // The same position indexes Constant.carteList and tags the Gallery view, which
                // lets the callback find the page by its number.
                if (Constant.carteList.size() > 0) {
                    syncImageLoader.loadImage(currentScreen, (String) Constant.carteList.get(currentScreen).get(Constant.c_image_path),
                            (String) Constant.carteList.get(currentScreen).get(Constant.c_head_image_path), imageLoadListener);
                    System.out.println("--------------------------------------------------------" + Constant.carteList.get(currentScreen).get(Constant.c_image_path));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * Rebuilds adatperList from the current Constant.carteList. With a null list the adapter has
     * zero items.
     */
    private void createAdapter() {
        adatperList = new ArrayList<Map<String, Object>>();

        if (Constant.carteList != null) {
            for (int i = 0; i < Constant.carteList.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("picId", Constant.carteList.get(i).get(Constant.c_image_path));
                adatperList.add(map);
            }
        }
        // 创建适配器

        adapter = new SimpleAdapter(this, adatperList, R.layout.pic_layout, new String[] { "picId" }, new int[] { R.id.imageView }) {

            // getCount stores the count in the field so that getView can read it without calling
            // getCount again.
            public int getCount() {
                count = super.getCount();
                System.out.println(adatperList.size() + "大小是：：：：：" + count);

                return count;
            }

            // Positions at or past the count give null instead of an index error.
            public Object getItem(int position) {
                return position >= getCount() ? null : adatperList.get(position);
            }

            // getView does not call the SimpleAdapter version, so the picId binding is never
            // applied; the image arrives later through imageLoadListener. Each call inflates a
            // fresh view, tags it with its position, sizes it to the full screen and records its
            // ImageView for onDestroy.
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = null;
                if (count > 0) {
                    view = getLayoutInflater().inflate(R.layout.pic_layout, null);

                    ImageView iv = (ImageView) view.findViewById(R.id.imageView);

                    imageViews.add(iv);
                    // 以位置作为标签，供图片加载完成后查找
                    view.setTag(position);
                    iv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                } else {
                    // With no items, the recycled view is returned unchanged, and it may be null.
                    view = convertView;
                }
                return view;
            }
        };
    }

    /**
     * Written by getCount and read by getView in the adapter above.
     */
    private int count;

    Map<String, Object> map = new HashMap<String, Object>();

    /**
     * @Description: 上传数据
     */
    private String sendRequest() {

        // The body is two tag-wrapped fragments: the stored login code, then the collected
        // userIds.
        StringBuilder body = new StringBuilder();
        body.append("<Auth>" + Utils.getLoginAuthInfo(mContext, "loginCode") + "</Auth>"
                + "<ExchangeIds>" + userIds + "</ExchangeIds>");
        // 调用上传数据的方法
        String net = NetworkUtil.getNetTypeName(mContext);
        // Posts the body with code "00006" to MyApplication.URL over the current network type and
        // returns whatever HttpClientUtil.httpRequest gives back.
        return HttpClientUtil.httpRequest(net, MyApplication.URL, "00006", body);
    }

    // 初始化Gallery
    private void initViews() {
        // 删除按钮

        deleteButton = (Button) findViewById(R.id.delete);

        // 添加按钮
        addButton = (Button) findViewById(R.id.add);
        // 给删除按钮设置监听器
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes only when a card exists at currentScreen. The reset and the size check
                // below still run when nothing was removed.
                if (currentScreen >= 0 && Constant.carteList != null && Constant.carteList.size() > 0) {
                    // The card bitmap is removed by the card's image path and recycled to free its
                    // pixels right away.
                    if (Constant.bitmapMap.size() > 0) {
                        Bitmap tempBitmap = Constant.bitmapMap.remove(Constant.carteList.get(
                                currentScreen).get(Constant.c_image_path));
                        // 清理缓存
                        if (tempBitmap != null && !tempBitmap.isRecycled()) {
                            tempBitmap.recycle();
                        }

                    }

                    // The head image entry is only removed from its map, keyed by the head image
                    // path.
                    if (Constant.bitmapHeadMap.size() > 0) {
                        Constant.bitmapHeadMap.remove(Constant.carteList.get(currentScreen).get(
                                Constant.c_head_image_path));
                    }
                    // Removal by index happens after both bitmap lookups, since those read the
                    // card at this same index.
                    Constant.carteList.remove(currentScreen);
                }
                // Example: with three cards and page 1 deleted, two remain, the Gallery returns to
                // page 0 and the adapter is rebuilt. Deleting the last card clears the list and
                // finishes the activity.
                currentScreen = 0;
                bitmapListSize = Constant.carteList.size();
                // 重置图集
                if (bitmapListSize > 0) {

                    createAdapter();
                    gallery.setAdapter(adapter);

                } else {
                    Constant.carteList.clear();
                    finish();
                }

            }
        });

        // 给添加按钮设置添加监听器
        addButton.setOnClickListener(new View.OnClickListener() {
            // Result of the last insert, kept across clicks because it belongs to the listener
            // object.
            boolean isSucceed = true;

            @Override
            public void onClick(final View v) {
                // The button is hidden at once so it cannot be tapped again during the save. It
                // comes back on failure, on "not loaded yet", or after the next image load.
                v.setVisibility(View.GONE);
                if (flag) {
                    showPrgd("正在保存，请稍候....");
                    flag = false;
                    System.out.println("Constant.carteList== 添加名片=====================>>>>>>>>>>>>>>."
                            + Constant.carteList);
                    System.out.println("当前的屏幕是：" + currentScreen);
                    // The save only starts when a card exists at currentScreen.
                    if (Constant.carteList.size() > 0 && currentScreen >= 0) {
                        final Map<String, Object> map = Constant.carteList.get(currentScreen);
                        // The image keys are read now too, before the task writes the saved paths
                        // into the map, and the task works on this card whatever the gallery
                        // shows meanwhile.
                        final Object imageKey = map.get(Constant.c_image_path);
                        final Object headKey = map.get(Constant.c_head_image_path);
                        // An empty bitmapMap means no card image has been cached yet, so the else
                        // branch asks the user to wait.
                        if (Constant.carteList.size() > 0 && Constant.bitmapMap.size() > 0) { // 有将该名片保存到名片夹中

                            new AsyncTask<Void, Void, Boolean>() {
                                String imagePath = "";// 名片图片路径
                                String headImagePath = "";// 头像图片路径

                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    System.out.println("-------------------------------图片路径"
                                            + imageKey);
                                    // Each bitmap is written only if it is cached; otherwise its
                                    // path stays an empty string and an empty path is stored.
                                    if (Constant.bitmapMap.get(imageKey) != null) {
                                        byte[] data = Utils.getPicture(Constant.bitmapMap
                                                .get(imageKey));
                                        imagePath = Utils.savePictureToSdCard(data,
                                                Constant.CARD_IMAGE_PATH);
                                    }
                                    if (Constant.bitmapHeadMap.get(headKey) != null) {
                                        headImagePath = Utils.savePictureToSdCard(
                                                Utils.getPicture(Constant.bitmapHeadMap
                                                        .get(headKey)),
                                                Constant.CARD_HEAD_PATH);
                                    }
                                    // The card map itself is overwritten with the saved file
                                    // paths, zeroed flags and id, the current date for both
                                    // timestamps and the logged-in uid. The same map is then
                                    // inserted and later broadcast.
                                    map.put(Constant.c_image_path, imagePath);
                                    map.put(Constant.c_head_image_path, headImagePath);
                                    map.put(Constant.c_is_me, 0); // 标志
                                    map.put(Constant.c_syn, 0);
                                    map.put(Constant.c_id, 0);
                                    map.put(Constant.c_createtime, DateUtil.getDate());
                                    map.put(Constant.c_last_update, DateUtil.getDate());
                                    map.put(Constant.c_uid, Utils.getLoginAuthInfo(mContext, "uid"));
                                    // This local handle shadows the field and is opened from the
                                    // same helper on the background thread.
                                    SQLiteDatabase db = MyDatabaseHelper.getInstance(mContext,
                                            Constant.SQLITTE_NAME, Constant.SQLITE_VERSION).getReadableDatabase();

                                    // insertData returning false counts as failure; onPostExecute
                                    // tells an existing card apart using Constant.isHasCard.
                                    if (Utils.insertData(db, Constant.CARD_TABLE_NAME, map)) {
                                        isSucceed = true;
                                    } else {
                                        isSucceed = false;
                                    }
                                    return isSucceed;

                                }

                                protected void onPreExecute() {

                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    // Runs on the UI thread. The uid is appended to userIds on
                                    // both success and failure.
                                    super.onPostExecute(result);
                                    // 组装数据
                                    userIds.append(String.valueOf(map.get(Constant.c_uid)));
                                    userIds.append(",");

                                    // 添加成功失败之后得提示语句

                                    if (result) {
                                        // 提示信息
                                        Utils.showResult(mContext, "名片保存成功",
                                                Constant.warnInfoColor);

                                        // 同步联系人数据
                                        String net = NetworkUtil.getNetTypeName(mContext);
                                        // Sync is skipped when there is no network type or the
                                        // stored login code is empty; the local save still counts
                                        // as done.
                                        if (net != null
                                                && !""
                                                        .equals(Utils.getLoginAuthInfo(mContext,
                                                                "loginCode"))) {
                                            Log.d("--启动添加数据广播", "启动添加数据广播");
                                            Intent intent = new Intent();
                                            intent.setAction(Constant.EXEC_SYNC_ACTION);
                                            // setPackage keeps the broadcast inside this
                                            // application's own package.
                                            intent.setPackage(mContext.getPackageName());
                                            intent.putExtra(Constant.SAVE_TABLE_NAME,
                                                    Constant.CARD_TABLE_NAME);
                                            // The whole updated card map goes as a Serializable
                                            // extra, together with the auth code, uid, table name
                                            // and SYNC_ADD type for the receiver.
                                            intent.putExtra("cardMap", (Serializable) map);
                                            intent.putExtra("auth", Utils.getLoginAuthInfo(
                                                    mContext, "loginCode"));
                                            intent.putExtra("uid", Utils.getLoginAuthInfo(
                                                    mContext, "uid"));
                                            intent.putExtra(Constant.SYNC_TYPE, Constant.SYNC_ADD);
                                            mContext.sendBroadcast(intent);
                                        }

                                        // 删除已经保存的图片
                                        Log.d("-数据是；", currentScreen + "-" + Constant.carteList.size()
                                                + "-" + Constant.bitmapHeadMap.size()
                                                + "-" + Constant.bitmapMap.size());
                                        // The saved card leaves the group only when both bitmap
                                        // maps are non-empty; otherwise it stays in the list.
                                        if (currentScreen >= 0 && Constant.carteList.size() > 0) {
                                            if (Constant.bitmapHeadMap.size() > 0
                                                    && Constant.bitmapMap.size() > 0) {
                                                Log.d("-删掉了没有呢", "删掉");
                                                // The bitmap is looked up by the key captured before
                                                // the task ran, because the map's image path now
                                                // holds the saved file path.
                                                Bitmap tempBitmap = Constant.bitmapMap.remove(imageKey);
                                                // 清理缓存
                                                if (tempBitmap != null
                                                        && !tempBitmap.isRecycled()) {
                                                    tempBitmap.recycle();
                                                }
                                                // Removal by object rather than by currentScreen
                                                // drops this exact card even if the user changed
                                                // pages during the save.
                                                Constant.carteList.remove(map);

                                            }
                                        }
                                        // Same reset as delete, except that an empty group opens
                                        // MainActivity before finishing.
                                        currentScreen = 0;
                                        bitmapListSize = Constant.carteList.size();
                                        // 重置图集

                                        if (bitmapListSize > 0) {
                                            createAdapter();
                                            gallery.setAdapter(adapter);

                                        } else {
                                            Intent intent = new Intent(WaitCheckActivity.this,
                                                    MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }

                                    } else {
                                        // The message depends on Constant.isHasCard: a warning for
                                        // a card already in the folder, an error otherwise.
                                        if (Constant.isHasCard) {
                                            Utils.showResult(MyApplication.getContext(),
                                                    "该名片已经存在您的名片夹中...", Constant.warnInfoColor);
                                        } else {
                                            Utils.showResult(MyApplication.getContext(),
                                                    "保存失败！！！", Constant.errorInfoColor);
                                        }
                                        // The button returns so the user can retry or move on.
                                        addButton.setVisibility(View.VISIBLE);
                                        // An ordinary failure keeps the card, with its image keys
                                        // back, so that it can be added again.
                                        map.put(Constant.c_image_path, imageKey);
                                        map.put(Constant.c_head_image_path, headKey);
                                        // 删除已经保存的图片
                                        if (Constant.isHasCard && currentScreen >= 0
                                                && Constant.carteList.size() > 0) {
                                            // A card already in the folder is dropped from the
                                            // group when both bitmap maps are non-empty.
                                            if (Constant.bitmapHeadMap.size() > 0
                                                    && Constant.bitmapMap.size() > 0) {

                                                Log.d("-删掉了没有呢", "删掉");
                                                Bitmap tempBitmap = Constant.bitmapMap.remove(imageKey);
                                                // 清理缓存
                                                if (tempBitmap != null
                                                        && !tempBitmap.isRecycled()) {
                                                    tempBitmap.recycle();
                                                }
                                                Constant.carteList.remove(map);

                                            }
                                        }
                                        // The adapter is rebuilt only while cards remain; on
                                        // failure the activity stays open even when the group is
                                        // empty.
                                        currentScreen = 0;
                                        bitmapListSize = Constant.carteList.size();
                                        // 重置图集

                                        if (bitmapListSize > 0) {
                                            createAdapter();
                                            gallery.setAdapter(adapter);
                                        }
                                    }
                                    // Re-enabling the save and closing the prompt happen on both
                                    // outcomes, after the list and adapter updates.
                                    flag = true;
                                    // 关闭提示框
                                    shutdownPrg();
                                }

                            }.execute();
                        } else {
                            // 名片图片还没有加载，可以再点添加
                            Utils.showResult(mContext, "名片正在加载中。。。", Constant.warnInfoColor);
                            // Nothing was started, so the button, flag and prompt are restored
                            // here at once.
                            v.setVisibility(View.VISIBLE);
                            flag = true;
                            shutdownPrg();
                        }
                    }
                }
            }
        });
    }

    // 加载图片监听器
    WaitCheckSyncImageLoader.OnImageLoadListener imageLoadListener = new WaitCheckSyncImageLoader.OnImageLoadListener() {

        // t is the position given to loadImage and matches the tag set in getView.
        @Override
        public void onImageLoad(Integer t, Drawable drawable) {
            System.out.println(t);
            // Only views the Gallery currently holds can be found; for a page no longer in the
            // Gallery the user only sees the loading warning.
            View view = gallery.findViewWithTag(t);
            System.out.println(view + "OnimageLoad\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");

            // A found view gets the drawable stretched to fill it, and only then do the add button
            // return and the loading dialog close.
            if (view != null) {

                ImageView iv = (ImageView) view.findViewById(R.id.imageView);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageDrawable(drawable);
                addButton.setVisibility(View.VISIBLE);
                dialog.dismiss();
            } else {
                Utils.showResult(mContext, "名片正在加载中。。。",
                        Constant.warnInfoColor);
            }
        }

        // A failed load only brings the add button back.
        @Override
        public void onError(Integer t) {
            addButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Clears the shared card list and both bitmap maps, so a later visit starts with an empty
     * group. The bitmaps are not recycled here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        shutdownPrg();
        Constant.bitmapMap.clear();
        Constant.carteList.clear();
        Constant.bitmapHeadMap.clear();
        if (dialog.isShowing()) {
            dialog.cancel();
        }
        // Drops the bitmap reference from every ImageView that getView inflated.
        for (ImageView iv : imageViews) {
            iv.setImageBitmap(null);
        }
        // Removes this activity from MyApplication's activity list.
        MyApplication.activityList.remove(this);
        // A sync service is stopped only when asynDataIntent has been set.
        if (asynDataIntent != null) {
            stopService(asynDataIntent);
        }

    }
}
