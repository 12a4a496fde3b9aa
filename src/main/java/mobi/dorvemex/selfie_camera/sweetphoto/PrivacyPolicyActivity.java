package mobi.dorvemex.selfie_camera.sweetphoto;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the privacy policy page shipped in the app's assets.
 */
public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is loaded from the APK's assets, so it needs no network.
        setContentView(R.layout.activity_policy);
        ((WebView) findViewById(R.id.web_policy)).loadUrl("file:///android_asset/privacy_policy.html");
    }
}
