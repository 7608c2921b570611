/*
 * Shows a floating image window that the user can drag and that snaps to the left or right screen
 * edge. initFrame inflates the window layout and prepares WindowManager params, and showFrame then
 * attaches the window at the remembered start position. While the window is dragged, onTouch turns
 * raw pointer coordinates into per-event deltas for updateViewPosition, which clamps the position
 * to the screen, stores it as the new start position and pushes it to the WindowManager. Image
 * changes are mirrored in imgResId so that getImgId reports the image currently shown.
 */
package com.prinerex.supercard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prinerex.supercard.R;
import com.prinerex.supercard.constant.Constant;

public class FrameView extends View implements View.OnTouchListener,
		GestureDetector.OnGestureListener {

	/**
	 * Every touch is passed on to this detector after the drag handling, but all gesture callbacks
	 * here return false, so only a double-tap listener set through setOnDoubleClickListener
	 * reacts.
	 */
	private GestureDetector gestureScanner;
	// 屏幕窗口管理器
	private WindowManager wm;

	/** 定义浮动窗口布局 */
	private View frame_window;

	/** 该控件 */
	private ImageView imgView;
	private GestureDetector.OnDoubleTapListener onDoubleTapListener = null;

	private int statusBarHeight = 0;// 状态栏高度
	/**
	 * Half the screen width in pixels: on a 1080-pixel-wide screen it is 540, and a window x at or
	 * below 540 counts as the left side.
	 */
	private int centerInHorization = 0;// 屏幕中心X坐标
	/**
	 * These params are given to addView; after that, updateViewPosition reads them back from
	 * frame_window rather than using this field.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	private DisplayMetrics displayMetrics;
	/**
	 * startX and startY hold the last clamped position, so showFrame re-adds the window where it
	 * was last left.
	 */
	private int startX = 0;
	private int startY = 0;
	private String imgPath;// 历史信息图片的路径
	private Context ctx;// 上下文
	/**
	 * Sums horizontal movement since ACTION_DOWN until the sum leaves the range -3..3, which marks
	 * the touch as a drag.
	 */
	private int moveSpan = 0;
	private int imgResId = 0;
	private boolean isFixed = true;/*
									 * 定义一个标志位。是否表达该图片静止，如果图片静止，就不再来回滑动位置
									 */
	private float tempX = 0;
	private float tempY = 0;

	public FrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		displayMetrics = context.getResources().getDisplayMetrics();
		centerInHorization = displayMetrics.widthPixels / 2;
		gestureScanner = new GestureDetector(this);
		imgResId = R.drawable.meminfo_left;
		// ctx must already be assigned here because initFrame uses it for the WindowManager and
		// the inflater.
		initFrame();
	}

	/**
	 * Both constructors set displayMetrics, the screen center and the gesture detector, which
	 * touch handling and edge clamping read; this one takes the metrics it is given.
	 */
	public FrameView(Context ctx, DisplayMetrics displayMetrics) {
		super(ctx);
		this.ctx = ctx;
		this.displayMetrics = displayMetrics;
		centerInHorization = displayMetrics.widthPixels / 2;
		gestureScanner = new GestureDetector(this);
		imgResId = R.drawable.meminfo_left;
		initFrame();
	}

	// 用来判断该控件的位置迁移是否已经停止
	public boolean isFixed() {
		return isFixed;
	}

	@Override
	public boolean isShown() {
		// Reports whether the floating layout is visible, not this View, which is never added to a
		// window itself.
		return frame_window != null && frame_window.getVisibility() == View.VISIBLE;
	}

	public View getFrame_window() {
		return frame_window;
	}

	public int getStatusBarHeight() {
		return statusBarHeight;
	}

	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}

	public GestureDetector.OnDoubleTapListener getOnDoubleClickListener() {
		return onDoubleTapListener;
	}

	public void setOnDoubleClickListener(
			GestureDetector.OnDoubleTapListener onDoubleTapListener) {
		this.onDoubleTapListener = onDoubleTapListener;
		// A null listener leaves any earlier listener attached to the detector.
		if (onDoubleTapListener != null) {
			gestureScanner.setOnDoubleTapListener(onDoubleTapListener);
		}
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void initFrame() {
		// The WindowManager comes from the application context; the layout is inflated with no
		// parent because the WindowManager will host it directly.
		wm = (WindowManager) ctx.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		frame_window = LayoutInflater.from(ctx).inflate(R.layout.frame_window,
				null);
		imgView = (ImageView) frame_window.findViewById(R.id.img_desktop);
		frame_window.setOnTouchListener(this);
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;   // 系统提示类型,重要
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;   
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; 
		wmParams.format = 1;   // 默认为 0,表示Window的位图格式,1表示 PixelFormat.RGBA_8888
		// 设置Window flag
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity  
		// x,y是绝对坐标
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.x = startX;// 这里确定正方体的静态起始坐标
		/**
		 * 起始高度为屏幕高度的百分之65，小数部分舍去
		 */
		startY = (int) (1.0f * Constant.SCREEN_HEIGHT * 0.65);
		wmParams.y = startY;
	}

	public void showFrame() throws Exception {
		// Adding a view that is already attached makes the WindowManager throw, so the window is
		// added only when it is not showing; other addView failures propagate to the caller.
		if (!frame_window.isShown()) {
			wmParams.x = startX;
			wmParams.y = startY;
			wm.addView(frame_window, wmParams);// 添加FLoatFrame层
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tempX = ev.getRawX();
			tempY = ev.getRawY();
			Log.d("----点击点", "x:" + tempX + ",y:" + tempY);
			moveSpan = 0;
			// On press, the closed image for whichever half the window is in is shown.
			if (wmParams.x <= centerInHorization) {
				imgView.setImageResource(R.drawable.meminfo_left_close);
				imgResId = R.drawable.meminfo_left_close;
			} else {
				imgView.setImageResource(R.drawable.meminfo_right_close);
				imgResId = R.drawable.meminfo_right_close;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			isFixed = false;
			// 水平移动超过少量像素后才切换为拖动图片
			if (moveSpan <= 3 && moveSpan >= -3) {
				moveSpan += ev.getRawX() - tempX;
			} else {
				imgView.setImageResource(R.drawable.meminfo);
				imgResId = R.drawable.meminfo;
			}
			Log.d("----移动距离", "xSpan:" + (ev.getRawX() - tempX) + ",ySpan:"
					+ (ev.getRawY() - tempY));
			// The delta is measured from the previous event, and tempX/tempY are updated right
			// after, so the deltas add up to the finger's path.
			updateViewPosition((int) (ev.getRawX() - tempX),
					(int) (ev.getRawY() - tempY));// 传递的是距离增量
			tempX = ev.getRawX();
			tempY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			Log.d("------屏幕中点值centerInHorization: ",
					String.valueOf(centerInHorization));
			// On release, the window is pushed a full screen width toward its side, which the
			// clamping turns into exactly 0 or widthPixels minus the window width.
			if (wmParams.x <= centerInHorization) {
				Log.d("------方向: ", "靠左  " + wmParams.x);
				imgView.setImageResource(R.drawable.meminfo_left);
				imgResId = R.drawable.meminfo_left;

				updateViewPosition(-displayMetrics.widthPixels, 0);
			} else {
				Log.d("------方向: ", "靠右   " + wmParams.x);
				imgView.setImageResource(R.drawable.meminfo_right);
				imgResId = R.drawable.meminfo_right;
				updateViewPosition(displayMetrics.widthPixels, 0);
			}
			isFixed = true;
			break;
		}
		// Every action, including those handled above, also goes to the detector so that double
		// taps are recognised.
		return gestureScanner.onTouchEvent(ev);
	};

	// 提供一个图片id值的公有方法，以获取当前图片的id值
	public int getImgId() {
		return imgResId;
	}

	/**
	 * Keeps imgResId in step with the shown image so getImgId stays correct.
	 */
	public void changeImg(int resId) {
		imgView.setImageResource(resId);
		imgResId = resId;
	}

	/**
	 * 更新浮动窗口位置参数
	 * 
	 * @param distanceX
	 *            X方向的距离增量
	 * @param distanceY
	 *            Y方向的距离增量
	 */
	private void updateViewPosition(int distanceX, int distanceY) {
		// Requires the window to have been added by showFrame, because addView is what gives
		// frame_window these params.
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) frame_window.getLayoutParams();
		int x = params.x + distanceX;
		int y = params.y + distanceY;
		// The measured size keeps the whole window on screen: on a 1080×1920 screen with a 120×150
		// window, x is capped at 960 and y at 1770.
		int mWidth = frame_window.getMeasuredWidth();
		int mHeight = frame_window.getMeasuredHeight();
		if (x < 0) {//X小于0的情况，设置为0
			x = 0;
		} else if (displayMetrics != null
				&& x > displayMetrics.widthPixels - mWidth) {//达到右边的边缘
			x = displayMetrics.widthPixels - mWidth;
		} 
		if (y < 0) {
			y = 0;
		} else if (displayMetrics != null
				&& y > displayMetrics.heightPixels - mHeight) {
			y = displayMetrics.heightPixels - mHeight;
		} 
		
		params.x = x;
		params.y = y;
		// The clamped position becomes the start position for the next showFrame.
		startX = x;
		startY = y;
		wm.updateViewLayout(frame_window, params); // 刷新显示
	}

	// 实现GestureDetector监听接口的方法
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void closeFrame() {
		// Removes the window only while it is attached and visible.
		if (wm != null && frame_window != null && frame_window.isShown()) {
			wm.removeView(frame_window);
		}
	}
}
