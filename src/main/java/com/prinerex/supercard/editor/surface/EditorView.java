/*
 * A SurfaceView card editor that keeps an ordered list of sprites: a background, a logo image and
 * two text blocks. It builds them in surfaceCreated and lets the user tap, drag and resize them by
 * touch. Setters called before the surface exists only store the bitmap, colour and resource
 * fields, which surfaceCreated then copies into the new sprites. Setters called afterwards also
 * patch the live sprites. rectCanvas must be set before the surface is created, because sprite
 * construction and text-width clamping read it. The save methods set the draw thread's isPause
 * flag while rendering to an offscreen bitmap or file, and clear it when they finish.
 */
package com.prinerex.supercard.editor.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Layout.Alignment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prinerex.supercard.R;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.editor.sprites.BaseSprite;
import com.prinerex.supercard.editor.sprites.BgSprite;
import com.prinerex.supercard.editor.sprites.ImageSprite;
import com.prinerex.supercard.editor.sprites.TextSprite;
import com.prinerex.supercard.editor.thread.DrawThread;
import com.prinerex.supercard.editor.util.RectUtil;
import com.prinerex.supercard.utils.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自定义view
 */

public class EditorView extends SurfaceView implements SurfaceHolder.Callback,GestureDetector.OnGestureListener{

	/**
	 * Values compared against status in onScroll: 1 makes scrolls scale the selected sprite and 2
	 * makes them move it; any other value does neither.
	 */
	public static int ACTION_STATUS_SCALSE = 1;
	public static int ACTION_STATUS_DRAG = 2;
	/**
	 * Hit margin in pixels. Text sprites widen rectBorder by 40 on the left and right, while other
	 * sprites grow destRect by 20 (40/2) on all four sides.
	 */
	public static final int BORDER_CLICK_SPAN = 40;
	
	/**
	 * Set in onDown from RectUtil, reset to 0 when nothing is selected and after every single tap.
	 */
	public int status = 0;
	public String fps = "FPS:N/A"; 
	private DrawThread drawThread;
	private Bitmap bmpBg = null;
	private List<BaseSprite> listSprites = new ArrayList<BaseSprite>();
	/**
	 * Copied onto the logo sprite only when surfaceCreated builds it; changing it later does not
	 * touch an existing sprite.
	 */
	private boolean isLogoDeleted = false;
	public boolean isPause = false;
	/**
	 * The resource type, path and id for the background and logo are remembered so that a sprite
	 * built later by surfaceCreated or reset receives them.
	 */
	private int bgResType = 0;
	private String bgResPath = "";
	private int bgResId = 0;
	private int logoResType = 0;
	private String logoResPath = "";
	private int logoResId = 0;
	private BgSprite bgSprite;
	private PaintFlagsDrawFilter pfd;
	private Rect rectCanvas;
	/**
	 * Size of the logo rectangle placed at (0,0) when the logo sprite is built; later changes
	 * apply only to the next build.
	 */
	private int logoWidth = 100 ;
	private int logoHeight = 100 ;
	/**
	 * Set or cleared only by the tap toggle in onSingleTapUp or by setSelectedSprite; onDown and
	 * onScroll act on it.
	 */
	private BaseSprite selectedSprite = null;
	private double startX = 0;
	private double startY = 0;
	private Rect actionDownSpriteRect = new Rect();
	
	private ImageSprite logoSprite;
	private Bitmap bmpLogo = null;
    private EditorListener editorListener;
    private List<Map<String,String>> textData = new ArrayList<Map<String,String>>();//正文图集合
	private List<Map<String,String>> hideData = new ArrayList<Map<String,String>>();//隐藏文字集合

	private List<Map<String,String>> textTitle = new ArrayList<Map<String,String>>();//标题图集合
	private int borderColor = Color.WHITE;
	private int pointColor = Color.BLUE;
	private int borderWidth = 2;
	private int bgColor = Color.GRAY;
	private Alignment alignment = Alignment.ALIGN_CENTER;
	/**
	 * Sprite under the finger at ACTION_DOWN, cleared at ACTION_UP; while set and not the selected
	 * sprite, scrolls move it directly.
	 */
	private BaseSprite touchSprite;//手势点击所在精灵
	
