// Stand-in for the AppBrain ad SDK's AppBrain entry point, written from this app's callers:
// SelfieCameraApp (initApp), StartActivity (init) and BaseAdActivity (getAds().showInterstitial).
// No network here, so no ad is ever available.
package com.appbrain;

import android.content.Context;

public class AppBrain {
    private static final AdService ADS = new AdService();

    /**
     * Does nothing, unlike the SDK's.
     */
    public static void initApp(Context context) {
    }

    public static void init(Context context) {
    }

    public static AdService getAds() {
        return ADS;
    }
}
