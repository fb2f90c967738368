package com.google.ads.consent;

/** Stand-in for the Consent SDK's ConsentInfoUpdateListener (not the real SDK). */
public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
