/*
 * Crop panel for the shared image display. Once the view is created, the display's current bitmap
 * is loaded into a CropImageView. The radio group picks the crop aspect mode, and the buttons
 * rotate, flip or apply the crop. Applying shows the global progress dialog and starts the crop; a
 * successful crop replaces the display's bitmap and hides the panel, and the save step that
 * follows dismisses the dialog. Hiding the panel clears the crop view, and showing it again
 * reloads the bitmap from the display and resets the mode to free.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import mobi.dorvemex.selfie_camera.sweetphoto.EditingActivity;
import mobi.dorvemex.selfie_camera.sweetphoto.GlobalDialogProgress;
import mobi.dorvemex.selfie_camera.sweetphoto.R;

/**
 * Listener and display come from getInstance rather than from arguments, so retaining the instance
 * keeps them across activity recreation.
 */
public class CropPhotoFragment extends EditingFragment {

    /**
     * Bound in bindViews, so it is null until the view exists; isChanged checks for that.
     */
    private CropImageView mCropView;

    private RadioGroup mRadioGroup;

    @Override
    protected boolean isChanged() {
        return mCropView != null && mCropView.isChanged();
    }

    /**
     * setOnHideListener also reads the display from the listener, so mDreamDisplay is set before
     * any lifecycle callback uses it.
     */
    public static CropPhotoFragment getInstance(onHideListener listener) {
        CropPhotoFragment fragment = new CropPhotoFragment();
        fragment.setOnHideListener(listener);
        return fragment;
    }

    /**
     * After a load, cropping is enabled and the free button is checked, which sets FREE mode
     * through the checked-change listener if the checked button changes; a failed load leaves the
     * crop view as it was.
     */
    private final LoadCallback mLoadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
            mCropView.setCropEnabled(true);
            mRadioGroup.check(R.id.image_crop_free);
        }

        @Override
        public void onError() {
        }
    };

    private final View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 means no message, which is the case for apply and for unknown ids, so only rotate
            // and flip report to the user.
            int msg = -1;
            switch (v.getId()) {
                case R.id.image_edit_rotate_left:
                    msg = R.string.rotated_left;
                    mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    break;
                case R.id.image_edit_rotate_right:
                    msg = R.string.rotated_right;
                    mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;
                case R.id.image_crop_apply:
                    cropImage();
                    break;
                case R.id.ib_edit_flip_horizontal:
                    mCropView.setFlipHorizontal();
                    msg = R.string.fliped_hori;
                    break;
                case R.id.ib_edit_flip_vertical:
                    msg = R.string.fliped_vert;
                    mCropView.setFlipVertical();
                    break;
                default:
                    break;
            }
            // The value is a string resource id; no message is shown when another activity hosts
            // the panel.
            if (getActivity() instanceof EditingActivity && msg != -1) {
                ((EditingActivity) getActivity()).showMessage(msg);
            }
        }
    };

    /**
     * Both outcomes hide the panel. On error the display keeps its previous bitmap, and no save
     * follows, so the progress dialog is dismissed here.
     */
    private final CropCallback mCropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {
            // No progress dismissal here: the save callback that runs after the crop closes the
            // dialog.
            mDreamDisplay.setImageBitmap(cropped);
            if (mOnHideListener != null) {
                mOnHideListener.onHide();
            }
        }

        @Override
        public void onError() {
            dismissProgress();
            if (mOnHideListener != null) {
                mOnHideListener.onHide();
            }
        }
    };

    /**
     * Both outcomes close the progress dialog opened by cropImage.
     */
    private final SaveCallback mSaveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            dismissProgress();
        }

        @Override
        public void onError() {
            dismissProgress();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its listener and display, when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    protected void apply() {
        cropImage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editingcrop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before startSetImage, because the load callback uses mRadioGroup.
        bindViews(view);
        mCropView.startSetImage(mDreamDisplay.getImageBitmap(), mLoadCallback);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            // Hiding disables cropping and drops the loaded bitmap, so a hidden panel holds no
            // copy of the image.
            mCropView.setCropEnabled(false);
            mCropView.startSetImage(null);
        } else {
            // Reloads from the display, because other panels may have changed its bitmap while
            // this one was hidden.
            mCropView.startSetImage(mDreamDisplay.getImageBitmap(), mLoadCallback);
            mCropView.setCropEnabled(true);
            // RadioGroup only notifies on a change, so if free is already checked, no mode call or
            // message follows.
            mRadioGroup.check(R.id.image_crop_free);
        }
    }

    private void bindViews(View view) {
        mCropView = (CropImageView) view.findViewById(R.id.cropImageView);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.crop_radiogroup);

        // Checked before the listener is attached, so no mode is set and no message is shown for
        // fit; the load callback then switches to free.
        mRadioGroup.check(R.id.image_crop_fit);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int msg = -1;
                switch (checkedId) {
                    case R.id.image_crop_fit:
                        msg = R.string.crop_fit;
                        mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                        break;
                    case R.id.image_crop_1_1:
                        msg = R.string.crop_1_1;
                        mCropView.setCropMode(CropImageView.CropMode.SQUARE);
                        break;
                    case R.id.image_crop_4_3:
                        msg = R.string.crop_4_3;
                        mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                        break;
                    case R.id.image_crop_3_4:
                        msg = R.string.crop_3_4;
                        mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                        break;
                    case R.id.image_crop_16_9:
                        msg = R.string.crop_16_9;
                        mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                        break;
                    case R.id.image_crop_9_16:
                        msg = R.string.crop_9_16;
                        mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                        break;
                    case R.id.image_crop_free:
                        msg = R.string.crop_free;
                        mCropView.setCropMode(CropImageView.CropMode.FREE);
                        break;
                    default:
                        break;
                }
                // The message joins the crop label and the chosen mode's label with " - ".
                if (getActivity() instanceof EditingActivity && msg != -1) {
                    ((EditingActivity) getActivity()).showMessage(getActivity().getString(R.string.crop) + " - " + getActivity().getString(msg));
                }
            }
        });

        view.findViewById(R.id.image_crop_apply).setOnClickListener(btnListener);
        view.findViewById(R.id.ib_edit_flip_horizontal).setOnClickListener(btnListener);
        view.findViewById(R.id.ib_edit_flip_vertical).setOnClickListener(btnListener);
        view.findViewById(R.id.image_edit_rotate_left).setOnClickListener(btnListener);
        view.findViewById(R.id.image_edit_rotate_right).setOnClickListener(btnListener);
    }

    /**
     * The dialog is global and shared with other screens, so showing and dismissing it here
     * affects them all.
     */
    public void showProgress() {
        GlobalDialogProgress.show(getActivity());
    }

    public void dismissProgress() {
        GlobalDialogProgress.dismiss();
    }

    /**
     * The progress dialog is shown before cropping starts and is dismissed by mSaveCallback, or by
     * mCropCallback when the crop fails.
     */
    public void cropImage() {
        showProgress();
        // Both callbacks must be passed: the crop callback updates the display and hides the
        // panel, and the save callback closes the dialog.
        mCropView.startCrop(null, mCropCallback, mSaveCallback);
    }

}
