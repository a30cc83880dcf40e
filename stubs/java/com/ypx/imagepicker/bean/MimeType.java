// Stand-in for the ImagePicker library (com.ypx.imagepicker), written for this project's callers.
package com.ypx.imagepicker.bean;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/** The media types a picker can offer, each with its file name extensions. */
public enum MimeType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/x-ms-bmp", "bmp"),
    WEBP("image/webp", "webp"),
    MPEG("video/mpeg", "mpeg", "mpg"),
    MP4("video/mp4", "mp4", "m4v"),
    QUICKTIME("video/quicktime", "mov"),
    AVI("video/avi", "avi");

    private final String mimeTypeName;
    private final String[] extensions;

    MimeType(String mimeTypeName, String... extensions) {
        this.mimeTypeName = mimeTypeName;
        this.extensions = extensions;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    public static Set<MimeType> of(MimeType... types) {
        Set<MimeType> set = EnumSet.noneOf(MimeType.class);
        set.addAll(Arrays.asList(types));
        return set;
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }

    public boolean isVideo() {
        return mimeTypeName.startsWith("video/");
    }

    /** The type whose extension the file name has, among the given ones; null if none. */
    public static MimeType ofFileName(String fileName, Set<MimeType> types) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        for (MimeType type : types) {
            for (String extension : type.extensions) {
                if (lower.endsWith("." + extension)) {
                    return type;
                }
            }
        }
        return null;
    }
}
