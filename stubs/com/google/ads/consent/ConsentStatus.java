package com.google.ads.consent;

/** Stand-in for the Consent SDK's ConsentStatus (not the real SDK). */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
