/*
 * Robolectric tests of the bundled recipe list: drawer categories, search within a category, the
 * detail screen reached by tapping a row, and the favourite toggle. Each test starts from
 * TestSupport.reset() and a HomeActivity. It reads the list through TestSupport.shownNames and
 * opens rows by clicking recycler view children. It then builds RecipeDetailActivity from the
 * intent the home screen started for a result. The detail screen's result carries the tapped
 * adapter position back. Favourites outlast a reset and a new HomeActivity.
 */
package uk.co.dravenix.slowcookerrecipesmkii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BundledRecipesTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
  }

  @Test
  public void drawerCategoriesShowTheirRecipes() {
    HomeActivity home = TestSupport.startHome();
    DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
    drawer.openDrawer(GravityCompat.START);
    // settle() runs the slide to its end, so the open state can be checked.
    settle(drawer);
    assertTrue(drawer.isDrawerOpen(GravityCompat.START));

    TestSupport.tapDrawerItem(home, "Dessert");
    settle(drawer);
    // Choosing a category closes the drawer and lists its three recipes in their bundled order.
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    assertEquals(Arrays.asList("Rice Pudding", "Apple Crumble", "Chocolate Fudge Pudding"),
        TestSupport.shownNames(home));
    TestSupport.tapDrawerItem(home, "Soup");
    assertEquals(Arrays.asList("Leek and Potato Soup", "Spiced Lentil Soup", "Chicken Noodle Soup"),
        TestSupport.shownNames(home));
    TestSupport.tapDrawerItem(home, "Meat");
    assertEquals(Arrays.asList("Beef Stew", "Pulled Pork", "Chicken Curry"),
        TestSupport.shownNames(home));
    TestSupport.tapDrawerItem(home, "Beverage");
    assertEquals(Arrays.asList("Mulled Wine", "Hot Chocolate", "Spiced Apple Cider"),
        TestSupport.shownNames(home));
    TestSupport.tapDrawerItem(home, "Favourites");
    // Favourites is empty after the reset, and All lists all twelve recipes, three from each of
    // the four categories.
    assertEquals(0, TestSupport.shownNames(home).size());
    TestSupport.tapDrawerItem(home, "All");
    assertEquals(12, TestSupport.shownNames(home).size());
  }

  @Test
  public void searchFiltersTheCategoryByName() {
    HomeActivity home = TestSupport.startHome();
    TestSupport.tapDrawerItem(home, "Dessert");
    SearchView search = (SearchView) shadowOf(home).getOptionsMenu()
        .findItem(R.id.action_search).getActionView();

    // Matching ignores case and does not need to start at the beginning of the name: "CHOC" finds
    // one dessert and "pudding" two, whether the query is submitted or not.
    search.setQuery("CHOC", false);
    assertEquals(Arrays.asList("Chocolate Fudge Pudding"), TestSupport.shownNames(home));
    search.setQuery("pudding", true);
    assertEquals(Arrays.asList("Rice Pudding", "Chocolate Fudge Pudding"),
        TestSupport.shownNames(home));
    search.setQuery("", false);
    // An empty query shows the whole category again.
    assertEquals(3, TestSupport.shownNames(home).size());
  }

  private static RecipeDetailActivity openRow(HomeActivity home, int row) {
    RecyclerView list = home.findViewById(R.id.data_recycler_view);
    list.getChildAt(row).performClick();
    ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
    // Each row is started for a result with request code 1 and an options bundle.
    assertEquals(1, started.requestCode);
    assertNotNull(started.options);
    return Robolectric.buildActivity(RecipeDetailActivity.class, started.intent).setup().get();
  }

  @Test
  public void tappingARowShowsTheRecipe() throws Exception {
    HomeActivity home = TestSupport.startHome();
    TestSupport.tapDrawerItem(home, "Meat");
    RecipeDetailActivity detail = openRow(home, 0);
    ImageView image = detail.findViewById(R.id.background_fill_cardview);
    // Polls up to 100 times, about five seconds in all, until the header image has a drawable.
    for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
      Thread.sleep(50); // Glide decodes on its own threads, then posts to the main looper
      TestSupport.idle();
    }

    assertNotNull(image.getDrawable());
    assertEquals("Beef Stew", detail.getTitle().toString());
    assertEquals("8 hours", text(detail, R.id.time_text_view));
    assertEquals("450 Calories", text(detail, R.id.calorie_text_view));
    assertEquals("6 Servings", text(detail, R.id.serves_text_view));
    assertTrue(text(detail, R.id.steps_text_view).startsWith("Toss the beef"));
    RelativeLayout rows = detail.findViewById(R.id.ingredient_holder_layout);
    List<String> ingredients = Arrays.asList("800g stewing beef, diced", "3 carrots, chopped",
        "2 onions, chopped", "500ml beef stock", "2 tbsp plain flour", "1 tbsp tomato puree");
    // One leading child is followed by a bullet and a text view per ingredient, so 6 ingredients
    // give 1 + 2 × 6 = 13 children, with ingredient i's text at 2 + 2i.
    assertEquals(1 + 2 * ingredients.size(), rows.getChildCount());
    for (int i = 0; i < ingredients.size(); i++) {
      ImageView bullet = (ImageView) rows.getChildAt(1 + 2 * i);
      TextView row = (TextView) rows.getChildAt(2 + 2 * i);
      assertEquals(ingredients.get(i), row.getText().toString());
      assertEquals(R.drawable.ic_ingredient_bullet, shadowOf(bullet.getDrawable()).getCreatedFromResId());
      // Rows 0, 2 and 4 carry the ingredient background on both bullet and text, and the other
      // rows have none, read as 0.
      int shade = i % 2 == 0 ? detail.getResources().getColor(R.color.ingredient_bg_color) : 0;
      assertEquals(shade, color(row));
      assertEquals(shade, color(bullet));
    }

    // The up button returns RESULT_OK with the row's adapter position, 0 here, and finishes the
    // screen.
    shadowOf(detail).clickMenuItem(android.R.id.home);
    assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("extra_adapter_position", -1));
    assertTrue(detail.isFinishing());
  }

  @Test
  public void favouriteButtonListsTheRecipeUnderFavourites() throws Exception {
    HomeActivity home = TestSupport.startHome();
    RecipeDetailActivity detail = openRow(home, 4);
    detail.onBackPressed();
    // Backing out with no change leaves no result intent.
    assertNull(shadowOf(detail).getResultIntent());

    detail = openRow(home, 4);
    // Row 4 of All is Pulled Pork; the fab adds it, shows the filled heart and returns RESULT_OK
    // with position 4.
    detail.findViewById(R.id.fab).performClick();
    assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.ic_favorite_24dp, shadowOf(((ImageView) detail.findViewById(R.id.fab)).getDrawable())
        .getCreatedFromResId());
    assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    assertEquals(4, shadowOf(detail).getResultIntent().getIntExtra("extra_adapter_position", -1));
    TestSupport.tapDrawerItem(home, "Favourites");
    assertEquals(Arrays.asList("Pulled Pork"), TestSupport.shownNames(home));

    // The favourite is still listed after a reset and a new HomeActivity, so it is stored outside
    // the activity.
    TestSupport.reset();
    home = TestSupport.startHome();
    TestSupport.tapDrawerItem(home, "Favourites");
    assertEquals(Arrays.asList("Pulled Pork"), TestSupport.shownNames(home));
    detail = openRow(home, 0);
    // A second tap removes it, shows the outlined heart, and Favourites is empty again.
    detail.findViewById(R.id.fab).performClick();
    assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.ic_favorite_border_24dp, shadowOf(((ImageView) detail.findViewById(R.id.fab)).getDrawable())
        .getCreatedFromResId());
    TestSupport.tapDrawerItem(home, "Favourites");
    assertEquals(0, TestSupport.shownNames(home).size());
  }

  /** Ends the drawer's slide: the stand-in window does not draw, so nothing calls computeScroll. */
  private static void settle(DrawerLayout drawer) {
    // Three rounds of idling and computeScroll bring the open or close slide to its end.
    for (int i = 0; i < 3; i++) {
      TestSupport.idle();
      drawer.computeScroll();
    }
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static int color(android.view.View view) {
    // A missing background reads as 0; any background present is cast to ColorDrawable.
    return view.getBackground() == null ? 0 : ((ColorDrawable) view.getBackground()).getColor();
  }
}
