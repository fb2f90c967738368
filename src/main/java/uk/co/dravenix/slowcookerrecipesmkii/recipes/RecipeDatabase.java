/*
 * Reads and updates built-in recipes in the local SQLite table named recipe through one
 * process-wide instance. That instance opens a writable database once, when the class is
 * initialised, using the application context. Each query is wrapped in a RecipeCursorWrapper, so
 * rows come back as Recipe objects. getRecipes also records the requested category, and
 * RecipeListAdapter reads it back through getCategory when its list is replaced. updateRecipe
 * writes every field back to the row that matches the recipe's pkey.
 */
package uk.co.dravenix.slowcookerrecipesmkii.recipes;

import static uk.co.dravenix.base.util.Logger.logDebug;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import uk.co.dravenix.slowcookerrecipesmkii.SlowCookerRecipes;
import uk.co.dravenix.slowcookerrecipesmkii.database.RecipeCursorWrapper;
import uk.co.dravenix.slowcookerrecipesmkii.database.RecipesDatabaseHelper;

public class RecipeDatabase {

    /**
     * Created eagerly during class initialisation, so SlowCookerRecipes.getContext must already
     * return a context the first time this class is touched.
     */
    private static RecipeDatabase instance = new RecipeDatabase();
    private SQLiteDatabase database;
    /**
     * Last category passed to getRecipes; starts as CATEGORY_ALL.
     */
    private int category = Recipe.CATEGORY_ALL;


    private RecipeDatabase() {
        Context context = SlowCookerRecipes.getContext();

        try {
            RecipesDatabaseHelper recipesDatabaseHelper = new RecipesDatabaseHelper(
                context);
            this.database = recipesDatabaseHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            // database stays null if it cannot be opened
        }
    }

    public static RecipeDatabase getInstance() {
        return instance;
    }

    /**
     * Favourites are found by reading every row and keeping those with the favourite flag set, not
     * through a SQL WHERE clause.
     */
    private List<Recipe> getFavourites() {
        logDebug("Getting Favourites");
        List<Recipe> recipeList = new ArrayList<>();
        RecipeCursorWrapper cursor = queryRecipes(null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Recipe recipe = cursor.getRecipe();
            if (recipe.isFavourite()) {
                logDebug("Favourite Recipe found");
                recipeList.add(recipe);
            }
            cursor.moveToNext();
        }
        cursor.close();
        logDebug("Leaving Get Recipes. recipe size: " + recipeList.size());
        return recipeList;
    }

    public List<Recipe> getRecipes(int category) {
        // The category is stored before branching, so the favourites case is remembered too.
        setCategory(category);

        if (category == Recipe.CATEGORY_FAVOURITES) {
            return getFavourites();
        } else {
            List<Recipe> recipes = new ArrayList<>();
            RecipeCursorWrapper cursor;

            // CATEGORY_ALL passes a null selection, so every row is returned. Any other value is
            // bound as an argument; for example, 2 gives category = ? with the arguments {"2"}.
            if (category == Recipe.CATEGORY_ALL) {
                cursor = queryRecipes(null, null);
            } else {
                String WHERE_CATEGORY = "category = ?";
                cursor = queryRecipes(WHERE_CATEGORY, new String[]{Integer.toString(category)});
            }

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Recipe recipe = cursor.getRecipe();
                recipes.add(recipe);
                cursor.moveToNext();
            }
            cursor.close();
            return recipes;
        }
    }

    /**
     * The cursor is handed over unclosed, so callers must close the wrapper once they finish
     * iterating, as getRecipes and getFavourites do.
     */
    @SuppressLint("Recycle")
    private RecipeCursorWrapper queryRecipes(String selection,
        String[] selectionArgs) {
        Cursor cursor = database.query("recipe", // table to query
            null,  // columns to return; null means return all columns
            selection,   // columns for the WHERE clause
            selectionArgs,  // values for the WHERE clause
            null,        // don't group the rows (no GROUP BY)
            null,        // don't filter by row groups (no HAVING)
            null);       // use default sorting order
        return new RecipeCursorWrapper(cursor);
    }

    private ContentValues toContentValues(Recipe recipe) {
        ContentValues values = new ContentValues();
        values.put("name", recipe.getName());
        values.put("image", recipe.getImageName());

        // Ingredients are stored as a single JSON array string; for example, a list of beef and
        // onion becomes ["beef","onion"].
        JSONArray array = new JSONArray(recipe.getIngredientList());
        values.put("ingredients", array.toString());

        values.put("time", recipe.getTime());
        values.put("calories", recipe.getCalories());
        values.put("servings", recipe.getServings());
        values.put("method", recipe.getMethod());
        // Booleans are stored as 1 or 0.
        values.put("unlocked", recipe.isUnlocked() ? 1 : 0);
        values.put("favourite", recipe.isFavourite() ? 1 : 0);
        values.put("category", recipe.getCategory());
        values.put("pkey", recipe.getPkey());

        return values;
    }

    /**
     * Overwrites every column of the row whose pkey matches the recipe's pkey; if no row matches,
     * the table is left unchanged.
     */
    public void updateRecipe(Recipe recipe) {
        int pkey = recipe.getPkey();
        ContentValues values = toContentValues(recipe);

        String WHERE_PKEY = "pkey = ? ";

        database.update("recipe", // table to update
            values, // new values for the row
            WHERE_PKEY,  // selects the row by its primary key
            new String[]{Integer.toString(pkey)});

    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
