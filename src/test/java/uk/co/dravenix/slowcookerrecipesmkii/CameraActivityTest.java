/*
 * Robolectric tests, with native graphics, of CameraActivity as opened from the recipe submit form
 * through helpers from SubmitRecipeTest. A capture must return a 540 by 540 JPEG cropped from the
 * centre of the frame, which the form then shows through Glide. A gallery pick must return the
 * file path and lead to one upload to storage. A cancelled pick leaves the camera open, while an
 * OK pick of a content URI ends it as cancelled.
 */
package uk.co.dravenix.slowcookerrecipesmkii;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dravenix.slowcookerrecipesmkii.recipes.submitrecipe.SubmitRecipeTest.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

  private Activity form;
  private CameraActivity camera;

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
    // Every test starts from a reset, with the submit form open and its camera screen launched
    // from it.
    form = open().get();
    camera = camera(form);
  }

  @Test
  public void captureReturnsTheCentreCropShownOnTheForm() throws Exception {
    tap(camera, R.id.button_take_picture);

    assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    assertTrue(camera.isFinishing());
    // The capture comes back as JPEG bytes in the result's jpeg_byte_array extra.
    byte[] jpeg = shadowOf(camera).getResultIntent().getByteArrayExtra("jpeg_byte_array");
    Bitmap crop = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    assertEquals(540, crop.getWidth());
    assertEquals(540, crop.getHeight());
    assertTrue(centred(crop));

    back(form, camera);
    ImageView image = form.findViewById(R.id.recipe_image_view);
    // Polls until Glide sets its cross-fade drawable; layer 1 is the decoded capture, drawn into a
    // 9 by 9 bitmap to check it is still centred.
    for (int i = 0; i < 100 && !(image.getDrawable() instanceof TransitionDrawable); i++) {
      Thread.sleep(100); // Glide decodes on its own threads
      TestSupport.idle();
    }
    Drawable shown = ((TransitionDrawable) image.getDrawable()).getDrawable(1);
    Bitmap drawn = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
    shown.setBounds(0, 0, 9, 9);
    shown.draw(new Canvas(drawn));
    assertTrue(centred(drawn));
  }

  /** Centred on the frame: orange (its left half) on the left, blue on the right. */
  static boolean centred(Bitmap bitmap) {
    // Samples the two bottom corners: the left must be strongly red (above 0xC0) with little blue
    // (below 0x60), and the right the reverse.
    int left = bitmap.getPixel(0, bitmap.getHeight() - 1);
    int right = bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1);
    return Color.red(left) > 0xC0 && Color.blue(left) < 0x60
        && Color.red(right) < 0x60 && Color.blue(right) > 0xA0;
  }

  @Test
  public void galleryPickReturnsThePathAndTheFileIsUploaded() throws Exception {
    File file = File.createTempFile("pick", ".jpg");
    file.deleteOnExit();
    Files.write(file.toPath(), new byte[] {1, 2, 3});
    pick(Activity.RESULT_OK, Uri.fromFile(file));

    assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    assertEquals(file.getPath(),
        shadowOf(camera).getResultIntent().getStringExtra("image_from_picker"));
    back(form, camera);
    // The storage instance's private files map is read by reflection; its single entry is named
    // with seven capital letters plus .jpg and holds the picked bytes.
    Field field = FirebaseStorage.class.getDeclaredField("files");
    field.setAccessible(true);
    Map<?, ?> files = (Map<?, ?>) field.get(FirebaseStorage.getInstance());
    assertEquals(1, files.size());
    String name = (String) files.keySet().iterator().next();
    assertTrue(name.matches("/[A-Z]{7}\\.jpg"));
    assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) files.get(name));
  }

  private void pick(int resultCode, Uri picked) {
    tap(camera, R.id.file_picker_button);
    Intent started = shadowOf(camera).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
    // The picker's result is delivered with the given code and data URI, as if the gallery had
    // returned it.
    shadowOf(camera).receiveResult(started, resultCode, new Intent().setData(picked));
  }

  @Test
  public void pathlessPickCancelsAndBackedOutPickStays() {
    // A cancelled pick keeps the camera open, and an OK pick of a content URI with no file path
    // finishes it with RESULT_CANCELED.
    pick(Activity.RESULT_CANCELED, null);
    assertFalse(camera.isFinishing());
    pick(Activity.RESULT_OK, Uri.parse("content://media/images/7"));
    assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    assertTrue(camera.isFinishing());
  }
}
