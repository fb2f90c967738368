/*
 * Covers sign-in and sign-out through HomeActivity's menu and drawer header, and the user recipe
 * list fed from the recipes collection. It also covers opening a user recipe as a read-only detail
 * screen or in the editor, and UserRecipe's ingredient parsing and parceling. Helpers drive the
 * sign-in form by child position, seed recipes straight into the document and file stores, and
 * poll the looper until Glide has set an image. Every test starts from TestSupport.reset, so no
 * one is signed in and no user recipes or files exist.
 */
package uk.co.dravenix.slowcookerrecipesmkii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import uk.co.dravenix.slowcookerrecipesmkii.recipes.UserRecipe;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.submitrecipe.SubmitRecipeActivity;

@RunWith(RobolectricTestRunner.class)
public class UserRecipesTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
  }

  private static Menu menu(HomeActivity home) {
    // Invalidating and then idling makes the activity rebuild its menu, so the returned menu
    // reflects the current sign-in state rather than the state at creation.
    home.invalidateOptionsMenu();
    TestSupport.idle();
    return shadowOf(home).getOptionsMenu();
  }

  /** Follows the sign-in intent HomeActivity started: types the user in, hands back the result. */
  private static void signIn(HomeActivity home, String name) {
    // This expects HomeActivity to have started a sign-in screen for result. The form's children
    // at positions 1, 2 and 3 are taken as the name field, the email field and the submit control,
    // so reordering that layout breaks this helper.
    Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
    SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
    ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content))
        .getChildAt(0);
    ((EditText) form.getChildAt(1)).setText(name);
    ((EditText) form.getChildAt(2)).setText(name + "@mail.test");
    form.getChildAt(3).performClick();
    // Handing back the same intent lets the shadow route the result to the request that launched
    // it.
    shadowOf(home).receiveResult(intent, shadowOf(screen).getResultCode(),
        shadowOf(screen).getResultIntent());
    TestSupport.idle();
  }

  /**
   * Stores a photo and adds the recipe as SubmitRecipeActivity does, made by the account that
   * signIn gives this name; returns its id.
   */
  private static String add(String name, String creator) {
    // Signing in and straight back out yields the uid that this account gets, while leaving no one
    // signed in when the test starts.
    FirebaseAuth.getInstance().signIn(creator, creator + "@mail.test");
    UserRecipe recipe = new UserRecipe();
    recipe.setCreatorId(FirebaseAuth.getInstance().getCurrentUser().getUid());
    FirebaseAuth.getInstance().signOut();
    recipe.setName(name);
    recipe.setImage("images/" + name + ".jpg");
    recipe.setCreator(creator);
    recipe.setMethod("Stir.");
    // The array keeps a trailing comma after the last item, the same shape SubmitRecipeTest
    // expects a submit to store.
    recipe.setIngredients("[\"Beef\",\"Salt\",\"Onion\",]");
    // An 8 by 8 PNG is stored under the recipe's image path, so the image loader has real bytes to
    // decode.
    Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    photo.compress(Bitmap.CompressFormat.PNG, 100, png);
    FirebaseStorage.getInstance().getReference().child(recipe.getImage())
        .putBytes(png.toByteArray(), null);
    // getResult is read straight after add, so the add task must already be complete when add
    // returns.
    return FirebaseFirestore.getInstance().collection("recipes").add(recipe).getResult().getId();
  }

  /** What Glide shows in the view (the layouts set no image), waiting up to 5 s for it. */
  private static Drawable loaded(ImageView view) throws InterruptedException {
    // 100 tries of 50 ms give the 5 second limit. Each pass also idles the main looper so image
    // callbacks posted there can run. The result is null if nothing was set by then.
    for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
      Thread.sleep(50);
      TestSupport.idle();
    }
    return view.getDrawable();
  }

  private static View row(HomeActivity home, int index) {
    // The index counts attached children, so it reaches only rows currently laid out.
    return ((RecyclerView) home.findViewById(R.id.data_recycler_view)).getChildAt(index);
  }

  @Test
  public void signOutAfterRotationReachesOnlyTheLiveScreen() {
    FirebaseAuth.getInstance().signIn("Alice", "Alice@mail.test");
    ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
    // The screen is recreated before logging out, so a destroyed instance exists when the sign-out
    // happens. The check is that the live instance's drawer header then shows Guest.
    screen.recreate();
    TestSupport.idle();
    HomeActivity home = screen.get();
    home.onOptionsItemSelected(menu(home).findItem(R.id.menu_log_out));
    TestSupport.idle();
    assertNotNull(TestSupport.findText(home.findViewById(R.id.nav_view), "Guest"));
  }

  @Test
  public void signInFromMenuAndOutFromAvatar() {
    HomeActivity home = TestSupport.startHome();
    home.onOptionsItemSelected(menu(home).findItem(R.id.menu_log_in));
    signIn(home, "Alice");

    assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
    ImageView avatar = home.findViewById(R.id.user_icon_imageView);
    View header = (View) avatar.getParent();
    assertNotNull(TestSupport.findText(header, "Alice"));
    assertNotNull(TestSupport.findText(header, "Alice@mail.test"));
    // After sign-in the avatar holds the default account drawable, identified here by the resource
    // it was created from.
    assertEquals(R.drawable.ic_account_72, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    Menu menu = menu(home);
    assertNull(menu.findItem(R.id.menu_log_in));
    assertNotNull(menu.findItem(R.id.menu_log_out));
    assertNotNull(menu.findItem(R.id.submit_recipe));

    // Tapping the avatar while signed in signs out. The header and menu then switch back: log in
    // returns, and log out and submit disappear.
    avatar.performClick();
    TestSupport.idle();
    assertNotNull(TestSupport.findText(header, "Not logged in"));
    assertNotNull(TestSupport.findText(header, "Guest"));
    menu = menu(home);
    assertNotNull(menu.findItem(R.id.menu_log_in));
    assertNull(menu.findItem(R.id.menu_log_out));
    assertNull(menu.findItem(R.id.submit_recipe));
  }

  @Test
  public void userRecipesListedAndOpened() throws Exception {
    String bobs = add("Bob Stew", "Bob");
    String alices = add("Alice Soup", "Alice");
    HomeActivity home = TestSupport.startHome();
    // Here sign-in starts from the avatar rather than the menu; signIn follows whichever sign-in
    // intent was started.
    home.findViewById(R.id.user_icon_imageView).performClick();
    signIn(home, "Alice");
    TestSupport.tapDrawerItem(home, "User recipes");

    // Bob's recipe was added first and is listed first.
    assertEquals(Arrays.asList("Bob Stew", "Alice Soup"), TestSupport.shownNames(home));
    assertEquals(Arrays.asList("Created By: Bob", "Created By: Alice"),
        TestSupport.rowTexts(home, R.id.sub_title));
    assertEquals(View.GONE, row(home, 0).findViewById(R.id.time_image_view).getVisibility());
    assertNotNull(loaded(row(home, 0).findViewById(R.id.recipe_picture_simple_drawee_view)));

    // Bob's recipe, opened while Alice is signed in, starts the detail screen for result.
    row(home, 0).performClick();
    Intent detail = shadowOf(home).getNextStartedActivityForResult().intent;
    Activity screen = Robolectric.buildActivity(RecipeDetailActivity.class, detail).setup().get();
    assertEquals("Stir.",
        ((TextView) screen.findViewById(R.id.steps_text_view)).getText().toString());
    ViewGroup rows = screen.findViewById(R.id.ingredient_holder_layout);
    // Three ingredients give 1 + 2 * 3 = 7 children: one leading view plus two per ingredient.
    assertEquals(1 + 2 * 3, rows.getChildCount());
    assertNotNull(TestSupport.findText(rows, "Onion"));
    // For a user recipe the details card and the fab are hidden, and the stored photo is loaded
    // into the background card.
    assertEquals(View.GONE, screen.findViewById(R.id.recipe_details_cardview).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.fab).getVisibility());
    assertNotNull(loaded(screen.findViewById(R.id.background_fill_cardview)));

    // Alice's own recipe starts the editor with a plain start, not for result, carrying both the
    // document id and the recipe parcel.
    row(home, 1).performClick();
    Intent edit = shadowOf(home).getNextStartedActivity();
    assertEquals(SubmitRecipeActivity.class.getName(), edit.getComponent().getClassName());
    assertEquals(alices, edit.getStringExtra(SubmitRecipeActivity.EXTRA_DOC_ID));
    assertEquals("Alice Soup", ((UserRecipe) edit.getParcelableExtra(
        SubmitRecipeActivity.EXTRA_USER_RECIPE)).getName());

    // Deleting the document while user recipes are shown removes its row after an idle, so the
    // list follows live collection changes.
    FirebaseFirestore.getInstance().collection("recipes").document(bobs).delete();
    TestSupport.idle();
    assertEquals(Arrays.asList("Alice Soup"), TestSupport.shownNames(home));

    // Switching to a bundled category replaces the user rows with that category's bundled recipes.
    TestSupport.tapDrawerItem(home, "Soup");
    assertEquals(Arrays.asList("Leek and Potato Soup", "Spiced Lentil Soup", "Chicken Noodle Soup"),
        TestSupport.shownNames(home));
  }

  @Test
  public void signedOutBranchesDoNothing() {
    HomeActivity home = TestSupport.startHome();
    // While signed out, choosing User recipes only shows a toast and leaves all 12 bundled recipes
    // listed.
    TestSupport.tapDrawerItem(home, "User recipes");
    assertEquals("Must be logged in", ShadowToast.getTextOfLatestToast());
    assertEquals(12, TestSupport.shownNames(home).size());

    home.onOptionsItemSelected(menu(home).findItem(R.id.menu_log_in));
    Intent signInIntent = shadowOf(home).getNextStartedActivityForResult().intent;
    // Clearing toast history lets the null check below see only what the canceled result produced.
    ShadowToast.reset();
    shadowOf(home).receiveResult(signInIntent, Activity.RESULT_CANCELED, null);
    TestSupport.idle();
    assertNull(ShadowToast.getTextOfLatestToast());
    assertNotNull(menu(home).findItem(R.id.menu_log_in));
  }

  @Test
  public void onlyTheCreatorsAccountOpensTheEditor() {
    add("Stew", "Alice");
    add("Soup", null);
    // The account shares the name Alice but uses another email. Both rows, including the one added
    // with a null creator, still start the detail screen, so a matching name alone does not open
    // the editor.
    FirebaseAuth.getInstance().signIn("Alice", "another@mail.test");
    HomeActivity home = TestSupport.startHome();
    TestSupport.tapDrawerItem(home, "User recipes");
    for (int i = 0; i < 2; i++) {
      row(home, i).performClick();
      assertEquals(RecipeDetailActivity.class.getName(),
          shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
  }

  @Test
  public void ingredientJsonAndParcelRoundTrip() {
    UserRecipe recipe = new UserRecipe();
    recipe.setIngredients("not json");
    // Text that is not a JSON array yields an empty list rather than an exception.
    assertTrue(recipe.getIngredientList().isEmpty());
    recipe.setIngredients("[\"Salt\",\"Beef\",\"Onion\",]");
    recipe.setName("Stew");
    recipe.setMethod("Stir.");
    recipe.setCreator("Bob");
    recipe.setImage("images/stew.jpg");
    // The trailing comma still yields exactly three items.
    assertEquals(Arrays.asList("Salt", "Beef", "Onion"), recipe.getIngredientList());

    UserRecipe back = roundTrip(recipe);
    assertEquals(Arrays.asList("images/stew.jpg", "[\"Salt\",\"Beef\",\"Onion\",]", "Stir.",
        "Stew", "Bob"), Arrays.asList(back.getImage(), back.getIngredients(), back.getMethod(),
        back.getName(), back.getCreator()));
    assertEquals(recipe.getIngredientList(), back.getIngredientList());
    // The field is nulled directly to check that a null list is written and read back as null, not
    // as empty.
    recipe.mIngredientList = null;
    assertNull(roundTrip(recipe).getIngredientList());
  }

  private static UserRecipe roundTrip(UserRecipe recipe) {
    Parcel parcel = Parcel.obtain();
    recipe.writeToParcel(parcel, 0);
    // Rewinding to the start is needed because writing leaves the position at the end; reading
    // from there would find no data.
    parcel.setDataPosition(0);
    return UserRecipe.CREATOR.createFromParcel(parcel);
  }
}
