package com.android.billingclient.api;

/** Stand-in for Play Billing's BillingClientStateListener (not the real library). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
