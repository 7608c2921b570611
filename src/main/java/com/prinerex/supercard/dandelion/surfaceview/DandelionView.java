/*
 * A SurfaceView that paints a background image with flower sprites drifting outward from the
 * surface's center. When the surface is created, it records the frame and its center, adds four
 * sprites and starts two threads. The draw thread calls doDraw about every 33 ms to paint the
 * background and each sprite. The logic thread removes sprites that leave the frame and adds new
 * ones through getLayer. Both threads share the layers list and are controlled through their flag
 * and isPause fields by stop, pause and start.
 */
package com.prinerex.supercard.dandelion.surfaceview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prinerex.supercard.R;
import com.prinerex.supercard.dandelion.layer.BaseLayer;
import com.prinerex.supercard.dandelion.layer.FlowerLayer;
import com.prinerex.supercard.dandelion.thread.DrawThread;
import com.prinerex.supercard.dandelion.thread.LogicThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DandelionView extends SurfaceView implements SurfaceHolder.Callback {
    //背景图片和落下花的图片
    private Bitmap bmpDandelionSub, bmpDandelionBg;

    private DrawThread drawThread;
    private LogicThread logicThread;
    private SurfaceHolder holder;
    //屏幕尺寸
    private Rect canvasRect = null;
    /**
     * Used by the logic thread: after a removal it adds two sprites only while the list holds at
     * most eight.
     */
    public static final int MAX_LAYERS = 10;
    private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Counts frames painted by doDraw, starting from 1.
     */
    private long times = 1;
    private List<BaseLayer> layers = new ArrayList<BaseLayer>();
    private Point centerPoint = null;
    private Random random = new Random();
    /**
     * Holds the two possible signs for a random speed direction.
     */
    private int[] nums = { -1, 1 };

    public DandelionView(Context context) {
        super(context);
        initView();
    }

    public DandelionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    //初始化图片
    private void initView() {
        holder = this.getHolder();
        holder.addCallback(this);
        bmpDandelionSub = BitmapFactory.decodeResource(getResources(),
                R.drawable.dandelion_sub);
        bmpDandelionBg = BitmapFactory.decodeResource(getResources(),
                R.drawable.dandelion_bg);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }


    //初始化落下的花的图片
    private void initLayers() {
        layers.add(getLayer());
        layers.add(getLayer());
        layers.add(getLayer());
        layers.add(getLayer());
    }


    //将落下的花的图片取出，计算步长，传进FlowerLayer()中，对花进行绘制
    public BaseLayer getLayer() {
        // speedX is a whole number from -4 to 4. For example, sign -1 and nextInt 2 give -2, after
        // which speedY is a random value below 3 with a random sign. When speedX is 0, speedY is
        // kept at 1 or more, so every sprite moves.
        int normal = nums[random.nextInt(2)];
        float speedX = normal * (random.nextInt(5));
        float speedY;
        if (speedX != 0)
            speedY = nums[random.nextInt(2)] * (random.nextFloat() * 3);
        else
            speedY = nums[random.nextInt(2)]
                    * (random.nextFloat() * (2) + 1);
        // The sprite starts horizontally centered on the surface's center, with its top edge at
        // the center's y. This reads centerPoint, so it only works after surfaceCreated has set
        // it.
        return new FlowerLayer(bmpDandelionSub, centerPoint.x
                - bmpDandelionSub.getWidth() / 2, centerPoint.y, speedX, speedY);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //获取屏幕大小，保存到canvasRect中
        canvasRect = holder.getSurfaceFrame();
        //获取屏幕中心点坐标
        centerPoint = new Point(canvasRect.centerX(), canvasRect
                .centerY());
        // Sprites are added before the threads start, so the first frames are not empty. The list
        // is not cleared, so each new surface adds four more.
        initLayers();
        start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    //停止绘制图片
    public void stop() {
        // Clearing flag lets the thread's loop end after its current pass. Dropping the reference
        // makes the next start create a fresh thread, because a finished Thread cannot be started
        // again.
        if (null != drawThread) {
            drawThread.flag = false;
            drawThread = null;
        }
        if (null != logicThread) {
            logicThread.flag = false;
            logicThread = null;
        }
    }

    //暂停绘制图片
    public void pause() {
        if (null != drawThread) {
            drawThread.isPause = true;
        }
        if (null != logicThread) {
            logicThread.isPause = true;
        }
    }

    //开始绘制图片
    public void start() {

        if (drawThread == null) {
            drawThread = new DrawThread(this, this.getHolder());
            if (!(drawThread.isAlive()) ) {
                drawThread.start();
            }
        } else {
            // An existing thread is only unpaused, not restarted.
            drawThread.isPause = false;
        }

        //逻辑线程：移除飞出屏幕的花并补充新的花
        if (logicThread == null) {
            // The logic thread gets canvasRect at this point, so start must follow surfaceCreated
            // for the bounds to be set.
            logicThread = new LogicThread(layers, canvasRect, this);
            if (!logicThread.isAlive()) {
                logicThread.start();
            }
        } else {
            logicThread.isPause = false;
        }

    }

    //回收图片
    public void destory() {
        // Stopping first keeps the threads from starting new passes on the bitmaps that are about
        // to be recycled.
        stop();
        // The draw thread draws while holding the holder's lock, so no pass is left halfway.
        synchronized (getHolder()) {
            if (null != bmpDandelionBg) {
                bmpDandelionBg.recycle();
                bmpDandelionBg = null;
            }
            if (null != bmpDandelionSub) {
                bmpDandelionSub.recycle();
                bmpDandelionSub = null;
            }
        }
    }

    //将背景图和落下的花绘制出来
    public void doDraw(Canvas canvas) {
        // The filter turns on anti-aliasing and bitmap filtering for everything drawn on this
        // canvas.
        canvas.setDrawFilter(pfd);
        // A null source rectangle means the whole background is scaled to fill the surface frame.
        canvas.drawBitmap(bmpDandelionBg, null, canvasRect, null);
        for (int i = 0; i < layers.size(); i++) {
            BaseLayer l = layers.get(i);
            l.draw(canvas);
        }
        // The counter grows by one per painted frame.
        times++;
    }
}
