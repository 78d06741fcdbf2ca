/*
 * Stand-in for the ad service's banner size, so that the app's code runs without that service.
 */
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Carries no dimensions, unlike the real BANNER of 320 by 50.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
