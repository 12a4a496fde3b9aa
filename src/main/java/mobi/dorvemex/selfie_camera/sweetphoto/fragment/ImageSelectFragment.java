/*
 * Shows one album's photos in a grid inside a sliding-up panel, above which sits a large preview.
 * Tapping a photo shows the global progress dialog, decodes the file on a single background thread
 * at a size based on the window, and posts the bitmap to the preview on the main thread; the
 * dialog is dismissed on both success and failure. The edit button opens EditingActivity with the
 * selected file's URI, finishing any running CaptureActivity first. The album id survives
 * recreation through saved state and can be changed with reload.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.util.Logger;
import com.isseiaoki.simplecropview.util.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.dorvemex.selfie_camera.sweetphoto.CaptureActivity;
import mobi.dorvemex.selfie_camera.sweetphoto.EditingActivity;
import mobi.dorvemex.selfie_camera.sweetphoto.GlobalDialogProgress;
import mobi.dorvemex.selfie_camera.sweetphoto.PhotoAdapter;
import mobi.dorvemex.selfie_camera.sweetphoto.R;
import mobi.dorvemex.selfie_camera.sweetphoto.util.Common;
import mobi.dorvemex.selfie_camera.sweetphoto.util.OnItemSelectedListener;

public class ImageSelectFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private PhotoAdapter mAdapter;

    /**
     * Bound to the main looper, so results posted from the executor reach the views on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs decodes one at a time in submit order, and their results are posted in
     * that order, so after quick taps the preview ends on the last photo tapped.
     */
    private ExecutorService mExecutor;
    private ImageView imagePhoto;

    private SlidingUpPanelLayout layout;

    /**
     * Stays -1 from the no-argument constructor until saved state or reload sets it.
     */
    private long id;

    public ImageSelectFragment(long id) {
        this.id = id;
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * For the framework, which recreates the fragment with its activity; onCreateView takes the
     * album back from the saved state.
     */
    public ImageSelectFragment() {
        this(-1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView, so the same album is shown after recreation.
        outState.putLong("id", id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets decodes already queued finish but accepts no new ones.
        mExecutor.shutdown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_image, container, false);
        // The current id is kept as the default when the key is missing.
        if (savedInstanceState != null)
            id = savedInstanceState.getLong("id", id);

        mRecyclerView = (RecyclerView) root.findViewById(R.id.photo_listView);
        imagePhoto = (ImageView) root.findViewById(R.id.im_photo);
        layout = (SlidingUpPanelLayout) root.findViewById(R.id.sl_photo_panel);
        // Tablets get 5 columns and other devices 4.
        int spanCount = Common.isTablet(getActivity()) ? 5 : 4;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new PhotoAdapter(getActivity(), id);
        mAdapter.setOnItemClickListener(new OnItemSelectedListener<String>() {
            @Override
            public void onItemClick(String object, int position) {
                // A null path starts no decode, but the panel is still collapsed.
                if (object != null) {
                    showProgress();
                    showImage(object);
                }
                if (layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });

        final ImageView handleImage = (ImageView) root.findViewById(R.id.handle_image);
        layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only the expanded and collapsed states swap the handle icon; other states, such
                // as anchored, leave it unchanged.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED)
                    onPanelExpanded(panel);
                else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
                    onPanelCollapsed(panel);
            }

            public void onPanelExpanded(View panel) {
                handleImage.setImageResource(R.drawable.ic_arrow);
            }

            public void onPanelCollapsed(View panel) {
                handleImage.setImageResource(R.drawable.ic_arrow_scroll);
            }

            public void onPanelAnchored(View panel) {
            }
        });

        root.findViewById(R.id.im_photo_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a photo is selected.
                String path = mAdapter.getSelectedPhotoPath();
                if (path != null) {
                    // Finishes the capture screen through its static instance before the editor
                    // opens.
                    if (CaptureActivity.instance != null) {
                        CaptureActivity.instance.finish();
                    }
                    startActivity(new Intent(getActivity(), EditingActivity.class).setData(Uri.fromFile(new File(path))));
                }

            }
        });

        mRecyclerView.setAdapter(mAdapter);

        return root;
    }

    public void showProgress() {
        GlobalDialogProgress.show(getActivity());
    }

    public void dismissProgress() {
        GlobalDialogProgress.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the preview when the adapter already reports a selected photo.
        String path = mAdapter.getSelectedPhotoPath();
        if (path != null)
            showImage(path);
    }

    private void showImage(String path) {
        showProgress();
        final Uri sourceUri = Uri.fromFile(new File(path));
        // Taken now: the fragment may be detached before the decode runs.
        final Context context = getActivity().getApplicationContext();
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final int maxSize = Utils.getMaxSize();
                // Uses the larger window side, so a 1080 x 1920 window requests 1920; if the
                // result is 0, the library's maximum size is used.
                int requestSize = Math.max(Common.getWindowWidth(context), Common.getWindowHeight(context));
                if (requestSize == 0) {
                    requestSize = maxSize;
                }

                try {
                    final Bitmap sampledBitmap = Utils.decodeSampledBitmapFromUri(context, sourceUri, requestSize);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imagePhoto.setImageBitmap(sampledBitmap);
                            dismissProgress();
                        }
                    });
                } catch (final OutOfMemoryError e) {
                    Logger.e("OOM Error: " + e.getMessage(), e);
                    postErrorOnMainThread();
                } catch (final Exception e) {
                    Logger.e("An unexpected error has occurred: " + e.getMessage(), e);
                    postErrorOnMainThread();
                }
            }
        });
    }

    /**
     * The id is stored even before the view exists, so saved state carries it; the adapter reloads
     * only once it has been created.
     */
    public void reload(long id) {
        this.id = id;
        if (mAdapter != null)
            mAdapter.load(id);
    }

    private void postErrorOnMainThread() {
        // Called from the executor thread by showImage, so that path posts the dismissal to the
        // main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissProgress();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            });
        }
    }

}
