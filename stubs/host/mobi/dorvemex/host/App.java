/*
 * Host part for runs here: starts the app the way Android does - the manifest's launcher activity
 * on the device of Device.setUp() - follows the screens it opens, taps and waits for its work.
 */
package mobi.dorvemex.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class App {

    /** Boots the launcher activity and returns the screen it hands on to. */
    public static Activity launch() throws Exception {
        Device.setUp();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        return follow(open(launcher.activityInfo.name, main));
    }

    /** Opens the activity that the given one started last, as Android would. */
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return open(next.getComponent().getClassName(), next);
    }

    /** Runs the main looper, 20 ms at a time, until the app's background work makes done true. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("the app did not get there in 5 s");
        }
    }

    /** A finger put down and lifted at x, halfway down the view. */
    public static void tap(View view, float x) {
        tap(view, x, view.getHeight() / 2f);
    }

    /** A finger put down and lifted at x, y of the view. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(String className, Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(className);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
