/*
 * Stand-in for the ad service's interstitial ad: the service is not rebuilt here. A load is
 * answered at once as loaded; show logs it as shown, then closes it. No network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Interstitial ad stand-in
 */
public class h {
    private String adUnitId;
    private a_2 listener;
    private boolean loaded;

    public h(Context context) {
    }

    /** Set the ad unit id */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Set the listener */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Load an ad */
    public void a(c_2 request) {
        loaded = true;
        Log.i(i.TAG, "loaded " + adUnitId);
        if (listener != null) {
            listener.a();
        }
    }

    /** Whether an ad is loaded */
    public boolean a() {
        return loaded;
    }

    /** Show the loaded ad, which the person then closes */
    public void b() {
        loaded = false;
        Log.i(i.TAG, "shown " + adUnitId);
        if (listener != null) {
            listener.c();
        }
    }
}
