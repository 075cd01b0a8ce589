package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' MobileAds (the ad service can't be had here); only the member the
 * app calls. There is no ad service to start: initialize does nothing.
 */
public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
