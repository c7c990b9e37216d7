/*
 * A listener interface with one no-argument method, used to report that an operation has finished.
 */
package com.lorlevia.yoyostatus.Utility;

public interface Callback {

    void onComplete();
}
