// Stand-in for the PageIndicatorView library's value holder (not served), under the name com/rd/a/c/k.java uses: the two edges it animates.
package com.rd.a.b.a;

public class h {
    private int start;
    private int end;

    public void b(int start) {
        this.start = start;
    }

    public void c(int end) {
        this.end = end;
    }
}
