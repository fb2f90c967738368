/*
 * Lets the user supply a photo either by capturing one with the CameraKit view or by picking one
 * from the gallery, then finishes with it as the result for whoever started this activity. A
 * capture returns a centre-cropped JPEG as a byte array under "jpeg_byte_array"; a pick returns
 * the file path under "image_from_picker". The camera preview runs only between onResume and
 * onPause. The picker is started with request code 4801, which onActivityResult checks before
 * reading the chosen image.
 */
package uk.co.dravenix.slowcookerrecipesmkii;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.camerakit.jpegkit.JpegTransformer;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.wonderkiln.camerakit.CameraView;
import com.wonderkiln.camerakit.CameraKitEventCallback;
import com.wonderkiln.camerakit.CameraKitImage;

import uk.co.dravenix.base.util.Logger;

public class CameraActivity extends AppCompatActivity {
    private CameraView cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        cameraView = findViewById(R.id.camera);
        ImageButton cameraButton = findViewById(R.id.button_take_picture);
        ImageButton filePickerButton = findViewById(R.id.file_picker_button);

        // Lower JPEG quality shrinks the captured bytes, which travel back to the caller inside
        // the result Intent.
        cameraView.setJpegQuality(70);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback receives the finished capture; the activity crops it, returns it
                // and closes, so one tap ends the screen.
                cameraView.captureImage(new CameraKitEventCallback<CameraKitImage>() {
                    @Override
                    public void callback(CameraKitImage cameraKitImage) {
                        byte[] capturedJpeg = cameraKitImage.getJpeg();
                        Logger.logDebug("capturedJpeg size: " + capturedJpeg.length);

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("jpeg_byte_array", cropJpeg(capturedJpeg));
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
            }
        });

        filePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery only, single choice, at most one image; the result comes back to
                // onActivityResult under request code 4801.
                ImagePicker.create(CameraActivity.this)
                .returnMode(ReturnMode.GALLERY_ONLY)
                .single()
                .folderMode(false)
                .showCamera(false)
                .limit(1)
                .start(4801);
            }
        });
    }

    /**
     * Crops the middle of the frame. The long side is first scaled to 9/16; if the width is 0 or
     * not greater than the height, the height is scaled. The crop is half of each reduced side,
     * centred in the whole frame. Example: 1920x1080 gives width 1080 (1920/16*9), insets 690 and
     * 270, rect (690,270)-(1230,810).
     */
    private byte[] cropJpeg(byte[] byteArray) {
        JpegTransformer jpgTransformer = new JpegTransformer(byteArray);

        int jpegWidth = jpgTransformer.getWidth();
        int jpegHeight = jpgTransformer.getHeight();
        Logger.logDebug("jpeg Width: " + jpegWidth + " jpeg Height: " + jpegHeight);

        if (jpegWidth != 0 && jpegHeight != 0 && jpegWidth > jpegHeight) {
            jpegWidth = ((jpegWidth / 16) * 9);
        } else {
            jpegHeight = ((jpegHeight / 16) * 9);
        }

        // For a portrait 1080x1920 frame the else branch runs: height becomes 1080 (1920/16*9),
        // insets are (1080-540)/2 = 270 and (1920-540)/2 = 690, giving rect (270,690)-(810,1230).
        // Division is integer, so a width of 1000 reduces to 62*9 = 558.
        int leftInset = (jpgTransformer.getWidth() - jpegWidth / 2) / 2;
        int topInset = (jpgTransformer.getHeight() - jpegHeight / 2) / 2;

        // The right and bottom edges are the insets plus half of each reduced dimension.
        jpgTransformer.crop(new Rect(leftInset,
                topInset,
                leftInset + jpegWidth / 2,
                topInset + jpegHeight / 2));

        return jpgTransformer.getJpeg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's code 4801 with a successful result and data is handled; a cancelled
        // picker leaves this screen open for another try.
        if (requestCode == 4801 && resultCode == RESULT_OK && data != null) {
            Image image = ImagePicker.getFirstImageOrNull(data);

            if (image != null && image.getPath() != null) {
                String imageFilePath = image.getPath();

                Intent returnIntent = new Intent();
                returnIntent.putExtra("image_from_picker", imageFilePath);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                // An OK result with no image or no path ends the screen as cancelled, so the
                // caller receives no extras.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview runs only while the activity is in the foreground; onPause stops it again,
        // so each start is paired with a stop.
        cameraView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.stop();
    }
}
