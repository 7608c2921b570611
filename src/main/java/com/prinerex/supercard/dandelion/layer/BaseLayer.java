/*
 * Base for canvas layers with public position, speed and size fields. The constructor sets only
 * position and speed, so width and height stay zero until set.
 */
package com.prinerex.supercard.dandelion.layer;

import android.graphics.Canvas;

/***
 * 图层基类：位置、步长与大小
 */
public abstract class BaseLayer {
    public float x;
    public float y;
    public float speedX;
    public float speedY;
    public int width;
    public int height;

    public BaseLayer(float x, float y, float speedX, float speedY) {
        this.x = x;
        this.y = y;
        this.speedX = speedX;
        this.speedY = speedY;
    }

    public abstract void draw(Canvas canvas);
}
