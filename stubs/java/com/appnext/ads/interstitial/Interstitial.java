// Stand-in for the Appnext ad SDK's Interstitial, written from this app's caller: BaseAdActivity
// (constructor with a placement id, loadAd, isAdLoaded, showAd). No network here, so no ad ever
// loads and nothing is shown.
package com.appnext.ads.interstitial;

import android.content.Context;

public class Interstitial {
    public Interstitial(Context context, String placementId) {
    }

    /**
     * Fetches nothing, unlike the SDK's.
     */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Shows the loaded ad; there never is one.
     */
    public void showAd() {
    }
}
