/*
 * Base activity that rotates full-screen ads among StartApp, AppBrain and Appnext, and provides
 * shared UI helpers: a centred custom toast, an exit confirmation dialog and a progress dialog. A
 * static counter, _adIndex, is shared by every subclass instance and chooses which network
 * loadNextAd preloads and which one showAd tries. The counter advances only when an ad actually
 * appears. An ad can be triggered by time, through shouldShowAd once two minutes have passed
 * (called on each message and activity result), or by count, on every eighth maybeShowAd call.
 * Subclasses supply the activity through thisActivity().
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.Random;

@SuppressLint("NewApi")
abstract class BaseAdActivity extends FragmentActivity {
    private static final String _APPNEXT_PLACEMENT_ID = "YOUR_APPNEXT_PLACEMENT_ID";
    /**
     * Shared by all instances. Its remainder modulo max_adIndex picks the network slot.
     */
    private static int _adIndex = 0;
    /**
     * Two slots on devices below API 14 and four from API 14 up, where slots 2 and 3 use Appnext.
     */
    private static int max_adIndex = 2;
    /**
     * Set when the class loads, so the first timed ad waits two minutes from then.
     */
    private static long lastAdTime = System.currentTimeMillis();
    private static int skipIndex = 0;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            max_adIndex = 4;
    }

    private Toast mToast;
    /**
     * Any message may also trigger a timed ad before the toast appears.
     */
    public void showMessage(String message) {
        shouldShowAd();

        // Cancels the previous toast so rapid messages replace each other instead of queueing.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = new Toast(getApplicationContext());
        View layout = thisActivity().getLayoutInflater().inflate(R.layout.message_layout, null);
        TextView text = (TextView) layout.findViewById(R.id.tv_tips);
        text.setText(message);
        mToast.setView(layout);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
    public void showMessage(int message) {
        showMessage(getString(message));
    }
    protected void onSaveOnExit() {
    }
    protected void showExitAlert() {
        GlobalDialog.Builder builder = new GlobalDialog.Builder();
        builder.build(thisActivity()).setOnClickListener(new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positive runs the subclass save hook, which does nothing here, and negative
                // closes the activity without saving.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onSaveOnExit();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    thisActivity().finish();
                }
            }
        }).show();
    }
    protected void showProgress() {
        GlobalDialogProgress.show(thisActivity());
    }
    protected void dismissProgress() {
        GlobalDialogProgress.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shouldShowAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadNextAd();
    }

    private void loadNextAd() {
        // With four slots, index 0 preloads StartApp, 2 an Appnext interstitial and 3 an Appnext
        // video. Index 1 preloads nothing because AppBrain is shown without a load step. Below API
        // 14 StartApp is loaded every time.
        if (_adIndex % max_adIndex == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mStartAppAd = new StartAppAd(thisActivity());
            // On API 16 and up, a random coin flip picks a rewarded video instead of a standard
            // StartApp ad.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (new Random()).nextBoolean())
                mStartAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
            else
                mStartAppAd.loadAd();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (_adIndex % max_adIndex == 2) {
                mInterstitial = new Interstitial(thisActivity(), _APPNEXT_PLACEMENT_ID);
                mInterstitial.loadAd();
            } else if (_adIndex % max_adIndex == 3) {
                mFullScreenVideo = new FullScreenVideo(thisActivity(), _APPNEXT_PLACEMENT_ID);
                mFullScreenVideo.loadAd();
            }
        }
    }

    protected void maybeShowAd() {
        skipIndex++;
        // The counter reaches 8 on the eighth call, which shows an ad and resets. Calls one to
        // seven do nothing.
        if (skipIndex > 7) {
            skipIndex = 0;
            showAd();
        }
    }

    protected void shouldShowAd() {
        // 120000 ms is two minutes since the last ad that actually showed.
        if (System.currentTimeMillis() - lastAdTime > 120000)
            showAd();
    }

    private void showAd() {
        boolean adShowed = false;
        // Slot 0 tries StartApp and slot 1 tries AppBrain. On API 14 and up, slot 3 tries the
        // video, and any slot whose ad did not appear falls back to the Appnext interstitial,
        // which shows only if one was loaded.
        if (_adIndex % max_adIndex == 0) {
            adShowed = startapp();
        } else if (_adIndex % max_adIndex == 1) {
            adShowed = AppBrain.getAds().showInterstitial(thisActivity());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (_adIndex % max_adIndex == 3) {
                adShowed = fullscreenvideo();
            }
            if(!adShowed)
                adShowed = interstitial();
        } else {
            // Below API 14, AppBrain is the fallback, so a StartApp ad that is not ready in slot 0
            // gives way to AppBrain.
            if (!adShowed)
                adShowed = AppBrain.getAds().showInterstitial(thisActivity());
        }

        // If nothing showed, the index and timer stay unchanged, so the next trigger retries the
        // same slot and shouldShowAd keeps firing.
        if (adShowed) {
            _adIndex++;
            lastAdTime = System.currentTimeMillis();
            loadNextAd();
        }
    }
    protected abstract FragmentActivity thisActivity();

    private StartAppAd mStartAppAd;

    private Interstitial mInterstitial;

    private FullScreenVideo mFullScreenVideo;

    private boolean fullscreenvideo() {
        boolean shown = false;
        if (mFullScreenVideo != null && mFullScreenVideo.isAdLoaded()) {
            mFullScreenVideo.showAd();
            // Starts loading the next video on the same object as soon as one is shown.
            mFullScreenVideo.loadAd();
            shown = true;
        }
        return shown;
    }

    private boolean interstitial() {
        boolean shown = false;
        if (mInterstitial != null && mInterstitial.isAdLoaded()) {
            mInterstitial.showAd();
            shown = true;
        }
        return shown;
    }

    private boolean startapp() {
        // Returns StartApp's own result from showAd. A missing or unready ad counts as not shown.
        if (mStartAppAd != null && mStartAppAd.isReady())
            return mStartAppAd.showAd();
        return false;
    }
}
