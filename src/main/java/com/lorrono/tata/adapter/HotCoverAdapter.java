/*
 * Shows a list of cover cards, each built from a JSON row with a title and an image URL, and
 * passes taps to a registered listener. The adapter keeps its own JSONArray of rows. setData, add,
 * append, prepend, remove and delete change that array and then notify the RecyclerView so it
 * rebinds. Each holder reads the card's right margin once, when it is created. Binding then gives
 * every card that margin except the last card, which gets none.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;

public class HotCoverAdapter extends RecyclerView.Adapter<HotCoverAdapter.RecyclerViewHolder> {

    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    /**
     * Starts as an empty array, so a null constructor argument or setData(null) leaves an empty
     * list rather than a null field.
     */
    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private final Context mContext;

    public HotCoverAdapter(Context context, JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject data);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout item_cover;
        private QMUIRadiusImageView img;
        private TextView post_title;
        /**
         * The right margin as inflated, read before any binding changes it. It stays 0 if the
         * params carry no margins.
         */
        private int defaultRightMargin;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            item_cover = itemView.findViewById(R.id.item_cover);
            ViewGroup.LayoutParams coverLp = item_cover.getLayoutParams();
            if (coverLp instanceof ViewGroup.MarginLayoutParams) {
                defaultRightMargin = ((ViewGroup.MarginLayoutParams) coverLp).rightMargin;
            }
            img = itemView.findViewById(R.id.img);
            post_title = itemView.findViewById(R.id.post_title);
        }
    }

    public void setData(JSONArray data) {
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops row i and animates only that removal. An index outside 0..size-1 makes the array's
     * remove throw.
     */
    public void remove(int i) {
        mData.remove(i);
        notifyItemRemoved(i);
    }

    /**
     * Every view type inflates the same tag_cover layout, so viewType is not used here.
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tag_cover, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);
        ViewGroup.LayoutParams lp = holder.item_cover.getLayoutParams();
        // Holders are recycled, so the margin is set on every bind. With 5 items, position 4 gets
        // 0 and positions 0 to 3 get the stored default.
        if(lp instanceof ViewGroup.MarginLayoutParams){
            ((ViewGroup.MarginLayoutParams) lp).rightMargin =
                    (getItemCount()-1) == position ? 0 : holder.defaultRightMargin;
            holder.item_cover.setLayoutParams(lp);
        }

        holder.post_title.setText(item.getString("post_title"));
        // One drawable serves both as the placeholder while loading and as the fallback when the
        // load fails.
        Picasso.get().load(item.getString("img")).placeholder(R.mipmap.democlass).error(R.mipmap.democlass).into(holder.img);

        // The row object is captured at bind time, but the position is read at tap time, so it is
        // the holder's current layout position. A click listener must be set before the first tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.itemView,holder.getLayoutPosition(),item);
            }
        });
    }

    public JSONObject getItem(int i){
        return mData.getJSONObject(i);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void add(int i, JSONObject item) {
        mData.add(i, item);
        notifyItemInserted(i);
    }

    /**
     * Replaces the whole list with a new array holding only data, then redraws every row. The
     * incoming array is also printed to standard output.
     */
    public void prepend(JSONArray data){
        System.out.println(data);
        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Adds the rows at the end and rebinds everything, which also moves the zero margin to the new
     * last card.
     */
    public void append(JSONArray data){
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    public void delete(int position){
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    /**
     * Uses each row's cover_mod as its view type, and a row without that key gives 0. Holders of
     * different types are pooled apart even though all use one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.getJSONObject(position).getIntValue("cover_mod");
    }

}
