// Stand-in for the StartApp ad SDK's StartAppAd, written from this app's caller: BaseAdActivity
// (loadAd, loadAd(AdMode.REWARDED_VIDEO), isReady, showAd). No network here, so a load never
// completes and no ad is ever ready or shown.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public enum AdMode {
        AUTOMATIC, REWARDED_VIDEO
    }

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        loadAd(AdMode.AUTOMATIC);
    }

    /**
     * Asks for an ad of the mode; none arrives without a network.
     */
    public void loadAd(AdMode mode) {
    }

    /**
     * Always false in this stub; the real SDK reports true once a load completes.
     */
    public boolean isReady() {
        return false;
    }

    /**
     * Returns whether an ad was shown: only a ready ad can be.
     */
    public boolean showAd() {
        return isReady();
    }
}
