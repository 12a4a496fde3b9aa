/*
 * A titleless dialog on a transparent window whose three buttons each report a DialogInterface
 * button constant to one listener and then close it. Callers get it from Builder.build, chain
 * setOnClickListener and show it.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * Asks whether to save before leaving: Save answers BUTTON_POSITIVE, Exit BUTTON_NEGATIVE and
 * Cancel BUTTON_NEUTRAL; every answer closes the dialog.
 */
public class GlobalDialog extends Dialog {
    private DialogInterface.OnClickListener mListener;

    private GlobalDialog(Activity activity) {
        super(activity);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background lets the layout's own shapes show without the default dialog
        // frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_global);
        bindButton(R.id.btn_pos, DialogInterface.BUTTON_POSITIVE);
        bindButton(R.id.btn_neg, DialogInterface.BUTTON_NEGATIVE);
        bindButton(R.id.btn_neutral, DialogInterface.BUTTON_NEUTRAL);
    }

    /**
     * The listener is read at click time, so setting it after construction still takes effect;
     * with none set a click only closes the dialog.
     */
    private void bindButton(int id, final int which) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onClick(GlobalDialog.this, which);
                dismiss();
            }
        });
    }

    /**
     * Returns this for chaining, e.g. new Builder().build(activity).setOnClickListener(l).show().
     */
    public GlobalDialog setOnClickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
        return this;
    }

    public static class Builder {
        public GlobalDialog build(Activity activity) {
            return new GlobalDialog(activity);
        }
    }
}
