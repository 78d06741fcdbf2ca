/*
 * Stand-in for the ad service's banner view, so that the app's code runs without that service.
 * It is an empty view: no ad is fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    String mAdUnitId;
    AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    /**
     * Does nothing here; the real AdView fetches an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
