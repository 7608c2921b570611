/*
 * Repeatedly locks the editor surface, lets the view draw into it while holding a lock on the
 * holder, and posts the result, sleeping SLEEP_SPAN ms between passes. Clearing flag or
 * interrupting the thread stops the loop. isPause skips drawing but keeps the loop running.
 */
package com.prinerex.supercard.editor.thread;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.prinerex.supercard.editor.surface.EditorView;

/**
 * 编辑器绘制线程，约每33毫秒绘制一次
 */
public class DrawThread extends Thread {
	public static final int SLEEP_SPAN = 33;
	private final EditorView view;
	private final SurfaceHolder surfaceHolder;
	public boolean flag = true;
	public boolean isPause = false;

	public DrawThread(EditorView view, SurfaceHolder surfaceHolder) {
		this.view = view;
		this.surfaceHolder = surfaceHolder;
	}

	@Override
	public void run() {
		while (flag) {
			if (!isPause) {
				Canvas canvas = null;
				try {
					canvas = surfaceHolder.lockCanvas(null);
					if (canvas != null) {
						synchronized (surfaceHolder) {
							view.doDraw(canvas);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Unlocking in finally posts the canvas even when drawing threw.
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
			if (isInterrupted()) {
				return;
			}
			SystemClock.sleep(SLEEP_SPAN);
		}
	}
}
