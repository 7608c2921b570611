/*
 * A ScrollView that takes over vertical drags on its single child, lets that child follow the
 * finger past the top or bottom scroll edge, and on release either snaps it back or animates it
 * off screen. onInterceptTouchEvent records the start points and claims mostly vertical moves,
 * then onTouchEvent hands each event to commOnTouchEvent. commOnTouchEvent scrolls, shifts the
 * child at an edge and saves its resting bounds in normal. On lift, animation() picks a result
 * from the signed drag length and clears normal again. The static fields inner, normal and
 * mContext are shared by every instance, so all instances see the same child bounds.
 */
package com.prinerex.supercard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.utils.Utils;

public class MyScrollView extends ScrollView {

	/**
	 * Child being dragged; cached on inflate and again on every ACTION_DOWN, and static so the
	 * last instance to write it wins.
	 */
	private static View inner;

	/**
	 * Finger y from the previous move; each move's scroll step is this value minus the current y.
	 */
	private float y;

	/**
	 * Child's resting bounds, captured on the first edge move and emptied whenever the child is
	 * put back; empty means "no overscroll in progress".
	 */
	private static Rect normal = new Rect();

	public OnScrollViewListener onScrollViewListener;
	/** 上下滑动的距离 */
	int length = 0;

	/**
	 * Overwritten by each constructor, so messages use the context of the most recently built
	 * instance.
	 */
	static Context mContext;
	/** 按下时手指的x坐标 */
	float x1 = 0;

	/** 按下时手指的y坐标 */
	float y1 = 0;
	/**
	 * Start of the first finger, set on ACTION_DOWN.
	 */
	float startX1;

	float startY1;
	/**
	 * Start of the second finger; zero in both means no second finger is down, which selects the
	 * single-finger path in commOnTouchEvent.
	 */
	float startX2;

	float startY2;
	float endX1;

	float endY1;

	float endX2;

	float endY2;
	float newX = 0;

	float newY = 0;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MyScrollView(Context context) {
		super(context);
		mContext = context;
	}

	public void setOnScrollViewListener(OnScrollViewListener onScrollViewListener) {
		this.onScrollViewListener = onScrollViewListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = false;
		switch (ev.getAction()) {
		// Second finger down: record where it landed so two-finger moves can measure its travel.
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// 记录第二指按下的坐标
			startX2 = ev.getX(1);
			startY2 = ev.getY(1);
			ret = super.onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_DOWN:
			// 如果需要在开始DOWN事件时作些处理，如记录DOWN时的坐标位置
			inner = getChildAt(0);
			y = ev.getY();
			x1 = ev.getX();
			y1 = ev.getY();
			startX1 = ev.getX();
			startY1 = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			newX = ev.getX();
			newY = ev.getY();
			// A reading of exactly zero on either axis is left to the default ScrollView decision.
			if (newX == 0 || newY == 0) {
				ret = super.onInterceptTouchEvent(ev);
				break;
			}
			// Worked case: down at (100,200), move to (105,230) gives dx 5 and dy 30; dx is
			// neither zero nor larger than dy, dy is over 10, so the move is claimed. With dx 40
			// and dy 30 it is left to the child.
			if (Math.abs(newX - x1) == 0) {
				break;
			} else if (Math.abs(newX - x1) > Math.abs(newY - y1)) {
				// 判断手指在x轴上的滑动是否大于手指在y轴上的滑动，大于即左右滑不触发
				break;
			} else if (Math.abs(newY - y1) > 10) {
				// Equal dx and dy above 10 fall through to the superclass.
				if (Math.abs(newY - y1) > Math.abs(newX - x1)) {
					return true;
				}
			}
			ret = super.onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			// On lift, a MyGallery child is returned to its own layout position.
			View v = getChildAt(0);
			if (v instanceof MyGallery) {
				((MyGallery) v).restoreLocation();
			}
			// 如果需要在UP事件做些处理的话，如做些清理工作
			break;
		default:
			ret = super.onInterceptTouchEvent(ev);
			break;
		}
		return ret;
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
	}

	/**
	 * 双指操作,touch事件
	 * 参数：容器，DOWN的点的x轴坐标，DOWN点的y轴坐标，当前x轴坐标，当前y轴坐标
	 * */
	private float spacing(MotionEvent event, float x1, float y1, float x2,
			float y2) {
		// Straight-line distance from the coordinates alone; points 3 and 4 apart give 5.
		float _x = x1 - x2;
		float _y = y1 - y2;
		return FloatMath.sqrt(_x * _x + _y * _y);
	}

