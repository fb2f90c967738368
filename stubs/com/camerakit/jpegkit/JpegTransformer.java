package com.camerakit.jpegkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for JpegKit's JpegTransformer (not the real library): reads sizes and crops with the
 * framework's BitmapFactory and Bitmap.
 */
public class JpegTransformer {

    private static final int JPEG_QUALITY = 100;

    private final byte[] original;
    private Bitmap current;

    public JpegTransformer(byte[] jpeg) {
        this.original = jpeg;
    }

    public int getWidth() {
        if (current != null) {
            return current.getWidth();
        }
        return bounds().outWidth;
    }

    public int getHeight() {
        if (current != null) {
            return current.getHeight();
        }
        return bounds().outHeight;
    }

    /** Crops to the rect (limited to the image); an empty result leaves the image as it is. */
    public void crop(Rect rect) {
        Bitmap source = current != null ? current : BitmapFactory.decodeByteArray(original, 0, original.length);
        if (source == null) {
            return;
        }
        Rect area = new Rect(rect);
        if (!area.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return;
        }
        current = Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height());
    }

    /** The current image as JPEG; the original bytes when nothing changed. */
    public byte[] getJpeg() {
        if (current == null) {
            return original;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Decodes and re-encodes, so the result is a new lossy JPEG; JpegKit works on the JPEG
        // data with libjpeg-turbo.
        current.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    private BitmapFactory.Options bounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(original, 0, original.length, options);
        return options;
    }
}
