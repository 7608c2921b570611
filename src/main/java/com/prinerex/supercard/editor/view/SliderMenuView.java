/*
 * Implements a slide-in editing toolbar as a LinearLayout. It contains a toggle button, a
 * horizontal strip of option buttons and a text-size SeekBar. The child views are looked up once
 * on the first layout pass, and every option forwards to a single OnOptionClickListener. A single
 * tap on the toggle, seen through a GestureDetector, slides the whole view with a 200 ms vertical
 * TranslateAnimation and swaps the toggle's background. The show*Menu methods choose which options
 * suit image, text or background editing, and three of them then animate the strip in. Methods
 * that touch child views need onLayout to have run first, since those fields stay null until then.
 */
package com.prinerex.supercard.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.prinerex.supercard.R;

public class SliderMenuView extends LinearLayout implements View.OnTouchListener,GestureDetector.OnGestureListener{
	/**
	 * Gesture callbacks come back to this class; it is fed only the toggle button's touches,
	 * through onTouch.
	 */
	private GestureDetector detector = new GestureDetector(this);
	private HorizontalScrollView hs_editor_menu_content;
	private Button btn_touch;
	private Button btn_alignment;
	private Button btn_edit;
	private Button btn_color;
	private Button btn_choice_local_logo;
	private Button btn_template;
	private Button btn_add_logo;
	private Button btn_delete;
	private Button btn_capture;
	private Button btn_save;
	private Button btn_scale_x;
	private Button btn_scale_y;
	private Button btn_change_screen_direction;
	private SeekBar skb_textsize;
	/**
	 * Holds the latest show or hide animation; each call to showMenu or hideMenu replaces it with
	 * a new instance.
	 */
	private TranslateAnimation t;
	/**
	 * onLayout runs on every layout pass, so this flag limits the view lookup and listener wiring
	 * to the first pass.
	 */
	private boolean needInit=true;
	float tempY=0.0F;
	float offsetY=0.0F;

