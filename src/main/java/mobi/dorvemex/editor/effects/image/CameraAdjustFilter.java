/*
 * Runs a caller-supplied GPU filter first and a brightness filter after it as one group, so
 * brightness can be adjusted after the wrapped effect is applied.
 */
package mobi.dorvemex.editor.effects.image;

import java.util.ArrayList;
import java.util.List;

import mobi.dorvemex.editor.effects.BaseGroupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class CameraAdjustFilter extends BaseGroupFilter {
    public CameraAdjustFilter(GPUImageFilter filter) {
        super(initFilters(filter));
    }

    private static List<GPUImageFilter> initFilters(GPUImageFilter filter) {
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(filter);
        filters.add(new GPUImageBrightnessFilter());
        return filters;
    }

    /**
     * Casts the second entry of the group. initFilters puts the brightness filter there, so
     * changing that list order breaks this cast.
     */
    public void setBrightness(float range){
        ((GPUImageBrightnessFilter)mFilters.get(1)).setBrightness(range);
    }
}
