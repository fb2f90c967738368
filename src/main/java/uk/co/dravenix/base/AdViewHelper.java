package uk.co.dravenix.base;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdView;

/**
 * Application base class. Keeps the application context for code that has none of its own, and
 * the one banner AdView that is shared between screens.
 */
public class AdViewHelper extends Application
{
    private static Context context;
    /**
     * Null until prepare() is called; each call replaces the banner, and nothing here detaches it
     * from an earlier parent.
     */
    private static AdView adView;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // getContext() returns null until this runs.
        context = getApplicationContext();
    }

    public static Context getContext()
    {
        return context;
    }

    /**
     * Keeps the banner so that other screens can show it through getAdView().
     */
    public static void prepare(AdView view)
    {
        adView = view;
    }

    public static AdView getAdView()
    {
        return adView;
    }
}