	public SliderMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	/**
	 * May be called before or after layout, because each handler reads the field at event time.
	 * With null, option events are dropped and show or hide is never vetoed.
	 */
	public void setOnOptionClickListener(
			OnOptionClickListener onOptionClickListener) {
		this.onOptionClickListener = onOptionClickListener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(needInit){
			needInit=false;
			btn_touch=(Button)findViewById(R.id.btn_touch);
			// Only the toggle button gets the touch listener; the option buttons use plain click
			// listeners.
			btn_touch.setOnTouchListener(this);
			hs_editor_menu_content=(HorizontalScrollView)findViewById(R.id.hs_editor_menu_content);
			
			btn_alignment=(Button)findViewById(R.id.btn_alignment);
			btn_alignment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOptionClickListener!=null){
						onOptionClickListener.onAlignMentChanged(v);
					}
				}
			});
			btn_edit=(Button)findViewById(R.id.btn_edit);
			btn_edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOptionClickListener!=null){
						onOptionClickListener.onEdit(v);
					}
				}
			});
			skb_textsize=(SeekBar)findViewById(R.id.skb_textsize);
			skb_textsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				// fromUser is ignored, so a programmatic setProgress, as done in showMenu(int),
				// also reports onChangeSize when the value actually changes.
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					if(onOptionClickListener!=null){
						onOptionClickListener.onChangeSize(seekBar, progress);
					}
				}
			});
			btn_color=(Button)findViewById(R.id.btn_color);
			btn_color.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOptionClickListener!=null){
						onOptionClickListener.onChangeColor(v);
					}
				}
			});
			btn_choice_local_logo=(Button)findViewById(R.id.btn_choice_local_logo);
			btn_choice_local_logo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOptionClickListener!=null){
						onOptionClickListener.onChoiceLogo(v);
					}
				}
			});
			btn_template=(Button)findViewById(R.id.btn_template);
			btn_template.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOptionClickListener!=null){
						onOptionClickListener.onChoiceTemplate(v);
					}
				}
			});
			btn_add_logo=(Button)findViewById(R.id.btn_add_logo);
			btn_add_logo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOptionClickListener!=null){
						onOptionClickListener.onAddLogo(v);
					}
				}
			});
			btn_delete=(Button)findViewById(R.id.btn_delete);
			btn_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOptionClickListener!=null){
						onOptionClickListener.onDelete(v);
					}
				}
			});
			btn_capture=(Button)findViewById(R.id.btn_capture);
			btn_capture.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOptionClickListener!=null){
						onOptionClickListener.onCapture(v);
					}
				}
			});
			btn_save=(Button)findViewById(R.id.btn_save);
			btn_save.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOptionClickListener!=null){
						onOptionClickListener.onSave(v);
					}
				}
			});
			btn_scale_x=(Button)findViewById(R.id.btn_scale_x);
			btn_scale_x.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOptionClickListener!=null){
						onOptionClickListener.onHorizontalTurn(v);
					}
				}
			});
			btn_scale_y=(Button)findViewById(R.id.btn_scale_y);
			btn_scale_y.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOptionClickListener!=null){
						onOptionClickListener.onVerticalTurn(v);
					}
				}
			});
			btn_change_screen_direction=(Button)findViewById(R.id.btn_change_screen_direction);
			btn_change_screen_direction.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOptionClickListener!=null){
						onOptionClickListener.onChangeScreenDirection(v);
					}
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The result is false for the down event because onDown returns false. The button then
		// still handles the touch itself, so it keeps receiving the rest of the gesture and its
		// pressed selector still works.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Any state other than VISIBLE, whether GONE or INVISIBLE, counts as hidden and leads to
		// showMenu; a visible strip leads to hideMenu.
		if(hs_editor_menu_content.getVisibility()!=View.VISIBLE){
			showMenu();
		}else{
			hideMenu();
		}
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
	public void showMenu() {
			// A listener returning true from onShowMenu cancels the show, so neither the animation
			// nor the background swap happens.
			if(onOptionClickListener!=null&&onOptionClickListener.onShowMenu()){
				return;
			}
			// The view starts shifted down by the strip's current height and slides up to its
			// laid-out position. For example, a 120 px strip starts 120 px lower and reaches 0
			// after 200 ms.
			t=new TranslateAnimation(0, 0, hs_editor_menu_content.getHeight(), 0);
			t.setInterpolator(new LinearInterpolator());
			t.setDuration(200);
			t.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// The strip is made visible at the start so it is on screen while sliding in.
					// The toggle switches to the hide selector at the same moment.
					hs_editor_menu_content.setVisibility(View.VISIBLE);
					btn_touch.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_menu_hide_selector));
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {}
			});
			startAnimation(t);
	}
	/**
	 * Checks the veto before changing the progress, so a vetoed show leaves the SeekBar untouched.
	 * showMenu() then calls onShowMenu a second time, so the listener is consulted twice per show.
	 */
	private void showMenu(int textSizeSeekProgress) {
			if(onOptionClickListener!=null&&onOptionClickListener.onShowMenu()){
				return;
			}
			skb_textsize.setProgress(textSizeSeekProgress);
			showMenu();
	}
	/**
	 * Reads the SeekBar's current value, which lies between 0 and getTextSizeMaxProcess().
	 */
	public int getTextSizeProgess(){
		return skb_textsize.getProgress();
	}
	public int getTextSizeMaxProcess(){
		return skb_textsize.getMax();
	}
	public void hideMenu() {
		if(onOptionClickListener!=null&&onOptionClickListener.onHideMenu()){
			return;
		}
			// The reverse of the show animation: the view slides down from 0 by the strip's
			// height. No fill-after is set, so the view returns to its laid-out position when the
			// animation ends.
			t=new TranslateAnimation(0, 0, 0, hs_editor_menu_content.getHeight());
			t.setInterpolator(new LinearInterpolator());
			t.setDuration(200);
			t.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The strip is hidden only when the slide finishes, so it stays visible while
					// moving out. Hiding it here stops it reappearing when the view snaps back.
					hs_editor_menu_content.setVisibility(View.GONE);
					btn_touch.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_menu_show_selector));
				}
			});
			startAnimation(t);
	}

	/**
	 * The show path sets visibility at animation start and the hide path at animation end. So this
	 * reports true during a hide animation and also during a show animation.
	 */
	public boolean isShowMenu() {
		return hs_editor_menu_content.getVisibility()==View.VISIBLE;
	}
	/**
	 * Image mode shows only the choose-local-logo, delete and capture options. The strip is set
	 * visible before showMenu, so if the listener vetoes the show, the strip stays visible without
	 * animating.
	 */
	public void showImgMenu(){
		hs_editor_menu_content.setVisibility(View.VISIBLE);
		this.btn_alignment.setVisibility(View.GONE);
		this.btn_edit.setVisibility(View.GONE);
		this.btn_color.setVisibility(View.GONE);
		this.btn_choice_local_logo.setVisibility(View.VISIBLE);
		this.btn_template.setVisibility(View.GONE);
		this.btn_add_logo.setVisibility(View.GONE);
		this.btn_delete.setVisibility(View.VISIBLE);
		this.btn_save.setVisibility(View.GONE);
		this.btn_capture.setVisibility(View.VISIBLE);
		this.skb_textsize.setVisibility(View.GONE);
		this.btn_scale_x.setVisibility(View.GONE);
		this.btn_scale_y.setVisibility(View.GONE);
		this.btn_change_screen_direction.setVisibility(View.GONE);
		showMenu();
	}
	/**
	 * Text mode shows edit, color and the size SeekBar. The given progress is applied to the
	 * SeekBar through showMenu(int).
	 */
	public void showTextMenu(int progress) {
		hs_editor_menu_content.setVisibility(View.VISIBLE);
		this.btn_alignment.setVisibility(View.GONE);
		this.btn_edit.setVisibility(View.VISIBLE);
		this.btn_color.setVisibility(View.VISIBLE);
		this.btn_choice_local_logo.setVisibility(View.GONE);
		this.btn_template.setVisibility(View.GONE);
		this.btn_add_logo.setVisibility(View.GONE);
		this.btn_delete.setVisibility(View.GONE);
		this.btn_capture.setVisibility(View.GONE);
		this.btn_save.setVisibility(View.GONE);
		this.skb_textsize.setVisibility(View.VISIBLE);
		this.btn_scale_x.setVisibility(View.GONE);
		this.btn_scale_y.setVisibility(View.GONE);
		this.btn_change_screen_direction.setVisibility(View.GONE);
		showMenu(progress);
	}
	/**
	 * Background mode shows alignment, color, add-logo, template and both flip buttons. Unlike the
	 * other modes it only changes visibility and starts no animation.
	 */
	public void showBgMenu(){
		hs_editor_menu_content.setVisibility(View.VISIBLE);
		this.btn_alignment.setVisibility(View.VISIBLE);
		this.btn_edit.setVisibility(View.GONE);
		this.btn_color.setVisibility(View.VISIBLE);
		this.btn_choice_local_logo.setVisibility(View.GONE);
		this.btn_add_logo.setVisibility(View.VISIBLE);
		this.btn_delete.setVisibility(View.GONE);
		this.btn_template.setVisibility(View.VISIBLE);
		this.btn_capture.setVisibility(View.GONE);
		this.btn_save.setVisibility(View.GONE);
		this.skb_textsize.setVisibility(View.GONE);
		this.btn_scale_x.setVisibility(View.VISIBLE);
		this.btn_scale_y.setVisibility(View.VISIBLE);
		this.btn_change_screen_direction.setVisibility(View.GONE);
	}
	/**
	 * Same option set as showBgMenu except that add-logo is hidden, and this variant also animates
	 * the strip in.
	 */
	public void showBgMenuWithOutAddLogoItem(){
		hs_editor_menu_content.setVisibility(View.VISIBLE);
		this.btn_alignment.setVisibility(View.VISIBLE);
		this.btn_edit.setVisibility(View.GONE);
		this.btn_color.setVisibility(View.VISIBLE);
		this.btn_choice_local_logo.setVisibility(View.GONE);
		this.btn_add_logo.setVisibility(View.GONE);
		this.btn_delete.setVisibility(View.GONE);
		this.btn_template.setVisibility(View.VISIBLE);
		this.btn_capture.setVisibility(View.GONE);
		this.btn_save.setVisibility(View.GONE);
		this.skb_textsize.setVisibility(View.GONE);
		this.btn_scale_x.setVisibility(View.VISIBLE);
		this.btn_scale_y.setVisibility(View.VISIBLE);
		this.btn_change_screen_direction.setVisibility(View.GONE);
		showMenu();
	}
	/**
	 * Hides only the add-logo option; every other option keeps its current visibility.
	 */
	public void hideAddItem(){
		this.btn_add_logo.setVisibility(View.GONE);
	}
	/**
	 * Single receiver for every option event and for the show and hide vetoes; null is allowed and
	 * checked at each use.
	 */
	private OnOptionClickListener onOptionClickListener;
	/**
	 * Each button callback receives the tapped view, and onChangeSize receives the SeekBar itself.
	 * onShowMenu and onHideMenu are asked before every animation, and returning true skips it.
	 */
	public static interface OnOptionClickListener{
		/**
		 * 对齐方式以更改
		 * @param v
		 */
		void onAlignMentChanged(View v);
		/**
		 * 编辑
		 * @param v
		 */
		void onEdit(View v);
		/**
		 * 改变字大小
		 */
		void onChangeSize(View seekbar,int progress);
		/**
		 * 修改字体颜色
		 * @param v
		 */
		void onChangeColor(View v);
		/**
		 * 选择本地图片作为logo
		 * @param v
		 */
		void onChoiceLogo(View v);
		/**
		 * 选择模板作为背景
		 * @param v
		 */
		void onChoiceTemplate(View v);
		/**
		 * 添加logo
		 */
		void onAddLogo(View v);
		/**
		 * 删除当前选中内容
		 */
		void onDelete(View v);
		/**
		 * 拍照
		 */
		void onCapture(View v);
		/**
		 * 保存图片
		 */
		void onSave(View v);
		/**
		 * 左右翻转
		 * @param v
		 */
		void onHorizontalTurn(View v);
		/**
		 * 上下翻转
		 * @param v
		 */
		void onVerticalTurn(View v);
		/**
		 * 改变屏幕显方式
		 * @param v
		 */
		void onChangeScreenDirection(View v);
		/**
		 * 在准备showMenu时，判断是否需要取消之后的Menu显示动作，当返回true时，将不显示Menu
		 * @return true 该动作不显示Menu,false即默认显示Menu
		 */
		boolean onShowMenu();
		/**
		 * 在准备hideMenu时，判断是否需要取消之后的Menu隐藏动作，当返回true时，将不隐藏Menu
		 * @return true 该动作不隐藏Menu,false即默认隐藏Menu
		 */
		boolean onHideMenu();
	}
}
