/*
 * Stand-in for the ad service's ad listener: the service is not rebuilt here.
 */
package com.google.android.gms.ads;

/**
 * Ad events
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
