package com.wonderkiln.camerakit;

/** Stand-in for CameraKit's CameraKitEventCallback (not the real library). */
public interface CameraKitEventCallback<T> {
    void callback(T event);
}
