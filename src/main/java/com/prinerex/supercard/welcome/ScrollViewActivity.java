/*
 * Shows a welcome Gallery of nine fixed drawables with page dots, and leaves for LaunchActivity
 * from the last page. getView decodes bitmaps on demand into dateCache, keyed by drawable id. Each
 * selection updates the PageControlView and recycles cached bitmaps outside a small window around
 * the visible position. onDestroy recycles everything that is left and drops the cache.
 */
package com.prinerex.supercard.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prinerex.supercard.LaunchActivity;
import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.ParentActivity;
import com.prinerex.supercard.R;
import com.prinerex.supercard.constant.Constant;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎页 滑动展示引导图片
 * 
 */
public class ScrollViewActivity extends ParentActivity {

	/**
	 * Shared by every getView call, so getItem returns the image view of whichever view was bound
	 * last.
	 */
	private ViewHolder holder;
	private Button button;
	private PageControlView pageControl;
	private Gallery gallery;
	private BaseAdapter adapter;
	/**
	 * Filled by getView, pruned by releaseBitmap and freeBitmapFromIndex, then cleared and set to
	 * null in onDestroy.
	 */
	private HashMap<Integer, Bitmap> dateCache;
	private Context mContext;
	private static final String TAG = "scroller";

	private AnimationDrawable animDance;
	// 图片资源id数组
	Integer[] uri;
	public static Bitmap bitmap = null;
	int x;
	int y;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		dateCache = new HashMap<Integer, Bitmap>();

		gallery = (Gallery) findViewById(R.id.gallery);

		/** 获取layout对象 */
		LayoutInflater inflater = getLayoutInflater();
		/** 获取 R.layout.welcome_layout_item 布局文件下面的内容 */
		View v = inflater.inflate(R.layout.welcome_layout_item, null);
		button = (Button) v.findViewById(R.id.button);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				pageControl = (PageControlView) findViewById(R.id.pageControl);
				// The dot count comes from uri, so getBitmapUrl must have run before any
				// selection.
				pageControl.setCount(uri.length);
				pageControl.generatePageControl(position);
				releaseBitmap();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// uri must be filled before showData, because the adapter's count and views read it.
		getBitmapUrl();
		showData();
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the last page, like its button, opens LaunchActivity and finishes this
				// activity.
				if (position == uri.length - 1) {
					Intent intent = new Intent(mContext, LaunchActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	private int start = 0;

	/**
	 * 释放图片以节省内存
	 * 
	 */
	private void releaseBitmap() {
		// If the first visible position is 5, then start is 4 and end is 6: indices 0 to 3 are
		// recycled here and 7 to 8 in freeBitmapFromIndex, keeping 4, 5 and 6. At position 0, only
		// 0 and 1 are kept.
		start = gallery.getFirstVisiblePosition() - 1;
		int end = start + 2;
		for (int del = 0; del < start; del++) {
			Bitmap delBitmap = dateCache.get(uri[del]);
			if (delBitmap != null) {
				dateCache.remove(uri[del]);
				delBitmap.recycle();
				System.out.println("图片回收掉了");
			}
		}
		freeBitmapFromIndex(end);
	}

	/**
	 * 释放掉剩余的图片。
	 * 
	 * @param end
	 */
	private void freeBitmapFromIndex(int end) {
		// The null check covers calls made after onDestroy has dropped the cache.
		if (dateCache != null) {
			for (int del = end + 1; del < uri.length; del++) {
				Bitmap delBitmap = dateCache.get(uri[del]);
				if (delBitmap != null) {
					dateCache.remove(uri[del]);
					delBitmap.recycle();
					System.out.println("图片回收掉了");
				}
			}
			System.out.println("缓存中图片的数量是：" + dateCache.size());
		}
	}

	@Override
	public void onDestroy() {
		for (Integer delUri : uri) {
			Bitmap delBitmap = dateCache.get(delUri);
			// Bitmaps that were already recycled are skipped.
			if (delBitmap != null && !delBitmap.isRecycled()) {
				dateCache.remove(delUri);
				delBitmap.recycle();
				System.out.println("图片回收掉了");
			}
		}
		dateCache.clear();
		dateCache = null;
		super.onDestroy();
	}

	private void getBitmapUrl() {

		// The array order sets the page order, and the last entry's page gets the button.
		uri = new Integer[] { R.drawable.a1, R.drawable.a2, R.drawable.a3,
				R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7,
				R.drawable.a8, R.drawable.a9 };

	}

	/**
	 * 展示图片信息。
	 * 
	 */
	private void showData() {
		adapter = new BaseAdapter() {
			@Override
			public View getView(final int i, View view, ViewGroup viewgroup) {
				try {
					// The button is set up only here, when a view is first inflated for position
					// i.
					if (view == null) {
						view = getLayoutInflater().inflate(
								R.layout.welcome_layout_item, null);
						holder = new ViewHolder();
						if (i == uri.length - 1) {
							button = (Button) view.findViewById(R.id.button);
							button.setVisibility(View.VISIBLE);

							animDance = (AnimationDrawable) button
									.getBackground();
							Timer timer = new Timer();
							// A one-shot timer starts the button's frame animation 100 ms later.
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									animDance.start();
								}

							}, 100);

							button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View clicked) {
									Intent intent = new Intent(mContext,
											LaunchActivity.class);
									startActivity(intent);
									finish();
								}
							});

						} else {
							view.findViewById(R.id.button).setVisibility(View.GONE);
						}
						holder.imageView = (ImageView) view
								.findViewById(R.id.imageView);
						// 设置标签
						view.setTag(holder);

					} else {
						holder = (ViewHolder) view.getTag();
					}
					// 设置宽高参数
					holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(
							Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT));
					Bitmap mBitmap = dateCache.get(uri[i]);
					// 显示图片信息。
					if (mBitmap != null && !mBitmap.isRecycled()) {
						holder.imageView.setImageBitmap(mBitmap);
					} else {
						if (uri[i] != null) {
							mBitmap = BitmapFactory.decodeResource(
									getResources(), uri[i]);
						}
						if (mBitmap != null) {
							holder.imageView.setImageBitmap(mBitmap);
						} else {
							// The fallback image is shown but not cached; the null result is still
							// stored, so the next call for this page decodes again.
							holder.imageView.setImageBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.normal_card));
						}
						dateCache.put(uri[i], mBitmap);
					}

				} catch (Exception e) {
					// Any failure is printed, and the view is returned as far as it was built.
					e.printStackTrace();
				}
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {

				return holder.imageView;
			}

			@Override
			public int getCount() {
				return uri.length;
			}
		};
		gallery.setAdapter(adapter);
	}

	class ViewHolder {

		public ImageView imageView;
		public Button button;

	}
}
