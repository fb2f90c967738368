/*
 * Stores the application context in a static field during `onCreate` so code without a `Context`
 * can fetch it; it is null before then.
 */
package uk.co.dravenix.slowcookerrecipesmkii;

import android.content.Context;

import uk.co.dravenix.base.AdViewHelper;

public class SlowCookerRecipes extends AdViewHelper {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
    }

    public static Context getAppContext(){
        return appContext;
    }
}
