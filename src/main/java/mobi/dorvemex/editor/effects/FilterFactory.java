/*
 * Builds the filter for a type number. BaseDisplay.setFilter asks for one whenever the type
 * changes, commit and restore ask for type 0, and setBeautyLevel asks again for BEAUTY so the new
 * level is read. Most looks are a short group of colour adjustments drawn in list order; a few are
 * one library filter on its own. Nothing is cached: every call, for every type, builds new filter
 * objects.
 */
package mobi.dorvemex.editor.effects;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import mobi.dorvemex.editor.utils.SDKConst;

/**
 * The filter of each type: 0 none, 1-42 the named filters of EffectsFactory (same numbering), 50
 * beauty at SDKConst.beautyLevel. Any other type gives none.
 */
public class FilterFactory {
    /**
     * Kept apart from 1-42 so that BaseDisplay can tell a shown beauty filter by its type and
     * rebuild it when the level changes.
     */
    public static final int BEAUTY = 50;

    /**
     * Returns a new filter on each call, so a filter that ImageDisplay commits into its chain is
     * never the same object as the one shown next; the caller owns what it gets.
     */
    public static GPUImageFilter getFilter(int type) {
        switch (type) {
            case 1: // Fairytale: soft, light, a little blue
                // RGB factors multiply the channels and 1.0 keeps one as it is; here red drops to
                // 95% and blue rises to 110% before brightness adds 0.06.
                return group(new GPUImageRGBFilter(0.95f, 1.0f, 1.1f), new GPUImageBrightnessFilter(0.06f));
            case 2: // Sunrise
                return group(whiteBalance(6200), new GPUImageBrightnessFilter(0.05f));
            case 3: // Sunset
                return group(whiteBalance(7000), new GPUImageSaturationFilter(1.2f));
            case 4: // Whitecat
                // Order counts in a group, since each member draws the output of the one before:
                // here brightness is lifted before white balance, the reverse of Sunrise.
                return group(new GPUImageBrightnessFilter(0.1f), whiteBalance(4500));
            case 5: // Blackcat
                return group(new GPUImageContrastFilter(1.4f), new GPUImageBrightnessFilter(-0.1f));
            case 6: // Beauty: smoothed skin
                // A single bilateral blur at factor 6, between beauty levels 1 (10) and 2 (5);
                // unlike BEAUTY it does not read SDKConst.beautyLevel.
                return new GPUImageBilateralBlurFilter(6.0f);
            case 7: // Skinwhiten
                return group(new GPUImageBrightnessFilter(0.12f), new GPUImageSaturationFilter(0.9f));
            case 8: // Healthy: ruddy
                return group(new GPUImageRGBFilter(1.1f, 1.0f, 0.95f), new GPUImageSaturationFilter(1.2f));
            case 9: // Sweets
                return group(new GPUImageRGBFilter(1.1f, 0.95f, 1.05f), new GPUImageBrightnessFilter(0.05f));
            case 10: // Romance: pink
                return group(new GPUImageRGBFilter(1.12f, 0.92f, 1.0f), new GPUImageSaturationFilter(0.9f));
            case 11: // Sakura: light pink
                return group(new GPUImageRGBFilter(1.08f, 0.96f, 1.04f), new GPUImageBrightnessFilter(0.1f));
            case 12: // Warm
                return whiteBalance(6500);
            case 13: // Antique
                // Sepia at 0.7 intensity; the vignette keeps the library's default centre and
                // range.
                return group(new GPUImageSepiaToneFilter(0.7f), new GPUImageVignetteFilter());
            case 14: // Nostalgia
                return group(new GPUImageSepiaToneFilter(0.4f), new GPUImageSaturationFilter(0.7f));
            case 15: // Calm
                return group(new GPUImageSaturationFilter(0.7f), whiteBalance(4600));
            case 16: // Latte: coffee brown
                return group(new GPUImageSepiaToneFilter(0.3f), new GPUImageContrastFilter(0.9f));
            case 17: // Tender
                return group(new GPUImageContrastFilter(0.85f), new GPUImageBrightnessFilter(0.06f));
            case 18: // Cool
                return whiteBalance(4000);
            case 19: // Emerald
                return new GPUImageRGBFilter(0.9f, 1.1f, 1.0f);
            case 20: // Evergreen
                return new GPUImageRGBFilter(0.9f, 1.15f, 0.9f);
            case 21: // Crayon
                return new GPUImageSmoothToonFilter();
            case 22: // Sketch
                return new GPUImageSketchFilter();
            case 23: // Amaro
                return group(new GPUImageBrightnessFilter(0.05f), new GPUImageContrastFilter(1.1f), new GPUImageVignetteFilter());
            case 24: // Brannan
                return group(new GPUImageContrastFilter(1.3f), new GPUImageSaturationFilter(0.7f), new GPUImageSepiaToneFilter(0.2f));
            case 25: // Brooklyn
                return group(new GPUImageRGBFilter(0.95f, 1.05f, 0.95f), new GPUImageContrastFilter(0.9f));
            case 26: // Earlybird
                return group(new GPUImageSepiaToneFilter(0.3f), new GPUImageVignetteFilter());
            case 27: // Freud: brown monochrome
                // At full intensity 1.0 the picture becomes shades of the one RGBA colour given.
                return new GPUImageMonochromeFilter(1.0f, new float[] { 0.6f, 0.45f, 0.3f, 1.0f });
            case 28: // Hefe
                return group(new GPUImageContrastFilter(1.2f), new GPUImageSaturationFilter(1.3f), new GPUImageVignetteFilter());
            case 29: // Hudson: icy
                return group(whiteBalance(4200), new GPUImageBrightnessFilter(0.05f), new GPUImageVignetteFilter());
            case 30: // Inkwell
                return new GPUImageGrayscaleFilter();
            case 31: // Kevin
                return group(whiteBalance(7500), new GPUImageSaturationFilter(1.2f));
            case 32: // Lomo
                return group(new GPUImageSaturationFilter(1.4f), new GPUImageContrastFilter(1.3f), new GPUImageVignetteFilter());
            case 33: // 1977: faded pink
                return group(new GPUImageRGBFilter(1.1f, 1.0f, 1.0f), new GPUImageContrastFilter(0.85f));
            case 34: // Nashville
                return group(new GPUImageRGBFilter(1.1f, 1.0f, 0.9f), new GPUImageContrastFilter(0.9f));
            case 35: // Pixar: cartoon
                return new GPUImageToonFilter();
            case 36: // Rise: warm glow
                return group(whiteBalance(5800), new GPUImageBrightnessFilter(0.08f));
            case 37: // Sierra: faded
                return group(new GPUImageContrastFilter(0.8f), new GPUImageSaturationFilter(0.85f), new GPUImageVignetteFilter());
            case 38: // Sutro: dark edges
                return group(new GPUImageSaturationFilter(0.6f), new GPUImageBrightnessFilter(-0.05f), new GPUImageVignetteFilter());
            case 39: // Toaster
                return group(whiteBalance(7000), new GPUImageContrastFilter(1.2f), new GPUImageVignetteFilter());
            case 40: // Valencia
                return group(new GPUImageSepiaToneFilter(0.2f), new GPUImageContrastFilter(0.9f));
            case 41: // Walden: washed yellow
                return group(new GPUImageRGBFilter(1.05f, 1.05f, 0.85f), new GPUImageBrightnessFilter(0.05f));
            case 42: // X-Pro II
                return group(new GPUImageContrastFilter(1.4f), new GPUImageSaturationFilter(1.2f), new GPUImageVignetteFilter());
            // The level is read when the filter is built, so a change only reaches filters built
            // afterwards; level 3 gives a factor of 10/3, about 3.33, and brightness +0.06, while
            // level 5 gives +0.1.
            case BEAUTY:
                // A lower normalization factor smooths more; level 1 gives 10, level 5 gives 2.
                return group(new GPUImageBilateralBlurFilter(10.0f / SDKConst.beautyLevel),
                        new GPUImageBrightnessFilter(0.02f * SDKConst.beautyLevel));
            default:
                // A plain GPUImageFilter draws its input unchanged; type 0 and every unlisted
                // type, such as 43-49 or negatives, end here.
                return new GPUImageFilter();
        }
    }

    /**
     * White balance at a colour temperature: 5000 leaves the picture, higher is warmer.
     */
    private static GPUImageFilter whiteBalance(float temperature) {
        // Tint 0 leaves green and magenta as they are, so only the temperature moves; the table
        // uses values from 4000 (Cool) up to 7500 (Kevin).
        return new GPUImageWhiteBalanceFilter(temperature, 0.0f);
    }

    private static GPUImageFilter group(GPUImageFilter... filters) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, and BaseGroupFilter
        // keeps that list as mFilters, so its members can be read or replaced but not added or
        // removed.
        return new BaseGroupFilter(Arrays.asList(filters));
    }
}
