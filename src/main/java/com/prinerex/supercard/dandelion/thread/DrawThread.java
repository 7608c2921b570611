/*
 * Runs the render loop for DandelionView. While flag is true, it locks the surface canvas, calls
 * doDraw while holding the holder's monitor, posts the canvas and then sleeps. The 33 ms sleep
 * gives roughly 30 frames per second. Setting isPause skips drawing but keeps the loop running,
 * and clearing flag ends it.
 */
package com.prinerex.supercard.dandelion.thread;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.prinerex.supercard.dandelion.surfaceview.DandelionView;

public class DrawThread extends Thread {
    public static final int SLEEP_SPAN = 33;
    DandelionView dv;
    SurfaceHolder surfaceHolder;
    long start = System.nanoTime();
    int count = 0;
    public boolean flag = true;
    public boolean isPause = false;

        public DrawThread(DandelionView dv, SurfaceHolder surfaceHolder) {
            this.dv = dv;
            this.surfaceHolder = surfaceHolder;
        }
    //回调执行绘制方法
        @Override
        public void run() {
            Canvas canvas = null;
            while (flag) {
                if (isPause == false) {
                    try {
                        canvas = surfaceHolder.lockCanvas(null);
                        if (canvas != null) {
                            // Holding the holder's monitor makes destory wait until a frame that
                            // is in progress has finished before it recycles the bitmaps.
                            synchronized (surfaceHolder) {
                                dv.doDraw(canvas);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The canvas is posted even when doDraw throws, so the surface does not
                        // stay locked.
                        if (canvas != null)
                            surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
                // The sleep also runs while paused, so a paused thread checks its flags every 33
                // ms.
                SystemClock.sleep(SLEEP_SPAN);
            }
        }

}
