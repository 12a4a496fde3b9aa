/*
 * Robolectric checks that launching ends on StartActivity with its four main controls showing.
 * Every field of the generated R classes except styleable must equal the id the resource table
 * gives for the same type and name.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.app.Activity;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import mobi.dorvemex.host.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherLandsOnHomeScreenWithItsControls() throws Exception {
        Activity home = App.launch();
        assertTrue(home instanceof StartActivity);
        // isShown also needs every ancestor to be visible, so a hidden parent fails the check as
        // well.
        for (int id : new int[]{R.id.im_take_pic, R.id.tv_pick_image, R.id.tv_share_app, R.id.tv_rate_app}) {
            assertTrue(home.findViewById(id).isShown());
        }
    }

    /** Each resource that R.java names and that exists stands under R.java's id. */
    @Test
    public void everyRJavaIdFindsItsResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int found = 0;
        for (Class<?> type : R.class.getClasses()) {
            // styleable holds attribute arrays and indexes, not resource ids, so getIdentifier has
            // no match to compare against.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                int id = res.getIdentifier(field.getName(), type.getSimpleName(), pkg);
                // Zero means no resource of that name exists, so the field is skipped.
                if (id != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                    found++;
                }
            }
        }
        // Guards against the loop passing with nothing checked if lookups stop finding resources.
        assertTrue(found > 300);
    }
}