	/**
	 * 手势移动缩放相关变量
	 */
	private GestureDetector myGesture ;
	/**
	 * Side of the selected sprite's centre that the press landed on, passed to scale in onScroll.
	 */
	private int downInDriection = 0;
	
	/**
	 * Raised by surfaceCreated; doDraw then runs setAlignment once, after every sprite has drawn
	 * itself, and lowers it.
	 */
	private boolean isCanSetAlignment = false;
	
	/**
	 * Inflation constructor: loads the default logo from resources and leaves rectCanvas null, so
	 * setRectCanvas is required before the surface is created.
	 */
	public EditorView(Context context, AttributeSet attr) {
		super(context, attr);
		myGesture = new GestureDetector(this);
		this.getHolder().addCallback(this);
		bmpLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_img);
		pfd = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	}
	
	/**
	 * Programmatic constructor that takes the body text data, the logo bitmap and the canvas
	 * rectangle directly.
	 */
	public EditorView(Context context,List<Map<String,String>> data,Bitmap logo,Rect rect) {
       super(context);
       this.textData = data;
       this.rectCanvas = rect;
       this.bmpLogo = logo;
       bmpLogo = logo;
       myGesture = new GestureDetector(this);
		this.getHolder().addCallback(this);
		pfd = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
 }
	

	public BgSprite getBgSprite() {
		return bgSprite;
	}

	public void setBgSprite(BgSprite bgSprite) {
		this.bgSprite = bgSprite;
	}

	public int getLogoWidth() {
		return logoWidth;
	}

	public void setLogoWidth(int logoWidth) {
		this.logoWidth = logoWidth;
	}

	public int getLogoHeight() {
		return logoHeight;
	}

	public void setLogoHeight(int logoHeight) {
		this.logoHeight = logoHeight;
	}

	public boolean isLogoDeleted() {
		return isLogoDeleted;
	}

	public void setLogoDeleted(boolean isLogoDeleted) {
		this.isLogoDeleted = isLogoDeleted;
	}

	public List<BaseSprite> getListSprites() {
		return listSprites;
	}

	public void setListSprites(List<BaseSprite> listSprites) {
		this.listSprites = listSprites;
	}


	public List<Map<String, String>> getHideData() {
		return hideData;
	}

	public void setHideData(List<Map<String, String>> hideData) {
		this.hideData = hideData;
	}

	public interface EditorListener{
		public boolean onSelectedSprite(BaseSprite b);
	}

	public void setEditorListener(EditorListener editorListener) {
		this.editorListener = editorListener;
	}

	public Rect getRectCanvas() {
		return rectCanvas;
	}

	public void setRectCanvas(Rect rectCanvas) {
		this.rectCanvas = rectCanvas;
	}

	public Bitmap getBmpBg() {
		return bmpBg;
	}

	/**
	 * Swaps only the bitmap; the stored resource type, id and path stay as they were.
	 */
	public void setBmpBg(Bitmap bmpBg) {
		this.bmpBg = bmpBg;
		if (this.bgSprite != null) {
			this.bgSprite.setBgBmp(bmpBg);
		}

	}

	/**
	 * 设置背景bmp
	 * @param bmpBg
	 * @param resId
	 */
	public void setBmpBg(Bitmap bmpBg,int resId) {
		// Fields are written first so a sprite built later picks them up; an existing background
		// sprite is updated in place as well.
		this.bmpBg = bmpBg;
		// The resType is copied onto the sprite when it is built.
		this.bgResType = BaseSprite.RESOURCES_FROM_ID;
		this.bgResId = resId;
		if (this.bgSprite != null) {
			this.bgSprite.setBgBmp(bmpBg);
			this.bgSprite.resType = this.bgResType;
			this.bgSprite.bmpResId = resId;
		}
		
	}
	
	/**
	 * 设置背景bmp
	 * @param bmpBg
	 * @param path
	 */
	public void setBmpBg(Bitmap bmpBg,String path) {
		// Same pattern as the id overload, but records an sdcard path instead of a resource id.
		this.bmpBg = bmpBg;
		this.bgResType = BaseSprite.RESOURCES_FROM_SDCARD;
		this.bgResPath = path;
		if (this.bgSprite != null) {
			this.bgSprite.setBgBmp(bmpBg);
			this.bgSprite.resType = this.bgResType;
			this.bgSprite.bmpPath = path;
		}
		
	}

	/**
	 * 设置背景色
	 * @param bgColor
	 */
	public void setBgColor(int bgColor) {
		// Clearing bmpBg makes the next rebuild use the colour; the old path and id are kept but
		// no longer selected by resType.
		this.bgColor = bgColor;
		this.bmpBg = null;
		this.bgResType = BaseSprite.RESOURCES_FROM_COLOR;
		
		if (this.bgSprite != null) {
			this.bgSprite.setBgColor(bgColor);
			this.bgSprite.resType = this.bgResType;
		}
	}
	
	/**
	 * 取得背景色
	 */
	public int getBgColor() {
		return this.bgColor;
	}

	/**
	 * 取得对齐方式
	 */
	public Alignment getAlignment() {
		return alignment;
	}
	
	/**
	 * Stores the alignment without moving sprites; positions change only on setAlignment or the
	 * pending pass in doDraw.
	 */
	public void setAlignmentOnly(Alignment alignment){
		Log.d("---Only设置对齐","设置对齐alignment: " + alignment);
		this.alignment = alignment;
	}

	/**
	 * 设置对齐方式，并且重新计算精灵位置
	 * @param alignment
	 */
	public void setAlignment(Alignment alignment) {
		Log.d("---设置对齐","设置对齐 并计算位置 alignment: " + alignment);
		this.alignment = alignment;
		
		// Stacks sprites vertically, skipping the background. The first sprite gets 0 as its
		// second argument and each later one gets the previous sprite's destRect.bottom. Example:
		// with list bg, logo, title, body, the logo receives 0; if it ends at 100, the title
		// receives 100; if the title then ends at 180, the body receives 180.
		BaseSprite preSprite = null;
		for (int i = 0; i < listSprites.size(); i ++) {
			BaseSprite sprite = (BaseSprite)listSprites.get(i);
			if (sprite instanceof BgSprite){
				continue;
			}
			if (preSprite == null){
				sprite.calcDestRectByAligment(alignment, 0);
			}else{
				sprite.calcDestRectByAligment(alignment, preSprite.destRect.bottom);
			}
			
			preSprite = sprite;
		}
	}
	

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	
	public int getPointColor() {
		return pointColor;
	}

	public void setPointColor(int pointColor) {
		this.pointColor = pointColor;
	}


	public List<Map<String, String>> getTextTitle() {
		return textTitle;
	}

	public void setTextTitle(List<Map<String, String>> textTitle) {
		this.textTitle = textTitle;
	}

	public Bitmap getBmpLogo() {
		return bmpLogo;
	}

	/**
	 * Mirrors the background setters: fields for a later build, plus the live logo sprite if it
	 * exists.
	 */
	public void setBmpLogo(Bitmap bmpLogo,String path) {
		this.bmpLogo = bmpLogo;
		this.logoResType = BaseSprite.RESOURCES_FROM_SDCARD;
		this.logoResPath = path;
		if (this.logoSprite != null) {
			this.logoSprite.bmp = bmpLogo;
			this.logoSprite.resType = this.logoResType;
			this.logoSprite.bmpPath = path;
		}
	}

	
	public void setBmpLogo(Bitmap bmpLogo,int resId) {
		this.bmpLogo = bmpLogo;
		this.logoResType = BaseSprite.RESOURCES_FROM_ID;
		this.logoResId = resId;
		
		if (this.logoSprite != null) {
			this.logoSprite.bmp = bmpLogo;
			this.logoSprite.resType = this.logoResType;
			this.logoSprite.bmpResId = resId;
		}
	}


	public List<Map<String, String>> getTextData() {
		return textData;
	}

	public void setTextData(List<Map<String, String>> textData) {
		this.textData = textData;
			
	}

	/**
	 * A default Paint fills with opaque black, so every frame starts from a black rectangle the
	 * size of the view.
	 */
	private void clearCanvas(Canvas c) {		
		c.drawRect(new Rect(0, 0, this.getWidth(), this.getHeight()), new Paint());
	}	
	
	/**
	 * Sprites are painted in list order, so later entries cover earlier ones. The background comes
	 * first and the body text last, the reverse of the order in which taps are hit-tested.
	 */
	public void doDraw(Canvas c) {
		//清空画布
		clearCanvas(c);
		
		//设置抗锯齿
	    c.setDrawFilter(pfd);
	    
		//遍历画精灵
		for (int i = 0; i < listSprites.size(); i ++) {
			BaseSprite sprite = (BaseSprite)listSprites.get(i);
			sprite.drawSelf(c);
		}
		if (isCanSetAlignment ) {
			this.setAlignment(alignment);
			isCanSetAlignment = false;
		}
	}
	

	
	/**
	 * 表面生成
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Runs only while no draw thread is held; reset and stopTask null it so the sprites can be
		// rebuilt, and surfaceDestroyed leaves it in place.
		if (drawThread == null) {
			drawThread = new DrawThread(this, getHolder());
			if(!drawThread.isAlive()) {
				drawThread.start();
			}
			
			// The background is added first so it sits at the bottom of the drawing order.
			bgSprite = new BgSprite(bmpBg,bgColor,rectCanvas,borderWidth, borderColor,pointColor);
			bgSprite.tag = BaseSprite.TAG_BG;
			bgSprite.resType = this.bgResType;
			bgSprite.bmpResId = this.bgResId;
			bgSprite.bmpPath = this.bgResPath;
			
			listSprites.add(bgSprite);

			int left = 0;//LOGO 偏移
			int top =  0 ;
			logoSprite = new ImageSprite(bmpLogo, alignment, new Rect(left,top,left + logoWidth,top + logoHeight), rectCanvas, borderWidth, borderColor,pointColor);
			logoSprite.tag = BaseSprite.TAG_LOGO;
			logoSprite.resType = this.logoResType;
			logoSprite.bmpResId = logoResId;
			logoSprite.bmpPath = logoResPath;
			if (isLogoDeleted) {
				logoSprite.isDeleted = true;
			}
			listSprites.add(logoSprite);
			
			logoSprite.tag = BaseSprite.TAG_LOGO;

			// Each text block starts with a clamped width and zero height; both blocks share the
			// same hideData list.
			int widthTitle = getTextWidth(textTitle);
			TextSprite titleSprite = new TextSprite(textTitle, hideData, alignment, new Rect(0,0,widthTitle,0), rectCanvas, borderWidth, borderColor,pointColor,BaseSprite.TAG_BLOCK_ONE);
			listSprites.add(titleSprite);

			int widthData = getTextWidth(textData);
			TextSprite dataSprite = new TextSprite(textData, hideData, alignment, new Rect(0,0,widthData,0), rectCanvas, borderWidth, borderColor,pointColor,BaseSprite.TAG_BLOCK_TWO);
			listSprites.add(dataSprite);

			isCanSetAlignment = true;
		}
	}

	/**
	 * Clamps the widest text line to the range from 150 up to 80% of the canvas width. Example:
	 * for a 500-wide canvas the cap is 400, so 620 becomes 400 and 90 becomes 150. If the canvas
	 * is narrower than 188, the minimum check runs last and returns 150.
	 */
	private int getTextWidth(List<Map<String, String>> textTitle) {
		int MAX_WIDTH = (int) (rectCanvas.width()*0.8);
		int textWidth = Math.round(Math.round(TextSprite.getMaxTextWidth(textTitle)));
		if(textWidth >MAX_WIDTH){
			textWidth = MAX_WIDTH;
		}
		if (textWidth<150) {
			textWidth=150;
		}
		return textWidth;
	}

	/**
	 * 重置
	 */
	public void reset() {
		// Clears the loop flag, drops the thread and waits 66 ms before the list it draws from is
		// cleared and rebuilt.
		if (this.drawThread != null) {
			this.drawThread.flag = false;
			this.drawThread = null;
			SystemClock.sleep(66);
		}
		listSprites.clear();
		// Rebuilds every sprite from the stored fields and starts a fresh draw thread.
		this.surfaceCreated(this.getHolder());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * 停止任务
	 */
	public void stopTask(){
		// Unlike reset, this also interrupts the thread and does not rebuild, so the view stays
		// empty until reset.
		if(drawThread!=null)
		{
			drawThread.flag = false;
			drawThread.interrupt();
			drawThread = null;
		}
		if (listSprites!=null) {
			// The draw thread walks the list while holding the holder's lock.
			synchronized (getHolder()) {
				listSprites.clear();
			}
		}
	}
	
	/**
	 * Sets the flag only; the save methods set it back to false when they finish.
	 */
	public void pauseTask(){
		if(drawThread!=null)
		{
			drawThread.isPause = true;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Records the topmost non-background sprite under the finger on down and forgets it on up,
		// then hands every event to the gesture detector, which drives onDown, onScroll and
		// onSingleTapUp.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchSprite = getTouchInSprite(event);
			break;

		case MotionEvent.ACTION_UP:
			touchSprite = null;
			Log.d("-------------", "--------------------------------------------------------");
			break;
		}
		return myGesture.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The press point is kept as the anchor that scale receives on every later scroll.
		startX = e.getX();
		startY = e.getY();
		
		if (this.selectedSprite != null) {
			if (selectedSprite instanceof TextSprite) {
				// For text, only the horizontal edges count. Example: a border from 100 to 300
				// gives an outer span of 60 to 340 and an inner span of 140 to 260; RectUtil sets
				// status from these two rects.
				actionDownSpriteRect = new Rect(this.selectedSprite.rectBorder.left - BORDER_CLICK_SPAN,this.selectedSprite.rectBorder.top,
						 this.selectedSprite.rectBorder.right + BORDER_CLICK_SPAN, this.selectedSprite.rectBorder.bottom);
				//中间区域判断
				Rect innerRect = new Rect(this.selectedSprite.rectBorder.left + BORDER_CLICK_SPAN,actionDownSpriteRect.top,
						 this.selectedSprite.rectBorder.right - BORDER_CLICK_SPAN, actionDownSpriteRect.bottom);
				status =  RectUtil.isCrossingLeftAndRightBorder(startX, startY,actionDownSpriteRect,innerRect);
			}else {
				// Other sprites use destRect grown on all sides. Example: 0,0,100,100 becomes
				// -20,-20,120,120.
				actionDownSpriteRect = new Rect(this.selectedSprite.destRect.left - BORDER_CLICK_SPAN/2,this.selectedSprite.destRect.top - BORDER_CLICK_SPAN/2,
						 this.selectedSprite.destRect.right + BORDER_CLICK_SPAN/2, this.selectedSprite.destRect.bottom + BORDER_CLICK_SPAN/2);
				status =  RectUtil.isCrossingInBorder(startX, startY,actionDownSpriteRect,BORDER_CLICK_SPAN);
			}
			
			//判断点在左侧还是右侧
			if(status == ACTION_STATUS_SCALSE){
				// scale receives the side of the selected sprite's centre that was pressed as its
				// direction.
				downInDriection = startX < this.selectedSprite.destRect.centerX() ? BaseSprite.DIRECTION_LEFT : BaseSprite.DIRECTION_RIGHT;
				Log.d("-----点在哪一侧", downInDriection == BaseSprite.DIRECTION_LEFT ? "左侧" : "右侧");
			}
		}else {
			// Without a selection, status 0 keeps onScroll from scaling or dragging through the
			// selection path.
			status = 0;
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		// Walks from the top of the drawing order down. The first non-deleted sprite hit toggles
		// its selection, becomes or stops being selectedSprite, and is reported to the listener,
		// whose return value is ignored. Every other sprite is deselected. The background is not
		// skipped here.
		boolean hasSpriteBeSelected = false;
		for (int l = listSprites.size() - 1; l >= 0; l--) {
			BaseSprite sprite = (BaseSprite)listSprites.get(l);
			if (RectUtil.isCrossing(e.getX(), e.getY(),
					sprite.destRect) && !hasSpriteBeSelected && !sprite.isDeleted) {
				sprite.isSelected = !sprite.isSelected;
				if (sprite.isSelected) {
					selectedSprite = sprite;
				}else {
					selectedSprite = null;
				}
				hasSpriteBeSelected = true;

				if (this.editorListener != null) {
					this.editorListener.onSelectedSprite(sprite);
				}
			}
			else {
				sprite.isSelected = false;
				// This is true only on the first pass, for the topmost sprite, so a miss there
				// clears the selection before any lower hit sets it again.
				if (l >= listSprites.size() -1 && !hasSpriteBeSelected) {
					selectedSprite = null;
				}
			}
		}
		status = 0;
		return false;
	}
	
	/**
	 * 取得手势点击所在精灵
	 * @param e
	 * @return 点击所在精灵
	 */
	private BaseSprite getTouchInSprite(MotionEvent e) {
		// Skips the background, so a press on empty canvas leaves touchSprite null.
		for (int l = listSprites.size() - 1; l >= 0; l--) {
			BaseSprite sprite = (BaseSprite)listSprites.get(l);
			if (sprite instanceof BgSprite){
				continue;
			}
			if (RectUtil.isCrossing(e.getX(), e.getY(),
					sprite.destRect)) {
				return sprite;
			}
		}
		return null;
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {	
		// The gesture detector reports distance as previous minus current position, so negating it
		// gives the finger's movement. A sprite pressed while it is not the selected one is moved
		// directly; otherwise status decides between scaling and moving the selected sprite.
		if (this.touchSprite != null && !this.touchSprite.equals(selectedSprite) ) {
			Log.d("----点击了非选中精灵move", "移动");
			this.touchSprite.move(e1, e2, -distanceX, -distanceY);
			
		}else if (selectedSprite != null && this.selectedSprite.isSelected) {
			if (status == ACTION_STATUS_SCALSE) {
				Log.d("----点击了选中精灵", "缩放 status : " + status + ", distanceX : " + distanceX);
				
				this.selectedSprite.scale((float)startX, (float)startY,-distanceX, -distanceY,downInDriection);
			}else if (this.status == ACTION_STATUS_DRAG) {
				Log.d("----点击了选中精灵", "移动 status : " + status + ", distanceX : " + distanceX);
				this.selectedSprite.move(e1, e2, -distanceX, -distanceY);
			}
		}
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

	public BaseSprite getSelectedSprite() {
		return selectedSprite;
	}

	public void setSelectedSprite(BaseSprite selectedSprite) {
		this.selectedSprite = selectedSprite;
	}

	/**
	 * 保存canvas上的图像到指定路径
	 * @param imgPath 保存图像路径
	 * @param quality 图像质量
	 * @param format 图像格式
	 * @param bNotSave 是否取消所有选中
	 * @param rotate 旋转角度
	 * @return 保存的图像
	 */
	public Bitmap saveCanvasToFile(String imgPath,int quality,Bitmap.CompressFormat format,boolean bNotSave,int rotate) throws Exception {
		// Renders every sprite in list order onto a fresh ARGB_8888 bitmap the size of rectCanvas
		// while the draw thread is paused. The draw thread must exist, because its isPause flag is
		// read here. When bNotSave is true, each sprite's isSelected is cleared before drawing and
		// stays cleared.
		Bitmap b = null;
		Bitmap bRetu = null;
		Log.d("----保存图片","---宽度:" + rectCanvas.width() + ", ----高度:" + rectCanvas.height());
	    
		this.drawThread.isPause = true;
		
		FileOutputStream fos = null;
		try {
		    fos = new FileOutputStream(imgPath);

	    	b = Bitmap.createBitmap(rectCanvas.width(), rectCanvas.height(), Config.ARGB_8888); 	    	
	    	Canvas c = new Canvas(b);
	    	c.setDrawFilter(pfd);
	    	c.drawBitmap(b, 0, 0, null);
	    	//遍历画精灵
			for (BaseSprite sprite : listSprites) {
					if (bNotSave) {
						sprite.isSelected = false;
					}
				sprite.drawSelf(c);
			}
			
			c.save(Canvas.ALL_SAVE_FLAG);
			c.restore();
			// A nonzero angle produces a rotated copy; otherwise the drawn bitmap itself is used.
			if(rotate!=0) {
				bRetu = BitmapUtil.rotate(b, rotate);
			} else {
                bRetu = b;
			}
			//缩放
			if(Constant.SCREEN_WIDTH>Constant.CARD_WIDTH||Constant.SCREEN_HEIGHT>Constant.CARD_HEIGHT) {
				bRetu = BitmapUtil.transImage(bRetu, Constant.CARD_WIDTH, Constant.CARD_HEIGHT);
				if (b!=null&&!b.isRecycled()) {
					b.recycle();
				}
			}
			
			// Only JPEG and PNG are written; for any other format the file opened above is left
			// without image data.
			if(format==Bitmap.CompressFormat.JPEG){
				bRetu.compress(CompressFormat.JPEG,quality, fos);
			} else if (format==Bitmap.CompressFormat.PNG) {
				bRetu.compress(CompressFormat.PNG,quality, fos);
			}
		} catch (Exception e) {
		    throw e;
		} finally {
			// Runs on success and on failure alike: the stream is closed and drawing resumes.
			if (null != fos) {
		    	
		    	fos.close();
		    }
			this.drawThread.isPause = false;
		}
		return bRetu;
	}
	
	/**
	 * 保存Logo
	 * @param imgPath 保存图像路径
	 * @param quality 图像质量
	 * @param format 图像格式
	 * @return 保存的文件
	 */
	public File saveLogoToFile(String imgPath,int quality,Bitmap.CompressFormat format) throws Exception {
		// Returns null when no logo sprite exists. Otherwise BitmapUtil scales the logo bitmap to
		// its current on-screen destRect size and writes it to imgPath, with the draw thread
		// paused during the write.
		File bRetu = null;
		if (logoSprite != null) {
			int w =  logoSprite.bmp.getWidth();
			int h =  logoSprite.bmp.getHeight();
			Log.d("----保存LOGO图片","---LOGO图片宽度:" + w + ", ----LOGO图片高度:" + h);
		    
			this.drawThread.isPause = true;
			
			try {
				bRetu = BitmapUtil.transImage(logoSprite.bmp, imgPath, logoSprite.destRect.width(),logoSprite.destRect.height(), quality);
			} catch (Exception e) {
			    throw e;
			} finally {
				this.drawThread.isPause = false;
			}
		}
		
		return bRetu;
	}
	
	
	/**
	 * 保存Logo
	 * @param fromPath 源图像路径
	 * @param imgPath 保存图像路径
	 * @param quality 图像质量
	 * @param format 图像格式
	 */
	public void saveLogoToFileByPath(String fromPath,String imgPath,int quality,Bitmap.CompressFormat format) throws Exception {
		// Like saveLogoToFile, but the image is read from fromPath rather than the in-memory logo
		// bitmap, and it is sized to the logo's destRect.
		if (logoSprite != null) {
			int w =  logoSprite.bmp.getWidth();
			int h =  logoSprite.bmp.getHeight();
			Log.d("----保存LOGO图片","---LOGO图片宽度:" + w + ", ----LOGO图片高度:" + h);
		    FileOutputStream fos = null;
			this.drawThread.isPause = true;
			try {
				BitmapUtil.transImage(fromPath, imgPath, logoSprite.destRect.width(),logoSprite.destRect.height(), quality);
			} catch (Exception e) {
			    throw e;
			} finally {
				if (null != fos) {
			    	fos.close();
			    }
				this.drawThread.isPause = false;
			}
		}
	}
	
	
	/**
	 * 保存Logo
	 * @param imgPath 保存图像路径
	 * @param quality 图像质量
	 * @param format 图像格式
	 */
	public void saveLogoToFileByPath(String imgPath,int quality,Bitmap.CompressFormat format) throws Exception {
		// Writes the in-memory logo bitmap scaled to its destRect size, like saveLogoToFile, but
		// returns nothing.
		if (logoSprite != null) {
			int w =  logoSprite.bmp.getWidth();
			int h =  logoSprite.bmp.getHeight();
			Log.d("----保存LOGO图片","---LOGO图片宽度:" + w + ", ----LOGO图片高度:" + h);
		    FileOutputStream fos = null;
			this.drawThread.isPause = true;
			try {
				BitmapUtil.transImage(logoSprite.bmp, imgPath, logoSprite.destRect.width(),logoSprite.destRect.height(), quality);
			} catch (Exception e) {
			    throw e;
			} finally {
				if (null != fos) {
			    	fos.close();
			    }
				this.drawThread.isPause = false;
			}
		}
	}

}