	/**
	 * public boolean onTouchEvent 触摸事件
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// Runs once while Constant.isInAnimation is false: starts MainActivity's in-animation if
		// its out-animation is set, hides its overlay image and sets the flag so later touches
		// skip this block.
		if (!Constant.isInAnimation) {
			new MainActivity();
			if (MainActivity.isOutAnimation) {
				MainActivity.startInAnimation();
			}

			MainActivity.mengbanImageView.setVisibility(View.GONE);
			Constant.isInAnimation = true;
		}
		// The event is consumed only when a child is cached; otherwise false lets it pass on.
		if (inner != null) {
			commOnTouchEvent(ev);
			ret = true;
		}
		return ret;
	}

	public void commOnTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		/* 单指操作 */
		case MotionEvent.ACTION_MOVE:
			/** 双指操作 */
			// 两指在移动的坐标
			// 总距离 = startY -endY
			endX1 = ev.getX();
			// distance2 pairs the second finger's start with the first pointer's current position,
			// because getX()/getY() read pointer 0.
			endY1 = ev.getY();
			// 比较总距离与点中后开始移动的距离
			float distance1 = spacing(ev, startX1, startY1, endX1, endY1);
			// 第二指在移动的坐标
			// 总距离 = startY -endY
			endX2 = ev.getX();
			endY2 = ev.getY();
			// 比较总距离与点中后开始移动的距离
			float distance2 = spacing(ev, startX2, startY2, endX2, endY2);

			// Two-finger path: when both fingers have travelled more than a third of the screen
			// height, this move is skipped entirely.
			if (startX2 != 0 && startY2 != 0) {
				// 获得点中后移动的距离
				if (startX2 > 0 && startY2 > 0) {
					float delta = 0;
					if (distance1 > Constant.SCREEN_HEIGHT / 3
							&& distance2 > Constant.SCREEN_HEIGHT / 3) {
						break;
					}
					// 手指在滑动的时候,获取改变后的y坐标
					float preY = y;
					float nowY = ev.getY();
					// Positive delta means the finger moved up. Example: y 500, now 480 gives
					// delta 20, so content scrolls down 20 px and, at an edge, the child's top and
					// bottom rise by 20.
					delta = preY - nowY;
					// 获取滑动的距离的和,判断距离决定是否移动(判断是否调用移动的方法)
					length = (int) (y1 - nowY);

					// 调用系统的方法,父类的方法 完成滑动
					scrollBy(0, (int) delta);
					y = nowY;
					// The child is shifted by hand only at the scroll limits, so the overscroll
					// appears only once normal scrolling cannot move further.
					if (isNeedMove()) {
						if (normal.isEmpty()) {
							normal.set(inner.getLeft(), inner.getTop(),
									inner.getRight(), inner.getBottom());
						}
						// 上下移动控制方法
						inner.layout(inner.getLeft(), inner.getTop() - (int) delta,
								inner.getRight(), inner.getBottom() - (int) delta);
					}
				}
			} else {
				// 手指在滑动的时候,获取改变后的y坐标
				float delta = 0;
				// Single-finger path, the same steps as the two-finger branch.
				float preY = y;
				float nowY = ev.getY();
				delta = preY - nowY;
				// 获取滑动的距离的和,判断距离决定是否移动(判断是否调用移动的方法)
				length = (int) (y1 - nowY);

				// 调用系统的方法,父类的方法 完成滑动
				scrollBy(0, (int) delta);
				y = nowY;
				if (isNeedMove()) {
					if (normal.isEmpty()) {
						normal.set(inner.getLeft(), inner.getTop(),
								inner.getRight(), inner.getBottom());
					}
					// 上下移动控制方法
					inner.layout(inner.getLeft(), inner.getTop() - (int) delta,
							inner.getRight(), inner.getBottom() - (int) delta);
				}
			}

			break;
		case MotionEvent.ACTION_POINTER_UP:
			endX2 = ev.getX(1);
			endY2 = ev.getY(1);

