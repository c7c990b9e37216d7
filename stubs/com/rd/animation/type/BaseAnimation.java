// Stand-in for the PageIndicatorView library's base animation (not served), as com/rd/animation/type/WormAnimation.java extends it.
package com.rd.animation.type;

import android.animation.Animator;

import com.rd.animation.controller.ValueController;

public abstract class BaseAnimation<T extends Animator> {
    // Duration in ms.
    protected long animationDuration = 350;
    protected ValueController.UpdateListener listener;
    protected T animator;

    public BaseAnimation(ValueController.UpdateListener listener) {
        // animator stays null here; the library's constructor sets it from createAnimator().
        this.listener = listener;
    }

    public abstract T createAnimator();

    public abstract BaseAnimation progress(float progress);

    public BaseAnimation duration(long duration) {
        animationDuration = duration;
        return this;
    }
}
