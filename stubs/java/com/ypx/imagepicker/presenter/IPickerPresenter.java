// Stand-in for the ImagePicker library (com.ypx.imagepicker), written for this project's callers.
package com.ypx.imagepicker.presenter;

import android.view.View;

import com.ypx.imagepicker.bean.ImageItem;

/** What the app supplies to a picker: how to show an item's image. */
public interface IPickerPresenter {
    /** Shows the item's image in the view (an ImageView), at about size pixels unless fromBig. */
    void displayImage(View view, ImageItem item, int size, boolean fromBig);
}
