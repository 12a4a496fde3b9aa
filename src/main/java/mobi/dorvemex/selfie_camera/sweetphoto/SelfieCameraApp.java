/*
 * Sets up process-wide state at launch. It stores the application context in a static field and
 * initializes the imported SDK. It records screen-derived sizes in static fields, then starts the
 * image loader and reminder scheduling.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.appbrain.AppBrain;

import mobi.dorvemex.editor.utils.SDKConst;
import mobi.dorvemex.selfie_camera.sweetphoto.imageloader.ImageLoader;
import mobi.dorvemex.selfie_camera.sweetphoto.util.Common;

public class SelfieCameraApp extends Application {
    public static int photo_size = 0;
    public static Context _appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        _appContext = getApplicationContext();
        AppBrain.initApp(_appContext);
        SDKConst.topMargin = dpToPx(getApplicationContext(), 48);

        int numberOfCol = Common.isTablet(_appContext) ? 5 : 4;
        // Screen width split into 4 columns (5 on tablets) plus 0.1 of slack. For example, 1080 px
        // on a phone gives 1080 / 4.1 ≈ 263 px.
        photo_size = (int) (getResources().getDisplayMetrics().widthPixels / (numberOfCol + 0.1F));

        DisplayMetrics outSize = getResources().getDisplayMetrics();
        SDKConst.width = outSize.widthPixels;
        SDKConst.height = outSize.heightPixels;
        ImageLoader.init(_appContext);
        ReminderReceiver.start(getApplicationContext());
    }

    /**
     * For example, 48 dp at density 3.0 gives 144 px.
     */
    public static int dpToPx(Context c, int dp) {
        final float scale = c.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }
}
