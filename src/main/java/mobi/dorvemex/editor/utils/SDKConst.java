/*
 * Holds mutable static defaults for frame size, top margin, brightness and beauty level.
 */
package mobi.dorvemex.editor.utils;

public class SDKConst {
    public static int width = 720;
    public static int height = 1280;
    public static int topMargin = 96;
    public static int brightness = 50;
    public static int beautyLevel = 5;
}
