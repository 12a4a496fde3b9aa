package mobi.dorvemex.selfie_camera.sweetphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher screen: the splash theme shows while the app starts, then the home screen opens.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set, and the activity finishes at once, so back from the home screen does
        // not return here.
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
