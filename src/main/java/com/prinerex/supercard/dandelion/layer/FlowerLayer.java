/*
 * A falling-flower sprite that draws its bitmap at its current position and then moves by its
 * speed. Each draw call advances one step, so the speeds are in pixels per frame. The position and
 * size fields it updates are the ones the logic thread checks when deciding to remove a sprite.
 */
package com.prinerex.supercard.dandelion.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.util.Random;

/***
 * 类说明：花图层，定义花图层的步长，绘制方法  
 */
public class FlowerLayer extends BaseLayer {

    Bitmap sourceImage;
    float angle;
    Matrix matrix;
    Random random = new Random();
    private Rect destRect = new Rect();

    
    public FlowerLayer(Bitmap src,float x,float y,float speedX,float speedY){
        super(x, y, speedX, speedY);
        this.sourceImage = src;
        this.width = src.getWidth();
        this.height = src.getHeight();
        matrix = new Matrix();
    }
    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(sourceImage, x,y, null);
        // Moving after drawing means the first frame shows the sprite at its starting point.
        nextFrame();
    }

    //步长，把每次要绘制的点的坐标保存到destRect中
    public void nextFrame()
    {
        y += speedY;
        x += speedX;
        // Adds 3 degrees per frame and wraps at 360, so 357 becomes 0.
        angle = ((angle + 3) % 360);
        // destRect keeps the rounded bounds of the new position; draw itself uses x and y
        // directly.
        destRect.left = Math.round(x);
        destRect.top = Math.round(y);
        destRect.right = Math.round(destRect.left
                + width);
        destRect.bottom = Math.round(destRect.top
                + height);
    }
}
