package com.android.installreferrer.api;

/** Stand-in for the Install Referrer library's InstallReferrerStateListener (not the real library). */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
