/*
 * A tab container that hosts two child activities: ShowFormWorkActivity under the tag edit_script
 * and ShowEnjoyFormWorkActivity under select_formwork. A radio group drives the tabs: checking a
 * button sets Constant.isCommerce and switches tab by tag. onCreate must call prepareIntent before
 * setupIntent, because the tab specs carry those intents. The launching intent's action can choose
 * the starting tab. The host is also published in the static localTabHost.
 */
package com.prinerex.supercard.addinfo.formwork;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.R;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.utils.ActivityStackUtil;

public class SelectFormWorkActivity extends TabActivity implements OnCheckedChangeListener {

    private Context mContext;

    private static final String TAB_TAG_EDIT_SCRIPT = "edit_script";
    private static final String TAB_TAG_SELECT_FORMWORK = "select_formwork";
    private TabHost mTabHost;
    /**
     * Static; assigned in setupIntent, so it is null until onCreate has reached that call.
     */
    public static TabHost localTabHost;

    private Intent edit_script;
    private Intent select_formwork;

    private RadioGroup mainTab;
    private RadioButton enterprisesTempBtn;
    private RadioButton socialcardTempBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_formwork);
        ActivityStackUtil.getInstance().pushActivity(this);
        mContext = this;
        MyApplication mapp = (MyApplication) getApplication();
        mapp.getActivityManager().pushActivity(this);

        mainTab = (RadioGroup) findViewById(R.id.main_tab);
        mainTab.setOnCheckedChangeListener(this);

        enterprisesTempBtn = (RadioButton) findViewById(R.id.enterprises_template);
        socialcardTempBtn = (RadioButton) findViewById(R.id.socialcard_template);

        // mTabHost is still null here, so the checked-change callback this triggers does nothing
        // and Constant.isCommerce is not touched.
        enterprisesTempBtn.setChecked(true);
        enterprisesTempBtn.setSelected(true);

        prepareIntent();
        setupIntent();

        // Tab 0 is the default; an unknown or missing action keeps it.
        localTabHost.setCurrentTab(0);
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("showEnterprisesTemplate")) {
                localTabHost.setCurrentTab(0);
                enterprisesTempBtn.setChecked(true);
                enterprisesTempBtn.setSelected(true);
            } else if (intent.getAction().equals("showEnjoyTemplate")) {
                // By now mTabHost is set, so checking this button runs onCheckedChanged, which
                // sets isCommerce to false and selects the same tab again.
                localTabHost.setCurrentTab(1);
                socialcardTempBtn.setChecked(true);
                socialcardTempBtn.setSelected(true);
            }
        }
    }

    /**
     * 准备两个标签菜单要加载的Intent
     */
    private void prepareIntent() {
        edit_script = new Intent(mContext, ShowFormWorkActivity.class);
        select_formwork = new Intent(mContext, ShowEnjoyFormWorkActivity.class);
    }

    /**
     * 给TabSpec对象设置对应的标签菜单，同时添加到TabHost中对应Tab中去 TabHost：放置一批标签菜单 TabSpec：对应的一个菜单项
     */
    private void setupIntent() {
        mTabHost = this.getTabHost();
        localTabHost = mTabHost;
        // The local variable shadows the static field; both refer to the same host.
        TabHost localTabHost = mTabHost;
        localTabHost
                .addTab(buildTabSpec(TAB_TAG_EDIT_SCRIPT, R.string.edit_script, R.drawable.edit_script, edit_script));
        localTabHost.addTab(buildTabSpec(TAB_TAG_SELECT_FORMWORK, R.string.select_formwork, R.drawable.select_formwork,
                select_formwork));
    }

    /** 设置TabSpec名称和指示器样式和内容 */
    private TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
        // The content is an Intent, so the TabHost starts that activity as the tab's content.
        return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
                .setContent(content);
    }

    @Override
    public void onDestroy() {
        // Removes the activity from the ActivityStackUtil stack it was pushed onto in onCreate.
        ActivityStackUtil.getInstance().popActivity(this);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Guards the call made while onCreate checks the default button, before the tabs exist.
        if (mTabHost != null) {
            switch (checkedId) {
            case R.id.enterprises_template: {
                Constant.isCommerce = true;
                mTabHost.setCurrentTabByTag(TAB_TAG_EDIT_SCRIPT);
                break;
            }
            case R.id.socialcard_template: {
                Constant.isCommerce = false;
                mTabHost.setCurrentTabByTag(TAB_TAG_SELECT_FORMWORK);
                break;
            }
            default:
                break;
            }
        }
    }
}
