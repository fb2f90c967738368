package com.google.ads.mediation.admob;

/** Stand-in for the AdMob mediation adapter class (not the real SDK): only a key for network extras. */
public final class AdMobAdapter {
}
