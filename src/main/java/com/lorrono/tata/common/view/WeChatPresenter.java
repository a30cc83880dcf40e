package com.lorrono.tata.common.view;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.io.File;

/**
 * The image picker's presenter: shows the picked files with Picasso.
 */
public class WeChatPresenter implements IPickerPresenter {

    @Override
    public void displayImage(View view, ImageItem item, int size, boolean fromBig) {
        RequestCreator request = Picasso.get().load(new File(item.path));
        // Grid thumbnails are decoded at cell size; the big preview keeps the full image.
        if (!fromBig) {
            request.resize(size, size).centerCrop();
        }
        request.into((ImageView) view);
    }
}
