package mobi.dorvemex.editor.effects;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * A group of GPUImage filters drawn one after another; subclasses reach the members through
 * mFilters.
 */
public class BaseGroupFilter extends GPUImageFilterGroup {
    protected List<GPUImageFilter> mFilters;

    public BaseGroupFilter(List<GPUImageFilter> filters) {
        super(filters);
        // Keeps the list as passed, so subclasses can reach each member in order.
        mFilters = filters;
    }
}
