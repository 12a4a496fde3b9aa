// Stand-in for the SimpleCropView library's LoadCallback, written from this app's caller:
// CropPhotoFragment enables cropping once the image is loaded.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError();
}
