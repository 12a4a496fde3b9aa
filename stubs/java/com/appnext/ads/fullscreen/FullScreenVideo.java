// Stand-in for the Appnext ad SDK's FullScreenVideo, written from this app's caller:
// BaseAdActivity (constructor with a placement id, loadAd, isAdLoaded, showAd). No network here,
// so no video ever loads and nothing is shown.
package com.appnext.ads.fullscreen;

import android.content.Context;

public class FullScreenVideo {
    public FullScreenVideo(Context context, String placementId) {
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
     * Shows the loaded video; there never is one.
     */
    public void showAd() {
    }
}
