package com.crashlytics.android.answers;

import android.util.Log;

/** Stand-in for Crashlytics Answers (not the real SDK): events are only written to the log. */
public final class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "logCustom: " + event);
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i(TAG, "logPurchase: " + event);
    }
}
