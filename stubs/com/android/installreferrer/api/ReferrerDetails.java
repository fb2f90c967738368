package com.android.installreferrer.api;

/** Stand-in for the Install Referrer library's ReferrerDetails (not the real library). */
public class ReferrerDetails {

    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
