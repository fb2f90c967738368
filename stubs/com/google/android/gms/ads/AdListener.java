package com.google.android.gms.ads;

/** Stand-in for the AdMob AdListener (not the real SDK): ad events, all empty by default. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
