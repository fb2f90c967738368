package uk.co.dravenix.slowcookerrecipesmkii.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class RecipesDatabaseHelper extends SQLiteAssetHelper {

    public RecipesDatabaseHelper(Context context) {
        // Opens "recipe.db" at version 15, and the same version is passed to setForcedUpgrade.
        super(context, "recipe.db", null, 15);
        // Any installed copy below version 15 is replaced by the bundled asset database,
        // discarding changes stored in it.
        setForcedUpgrade(15);
    }
}
