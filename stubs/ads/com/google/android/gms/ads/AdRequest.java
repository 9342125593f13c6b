/*
 * Stand-in for the ad service's ad request: the service is not rebuilt here.
 */
package com.google.android.gms.ads;

/**
 * Ad request
 */
public class AdRequest {

    /**
     * Builder of an ad request
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
