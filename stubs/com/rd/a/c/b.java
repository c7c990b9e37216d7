// Stand-in for the PageIndicatorView library's base animation (not served), under the name com/rd/a/c/k.java extends.
package com.rd.a.c;

import android.animation.Animator;

public abstract class b {
    // Duration in ms.
    protected long a = 350;
    protected com.rd.a.a.b.a_2 b;
    protected Animator c_3;

    public b(com.rd.a.a.b.a_2 listener) {
        this.b = listener;
    }

    public abstract Animator a();

    public abstract b a(float progress);

    public b a(long duration) {
        a = duration;
        return this;
    }
}
