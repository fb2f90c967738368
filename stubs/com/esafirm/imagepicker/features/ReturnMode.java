package com.esafirm.imagepicker.features;

/** Stand-in for ImagePicker's ReturnMode (not the real library). */
public enum ReturnMode {
    NONE,
    ALL,
    CAMERA_ONLY,
    GALLERY_ONLY
}
