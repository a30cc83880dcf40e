/*
 * Displays a list of image addresses as cover pictures, one cover_item row per element. Each
 * element of mData is read as a string, loaded by Picasso into the row's rounded image view, and
 * the view is sized from the screen width. The list is changed through the same editing methods as
 * the other adapters, each followed by a RecyclerView notification. A registered click listener
 * receives the tapped row's current position and its image string.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;

/**
 * 使用RecyclerView实现线性列表
 */

public class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.RecyclerViewHolder> {
    private JSONArray mData = new JSONArray();
    private final Context mContext;
    private LayoutInflater mInflater;
    private int mRadius;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;
    private int screenwidth;



    public CoverAdapter(Context context, JSONArray list){
        if(list!=null){
            mData.fluentAddAll(list);
        }
        mContext = context;
        screenwidth = QMUIDisplayHelper.getScreenWidth(mContext);
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(JSONArray list) {
        mData.clear();
        if(list!=null){
            mData.fluentAddAll(list);
        }
        notifyDataSetChanged();
    }

    public void remove(int i) {
        mData.remove(i);
        notifyItemRemoved(i);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.cover_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Elements are read as strings, so the array is expected to hold one image address per
        // row.
        final String item = mData.getString(position);

        ViewGroup.LayoutParams para;
        para = holder.img.getLayoutParams();
        int screenleft = QMUIDisplayHelper.dp2px(mContext, 30);
        // Width is the screen width minus 30dp, and height keeps the 0.590625 ratio. On a 1080px
        // screen at density 3, 30dp is 90px, so the image is 990 by 584 after the int cast
        // truncates 584.72.
        int imgwidth = QMUIDisplayHelper.getScreenWidth(mContext)-screenleft;
        para.width = imgwidth;
        para.height = (int)(0.590625*imgwidth);

        // The placeholder shows while loading, and the same image replaces a failed load; loading
        // into a recycled view replaces any earlier request on it.
        Picasso.get().load(item).placeholder(R.mipmap.videocover).error(R.mipmap.videocover).into(holder.img);

        // The listener is attached only when one is registered at bind time; rows bound earlier
        // gain it only after they are rebound.
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition(), item);
                }
            });
        }
    }


    public JSONObject getItem(int position){
        return mData.getJSONObject(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public void add(int position, JSONObject item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    public void prepend(JSONArray more) {
        System.out.println(more);
        // Replaces rather than prepends: earlier rows are dropped and only the given elements
        // remain.
        mData = new JSONArray();
        mData.fluentAddAll(more);
        notifyDataSetChanged();
    }

    public void append(JSONArray more) {
        mData.fluentAddAll(more);
        notifyDataSetChanged();
    }

    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private QMUIRadiusImageView img;

        public RecyclerViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);

        }
    }

    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String img);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

}
