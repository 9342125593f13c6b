/*
 * Stand-in for the ad service's ad listener: the service is not rebuilt here.
 */
package com.google.android.gms.ads;

/**
 * Ad events: a() loaded, a(int) failed, c() closed
 */
public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void c() {
    }
}
