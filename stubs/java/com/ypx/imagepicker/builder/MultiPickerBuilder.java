// Stand-in for the ImagePicker library (com.ypx.imagepicker), written for this project's callers.
package com.ypx.imagepicker.builder;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks from the device's shared Pictures, Movies and DCIM folders: the newest files of the
 * asked types, up to the max count, handed to the listener from the main looper. With none
 * found the listener is not called. The options about the picker's screens and the crop frame
 * are kept but change nothing, since no screen is shown and no crop is drawn.
 */
public class MultiPickerBuilder {
    private static final String[] FOLDERS = {
            Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DCIM};

    private final IPickerPresenter presenter;
    private Set<MimeType> mimeTypes = MimeType.ofImage();
    private int maxCount = 9;

    public MultiPickerBuilder(IPickerPresenter presenter) {
        this.presenter = presenter;
    }

    public MultiPickerBuilder mimeTypes(Set<MimeType> types) {
        mimeTypes = new HashSet<>(types);
        return this;
    }

    public MultiPickerBuilder filterMimeTypes(MimeType... types) {
        mimeTypes.removeAll(Arrays.asList(types));
        return this;
    }

    public MultiPickerBuilder setMaxCount(int count) {
        maxCount = count;
        return this;
    }

    public MultiPickerBuilder setSelectMode(int mode) {
        return this;
    }

    public MultiPickerBuilder setSinglePickWithAutoComplete(boolean autoComplete) {
        return this;
    }

    public MultiPickerBuilder cropSaveInDCIM(boolean saveInDCIM) {
        return this;
    }

    public MultiPickerBuilder setCropRatio(int x, int y) {
        return this;
    }

    public MultiPickerBuilder cropRectMinMargin(int margin) {
        return this;
    }

    public MultiPickerBuilder cropStyle(int style) {
        return this;
    }

    public MultiPickerBuilder cropGapBackgroundColor(int color) {
        return this;
    }

    public MultiPickerBuilder showCamera(boolean showCamera) {
        return this;
    }

    public MultiPickerBuilder setPreviewVideo(boolean previewVideo) {
        return this;
    }

    public MultiPickerBuilder setVideoSinglePick(boolean videoSinglePick) {
        return this;
    }

    /**
     * The activity argument is ignored, and where the library would open its picker screen for the
     * user to choose, the newest maxCount matching files are taken at once; a maxCount of zero or
     * less gives an empty list, so the listener is never called.
     */
    public void pick(Activity activity, OnImagePickCompleteListener listener) {
        deliver(find(maxCount), false, listener);
    }

    /** Picks one image; its file stands as the crop result (getCropUrl). */
    public void crop(Activity activity, OnImagePickCompleteListener listener) {
        // Where the library would let the user frame the image and save a new cropped file, the
        // uncropped original is handed back and none of the crop options above take effect.
        deliver(find(1), true, listener);
    }

    private void deliver(final ArrayList<ImageItem> items, boolean crop, final OnImagePickCompleteListener listener) {
        if (items.isEmpty()) {
            return;
        }
        for (ImageItem item : items) {
            if (crop) {
                item.setCropUrl(item.path);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onImagePickComplete(items));
    }

    private ArrayList<ImageItem> find(int count) {
        List<File> files = new ArrayList<>();
        for (String folder : FOLDERS) {
            collect(Environment.getExternalStoragePublicDirectory(folder), files);
        }
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        ArrayList<ImageItem> items = new ArrayList<>();
        for (File file : files) {
            if (items.size() >= count) {
                break;
            }
            MimeType type = MimeType.ofFileName(file.getName(), mimeTypes);
            ImageItem item = new ImageItem();
            item.path = file.getAbsolutePath();
            item.mimeType = type.toString();
            item.size = file.length();
            item.duration = type.isVideo() ? durationOf(item.path) : 0;
            items.add(item);
        }
        return items;
    }

    private void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else if (MimeType.ofFileName(child.getName(), mimeTypes) != null) {
                files.add(child);
            }
        }
    }

    private static long durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
