/*
 * Displays the image at the Uri passed as the intent data, decoded downsampled to about the window
 * width, and wires the share, back and home buttons. Each share button holds a fixed app package
 * and forwards it together with mUri to Common.onShareImage; the "more" button passes null
 * instead. Home brings back StartActivity, then finishes this screen.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.util.Utils;

import mobi.dorvemex.selfie_camera.sweetphoto.util.Common;

/**
 * Shows the saved picture and shares it to a chosen app, or goes back home.
 */
public class FinalActivity extends Activity {
    private Uri mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        mUri = getIntent().getData();
        // With no data the image view stays empty, but the share buttons still pass the null mUri
        // on.
        if (mUri != null) {
            ((ImageView) findViewById(R.id.image_saved_photo)).setImageBitmap(
                    Utils.decodeSampledBitmapFromUri(this, mUri, Common.getWindowWidth(this)));
        }
        findViewById(R.id.image_share_whatsapp).setOnClickListener(new ShareListener("com.whatsapp"));
        findViewById(R.id.image_share_twitter).setOnClickListener(new ShareListener("com.twitter.android"));
        findViewById(R.id.image_share_facebook).setOnClickListener(new ShareListener("com.facebook.katana"));
        findViewById(R.id.image_share_instagram).setOnClickListener(new ShareListener("com.instagram.android"));
        findViewById(R.id.image_share_more).setOnClickListener(new ShareListener(null));
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.image_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With CLEAR_TOP and SINGLE_TOP an existing StartActivity in the task has the
                // activities above it removed and receives this intent instead of being created
                // again.
                startActivity(new Intent(FinalActivity.this, StartActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            }
        });
    }

    /**
     * mPackage names the target app; null leaves the choice of app to Common.onShareImage.
     */
    private class ShareListener implements View.OnClickListener {
        private final String mPackage;

        ShareListener(String packageName) {
            mPackage = packageName;
        }

        @Override
        public void onClick(View v) {
            Common.onShareImage(FinalActivity.this, mUri, mPackage);
        }
    }
}