			// Clearing the second start point sends later moves back to the single-finger path.
			startX2 = 0;
			startY2 = 0;
			break;
		case MotionEvent.ACTION_UP:
			// Runs only if normal was captured, which also guarantees the snap-back bounds below
			// are valid.
			if (isNeedAnimation()) {
				animation();
			}
			break;

		}
	}

	public void animation() {
		// With a 1280 px screen the threshold is 256: length -300 (finger moved down 300) takes
		// the down branch, +300 the up branch, and anything within ±256 snaps back.
		if (length < -Constant.SCREEN_HEIGHT / 5) {// 下滑
			if (Constant.isWaitCheck) {
				Utils.showResult(mContext, "待验证名片不能进行交换", Constant.errorInfoColor);
				// Each blocked case puts the child back at normal and empties it, just as a short
				// drag does.
				inner.layout(normal.left, normal.top, normal.right, normal.bottom);
				normal.setEmpty();
			} else {
				pullDown(getChildAt(0));
				MyApplication.soundPool.play(
						MyApplication.soundMap.get(1).intValue(), 1, 1, 0, 0,
						1);
			}

		} else if (length > Constant.SCREEN_HEIGHT / 5) {// 上滑
			// When Utils.getPublicNum() is 2, upward exchange is also blocked on screen 1 and when
			// the privacy setting is 4, and a sound plays on success; the other branch checks only
			// the last screen and the waiting flag and plays no sound.
			if (Utils.getPublicNum() == 2) {
				if (MainActivity.currentScreen == 1) {
					Utils.showResult(mContext, "in秘书名片不能进行交换",
							Constant.errorInfoColor);
					inner.layout(normal.left, normal.top, normal.right,
							normal.bottom);
					normal.setEmpty();
				} else if (MainActivity.currentScreen == MainActivity.count - 1) {
					Utils.showResult(mContext, "待验证组不能进行交换",
							Constant.errorInfoColor);
					inner.layout(normal.left, normal.top, normal.right,
							normal.bottom);
					normal.setEmpty();
				} else if (Utils.getPrivacySettingInfo(MyApplication
						.getContext()) == 4) {
					Utils.showResult(mContext, "您设置了不发送名片，所以不能交换",
							Constant.warnInfoColor);
					inner.layout(normal.left, normal.top, normal.right,
							normal.bottom);
					normal.setEmpty();
				} else if (Constant.isWaitCheck) {
					Utils.showResult(mContext, "待验证名片不能进行交换",
							Constant.errorInfoColor);
					inner.layout(normal.left, normal.top, normal.right,
							normal.bottom);
					normal.setEmpty();
				} else {
					pullUp(getChildAt(0));
					MyApplication.soundPool.play(
							MyApplication.soundMap.get(1).intValue(), 1, 1, 0,
							0, 1);
				}
			} else {
				if (MainActivity.currentScreen == MainActivity.count - 1) {
					Utils.showResult(mContext, "待验证组不能进行交换",
							Constant.errorInfoColor);
					inner.layout(normal.left, normal.top, normal.right,
							normal.bottom);
					normal.setEmpty();
				} else if (Constant.isWaitCheck) {
					Utils.showResult(mContext, "待验证名片不能进行交换",
							Constant.errorInfoColor);
					inner.layout(normal.left, normal.top, normal.right,
							normal.bottom);
					normal.setEmpty();
				} else {
					pullUp(getChildAt(0));
				}

			}
		} else {
			// 回退动画
			inner.layout(normal.left, normal.top, normal.right, normal.bottom);
			normal.setEmpty();
		}
		// Runs on every outcome, including while a pull animation is still playing.
		resotreGalleryLocation();
	}

	/**
	 * 下滑动画
	 * */

	private void pullDown(final View view) {
		Utils.showResult(mContext, "请稍等...", Constant.warnInfoColor);
		// Slides from the child's current top to 1500 px in 200 ms; normal is kept until the end
		// callback so the child can be laid out back there.
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(),
				1500);
		ta.setDuration(200);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The child is hidden as soon as the slide begins.
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.layout(normal.left, normal.top, normal.right, normal.bottom);
				normal.setEmpty();

				// The listener hears only after the child is back at normal.
				if (onScrollViewListener != null) {
					onScrollViewListener.onDownDragView(view);
				}
			}
		});
		view.startAnimation(ta);
	}

	/***
	 * 动画完毕后，处理MyGallery的位置，断绝两个组件之间的纠缠
	 */
	private void resotreGalleryLocation() {
		View v = getChildAt(0);
		if (v instanceof MyGallery) {
			((MyGallery) v).restoreLocation();
		}
	}

	/**
	 * 上滑动画
	 * */
	public void pullUp(final View view) {
		// As in pullDown, the end callback lays the view out at normal again and clears normal.
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(),
				-Constant.SCREEN_HEIGHT);
		// Slower than pullDown (600 ms) and travels a full screen height upward.
		ta.setDuration(600);
		// Without fill-after the child is drawn at its laid-out position once the slide ends.
		ta.setFillAfter(false);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.layout(normal.left, normal.top, normal.right, normal.bottom);
				normal.setEmpty();
				if (onScrollViewListener != null) {
					onScrollViewListener.onUpDragView(view);
				}
			}
		});
		view.startAnimation(ta);

	}

	// 是否需要开启动画
	public boolean isNeedAnimation() {
		// True only between the first edge move and the next restore.
		return !normal.isEmpty();
	}

	// 是否需要移动方法，判断上下滑动
	public boolean isNeedMove() {
		// Largest possible scroll offset. Example: child 2000 px, view 1200 px gives 800, so
		// scrollY 0 or 800 counts as an edge; a child shorter than the view gives a negative
		// offset and only scrollY 0 matches.
		int offset = inner.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		if (scrollY == 0 || scrollY == offset) {
			return true;
		}
		return false;
	}

	/**
	 * Receives the animated child after a pull animation ends and its bounds have been restored.
	 */
	public interface OnScrollViewListener {
		/**
		 * 下滑拉动
		 * */
		void onDownDragView(View view);

		/**
		 * 上滑拉动
		 * */
		void onUpDragView(View view);
	}

}
