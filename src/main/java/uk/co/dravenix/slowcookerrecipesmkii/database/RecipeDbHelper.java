package uk.co.dravenix.slowcookerrecipesmkii.database;

import android.content.Context;

public class RecipeDbHelper extends com.a.a.a_2 {

    public RecipeDbHelper(Context context) {
        // Opens "recipe.db" at version 15, and the same version is passed to a.
        super(context, "recipe.db", null, 15);
        a(15);
    }
}
