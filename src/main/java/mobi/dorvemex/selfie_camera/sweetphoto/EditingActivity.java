package mobi.dorvemex.selfie_camera.sweetphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.isseiaoki.simplecropview.util.Utils;

import mobi.dorvemex.editor.display.ImageDisplay;
import mobi.dorvemex.editor.utils.SaveImageTask;
import mobi.dorvemex.selfie_camera.sweetphoto.fragment.CropPhotoFragment;
import mobi.dorvemex.selfie_camera.sweetphoto.fragment.EditingFragment;
import mobi.dorvemex.selfie_camera.sweetphoto.fragment.EffectsFragment;
import mobi.dorvemex.selfie_camera.sweetphoto.fragment.TextureFragment;
import mobi.dorvemex.selfie_camera.sweetphoto.util.Common;

/**
 * Photo editor: shows the photo of the data Uri in a GL display. The tool bar opens one panel at a
 * time (crop, filter, texture) over the display; the save button writes the result to a new media
 * file and opens FinalActivity on it.
 */
public class EditingActivity extends BaseAdActivity {
    private ImageDisplay mImageDisplay;
    /**
     * The open panel, or null while the tool bar shows.
     */
    private EditingFragment mPanel;

    @Override
    protected FragmentActivity thisActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editing);
        // Created before any button can reach it and before the image loads.
        mImageDisplay = new ImageDisplay(this, (GLSurfaceView) findViewById(R.id.glsurfaceview_image));

        findViewById(R.id.image_edit_adjust).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(CropPhotoFragment.getInstance(mOnHideListener));
            }
        });
        findViewById(R.id.image_edit_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(EffectsFragment.getInstance(mOnHideListener));
            }
        });
        findViewById(R.id.image_edit_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(TextureFragment.getInstance(mOnHideListener));
            }
        });
        findViewById(R.id.image_edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.image_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                // A new file for each save. On failure uri is null and FinalActivity gets no data.
                mImageDisplay.saveImage(Common.getOutputMediaFile(), new SaveImageTask.onPictureSaveListener() {
                    @Override
                    public void onSaved(Uri uri, String filepath) {
                        dismissProgress();
                        startActivity(new Intent(EditingActivity.this, FinalActivity.class).setData(uri));
                    }
                });
            }
        });

        // Without an image Uri there is nothing to edit.
        if (getIntent().getData() != null) {
            loadImage(getIntent().getData());
        } else {
            finish();
        }
    }

    /**
     * Decodes off the UI thread, sampled down to Utils.getMaxSize(), and hands the bitmap to the
     * display on the UI thread. A null bitmap leaves the display empty.
     */
    private void loadImage(final Uri uri) {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding on a worker thread keeps the UI responsive; the display is touched only
                // on the UI thread.
                final Bitmap bmp = Utils.decodeSampledBitmapFromUri(getApplicationContext(), uri, Utils.getMaxSize());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a failed decode the display stays empty, and a later save reports
                        // failure.
                        if (bmp != null)
                            mImageDisplay.setImageBitmap(bmp);
                        dismissProgress();
                    }
                });
            }
        }).start();
    }

    /**
     * Each panel gets the shared display; hiding a panel removes it and brings the tool bar back.
     */
    private final EditingFragment.onHideListener mOnHideListener = new EditingFragment.onHideListener() {
        @Override
        public void onHide() {
            // Panels may report from a callback thread; fragments are changed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hidePanel();
                }
            });
        }

        @Override
        public ImageDisplay getDisplay() {
            // Every panel works on this one display, so its commits and filters show in the
            // editor.
            return mImageDisplay;
        }
    };

    private void showPanel(EditingFragment panel) {
        mPanel = panel;
        // The tool bar stays hidden while a panel shows; hidePanel brings it back.
        findViewById(R.id.image_edit_layout).setVisibility(View.GONE);
        // replace keeps at most one panel in the container.
        getFragmentManager().beginTransaction().replace(R.id.image_edit_fragment_container, panel).commit();
    }

    private void hidePanel() {
        if (mPanel != null) {
            getFragmentManager().beginTransaction().remove(mPanel).commit();
            // Cleared so that the next back press goes to the exit alert.
            mPanel = null;
        }
        findViewById(R.id.image_edit_layout).setVisibility(View.VISIBLE);
    }

    /**
     * With a panel open, back closes it through the panel, which asks to keep or discard a change.
     */
    @Override
    public void onBackPressed() {
        if (mPanel != null) {
            // Back is handed to the open panel instead of leaving the editor.
            mPanel.onHide();
            return;
        }
        showExitAlert();
    }

    @Override
    protected void onSaveOnExit() {
        // Saves the committed filters and the current one, then closes whether or not the save
        // worked.
        showProgress();
        mImageDisplay.saveImage(Common.getOutputMediaFile(), new SaveImageTask.onPictureSaveListener() {
            @Override
            public void onSaved(Uri uri, String filepath) {
                dismissProgress();
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the GLSurfaceView stops its render thread; onResume starts it again.
        if (mImageDisplay != null)
            mImageDisplay.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mImageDisplay != null)
            mImageDisplay.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the image GPUImage holds for drawing.
        if (mImageDisplay != null)
            mImageDisplay.onDestroy();
    }
}
