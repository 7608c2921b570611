/*
 * Builds a horizontal popup menu of text-and-icon entries. Each added item gets the next position
 * number, starting at 0; a click passes it to the listener, then the popup dismisses itself. show
 * places the popup relative to an anchor view.
 */
package com.prinerex.supercard.utils.popupwindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 行旁弹出的快捷菜单，菜单项按加入顺序编号，点击后自动关闭
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	private final Context context;
	private final LinearLayout track;
	private final PopupWindow window;
	private OnActionItemClickListener listener;
	/**
	 * Number of items added so far, which is used as the next item's position.
	 */
	private int count;

	public QuickAction(Context context) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.HORIZONTAL);
		track.setBackgroundColor(Color.DKGRAY);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with outside-touchable lets touches outside the popup
		// dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		// Captured per item so each click reports its own position; the third item added reports
		// 2.
		final int pos = count++;
		TextView view = new TextView(context);
		view.setText(item.getTitle());
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setPadding(20, 16, 20, 16);
		view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(pos);
				}
				dismiss();
			}
		});
		track.addView(view);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		// showAsDropDown puts the popup below the anchor, so shifting up by the anchor's height
		// aligns it with the anchor's top; the x offset moves it a third of the anchor's width
		// right, 100 px for a 300 px anchor.
		window.showAsDropDown(anchor, anchor.getWidth() / 3, -anchor.getHeight());
	}

	public void dismiss() {
		if (window.isShowing()) {
			window.dismiss();
		}
	}
}
