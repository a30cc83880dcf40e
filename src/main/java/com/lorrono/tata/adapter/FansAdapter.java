/*
 * Lists user entries in a RecyclerView, one fans_item row per JSON object, showing "username",
 * "createtime" and an avatar loaded by Picasso or a bundled default image. Editing methods change
 * mData and then notify the RecyclerView, either for one position or for the whole set. A
 * registered click listener receives the row view, its current position and the whole user object.
 * View types come from each object's "cover_mod" value, while every type inflates the same layout.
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
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;

/**
 * 使用RecyclerView实现线性列表
 */

public class FansAdapter extends RecyclerView.Adapter<FansAdapter.RecyclerViewHolder> {
    /**
     * Filled by adding the caller's elements in; a null list from the constructor or setData
     * leaves it empty.
     */
    private JSONArray mData = new JSONArray();
    private final Context mContext;
    private LayoutInflater mInflater;
    private int mRadius;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;
    private int screenwidth;



    public FansAdapter(Context context, JSONArray list){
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
        View view = mInflater.inflate(R.layout.fans_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);
        holder.name.setText(item.getString("username"));
        holder.date.setText(item.getString("createtime"));
        // An avatar is loaded only when the key exists with a non-null, non-empty string;
        // {"avatar": ""} or no key at all falls to the default image.
        if(item.containsKey("avatar") && item.get("avatar")!=null && !item.getString("avatar").equals(""))
            Picasso.get().load(item.getString("avatar")).placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(holder.logo);
        else {
            // Cancelling first stops a load started for the row this recycled holder showed
            // before, which would otherwise finish later and cover the default avatar.
            Picasso.get().cancelRequest(holder.logo);
            holder.logo.setImageResource(R.mipmap.avatar);
        }

        // Attached only if a listener exists at bind time; the captured item is the object bound
        // here, while the position is read when tapped.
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
        // Discards the current rows; the adapter then holds only the given elements.
        mData = new JSONArray();
        mData.fluentAddAll(more);
        notifyDataSetChanged();
    }

    /**
     * Adds after the existing rows and rebinds everything.
     */
    public void append(JSONArray more) {
        mData.fluentAddAll(more);
        notifyDataSetChanged();
    }

    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView date;
        private QMUIRadiusImageView logo;
        private LinearLayout item_follow;

        public RecyclerViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            date = view.findViewById(R.id.date);
            logo = view.findViewById(R.id.logo);
            item_follow = view.findViewById(R.id.item_follow);

        }
    }

    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject obj);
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

    @Override
    public int getItemViewType(int position) {
        // fastjson's getIntValue returns 0 when "cover_mod" is absent.
        return mData.getJSONObject(position).getIntValue("cover_mod");
    }


}
