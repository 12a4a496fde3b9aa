package mobi.dorvemex.editor.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import mobi.dorvemex.editor.effects.BaseGroupFilter;
import mobi.dorvemex.editor.utils.SaveImageTask;

/**
 * Shows a picture through the committed filters followed by the current one. The picture itself
 * is never rewritten: a commit keeps the current filter in the chain, so later filters and the
 * saved file get it too.
 */
public class ImageDisplay extends BaseDisplay {
    /**
     * Filters kept by commit, in commit order; they are drawn before the current filter.
     */
    private final List<GPUImageFilter> mCommitted = new ArrayList<>();
    private Bitmap mBitmap;

    public ImageDisplay(Context context, GLSurfaceView glSurfaceView) {
        super(context, glSurfaceView);
        mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        setFilter(0);
    }

    @Override
    protected GPUImageFilter wrap(GPUImageFilter filter) {
        // With nothing committed, the filter is shown unwrapped.
        if (mCommitted.isEmpty())
            return filter;
        // A new list for each wrap, so a later commit does not change a group already built.
        List<GPUImageFilter> filters = new ArrayList<>(mCommitted);
        filters.add(filter);
        return new BaseGroupFilter(filters);
    }

    /**
     * A filter of its own, such as a texture overlay; it is no filter type.
     */
    public void setFilter(GPUImageFilter filter) {
        // -1 is no type, so a beauty level change leaves this filter alone.
        setFilter(-1, filter);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mGPUImage.setImage(bitmap);
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    /**
     * Keeps the current filter's effect and starts again from no filter.
     */
    public void commit() {
        // The unwrapped filter, so a commit never nests the chain inside itself.
        mCommitted.add(mFilter);
        // Rebuilds the chain with the new member and no current filter.
        setFilter(0);
    }

    /**
     * Drops the current filter, keeping what was committed.
     */
    public void restore() {
        setFilter(0);
    }

    public void saveImage(File file, SaveImageTask.onPictureSaveListener listener) {
        // Before an image is set, mBitmap is null and the save reports failure.
        saveFiltered(mBitmap, file, listener);
    }
}
