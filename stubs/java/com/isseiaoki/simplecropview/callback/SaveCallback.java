// Stand-in for the SimpleCropView library's SaveCallback, written from this app's caller:
// CropPhotoFragment dismisses its progress dialog on either outcome.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError();
}
