/*
 * Shows the SMS text to be sent and the recipients passed in the launching intent, and sends it on
 * a new thread through SendManageUtil. Tapping a recipient removes it. numberList and contactList
 * are parallel lists, so the same position in each refers to one recipient.
 */
package com.prinerex.supercard.swap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.swap.sendSmsUtils.SendManageUtil;
import com.prinerex.supercard.utils.Utils;

import java.util.List;

public class SendSmsActivity extends ParentActivity {
	
    private List<String> numberList;
    private List<String> contactList;
    private EditText showContent;
    private ListView numberListView;
    private Button sendBtn;
    private Button returnBtn;
    
    private MyDatabaseHelper dbHelper;
    private Context mContext;
    
    @Override
	public void onDestroy() {
		// Paired with addActivity in onCreate, so the application's activity list drops this
		// screen when it closes.
		MyApplication.activityList.remove(this);
		super.onDestroy();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_sms);
        MyApplication.getInstance().addActivity(this);
        mContext = this;
        dbHelper = MyDatabaseHelper.getInstance(SendSmsActivity.this, Constant.SQLITTE_NAME,
                Constant.SQLITE_VERSION);
        showContent = (EditText) findViewById(R.id.showContent);
        numberListView = (ListView) findViewById(R.id.numberListView);
        sendBtn = (Button) findViewById(R.id.submit_btn);
        returnBtn = (Button) findViewById(R.id.return_btn);
        Intent intent = getIntent();
        // 获取要发送的信息内容: the recommended card's text when one is given, else my card's
	    final String smsInfo = intent.getStringExtra("SMS_BODY") != null
	    		? intent.getStringExtra("SMS_BODY") : Utils.getMyCardInfo(dbHelper);
        showContent.setText(smsInfo);
        
        // 返回按钮
        returnBtn.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				SendSmsActivity.this.finish();
 			}
 		});
        
        // 发送按钮
        sendBtn.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				// numberList is read when the button is tapped, after onCreate has assigned it
 				// below, so later removals are seen by the list object passed in. Each tap starts
 				// a separate thread with its own SendManageUtil.
 				Thread sendManageUtil = new Thread(new SendManageUtil(mContext, numberList, smsInfo)); 
				sendManageUtil.start();
 			}
 		});
        
        // Both lists come from serializable extras under "numberList" and "contactList" and are
        // cast without a check.
        numberList =  (List<String>)intent.getSerializableExtra("numberList");
        contactList =  (List<String>)intent.getSerializableExtra("contactList");
        // 绑定数据到ListView
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(SendSmsActivity.this, android.R.layout.simple_list_item_1, contactList);
        numberListView.setAdapter(adapter);
        // 监听ListView的Item点击事件
        numberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// 点击时将其删除
				contactList.remove(pos);
				// Removing the same index keeps the two lists aligned. For example, tapping
				// position 1 of [A, B, C] leaves [A, C] in both.
				numberList.remove(pos);
				adapter.notifyDataSetChanged();
			}
		});
    }
}
