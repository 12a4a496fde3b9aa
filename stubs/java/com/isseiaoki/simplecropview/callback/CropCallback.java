// Stand-in for the SimpleCropView library's CropCallback, written from this app's caller:
// CropPhotoFragment's crop result (the cropped bitmap, or an error).
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError();
}
