/*
 * Drives SubmitRecipeActivity end to end and checks the document store, the file store, toasts and
 * the form's layout. The form opens either new from the home menu or for editing, by tapping the
 * signed-in user's own recipe. A photo comes through CameraActivity, ingredients come through an
 * input dialog, and posting goes through a confirm dialog. home signs Ann in before the activity
 * starts. Each dialog helper takes the latest shown dialog, so it must run right after the tap
 * that shows it. docs reads the collection through a listener that is removed at once.
 */
package uk.co.dravenix.slowcookerrecipesmkii.recipes.submitrecipe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dravenix.slowcookerrecipesmkii.TestSupport.findText;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.dravenix.slowcookerrecipesmkii.CameraActivity;
import uk.co.dravenix.slowcookerrecipesmkii.HomeActivity;
import uk.co.dravenix.slowcookerrecipesmkii.R;
import uk.co.dravenix.slowcookerrecipesmkii.TestSupport;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.UserRecipe;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubmitRecipeTest {

  static final int NAME = R.id.recipe_name_edit_text;
  static final int STEPS = R.id.steps_edit_text;

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
  }

  static HomeActivity home() {
    // Signing in before the activity is built means Ann is the current user when the menu and form
    // are created.
    FirebaseAuth.getInstance().signIn("Ann", "ann@x.uk");
    return TestSupport.startHome();
  }

  /** The form from the home menu's "Submit recipe", signed in as Ann. */
  public static ActivityController<SubmitRecipeActivity> open() {
    HomeActivity home = home();
    // The submit_recipe item is found only while signed in, so open depends on home having signed
    // Ann in.
    home.onOptionsItemSelected(shadowOf(home).getOptionsMenu().findItem(R.id.submit_recipe));
    return Robolectric.buildActivity(SubmitRecipeActivity.class,
        shadowOf(home).getNextStartedActivity()).setup();
  }

  /** Ann's stored recipe, tapped in the user recipe list. */
  static ActivityController<SubmitRecipeActivity> openOwn() {
    // A one-byte file is stored under the old image name so its removal can be checked after a
    // delete.
    storage().child("OLDPICS.jpg").putBytes(new byte[] {1}, null);
    UserRecipe recipe = new UserRecipe("OLDPICS.jpg",
        "[\"Salt\",\"Beef\",\"Onion\"]", "Stir", "Stew", "Ann");
    HomeActivity home = home();
    // The uid is read after home has signed Ann in, so the stored recipe is hers and tapping it
    // opens the editor rather than the detail screen.
    recipe.setCreatorId(FirebaseAuth.getInstance().getCurrentUser().getUid());
    FirebaseFirestore.getInstance().collection("recipes").add(recipe);
    TestSupport.tapDrawerItem(home, "User recipes");
    ((RecyclerView) home.findViewById(R.id.data_recycler_view)).getChildAt(0).performClick();
    return Robolectric.buildActivity(SubmitRecipeActivity.class,
        shadowOf(home).getNextStartedActivity()).setup();
  }

  static StorageReference storage() {
    return FirebaseStorage.getInstance().getReference();
  }

  /** The camera screen, opened by tapping the form's picture. */
  public static CameraActivity camera(Activity form) {
    tap(form, R.id.recipe_image_view);
    // The camera is built from the intent the form started for result, so back can hand the result
    // to that same request.
    return Robolectric.buildActivity(CameraActivity.class,
        shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
  }

  public static void back(Activity form, Activity camera) {
    // camera.getIntent() is the intent the form started, which lets the shadow match the result to
    // its request.
    shadowOf(form).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(),
        shadowOf(camera).getResultIntent());
  }

  static void photo(Activity form) {
    CameraActivity camera = camera(form);
    tap(camera, R.id.button_take_picture);
    back(form, camera);
  }

  static void add(Activity form, String ingredient) {
    tap(form, R.id.add_ingredient_button);
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText(ingredient);
    yes();
  }

  /** Taps Yes on the latest dialog, gives its message. */
  static CharSequence yes() {
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The message is read from the same dialog object after the click has run and the looper has
    // idled.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    TestSupport.idle();
    return shadowOf(dialog).getMessage();
  }

  /** Posts with Yes; gives the message of the dialog shown next. */
  static CharSequence post(Activity form) {
    tap(form, R.id.add_recipe_button);
    // The first dialog must be the save confirmation. The returned message comes from whatever
    // dialog is latest after Yes, which on a failed check is the error dialog.
    assertEquals("Save recipe in the database?", yes());
    return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
  }

  static List<DocumentSnapshot> docs() {
    List<DocumentSnapshot> docs = new ArrayList<>();
    FirebaseFirestore.getInstance().collection("recipes")
        .addSnapshotListener((s, e) -> docs.addAll(s.getDocuments())).remove();
    return docs;
  }

  public static void tap(Activity activity, int id) {
    activity.findViewById(id).performClick();
  }

  static void set(Activity form, int id, String text) {
    ((TextView) form.findViewById(id)).setText(text);
  }

  static String text(Activity form, int id) {
    return ((TextView) form.findViewById(id)).getText().toString();
  }

  @Test
  public void submitStoresTheRecipeAndItsPhoto() {
    SubmitRecipeActivity form = open().get();
    set(form, NAME, "Beef Stew");
    photo(form);
    add(form, "Salt");
    add(form, "Beef");
    add(form, "Onion");
    set(form, STEPS, "Cook slowly");
    // Name, photo, three ingredients and steps together pass every check, so this post saves a
    // document.
    post(form);

    DocumentSnapshot doc = docs().get(0);
    assertEquals("Beef Stew", doc.get("name"));
    // Ingredients are stored as an array string with a trailing comma after the last item.
    assertEquals("[\"Salt\",\"Beef\",\"Onion\",]", doc.get("ingredients"));
    assertEquals("Cook slowly", doc.get("method"));
    assertEquals("Ann", doc.get("creator"));
    assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), doc.get("creatorId"));
    String image = (String) doc.get("image");
    // The image name must be seven capital letters plus .jpg, the shape randomLetters(7) produces.
    assertTrue(image, image.matches("[A-Z]{7}\\.jpg"));
    byte[] jpeg = storage().child(image).getBytes(Long.MAX_VALUE).getResult();
    // The stored JPEG must decode at 540 pixels wide.
    assertEquals(540, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    assertEquals("Recipe saved", ShadowToast.getTextOfLatestToast());
    assertTrue(form.isFinishing());
  }

  @Test
  public void editSurvivesRecreationAndUpdatesTheSameDocument() {
    ActivityController<SubmitRecipeActivity> controller = openOwn();
    SubmitRecipeActivity form = controller.get();
    assertEquals("Stew", text(form, NAME));
    String id = docs().get(0).getId();
    set(form, NAME, "Lamb Stew");
    set(form, STEPS, "");
    // Tapping an ingredient row removes it, so Onion is gone before Leek is added.
    findText(form.getWindow().getDecorView(), "Onion").performClick();
    add(form, "Leek");
    // Recreating mid-edit must keep both the edits and the document being edited, so the post
    // updates that document rather than adding one.
    form = controller.recreate().get();
    post(form);

    assertEquals(1, docs().size());
    DocumentSnapshot doc = docs().get(0);
    assertEquals(id, doc.getId());
    assertEquals("Lamb Stew", doc.get("name"));
    // No new photo was taken, so the image name is unchanged.
    assertEquals("OLDPICS.jpg", doc.get("image"));
    assertEquals("[\"Salt\",\"Beef\",\"Leek\",]", doc.get("ingredients"));
    assertEquals("Stir", doc.get("method")); // steps under 2 letters keep the old method
  }

  @Test
  public void deleteRemovesTheRecipeAndItsImageThenSavesANewOne() {
    SubmitRecipeActivity form = openOwn().get();
    tap(form, R.id.remove_recipe_button);
    assertEquals("Remove recipe from database?", yes());

    assertTrue(docs().isEmpty());
    assertFalse(storage().child("OLDPICS.jpg").getBytes(9).isSuccessful());
    // After deletion the form is cleared of its name and ingredient rows.
    assertEquals("", text(form, NAME));
    assertNull(findText(form.getWindow().getDecorView(), "Salt"));

    set(form, NAME, "Soup");
    photo(form);
    add(form, "Salt");
    add(form, "Leek");
    add(form, "Water");
    post(form);
    assertEquals("Soup", docs().get(0).get("name"));
  }

  @Test
  public void ingredientRowsStackAndTappedRowsGo() {
    SubmitRecipeActivity form = open().get();
    View heading = form.findViewById(R.id.text_view_recipe_list);
    View button = form.findViewById(R.id.add_ingredient_button);
    // An empty ingredient adds no row, since the button still sits one margin under the heading.
    add(form, "");
    assertBelow(heading, button);
    View[] rows = new View[5];
    for (int i = 0; i < 5; i++) {
      add(form, "Item " + i);
      rows[i] = findText(form.getWindow().getDecorView(), "Item " + i);
      // Each new row sits one margin under the previous row, or under the heading for the first,
      // and directly above the button, so rows are appended at the end.
      assertBelow(i == 0 ? heading : rows[i - 1], rows[i]);
      assertBelow(rows[i], button);
    }
    // Removing a middle row closes the gap: row 3 now sits under row 1.
    rows[2].performClick();
    assertBelow(rows[1], rows[3]);
    // Removing the last row moves the button up under row 3.
    rows[4].performClick();
    assertBelow(rows[3], button);
    // Removing the first row moves row 1 up under the heading.
    rows[0].performClick();
    assertBelow(heading, rows[1]);
    for (int i : new int[] {0, 2, 4}) {
      // Rows that were tapped are detached from their parent, not just hidden.
      assertNull(rows[i].getParent());
    }
  }

  /** After a layout pass, lower sits one ingredient margin under upper. */
  static void assertBelow(View upper, View lower) {
    View root = upper.getRootView();
    // OR-ing a size with EXACTLY builds the same spec as makeMeasureSpec when the size fits the
    // size bits. Measuring and laying out the root at 480 by 800 gives real positions to compare.
    root.measure(480 | View.MeasureSpec.EXACTLY, 800 | View.MeasureSpec.EXACTLY);
    root.layout(0, 0, 480, 800);
    assertEquals(upper.getBottom() + root.getResources()
        .getDimensionPixelSize(R.dimen.ingredient_edit_text_margin), lower.getTop());
  }

  @Test
  public void recreationKeepsNamePhotoIngredientsAndSteps() {
    ActivityController<SubmitRecipeActivity> controller = open();
    Activity form = controller.get();
    set(form, NAME, "Stew");
    photo(form);
    add(form, "Salt");
    add(form, "Beef");
    set(form, STEPS, "Stir");
    // recreate destroys and rebuilds the activity, so name, steps, photo and ingredient rows must
    // come back through saved state.
    form = controller.recreate().get();

    assertEquals("Stew", text(form, NAME));
    assertEquals("Stir", text(form, STEPS));
    assertNotNull(findText(form.getWindow().getDecorView(), "Salt"));
    assertNotNull(findText(form.getWindow().getDecorView(), "Beef"));
    add(form, "Onion");
    // The post saves a document only if the photo survived recreation, since a missing photo fails
    // a check.
    post(form);
    assertEquals(1, docs().size());
  }

  @Test
  public void eachFailedCheckShowsItsErrorAndSavesNothing() {
    SubmitRecipeActivity form = open().get();
    String nameError = form.getString(R.string.recipe_name_error_msg);
    // An empty name and a one-letter name both fail the name check; two letters pass it.
    assertEquals(nameError, post(form));
    set(form, NAME, "A");
    assertEquals(nameError, post(form));
    set(form, NAME, "Ab");
    // The photo check comes after the name check, so its error appears once the name is valid.
    assertEquals(form.getString(R.string.select_photo_error_msg), post(form));
    photo(form);
    add(form, "Salt");
    add(form, "Beef");
    // Two ingredients are not enough to pass the ingredient check.
    assertEquals(form.getString(R.string.enter_ingredients_error_msg), post(form));
    assertTrue(docs().isEmpty());
    // After every failed check the form stays open and nothing was stored.
    assertFalse(form.isFinishing());
  }

  @Test
  public void randomLettersGivesCapitals() {
    // randomLetters(0) starts the string, so the length of 2100 = 300 × 7 shows it adds nothing.
    // Sorting and keeping distinct code points turns the string into its set of characters in
    // order. Matching A to Z therefore proves that only capitals appear and that each one appeared
    // at least once.
    String all = SubmitRecipeActivity.randomLetters(0);
    for (int i = 0; i < 300; i++) {
      all += SubmitRecipeActivity.randomLetters(7);
    }
    assertEquals(2100, all.length());
    assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ", all.chars().sorted().distinct()
        .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
        .toString());
  }
}
