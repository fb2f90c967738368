package com.crashlytics.android;

import android.util.Log;

/** Stand-in for Crashlytics (not the real SDK): crash reports are only written to the log. */
public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
