// Stand-in for the SimpleCropView library's Logger, written from this app's caller:
// ImageSelectFragment logs decode failures through e(String, Throwable).
package com.isseiaoki.simplecropview.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "SimpleCropView";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
