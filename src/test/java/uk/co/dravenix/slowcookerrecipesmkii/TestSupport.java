/*
 * Gives tests one reset step and a few view helpers. reset reaches private fields by reflection to
 * close and replace the recipe database singleton and to empty the auth listener list and the file
 * map. It then reads every recipes document id through a snapshot listener and deletes each one.
 * The other helpers start the home activity, advance the main looper, and walk view trees to read
 * row texts or to find and tap a TextView by its exact text.
 */
package uk.co.dravenix.slowcookerrecipesmkii;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.FirebaseStorage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

import uk.co.dravenix.slowcookerrecipesmkii.recipes.RecipeDatabase;

/**
 * Shared test helpers. Robolectric keeps static state between tests, so reset() gives each test
 * a fresh recipe database, an empty document and file store, nobody signed in and nothing bought.
 */
public final class TestSupport {

  private TestSupport() {
  }

  /**
   * The old database is closed before the static field is pointed at a new instance, so its handle
   * is not left open. The replacement comes from the private no-arg constructor, made accessible
   * first.
   */
  public static void reset() throws Exception {
    ((SQLiteDatabase) field(RecipeDatabase.class, "database").get(RecipeDatabase.getInstance()))
        .close();
    Constructor<RecipeDatabase> constructor = RecipeDatabase.class.getDeclaredConstructor();
    constructor.setAccessible(true);
    setStatic(RecipeDatabase.class, "instance", constructor.newInstance());

    ((List<?>) field(FirebaseAuth.class, "listeners").get(FirebaseAuth.getInstance())).clear();
    FirebaseAuth.getInstance().signOut();
    ((Map<?, ?>) field(FirebaseStorage.class, "files").get(FirebaseStorage.getInstance())).clear();
    // Ids are collected only if the listener fires before remove(), that is, during
    // addSnapshotListener itself. They are deleted afterwards rather than inside the callback, so
    // the snapshot being walked is not changed underneath it.
    final List<String> ids = new ArrayList<>();
    ListenerRegistration registration = FirebaseFirestore.getInstance().collection("recipes")
        .addSnapshotListener((snapshot, error) -> {
          for (DocumentSnapshot document : snapshot.getDocuments()) {
            ids.add(document.getId());
          }
        });
    registration.remove();
    for (String id : ids) {
      FirebaseFirestore.getInstance().collection("recipes").document(id).delete();
    }
    BillingClient.clearPurchasesForTest();
  }

  public static HomeActivity startHome() {
    // setup() takes the activity through create, start and resume, and the idle that follows lets
    // posted list updates land before the caller reads rows.
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    idle();
    return home;
  }

  /** Runs what is due on the main looper, plus anything posted within the next second. */
  public static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /** The texts of the given view id in each row the home list shows. */
  public static List<String> rowTexts(HomeActivity home, int viewId) {
    RecyclerView list = home.findViewById(R.id.data_recycler_view);
    List<String> texts = new ArrayList<>();
    // Only attached rows are read. A row lacking viewId gives a null view, so getText throws a
    // NullPointerException.
    for (int i = 0; i < list.getChildCount(); i++) {
      texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
    }
    return texts;
  }

  public static List<String> shownNames(HomeActivity home) {
    return rowTexts(home, R.id.recipe_name_textview);
  }

  /** Taps the drawer row that shows this title. */
  public static void tapDrawerItem(HomeActivity home, String title) {
    // If no drawer row shows the title, findText returns null and performClick throws.
    findText(home.findViewById(R.id.nav_view), title).performClick();
    idle();
  }

  /** The first TextView under root showing exactly this text. */
  public static TextView findText(View root, String text) {
    // The search is depth-first and pre-order: a view is checked before its children, and children
    // are checked in index order. contentEquals compares characters, so a styled CharSequence
    // still matches plain text. The result is null when nothing matches.
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
      return (TextView) root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        TextView found = findText(((ViewGroup) root).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static Field field(Class<?> type, String name) throws Exception {
    // getDeclaredField looks only at this exact class, not superclasses. setAccessible opens
    // private fields.
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  private static void setStatic(Class<?> type, String name, Object value) throws Exception {
    field(type, name).set(null, value);
  }
}
