/*
 * Tests the bundled recipe store in three ways. It checks how RecipeCursorWrapper maps a cursor
 * row to a Recipe, including the image resource URI and the ingredient JSON. It checks how
 * updateRecipe persists changes that survive a fresh database and feed the favourites category,
 * and that Recipe keeps every field through a Parcel. describe joins every checked field into one
 * string, so each comparison covers them all at once.
 */
package uk.co.dravenix.slowcookerrecipesmkii.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;
import android.os.Parcel;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dravenix.slowcookerrecipesmkii.TestSupport;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.Recipe;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.RecipeDatabase;

@RunWith(RobolectricTestRunner.class)
public class RecipeDataTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
  }

  @Test
  public void cursorReadsARowAndSurvivesBrokenIngredients() {
    // The column names are the ones the wrapper reads; each row gives values in the same column
    // order.
    MatrixCursor cursor = new MatrixCursor(new String[] {"pkey", "name", "image", "ingredients",
        "time", "calories", "servings", "method", "unlocked", "favourite", "category"});
    cursor.addRow(new Object[] {7, "Stew", "beef_stew", "[\"2 eggs\",\"milk\"]", "1 hour", 300,
        2, "Stir", 1, 0, 2});
    cursor.addRow(new Object[] {8, "Broken", "no_such_image", "[\"2 eggs\"", "2 hours", 5, 3,
        "Wait", 0, 2, 4});
    RecipeCursorWrapper rows = new RecipeCursorWrapper(cursor);

    rows.moveToFirst();
    assertEquals("7 Stew beef_stew android.resource://uk.co.dravenix.slowcookerrecipesmkii/"
        + "drawable/beef_stew [2 eggs, milk] 1 hour 300 2 Stir true false 2",
        describe(rows.getRecipe()));
    rows.moveToNext();
    assertEquals("8 Broken no_such_image null [] 2 hours 5 3 Wait false true 4",
        describe(rows.getRecipe()));
  }

  @Test
  public void updateRecipeRewritesOnlyItsRowAndFeedsFavourites() throws Exception {
    RecipeDatabase db = RecipeDatabase.getInstance();
    Recipe stew = db.getRecipes(Recipe.CATEGORY_MEAT).get(0);
    // The new ingredients include one with embedded quotes, so the stored JSON must escape them
    // and read them back unchanged.
    stew.setName("Stew").setIngredientList(Arrays.asList("beef", "\"stock\"")).setCalories(1)
        .setFavourite(true);
    db.updateRecipe(stew);
    db.updateRecipe(db.getRecipes(Recipe.CATEGORY_BEVERAGE).get(1).setFavourite(true));
    // This pkey matches no row; the favourites count of 2 below shows this update adds nothing.
    db.updateRecipe(new Recipe().setPkey(99).setName("Ghost").setFavourite(true));

    // reset installs a new RecipeDatabase object, so the reads below cannot come from recipes held
    // by the old one.
    TestSupport.reset();
    db = RecipeDatabase.getInstance();
    List<Recipe> favourites = db.getRecipes(Recipe.CATEGORY_FAVOURITES);
    // getRecipes also records the last requested category, which getCategory returns.
    assertEquals(Recipe.CATEGORY_FAVOURITES, db.getCategory());
    // Exactly two favourites: the edited stew first, then the second beverage, Hot Chocolate.
    assertEquals(2, favourites.size());
    assertEquals(describe(stew), describe(favourites.get(0)));
    assertEquals("Hot Chocolate", favourites.get(1).getName());
    // Meat keeps its three recipes, and only the first was renamed.
    assertEquals(Arrays.asList("Stew", "Pulled Pork", "Chicken Curry"),
        names(db.getRecipes(Recipe.CATEGORY_MEAT)));
    assertEquals(12, db.getRecipes(Recipe.CATEGORY_ALL).size());
  }

  @Test
  public void recipeSurvivesAParcelRoundTrip() {
    Recipe recipe = RecipeDatabase.getInstance().getRecipes(Recipe.CATEGORY_DESSERT).get(1)
        .setUnlocked(false).setFavourite(true);
    assertEquals(describe(recipe), describe(roundTrip(recipe)));
    // A null ingredient list comes back null, not empty.
    assertNull(roundTrip(recipe.setIngredientList(null)).getIngredientList());
  }

  private static Recipe roundTrip(Recipe recipe) {
    Parcel parcel = Parcel.obtain();
    recipe.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    return Recipe.CREATOR.createFromParcel(parcel);
  }

  private static List<String> names(List<Recipe> recipes) {
    String[] names = new String[recipes.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = recipes.get(i).getName();
    }
    return Arrays.asList(names);
  }

  private static String describe(Recipe r) {
    // Fields are joined with single spaces; null values appear as the text null.
    return r.getPkey() + " " + r.getName() + " " + r.getImageName() + " " + r.getImageUri() + " "
        + r.getIngredientList() + " " + r.getTime() + " " + r.getCalories() + " "
        + r.getServings() + " " + r.getMethod() + " " + r.isUnlocked() + " " + r.isFavourite()
        + " " + r.getCategory();
  }
}
