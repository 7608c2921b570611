/*
 * Shows an about screen with the app's version name after a "V" and three rows that each open a
 * URL from string resources with an ACTION_VIEW intent. The back button just finishes the screen,
 * and the activity adds itself to the application's activity list on create and removes itself on
 * destroy.
 */
package com.prinerex.supercard.more.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.utils.Utils;

public class MoreAboutActivity extends ParentActivity {
	private Button backBtn;
	private Context mContext;
	private TextView supercardWeiboTV,ieinWeiboTV,superspiritWeiboTV;
	private TextView versionCodeTextView;
	@Override
	public void onDestroy() {
		// Pairs with addActivity in onCreate so the application's list does not keep a destroyed
		// screen.
		MyApplication.activityList.remove(this);
		super.onDestroy();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		MyApplication.getInstance().addActivity(MoreAboutActivity.this);
		mContext = this;
		backBtn = (Button)findViewById(R.id.item_back);
		versionCodeTextView = (TextView)findViewById(R.id.version_code);
		supercardWeiboTV = (TextView) findViewById(R.id.item_supercard_weibo);
		ieinWeiboTV = (TextView) findViewById(R.id.item_iein_weibo);
		superspiritWeiboTV = (TextView)findViewById(R.id.item_superspirit_weibo);
		// Each row builds its intent from its own string resource, so changing a link means
		// changing only the resource.
		supercardWeiboTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getResources().getString(R.string.supercard_weibo_url));
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				MoreAboutActivity.this.startActivity(intent);		
			}
		});
		superspiritWeiboTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getResources().getString(R.string.superspirit_weibo_url));
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				MoreAboutActivity.this.startActivity(intent);		

			}
		});
		ieinWeiboTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Uri uri = Uri.parse(getResources().getString(R.string.iein_weibo_url));
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				MoreAboutActivity.this.startActivity(intent);		
				
			}
		});
		//添加版本号
		versionCodeTextView.setText("V"+Utils.getAppVersionName(mContext));
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only this screen, returning to whichever screen started it, such as
				// MoreActivity's about row.
				finish();
			}
		});
	
	}
	
}
