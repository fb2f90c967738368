package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for CameraKit's CameraView (not the real library): no camera; while started, a capture
 * is a made-up 1920x1080 frame (two colour blocks) compressed to JPEG at the set quality.
 */
public class CameraView extends FrameLayout {

    private static final int FRAME_WIDTH = 1920;
    private static final int FRAME_HEIGHT = 1080;

    private int jpegQuality = 100;
    private boolean started;

    public CameraView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** While started, makes a frame and calls back with its JPEG; otherwise does nothing. */
    public void captureImage(CameraKitEventCallback<CameraKitImage> callback) {
        if (!started) {
            Log.w("CameraView", "captureImage ignored: camera not started");
            return;
        }
        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(0xE6, 0x7E, 0x22));
        canvas.drawRect(0, 0, FRAME_WIDTH / 2f, FRAME_HEIGHT, paint);
        paint.setColor(Color.rgb(0x29, 0x80, 0xB9));
        canvas.drawRect(FRAME_WIDTH / 2f, 0, FRAME_WIDTH, FRAME_HEIGHT, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
        frame.recycle();
        callback.callback(new CameraKitImage(out.toByteArray()));
    }
}
