/*
 * Launches the home activity under Robolectric with native graphics and lets its main looper run.
 * It prints each recipe name the home list has laid out, then renders the whole window at a fixed
 * phone size into a PNG. The printed names and the saved image come from the same activity
 * instance, after the same idle period, so they describe the same state.
 */
package uk.co.dravenix.slowcookerrecipesmkii;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does: the manifest's Application, then the launcher activity. Prints
 * the recipes the home list shows and saves the window to target/start.png. Run with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // Two seconds of looper time lets work posted to the main thread run, such as filling the
    // list, before any rows are read or drawn.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

    for (String name : shownRecipeNames(home)) {
      System.out.println(name);
    }

    View window = home.getWindow().getDecorView();
    // The decor view is measured and laid out at exactly 1080 by 1920 pixels so drawing has real
    // bounds. The bitmap is created at the same size so the whole window fits it.
    window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    window.layout(0, 0, 1080, 1920);
    Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    // The relative path is resolved against the process working directory, and the stream is
    // closed by try-with-resources even if compress throws.
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Saved target/start.png");
  }

  /**
   * Reads only the rows the RecyclerView has attached as children, not every item in its adapter.
   * A row without recipe_name_textview makes findViewById return null, so getText throws.
   */
  static List<String> shownRecipeNames(HomeActivity home) {
    RecyclerView list = home.findViewById(R.id.data_recycler_view);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      names.add(((TextView) list.getChildAt(i).findViewById(R.id.recipe_name_textview))
          .getText().toString());
    }
    return names;
  }
}
