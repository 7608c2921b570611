/*
 * Edits the remark text of one card record, identified by the "id" and "tableName" intent extras,
 * loading it with Utils.getRemarkById and writing it with Utils.updataRemarkForCard. Save writes
 * at once and closes. The back key, the back image and cancel all go through isSave, which closes
 * immediately when the text is blank and otherwise asks in a dialog whether to save before
 * closing.
 */
package com.prinerex.supercard.cardfolder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.utils.Utils;

public class RemarkActivity extends ParentActivity implements View.OnClickListener {
	private EditText remarkEditText;
	private Button cancelBtn;
	private Button saveBtn;
	private ImageView backIV;
	private Context mContext;
	private MyDatabaseHelper dbHelper;
	private int id;
	private String tableName;
	/**
	 * Holds the text last read from the edit box; the dialog's positive button saves this captured
	 * value.
	 */
	private String remark = "";

	@Override
	public void onDestroy() {
		MyApplication.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// The back key is consumed here, so the default back handling never runs; isSave decides
		// whether to close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isSave();
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remark);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		dbHelper = MyDatabaseHelper.getInstance(this, Constant.SQLITTE_NAME,
				Constant.SQLITE_VERSION);
		remarkEditText = (EditText) findViewById(R.id.remark);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		saveBtn = (Button) findViewById(R.id.save_btn);
		backIV = (ImageView) findViewById(R.id.back);
		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSave();
			}
		});

		cancelBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		// 获取卡片id,显示备注
		Intent intent = getIntent();
		if (intent != null) {
			// Falls back to id 1 when the extra is missing.
			id = intent.getIntExtra("id", 1);
			tableName = intent.getStringExtra("tableName");
			String textString = Utils.getRemarkById(dbHelper, tableName, id);
			remarkEditText.setText(textString);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			isSave();
			break;
		case R.id.save_btn:
			// 更新备注到数据库
			remark = remarkEditText.getText().toString();
			Utils.updataRemarkForCard(dbHelper.getReadableDatabase(),
					tableName, remark, id);
			finish();
			break;

		default:
			break;
		}

	}

	private void isSave() {
		// 判断是否为空，如果不是空则提示是否保存编辑
		remark = remarkEditText.getText().toString();
		// Trimmed, so text made only of spaces counts as empty and the screen closes without
		// saving.
		if (!"".equals(remark.trim())) {

			new AlertDialog.Builder(mContext).setTitle("提示").setMessage(
					getString(R.string.is_forgo_edit)).setNegativeButton("否",
					new DialogInterface.OnClickListener() {

						// Choosing "否" only dismisses the dialog; the screen stays open with the
						// text unchanged.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Saves the remark captured when the dialog was opened, then closes.
							Utils.updataRemarkForCard(dbHelper
									.getReadableDatabase(), tableName, remark,
									id);
							finish();
						}
					}).show();
		} else {
			finish();
		}
	}
}
