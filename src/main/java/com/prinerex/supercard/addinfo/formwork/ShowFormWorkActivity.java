/*
 * Shows the enterprise templates in the same gallery pattern, using Constant.template_bgArr, a
 * start selection at index 3 and a hidden description for position 1. Launched with action
 * "selectTemplate", it first loads Constant.myCardMap from the database. It sets
 * Constant.isCommerce to true. A tapped item is returned through the parent's intent as on the
 * social page, and onDestroy recycles the adapter's bitmaps. Unlike that page, the adapter is
 * attached only once, in onCreate.
 */
package com.prinerex.supercard.addinfo.formwork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;

import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.editor.ui.EditorActivity;
import com.prinerex.supercard.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShowFormWorkActivity extends ParentActivity {
    /**
     * Both template pages compare the parent's intent action against this value before returning a
     * choice.
     */
    public static final String ACTION_CHOICE_TEMPLATE = "ACTION_CHOICE_TEMPLATE";

    // 显示模板的适配器
    private ImageAdapter adapter;
    // 显示模板的画廊控件
    private GalleryFlow galleryFlow;
    private Button moreBtn;
    private Intent intent;
    int[] picArrId = Constant.template_bgArr;

    String[] titleArr = { "蓝色模块", "第一门户", "遐想通透", "紫气东来", "刚柔相济", "寰宇色彩" };

    private List<Integer> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.formwork_show);

        Log.d("-----企业名片", "onCreate");

        moreBtn = (Button) findViewById(R.id.more);
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getResources().getString(R.string.templter_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        intent = this.getIntent();
        if (intent != null) {
            // Calling equals on the literal also handles a null action.
            if ("selectTemplate".equals(intent.getAction())) {
                Constant.myCardMap = Utils.getMyCardMap(
                        MyDatabaseHelper.getInstance(this, Constant.SQLITTE_NAME, Constant.SQLITE_VERSION));
            }
        }
        Constant.isCommerce = true;

        list = new ArrayList<Integer>();
        for (int i = 0; i < picArrId.length; i++) {
            list.add(picArrId[i]);
        }

        adapter = new ImageAdapter(this, titleArr, list);

        List<Integer> listHideTxt = new ArrayList<Integer>();
        // Only the item at position 1 has its description hidden.
        listHideTxt.add(1);
        adapter.setListHideTxt(listHideTxt);

        galleryFlow = (GalleryFlow) findViewById(R.id.Gallery01);
        // Attached once here; there is no reattachment in onResume.
        galleryFlow.setAdapter(adapter);
        galleryFlow.setMaxRotationAngle(40);
        // Starts with the fourth item, index 3, selected.
        galleryFlow.setSelection(3);
        galleryFlow.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The chosen id comes from template_bgArr at the tapped position and goes onto the
                // parent's intent as its result.
                if (getParent().getIntent().getAction() != null
                        && getParent().getIntent().getAction().equals(ACTION_CHOICE_TEMPLATE)) {
                    Intent intent = getParent().getIntent();
                    intent.putExtra(EditorActivity.KEY_CHOICE_TEMPLATE_ID, Constant.template_bgArr[position]);
                    getParent().setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        Log.d("-----企业名片", "onDestroy");

        // Recycles each cached scaled bitmap that is not already recycled.
        for (Bitmap bmp : adapter.getBmps().values()) {
            if (bmp != null && !bmp.isRecycled()) {
                Log.d("-----onDestroy", "销毁Bitmap对象");
                bmp.recycle();
            }
        }
        super.onDestroy();
    }
}
