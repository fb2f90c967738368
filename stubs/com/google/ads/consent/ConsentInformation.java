package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Consent SDK's ConsentInformation (not the real SDK): no network; the status is
 * the one last set, kept in the app's SharedPreferences, UNKNOWN until one is set.
 */
public class ConsentInformation {

    private static final String PREFS_FILE = "consent_stand_in";
    private static final String KEY_STATUS = "consent_status";

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ConsentInformation(Context appContext) {
        this.appContext = appContext;
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public void addTestDevice(String deviceId) {
    }

    /** Reports the saved status through the main Looper. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        // Ignores publisherIds and never reports a failure, unlike the Consent SDK, which asks a
        // server about them.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs().edit().putString(KEY_STATUS, status.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        String name = prefs().getString(KEY_STATUS, null);
        if (name == null) {
            return ConsentStatus.UNKNOWN;
        }
        try {
            return ConsentStatus.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }

    /** Always true: the location is unknown here. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
