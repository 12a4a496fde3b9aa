/*
 * Maps integer filter type ids, 0 through 42, to color and display-name resources, and turns a
 * filter name into a thumbnail asset path. The two switches use the same numbering, so a given id
 * picks both its label and its color. Ids outside the listed cases fall back to a default resource
 * instead of failing.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.util;

import java.util.Locale;

import mobi.dorvemex.selfie_camera.sweetphoto.R;

public class EffectsFactory {


    /**
     * Returns a color resource id for a filter type. Neighboring ids often share a color, so
     * several filters look alike in the list.
     */
    public static int FilterType2Color(int nType) {
        // Red is the fallback. Ids 6, 7, 8, 21, 22 and any id outside 0 to 42 have no case and
        // return it, so 7 returns red while 9 returns dark red.
        int color = R.color.effect_color_red;

        switch (nType) {
            case 0:
                color = R.color.effect_color_grey_light;
                break;
            case 1:
                color = R.color.effect_color_blue;
                break;
            // Ids 2 through 5 fall through to the same light brown.
            case 2:
            case 3:
            case 4:
            case 5:
                color = R.color.effect_color_brown_light;
                break;
            case 9:
                color = R.color.effect_color_red_dark;
                break;
            case 10:
            case 11:
            case 12:
                color = R.color.effect_color_pink;
                break;
            case 13:
            case 14:
                color = R.color.effect_color_green_dark;
                break;
            // Ids 15 through 17 share plain brown, which is distinct from the light and dark
            // browns.
            case 15:
            case 16:
            case 17:
                color = R.color.effect_color_brown;
                break;
            case 18:
                color = R.color.effect_color_blue_dark;
                break;

            case 19:
            case 20:
                color = R.color.effect_color_blue_dark_dark;
                break;
            // Ids 23 to 42 all fall through to one shared dark brown, so that whole block has a
            // single color.
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:

                color = R.color.effect_color_brown_dark;
                break;
            // Leaves the red default in place for unlisted ids.
            default:
                break;
        }
        return color;
    }

    public static String getFilterThumbAssetPath(String filterName) {
        // Lowercases with Locale.ENGLISH so the result does not follow device-specific case rules
        // such as the Turkish dotted i. A name like Sakura becomes
        // asset:filter/filter_thumb_sakura.jpg, and a null name throws NullPointerException.
        String name = filterName.toLowerCase(Locale.ENGLISH);

        return "asset:filter/filter_thumb_" + name + ".jpg";
    }
    /**
     * Returns a string resource id for the filter label. Every id from 0 to 42 has its own case,
     * and any other value gets the filter_none label, the same as id 0.
     */
    public static int FilterType2Name(int nType) {
        // Starting at the none label means an unknown id such as -1 or 43 still yields a valid
        // resource.
        int type = R.string.filter_none;

        switch (nType) {
            case 0:
                type = R.string.filter_none;
                break;
            case 1:
                type = R.string.filter_fairytale;
                break;
            case 2:
                type = R.string.filter_sunrise;
                break;
            case 3:
                type = R.string.filter_sunset;
                break;
            case 4:
                type = R.string.filter_whitecat;
                break;
            case 5:
                type = R.string.filter_blackcat;
                break;
            case 6:
                type = R.string.filter_beauty;
                break;
            case 7:
                type = R.string.filter_skinwhiten;
                break;
            case 8:
                type = R.string.filter_healthy;
                break;
            case 9:
                type = R.string.filter_sweets;
                break;
            case 10:
                type = R.string.filter_romance;
                break;
            case 11:
                type = R.string.filter_sakura;
                break;
            case 12:
                type = R.string.filter_warm;
                break;
            case 13:
                type = R.string.filter_antique;
                break;
            case 14:
                type = R.string.filter_nostalgia;
                break;
            case 15:
                type = R.string.filter_calm;
                break;
            case 16:
                type = R.string.filter_latte;
                break;
            case 17:
                type = R.string.filter_tender;
                break;
            case 18:
                type = R.string.filter_cool;
                break;
            case 19:
                type = R.string.filter_emerald;
                break;
            case 20:
                type = R.string.filter_evergreen;
                break;
            case 21:
                type = R.string.filter_crayon;
                break;
            case 22:
                type = R.string.filter_sketch;
                break;

            // Ids 23 to 42 here are the same block that shares one color in FilterType2Color.
            case 23:
                type = R.string.filter_amaro;
                break;
            case 24:
                type = R.string.filter_brannan;
                break;
            case 25:
                type = R.string.filter_brooklyn;
                break;
            case 26:
                type = R.string.filter_Earlybird;
                break;
            case 27:
                type = R.string.filter_freud;
                break;
            case 28:
                type = R.string.filter_hefe;
                break;
            case 29:
                type = R.string.filter_hudson;
                break;
            case 30:
                type = R.string.filter_inkwell;
                break;
            case 31:
                type = R.string.filter_kevin;
                break;
            case 32:
                type = R.string.filter_lomo;
                break;
            case 33:
                type = R.string.filter_n1977;
                break;
            case 34:
                type = R.string.filter_nashville;
                break;
            case 35:
                type = R.string.filter_pixar;
                break;
            case 36:
                type = R.string.filter_rise;
                break;
            case 37:
                type = R.string.filter_sierra;
                break;
            case 38:
                type = R.string.filter_sutro;
                break;
            case 39:
                type = R.string.filter_toastero;
                break;
            case 40:
                type = R.string.filter_valencia;
                break;
            case 41:
                type = R.string.filter_walden;
                break;
            case 42:
                type = R.string.filter_xproii;
                break;


            // Keeps the none label for any id outside 0 to 42.
            default:
                break;
        }
        return type;
    }


}
