/*
 * Runs a texture-overlay panel for a photo editor and keeps an ImageDisplay's filter in step with
 * it. init wires a horizontal RecyclerView of 29 entries and an alpha seek bar, and both of them
 * build a new filter through getFilter and pass it to the display. Type 0 gives a pass-through
 * GPUImageFilter, while any other type loads an asset image, fades it by alpha and wraps it in a
 * screen-blend filter. The list, adapter and views used by the listeners are set only in init, so
 * init must run before either listener fires.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.dorvemex.editor.display.ImageDisplay;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import mobi.dorvemex.selfie_camera.sweetphoto.EditingActivity;
import mobi.dorvemex.selfie_camera.sweetphoto.R;
import mobi.dorvemex.selfie_camera.sweetphoto.TextureAdapter;
import mobi.dorvemex.selfie_camera.sweetphoto.views.DualLineSeekBar;

public class TextureViewUtils {
    private Context mContext;
    private ImageDisplay mBeautifyDisplay;

    private List<EffectModel> mOverlayFiltersList;
    private TextureAdapter mAdapter;

    private View frame;
    private DualLineSeekBar mSeekBar;
    private TextView tvLabel;

    private int position;
    /**
     * Overlay opacity on the 0 to 255 scale that both the seek bar range and Paint.setAlpha use;
     * 255 is shown as 100%.
     */
    private int alpha = 255;
    /**
     * Starts at 0, no overlay, which matches the first list entry that initFilterInfos marks
     * selected.
     */
    private int mFilterType = 0;

    public TextureViewUtils(Context context, ImageDisplay beautifyDisplay) {
        this.mContext = context;
        this.mBeautifyDisplay = beautifyDisplay;
    }

    public void init(View parent) {
        frame = parent.findViewById(R.id.overlay_frame);
        tvLabel = (TextView) parent.findViewById(R.id.item_val);
        mSeekBar = (DualLineSeekBar) parent.findViewById(R.id.sb_overlay_alpha);
        
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView filterListView = (RecyclerView) parent.findViewById(R.id.filter_listView);
        filterListView.setLayoutManager(linearLayoutManager);
        mAdapter = new TextureAdapter(mContext);
        filterListView.setAdapter(mAdapter);
        initFilterInfos();
        mAdapter.setFilterInfos(mOverlayFiltersList);
        mAdapter.setOverlayChangeListener(onFilterChangeListener);
        
        mSeekBar.reset();
        mSeekBar.setSeekLength(0, 255, 0, 1.0f);
        mSeekBar.setValue(alpha);
        // Written directly because the starting alpha of 255 works out to 100%.
        tvLabel.setText("100%");
        mSeekBar.setOnSeekChangeListener(new DualLineSeekBar.OnSeekChangeListener() {
            @Override
            public void onSeekStopped(float value, float step) {
                // The filter, with its asset load, is rebuilt only when the drag ends;
                // onSeekChanged just stores alpha, and this uses that stored alpha rather than the
                // value argument.
                mBeautifyDisplay.setFilter(getFilter(mFilterType));
                // Integer truncation: alpha 128 gives 128 / 255 = 0.502, shown as 50%.
                int perc = (int) ((alpha / 255.0f) * 100);
                if(mContext instanceof EditingActivity) {
                    ((EditingActivity)mContext).showMessage(mContext.getString(R.string.alpha) + " " + perc + "%");
                }
            }

            @Override
            public void onSeekChanged(float value, float step) {
                alpha = (int) value;
                int perc = (int) ((alpha / 255.0f) * 100);
                tvLabel.setText(perc + "%");
            }
        });
    }

    /**
     * Builds a new filter for the chosen texture, from mFilterType as the seek bar does.
     */
    public GPUImageFilter getFilter() {
        return getFilter(mFilterType);
    }

    private GPUImageFilter getFilter(int filterType) {
        GPUImageFilter filter;
        if(filterType == 0) {
            filter = new GPUImageFilter();
        } else {
            // Type 2 loads a PNG and every other nonzero type a JPG, so type 5 becomes
            // "overlay/overlay_5.jpg".
            String resName = filterType != 2?"overlay/overlay_%d.jpg":"overlay/overlay_%d.png";
            filter = createBokehFilter(mContext, String.format(resName, filterType), alpha);
        }
        return filter;
    }
    
    /**
     * Any exception while opening, decoding or drawing is caught and printed, and null is returned
     * in place of a filter.
     */
    public GPUImageFilter createBokehFilter(Context context, String name, int alpha) {
        GPUImageTwoInputFilter filter;
        try {
            InputStream in = context.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();

            // The overlay is drawn through a Paint carrying alpha onto a blank bitmap of the same
            // size and config, so it is already faded before the screen blend; with alpha 128 it
            // blends at about half strength.
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas c = new Canvas(result);
            Paint p = new Paint();
            p.setAlpha(alpha);
            c.drawBitmap(bitmap, new Matrix(), p);
            filter = new GPUImageScreenBlendFilter();
            filter.setBitmap(result);
            // The decoded source is recycled because only the faded copy is handed to the filter.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }
    
    private void initFilterInfos() {
        mOverlayFiltersList = new ArrayList<>();

        // Entries are type 0 (preselected), then -1, then 1 to 27, giving 29 in all.
        EffectModel filterInfo = new EffectModel();
        filterInfo.setFilterType(0);
        filterInfo.setSelected(true);
        mOverlayFiltersList.add(filterInfo);

        filterInfo = new EffectModel();
        filterInfo.setFilterType(-1);
        mOverlayFiltersList.add(filterInfo);
        
        for (int i = 1; i <= 27; i++) {
            filterInfo = new EffectModel();
            filterInfo.setFilterType(i);
            mOverlayFiltersList.add(filterInfo);
         }
    }

    private TextureAdapter.OnTextureChangeListener onFilterChangeListener = new TextureAdapter.OnTextureChangeListener() {
        @Override
        public void onFilterChanged(int filterType, int position) {
            // The selection type is read from the list at position, while the filter itself is
            // built from the filterType argument.
            int type = mOverlayFiltersList.get(position).getFilterType();
            TextureViewUtils.this.position = position;
            mBeautifyDisplay.setFilter(getFilter(filterType));
            mFilterType = filterType;
            // Visibility follows the position, not the type: only the first row hides the frame.
            if(position != 0) {
                frame.setVisibility(View.VISIBLE);
            } else {
                frame.setVisibility(View.INVISIBLE);
            }
            // Each row whose type matches is marked selected and redrawn, and any other row still
            // flagged is cleared and redrawn, so untouched rows are not rebound.
            for (int i = 0; i < mOverlayFiltersList.size(); i++) {
                if (mOverlayFiltersList.get(i).getFilterType() == type) {
                    mOverlayFiltersList.get(i).setSelected(true);
                    mAdapter.notifyItemChanged(i);
                } else if (mOverlayFiltersList.get(i).isSelected()) {
                    mOverlayFiltersList.get(i).setSelected(false);
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
    };

    /**
     * Holds the type of the last chosen entry, set only after its filter has been built.
     */
    public int getFilterType(){
        return mFilterType;
    }
}
