/*
 * Shows the social card templates in a GalleryFlow, feeding the resource ids from
 * Constant.shejiao_template_bgArr and six titles into an ImageAdapter. Tapping an item while the
 * parent's intent action is ACTION_CHOICE_TEMPLATE puts the tapped resource id into that intent,
 * sets it as the parent's result, and then finishes. onResume reattaches the adapter, and
 * onDestroy recycles the bitmaps the adapter cached.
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

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.R;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.editor.ui.EditorActivity;

import java.util.ArrayList;
import java.util.List;

// 显示社交模板的示例图片
public class ShowEnjoyFormWorkActivity extends Activity {

    private ImageAdapter adapter;
    private GalleryFlow galleryFlow;
    /**
     * Static reference assigned in onCreate.
     */
    public static ShowEnjoyFormWorkActivity activity;
    private Button moreBtn;

    int[] picArrId = Constant.shejiao_template_bgArr;

    /**
     * Titles are matched to picArrId by position.
     */
    String[] titleArr = { "爱心问候", "商务请柬", "祝福贺卡", "浪漫情人", "感恩康乃馨", "玫瑰花语" };

    boolean flag = true;

    private List<Integer> list;

    @Override
    protected void onResume() {
        System.out.println("onresume");
        // onResume runs after onCreate, so the adapter exists; setting it again makes the gallery
        // rebuild its items through getView.
        galleryFlow.setAdapter(adapter);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Recycles every bitmap the adapter cached while this activity was alive.
        for (Bitmap bmp : adapter.getBmps().values()) {
            if (bmp != null && !bmp.isRecycled()) {
                Log.d("-----onDestroy", "销毁Bitmap对象");
                bmp.recycle();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.formwork_show);
        MyApplication.getInstance().addActivity(this);
        activity = this;
        // Marks the social type as soon as this page is created.
        Constant.isCommerce = false;

        list = new ArrayList<Integer>();
        for (int i = 0; i < picArrId.length; i++) {
            list.add(picArrId[i]);
        }
        adapter = new ImageAdapter(this, titleArr, list);

        galleryFlow = (GalleryFlow) findViewById(R.id.Gallery01);
        moreBtn = (Button) findViewById(R.id.more);
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getResources().getString(R.string.templter_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        galleryFlow.setMaxRotationAngle(40);
        // Starts with the third item, index 2, selected.
        galleryFlow.setSelection(2);
        galleryFlow.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Reads the parent's intent, so this page expects to run inside the tab host; the
                // position indexes shejiao_template_bgArr directly, in the same order as list.
                if (getParent().getIntent().getAction() != null
                        && getParent().getIntent().getAction().equals(ShowFormWorkActivity.ACTION_CHOICE_TEMPLATE)) {
                    Intent intent = getParent().getIntent();
                    intent.putExtra(EditorActivity.KEY_CHOICE_TEMPLATE_ID, Constant.shejiao_template_bgArr[position]);
                    getParent().setResult(Activity.RESULT_OK, intent);
                }
                // Finishes whether or not a result was set.
                finish();
            }
        });
    }

}
