/*
 * Supplies banner pages. Each page is a full-size ImageView created in code and cropped to fill,
 * and Picasso loads the DataBean's imageUrl into it. A placeholder shows until the image arrives.
 */
package com.lorrono.tata.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;
import com.lorrono.tata.common.model.DataBean;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class ImageAdapter extends BannerAdapter<DataBean, ImageAdapter.BannerViewHolder> {
    public ImageAdapter( List<DataBean> datas) {
        super(datas);
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // No layout is inflated. The view fills the banner page, and center crop scales the image
        // to cover it, trimming any overflow.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, DataBean data, int position, int size) {
        Picasso.get().load(data.imageUrl).placeholder(R.mipmap.videocover).into(holder.imageView);
    }
    /**
     * Keeps the page's ImageView so binding can reach it without a view lookup.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public BannerViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
