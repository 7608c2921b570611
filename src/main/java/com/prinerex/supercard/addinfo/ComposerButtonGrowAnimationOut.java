/*
 * Builds the exit animation for a button: it scales the button from its centre to four times its
 * width and five times its height while fading it from opaque to transparent.
 */
package com.prinerex.supercard.addinfo;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ComposerButtonGrowAnimationOut extends InOutAnimation {

    public ComposerButtonGrowAnimationOut(int duration) {
        super(Direction.OUT ,duration, new View[0]);
    }

    /**
     * Never called, since the constructor always passes Direction.OUT.
     */
    @Override
    protected void addInAnimation(View[] views) {
        // Nothing to add.
    }

    @Override
    protected void addOutAnimation(View[] views) {
        Animation scaler = new ScaleAnimation(1, 4, 1, 5, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
       this.addAnimation(scaler);
        scaler = new AlphaAnimation(1, 0);
        this.addAnimation(scaler);

    }

}
