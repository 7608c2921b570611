/*
 * Removes flower sprites that have left the surface and adds new ones, running every 33 ms
 * alongside the draw thread. It works directly on the view's layers list and uses the frame
 * rectangle it was given as the bounds. Control comes from the flag and isPause fields set by
 * DandelionView.
 */
package com.prinerex.supercard.dandelion.thread;

import android.graphics.Rect;
import android.os.SystemClock;

import com.prinerex.supercard.dandelion.layer.BaseLayer;
import com.prinerex.supercard.dandelion.surfaceview.DandelionView;

import java.util.List;

/**
 * 类说明 ：下落子图层物理计算
 */
public class LogicThread extends Thread {
    public boolean flag = true;
    public boolean isPause = false;
    private List<BaseLayer> layers;
    private DandelionView dv;
    private Rect canvasRect;

    public LogicThread(List<BaseLayer> layers, Rect canvasRect, DandelionView dv) {
        this.layers = layers;
        this.canvasRect = canvasRect;
        this.dv = dv;
    }
    //下落物的运动逻辑，判断下落物是否飞出canvasRect
    @Override
    public void run() {
        // Any exception in the loop ends the thread for good.
        try {
            while (flag) {
                if (!isPause) {
                    for (int i = 0; i < layers.size(); i++) {
                        BaseLayer l = layers.get(i);
                        // A sprite counts as gone only once it is a full sprite size past an edge.
                        // For example, with a right edge at 1080 and a width of 40, it is removed
                        // when x goes above 1120.
                        if (l.x + l.width < canvasRect.left
                                || l.x - l.width > canvasRect.right
                                || l.y + l.height < canvasRect.top
                                || l.y - l.height > canvasRect.bottom) {
                            // Removing shifts the next sprite into index i, and the loop skips
                            // that sprite until the next pass.
                            layers.remove(i);
                            // Starting from four sprites, each removal adds two, so the count goes
                            // 3→5, 4→6 and so on up to 10. From then on it moves between 9 and 10.
                            if (layers.size() <= DandelionView.MAX_LAYERS -2) {
                                layers.add(dv.getLayer());
                                layers.add(dv.getLayer());

                            }
                        }
                    }
                }
                SystemClock.sleep(DrawThread.SLEEP_SPAN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
