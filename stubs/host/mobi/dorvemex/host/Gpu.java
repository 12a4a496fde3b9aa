/*
 * Stands in for a device's GPU under Robolectric (android.opengl.GLES20), as Robolectric's own
 * ShadowGLES20 does, and keeps the float values that drawing hands to the shaders
 * (glUniform1f), where a GPU would use them to draw: tests read what the photo engine asked
 * for, as the pixels stay blank here. Registered for every run in robolectric.properties;
 * cleared after each test.
 */
package mobi.dorvemex.host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.List;

@Implements(GLES20.class)
public class Gpu extends ShadowGLES20 {
    private static final List<Float> uniforms = new ArrayList<>();

    @Implementation
    protected static void glUniform1f(int location, float value) {
        synchronized (uniforms) {
            uniforms.add(value);
        }
    }

    /** Every float handed to a shader since the test began. */
    public static List<Float> uniforms() {
        synchronized (uniforms) {
            return new ArrayList<>(uniforms);
        }
    }

    @Resetter
    public static void reset() {
        synchronized (uniforms) {
            uniforms.clear();
        }
    }
}
