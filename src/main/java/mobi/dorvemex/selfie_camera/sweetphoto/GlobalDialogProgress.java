package mobi.dorvemex.selfie_camera.sweetphoto;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

/**
 * One busy indicator for the whole app: show() keeps a dialog already showing for the same
 * activity, dismiss() may be called from any thread and when nothing is shown.
 */
public class GlobalDialogProgress {
    /**
     * Holds the one dialog shown at a time; it is set to null as soon as dismissal starts.
     */
    private static Dialog sDialog;

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing())
            return;
        if (sDialog != null) {
            // The owner is compared by identity, so a showing dialog of this same activity is
            // reused.
            if (sDialog.isShowing() && sDialog.getOwnerActivity() == activity)
                return;
            // A dialog left over from another screen goes first.
            dismiss();
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_global_progress);
        // Back does not close it; only dismiss() does.
        dialog.setCancelable(false);
        dialog.setOwnerActivity(activity);
        dialog.show();
        sDialog = dialog;
    }

    public static void dismiss() {
        // Dialogs may only be touched on the main thread, so calls from other threads are posted
        // there again.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        if (sDialog == null)
            return;
        Dialog dialog = sDialog;
        // The field is cleared before dismissing, so a failure below still leaves no stale
        // reference.
        sDialog = null;
        try {
            if (dialog.isShowing())
                dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The window of a finished activity is already gone.
        }
    }
}
