package mobi.dorvemex.editor.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;
import mobi.dorvemex.editor.effects.FilterFactory;
import mobi.dorvemex.editor.utils.SDKConst;
import mobi.dorvemex.editor.utils.SaveImageTask;

/**
 * What the camera and the image display share: GPUImage drawing into the GLSurfaceView through
 * the current filter, the beauty level, and saving a picture rendered through that filter.
 */
public abstract class BaseDisplay {
    protected final Context mContext;
    protected final GLSurfaceView mGLSurfaceView;
    protected final GPUImage mGPUImage;

    /** The filter of the current type, before the display wraps it. */
    protected GPUImageFilter mFilter;
    /** What GPUImage draws with: mFilter as wrapped by the display. */
    private GPUImageFilter mShownFilter;
    /**
     * The type last passed to setFilter; ImageDisplay passes -1 for a filter that has no type.
     */
    private int mFilterType = 0;

    public BaseDisplay(Context context, GLSurfaceView glSurfaceView) {
        mContext = context;
        mGLSurfaceView = glSurfaceView;
        mGPUImage = new GPUImage(context);
        mGPUImage.setGLSurfaceView(glSurfaceView);
    }

    /**
     * What the display draws around the filter of the current type. Subclasses call setFilter(0)
     * at the end of their constructor, once their own fields are set.
     */
    protected abstract GPUImageFilter wrap(GPUImageFilter filter);

    public void setFilter(int type) {
        setFilter(type, FilterFactory.getFilter(type));
    }

    /**
     * mFilter keeps the unwrapped filter, so ImageDisplay can commit it without the chain around
     * it.
     */
    protected void setFilter(int type, GPUImageFilter filter) {
        mFilterType = type;
        mFilter = filter;
        mShownFilter = wrap(filter);
        mGPUImage.setFilter(mShownFilter);
    }

    /**
     * Level 1-5; a shown beauty filter is rebuilt at the new level.
     */
    public void setBeautyLevel(int level) {
        // Kept globally because FilterFactory reads it each time it builds a beauty filter.
        SDKConst.beautyLevel = level;
        // Other filters are left as they are; the new level shows the next time beauty is chosen.
        if (mFilterType == FilterFactory.BEAUTY)
            setFilter(FilterFactory.BEAUTY);
    }

    public void onResume() {
        mGLSurfaceView.onResume();
    }

    public void onPause() {
        mGLSurfaceView.onPause();
    }

    public void onDestroy() {
        mGPUImage.deleteImage();
    }

    /**
     * Renders the image through the shown filter on the GL thread and saves the result into the
     * file; the listener hears on the main thread. With no image the save fails.
     */
    protected void saveFiltered(Bitmap image, File file, SaveImageTask.onPictureSaveListener listener) {
        // The wrapped filter, so the file gets the committed chain or the brightness exactly as
        // the preview shows it.
        saveFiltered(mShownFilter, image, file, listener);
    }

    protected void saveFiltered(final GPUImageFilter filter, final Bitmap image, final File file, final SaveImageTask.onPictureSaveListener listener) {
        // SaveImageTask is started from the main thread, so the result is posted there.
        final Handler main = new Handler(Looper.getMainLooper());
        // The GL calls in render need the GL thread, which holds the context.
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // A missing image goes on as null, so SaveImageTask reports a failure.
                final Bitmap result = image == null ? null : render(filter, image);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        new SaveImageTask(mContext, file, listener).execute(result);
                    }
                });
            }
        });
    }

    /**
     * Draws the image through each pass of the filter into off-screen framebuffers of the image's
     * size and reads the last one back. Runs on the GL thread.
     */
    private Bitmap render(GPUImageFilter filter, Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // A group is drawn from its merged list, so nested groups become one flat run of passes.
        List<GPUImageFilter> passes = filter instanceof GPUImageFilterGroup
                ? ((GPUImageFilterGroup) filter).getMergedFilters() : Collections.singletonList(filter);
        // Sets up the shader programs if the preview has not drawn with this filter yet.
        filter.ifNeedInit();
        // Two framebuffers take turns: each pass reads the texture the previous pass wrote and
        // writes into the other one.
        int[] frames = new int[2];
        int[] textures = new int[2];
        GLES20.glGenFramebuffers(2, frames, 0);
        GLES20.glGenTextures(2, textures, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Storage of the image's size with no data; a pass fills it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frames[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[i], 0);
        }
        // false: the uploaded bitmap is not recycled.
        int input = OpenGlUtils.loadTexture(image, OpenGlUtils.NO_TEXTURE, false);
        // Texture row 0 at the bottom keeps every pass, and the read-back, top row first.
        FloatBuffer cube = floatBuffer(GPUImageRenderer.CUBE);
        FloatBuffer coords = floatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
        GLES20.glViewport(0, 0, width, height);
        // Pass i writes frames[i % 2] and, after the first pass, reads textures[(i + 1) % 2]. With
        // three passes: 0 writes 0 from input, 1 writes 1 from 0, and 2 writes 0 from 1.
        for (int i = 0; i < passes.size(); i++) {
            passes.get(i).onOutputSizeChanged(width, height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frames[i % 2]);
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            passes.get(i).onDraw(i == 0 ? input : textures[(i + 1) % 2], cube, coords);
        }
        // Reads from the framebuffer the last pass drew into, which is still bound.
        IntBuffer pixels = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.copyPixelsFromBuffer(pixels);

        // Framebuffer 0 is the view's own, so the preview draws on screen again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteTextures(1, new int[] { input }, 0);
        GLES20.glDeleteTextures(2, textures, 0);
        GLES20.glDeleteFramebuffers(2, frames, 0);
        // Back to the size of the view for the preview.
        filter.onOutputSizeChanged(mGLSurfaceView.getWidth(), mGLSurfaceView.getHeight());
        GLES20.glViewport(0, 0, mGLSurfaceView.getWidth(), mGLSurfaceView.getHeight());
        return result;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // 4 bytes per float, in a direct buffer in native order as GL reads it.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
