/*
 * Turns the cursor's current row into a `Recipe`, reading every column by name. Ingredients are
 * stored as JSON array text and expanded into a list. The integer unlocked and favourite flags
 * become booleans. The caller owns the cursor and must move it to a valid row before each
 * `getRecipe` call.
 */
package uk.co.dravenix.slowcookerrecipesmkii.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.dravenix.base.util.Logger;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.Recipe;

public class RecipeCursorWrapper extends CursorWrapper {

    public RecipeCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads only the row at the cursor's current position and builds a new `Recipe` on each call.
     */
    public Recipe getRecipe() {

        // Get all fields needed to build the recipe
        String name = getString(getColumnIndex("name"));
        String imageUrl = getString(getColumnIndex("image"));
        List<String> ingredients = new ArrayList<>();

        // If the stored text is not a valid JSON array, the error is only logged and the recipe
        // keeps an empty or partial ingredient list instead of failing.
        try {
            JSONArray array = new JSONArray(
                    getString(getColumnIndex("ingredients")));
            // For example, `["2 onions","1 carrot"]` yields two ingredients in that order.
            for(int i=0; i<array.length(); i++){
                String ingredient = array.getString(i);
                ingredients.add(ingredient);
            }
        } catch (JSONException e) {
            Logger.logDebug( "Error getting ingredients from db: " + e.getMessage());
        }


        String time = getString(getColumnIndex("time"));
        int calories = getInt(getColumnIndex("calories"));
        int serves = getInt(getColumnIndex("servings"));
        String steps = getString(getColumnIndex("method"));
        int isUnlocked = getInt(getColumnIndex("unlocked"));
        int isLiked = getInt(getColumnIndex("favourite"));
        int category = getInt(getColumnIndex("category"));
        int id = getInt(getColumnIndex("pkey"));

        // Convert ints to booleans for unlocked favourite
        boolean isUnlockedB = isUnlocked != 0;
        boolean isLikedB = isLiked != 0;

        // Create a temp recipe and return it
        Recipe recipe = new Recipe();
        // The setters chain, each returning the recipe, so one expression fills all fields before
        // it is returned.
        recipe.setName(name)
                .setImageName(imageUrl)
                .setIngredientList(ingredients)
                .setTime(time)
                .setCalories(calories)
                .setServings(serves)
                .setMethod(steps)
                .setUnlocked(isUnlockedB)
                .setFavourite(isLikedB)
                .setCategory(category)
                .setPkey(id);

        return recipe;
    }
}
