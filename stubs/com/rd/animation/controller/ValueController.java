// Stand-in for the PageIndicatorView library's value controller (not served): only the listener that com/rd/animation/type/WormAnimation.java uses.
package com.rd.animation.controller;

import com.rd.animation.data.type.WormAnimationValue;

public class ValueController {

    public interface UpdateListener {
        void onValueUpdated(WormAnimationValue value);
    }
}
