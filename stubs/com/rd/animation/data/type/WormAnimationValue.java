// Stand-in for the PageIndicatorView library's value holder (not served), as com/rd/animation/type/WormAnimation.java uses it: the two edges it animates.
package com.rd.animation.data.type;

public class WormAnimationValue {
    private int start;
    private int end;

    public void setRectStart(int start) {
        this.start = start;
    }

    public void setRectEnd(int end) {
        this.end = end;
    }
}
