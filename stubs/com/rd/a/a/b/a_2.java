// Stand-in for the PageIndicatorView library's animation value listener (not served), under the name com/rd/a/c/k.java uses.
package com.rd.a.a.b;

public interface a_2 {
    void a(com.rd.a.b.a.h value);
}
