/*
 * Stand-in for the ad service's ad request: the service is not rebuilt here.
 */
package com.google.android.gms.ads;

/**
 * Ad request
 */
public class c_2 {

    /**
     * Builder of an ad request; a() builds
     */
    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
