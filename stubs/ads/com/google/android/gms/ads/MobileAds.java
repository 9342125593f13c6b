/*
 * Stand-in for the ad service's entry point: the service is not rebuilt here. Initialising
 * only logs the app id; nothing goes to the network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Mobile ads stand-in
 */
public class MobileAds {
    public static final String TAG = "AdsStandIn";

    /**
     * Initialise with the app id
     */
    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialised " + appId);
    }
}
