/*
 * Callback the two recipe adapters call when a row is tapped, passing the position, the row's
 * image and bottom scrim views, and the recipe.
 */
package uk.co.dravenix.slowcookerrecipesmkii.recipes;

import android.view.View;
import android.widget.ImageView;

public interface RecipeClickListener {

    void onRecipeClick(int position, ImageView sharedImageView, Recipe recipe,
        View sharedBottomView);

    /**
     * User recipes also carry recipeId, the Firestore document id of the tapped row.
     */
    void onUserRecipeClick(int position, ImageView sharedImageView, UserRecipe recipe,
        View sharedBottomView, String recipeId);
}
