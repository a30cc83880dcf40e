// Stand-in for the ImagePicker library (com.ypx.imagepicker), written for this project's callers.
package com.ypx.imagepicker.bean;

/** A picked file: absolute path, mime type, size in bytes, video length in ms (0 if unknown). */
public class ImageItem {
    public String path;
    public String mimeType;
    public long size;
    public long duration;
    private String cropUrl;

    /** The cropped file of a crop call; null for a plain pick. */
    public String getCropUrl() {
        return cropUrl;
    }

    public void setCropUrl(String cropUrl) {
        this.cropUrl = cropUrl;
    }
}
