/*
 * Base for animation sets whose direction picks which subclass hook adds the child animations,
 * before the set is given one duration.
 */
package com.prinerex.supercard.addinfo;

import android.view.View;
import android.view.animation.AnimationSet;

public abstract class InOutAnimation extends AnimationSet {

    public enum Direction { IN, OUT }

    public final Direction direction;
    
    public InOutAnimation(Direction direction, long duration, View[] views) {
        super(true);
        
        this.direction  = direction;
        
        // The hook runs inside this constructor, before any subclass constructor body or field
        // initialisers run.
        if(direction == Direction.IN) {
            addInAnimation(views);
        } else {
            addOutAnimation(views);
        }
        
        setDuration(duration);
    }

    protected abstract void addOutAnimation(View[] views);

    protected abstract void addInAnimation(View[] views);

}
