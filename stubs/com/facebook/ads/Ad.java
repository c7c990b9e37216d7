// Stand-in for com.facebook.ads.Ad (Facebook Audience Network SDK, an ad service): the ad a callback is about.
package com.facebook.ads;

public interface Ad {
}
