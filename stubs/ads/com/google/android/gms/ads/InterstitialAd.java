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
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        Log.i(MobileAds.TAG, "loaded " + adUnitId);
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Show the loaded ad, which the person then closes */
    public void show() {
        loaded = false;
        Log.i(MobileAds.TAG, "shown " + adUnitId);
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
