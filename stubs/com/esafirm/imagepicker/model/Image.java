package com.esafirm.imagepicker.model;

/** Stand-in for ImagePicker's Image (not the real library): a picked image's file path. */
public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /** The file path, or null when the image is not a file. */
    public String getPath() {
        return path;
    }
}
