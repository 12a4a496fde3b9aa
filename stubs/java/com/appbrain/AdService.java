// Stand-in for the AppBrain ad SDK's ad service, written from this app's caller:
// BaseAdActivity (showInterstitial). No network here, so no interstitial is ever available.
package com.appbrain;

import android.content.Context;

public class AdService {
    /**
     * Returns whether an interstitial was shown: never, as none can be fetched.
     */
    public boolean showInterstitial(Context context) {
        return false;
    }
}
