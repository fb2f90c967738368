package com.google.android.gms.ads;

/** Stand-in for the AdMob AdSize (not the real SDK): only the smart banner size. */
public final class AdSize {

    /** Full width, height chosen by the screen. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "AdSize(" + width + "x" + height + ")";
    }
}
