package com.wonderkiln.camerakit;

/** Stand-in for CameraKit's CameraKitImage (not the real library): a captured JPEG. */
public class CameraKitImage {

    private final byte[] jpeg;

    public CameraKitImage(byte[] jpeg) {
        this.jpeg = jpeg;
    }

    public byte[] getJpeg() {
        return jpeg;
    }
}
