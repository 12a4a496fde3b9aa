// Stand-in for the StartApp ad SDK's StartAppSDK, written from this app's caller:
// StartActivity (init with the app id and the return-ads flag). No network here.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    /**
     * Empty in this stub; the real SDK initializes itself with the app id.
     */
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
