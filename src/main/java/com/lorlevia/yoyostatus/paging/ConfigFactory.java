/*
 * Returns a new AsyncHttpClient from each create() call; none is shared.
 */
package com.lorlevia.yoyostatus.paging;

public class ConfigFactory extends com.loopj.android.http.AsyncHttpClient {

    public static com.loopj.android.http.AsyncHttpClient create(){
        return new com.loopj.android.http.AsyncHttpClient();
    }
}
