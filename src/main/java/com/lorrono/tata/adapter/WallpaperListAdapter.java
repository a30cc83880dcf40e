/*
 * Shows a flat list of image posts from a fastjson array, one hot_cover_item card per post with
 * its "img" loaded by Picasso and its "post_title" as text. The cards are the same ones the group
 * adapter builds by hand, but here each card is its own recycled RecyclerView row. A tap reports
 * the post object and its current position to the OnItemClickListener, and the mutators change
 * mData before notifying.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;

public class WallpaperListAdapter extends RecyclerView.Adapter<WallpaperListAdapter.RecyclerViewHolder> {


    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;
    private WallpaperListAdapter.OnItemLongClickListener mLongClickListener;
    private final Context mContext;
    private int mRadius;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;
    private int screenwidth;

    /**
     * Copies the given posts into this adapter's own array. A null array starts the list empty.
     */
    public WallpaperListAdapter(Context context, JSONArray data){
        if (data != null) {
            mData.fluentAddAll(data);
        }
        this.mContext = context;
        screenwidth = QMUIDisplayHelper.getScreenWidth(mContext);
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Clears and refills the same array, so passing null empties the list.
     */
    public void setData(JSONArray list) {
        mData.clear();
        if (list != null) {
            mData.fluentAddAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Same effect as delete. index must be in range, or the removal throws.
     */
    public void remove(int index) {
        mData.remove(index);
        notifyItemRemoved(index);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.hot_cover_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);
        holder.coment_title1.setText(item.getString("post_title"));
        String imageurl = item.getString("img");
        // Picasso cancels a pending load on the same target when a new one starts, so a recycled
        // row ends up with its current post's image.
        Picasso.get().load(imageurl).into(holder.img1);
        // The position is taken at tap time from the holder. The listener is called unchecked, so
        // it must be set before taps arrive.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition(), item);
            }
        });
    }

    public JSONObject getItem(int pos) {
        return mData.getJSONObject(pos);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    //Add new data through parameters
    public void add(int position, JSONObject context) {
        mData.add(position, context);
        notifyItemInserted(position);
    }

    /**
     * Throws away the current posts and shows only the given ones in a freshly created array.
     */
    public void prepend(JSONArray context) {
        System.out.println(context);
        JSONArray mmData = new JSONArray();
        mData = mmData;
        mData.fluentAddAll(context);
        notifyDataSetChanged();
    }

    /**
     * Appends to the current posts and rebinds every row.
     */
    public void append(JSONArray context) {
        mData.fluentAddAll(context);
        notifyDataSetChanged();
    }

    /**
     * Removes one post and animates only that row away. position must be within 0..size-1.
     */
    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Reads "cover_mod", which is 0 when absent. The value splits holder pools by type even though
     * every row is inflated from hot_cover_item.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.getJSONObject(position).getIntValue("cover_mod");
    }

    /**
     * Types 1, 2 and 3 map to their own layouts, and anything else maps to news_item1.
     */
    public int getItemLayoutId(int ViewType) {
        if (ViewType == 1) {
            return R.layout.news_item1;
        } else if(ViewType == 2) {
            return R.layout.news_item2;
        } else if(ViewType == 3) {
            return R.layout.news_item3;
        } else return R.layout.news_item1;
    }

    public interface OnItemClickListener {
        void onItemClick(View view,int position, JSONObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view,int position);
    }

    /**
     * Caches the card's image and title views once, so each bind only sets their content.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private QMUIRadiusImageView img1;
        private TextView coment_title1;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            img1 = itemView.findViewById(R.id.img1);
            coment_title1 = itemView.findViewById(R.id.coment_title1);
        }
    }
}
