package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

/**
 * Stand-in for the Install Referrer library's InstallReferrerClient (not the real library): OK
 * with an organic Play Store referrer when the installer is the Play Store, else not supported.
 */
public class InstallReferrerClient {

    /** Response codes. */
    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;

        private InstallReferrerResponse() {
        }
    }

    private static final String PLAY_STORE = "com.android.vending";
    private static final String STORE_REFERRER = "utm_source=google-play&utm_medium=organic";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Reports OK (Play Store install) or FEATURE_NOT_SUPPORTED through the main Looper. */
    public void startConnection(final InstallReferrerStateListener listener) {
        // The library binds to the Play Store's referrer service instead. Here only the installer
        // package name, read once at connect time, decides the result.
        final boolean fromStore = PLAY_STORE.equals(installerPackageName());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = fromStore;
                listener.onInstallReferrerSetupFinished(fromStore
                        ? InstallReferrerResponse.OK
                        : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
            }
        });
    }

    private String installerPackageName() {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!ready) {
            throw new IllegalStateException("Service not connected");
        }
        // Returns the same organic referrer for every install, while the library returns the
        // referrer the Play Store recorded, with its click and install times.
        return new ReferrerDetails(STORE_REFERRER);
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /** Builds an InstallReferrerClient. */
    public static class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }
}
