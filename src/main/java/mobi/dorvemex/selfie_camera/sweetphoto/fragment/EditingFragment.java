/*
 * Base class for editing panels that work on one ImageDisplay taken from the host's hide listener.
 * When asked to hide, a panel whose subclass reports changes shows an exit dialog: the positive
 * button applies the edit, which commits the display and notifies the listener, and the negative
 * button restores the display and notifies the listener. A panel without changes notifies the
 * listener at once.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import mobi.dorvemex.editor.display.ImageDisplay;
import mobi.dorvemex.selfie_camera.sweetphoto.R;

public abstract class EditingFragment extends Fragment {

    /**
     * Supplies the display in setOnHideListener and is told each time the panel finishes.
     */
    protected onHideListener mOnHideListener;
    protected Context mContext;
    protected ImageDisplay mDreamDisplay;

    public interface onHideListener {
        public void onHide();

        public ImageDisplay getDisplay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken at creation, so it refers to the activity the fragment was first attached to.
        mContext = getActivity();
    }

    protected abstract boolean isChanged();

    /**
     * The dialog is shown through runOnUiThread, so this method may be called from a background
     * thread.
     */
    public void onHide() {
        if (isChanged()) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_exit);

            dialog.findViewById(R.id.btn_pos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The positive button applies before dismissing the dialog; the negative
                    // button dismisses first and then discards.
                    apply();
                    onDialogButtonClick(dialog);
                }
            });
            dialog.findViewById(R.id.btn_neg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDialogButtonClick(dialog);
                    discard();
                }
            });

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        } else
            mOnHideListener.onHide();
    }

    /**
     * The listener must not be null, since the display is read from it right away.
     */
    public void setOnHideListener(onHideListener listener) {
        this.mOnHideListener = listener;
        mDreamDisplay = listener.getDisplay();
    }

    /**
     * The edit is committed to the display before the listener is told the panel is done.
     */
    protected void apply() {
        mDreamDisplay.commit();
        if (mOnHideListener != null)
            mOnHideListener.onHide();
    }

    protected void discard() {
        mDreamDisplay.restore();
        if (mOnHideListener != null)
            mOnHideListener.onHide();
    }

    protected void onDialogButtonClick(DialogInterface dialog) {
        dialog.dismiss();
    }

}
