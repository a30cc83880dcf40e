/*
 * Supplies a RecyclerView with short-video covers kept in a JSON array, and every row uses one
 * layout. Each bind empties the row's container and adds a new ImageView sized from a third of the
 * screen width, into which Picasso loads the item's CoverURL. A tap passes the row, its current
 * position and the item to the registered click listener. The data methods copy items into the
 * array and notify the RecyclerView, and getData exposes the live array.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;

public class SVideoListAdapter extends RecyclerView.Adapter<SVideoListAdapter.RecyclerViewHolder>{

    private ViewGroup mViewGroup;
    private int mRadius;
    //阴影的Alpha值
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;
    private final Context mContext;
    private int screenwidth;
    private JSONArray mData = new JSONArray();

    /**
     * Returns the adapter's own array, not a copy. Changes made through it skip the notify calls.
     * After prepend, a reference obtained earlier no longer points at the adapter's data.
     */
    public JSONArray getData(){
        return mData;
    }

    /**
     * LayoutInflater是用来找res/layout/下的xml布局文件，并且实例化
     */
    private LayoutInflater mInflater;

    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    public SVideoListAdapter(Context context, JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }
        mContext = context;
        screenwidth = QMUIDisplayHelper.getScreenWidth(mContext);
        mInflater = LayoutInflater.from(context);
    }

    public void setData(JSONArray data) {
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * RecyclerView需要一个ItemView时,创建ViewHolder并返回
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载布局传递出去
        View view = mInflater.inflate(R.layout.svideo_item, parent, false);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(view);
        // Overwritten on each call, so it holds the parent passed most recently.
        mViewGroup = parent;
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);

        //清空
        holder.productimg.removeAllViews();
        // The margin is 0 dp, so the cover's width is a third of the screen. On a 1080 px screen
        // that is 360 px wide and (int)(360*1.345864661654135) = 484 px high.
        Integer width = QMUIDisplayHelper.dp2px(mContext,0);
        Integer height = QMUIDisplayHelper.getScreenWidth(mContext) /3 - width;
        ImageView sImageView = new ImageView(mContext);
        sImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(height, (int)(height*1.345864661654135));
        sImageView.setLayoutParams(layoutParams);
        sImageView.setPadding(0,0,0,0);
        String image = item.getString("CoverURL");
        // Logs the cover URL at error level on every bind.
        Log.e("sImageView",String.valueOf(image));
        Picasso.get().load(image).placeholder(R.mipmap.videocover).error(R.mipmap.videocover).into(sImageView);
        holder.productimg.addView(sImageView);

        //点击
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the layout position at click time together with the item captured at
                // bind. setOnItemClickListener must be called first, because the listener is used
                // without a null check.
                mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition(), item);
            }
        });
    }

    public JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void add(int position, JSONObject item) {

        // position may range from 0 to the current size. Only the new row is notified and bound.
        mData.add(position, item);
        //插入新的数据后，更新UI
        notifyItemInserted(position);
    }

    //用新数据替换全部数据
    public void prepend(JSONArray data) {

            System.out.println(data);
            // Replaces the whole list with a new array rather than adding to the front, so arrays
            // obtained earlier from getData stop tracking the adapter.
            mData = new JSONArray();
            mData.fluentAddAll(data);

        //刷新
        notifyDataSetChanged();
    }

    //尾部添加全部
    public void append(JSONArray data) {
        // Adds to the end but notifies a full data change, so every visible row is rebound.
        mData.fluentAddAll(data);
        //刷新
        notifyDataSetChanged();
    }

    public void delete(int position) {

        // Identical to remove: the later rows move up by one, and an out-of-range position throws.
        mData.remove(position);
        //刷新
        notifyItemRemoved(position);
    }


    /**
     * 定义一个ViewHolder
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout productimg;
        public RecyclerViewHolder(View view) {
            super(view);

            // The container that onBindViewHolder empties and refills with the cover image.
            productimg = view.findViewById(R.id.productimg);
        }
    }


    //暴露接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position,JSONObject item);
    }

    public interface  OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

}
