/*
 * Shows posts from a JSONArray in a RecyclerView, choosing the layout from each item's cover_mod:
 * 2 and 3 get their own layouts and everything else gets news_item1. Binding dispatches on
 * cover_mod to the cover_mod1..3 helpers, then always calls cover_mod1 once more. Every helper
 * writes the same two fields, title and date, so each row ends with those texts whatever its type.
 * Data changes go through the same set, add, append, prepend and delete methods, each followed by
 * a RecyclerView notify call.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.lorrono.tata.R;

public class PostListAdapter1 extends RecyclerView.Adapter<PostListAdapter1.RecyclerViewHolder> {

    private LayoutInflater mInflater;
    private JSONArray mData = new JSONArray();
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private final Context mContext;

    public PostListAdapter1(Context context, JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(JSONArray data) {
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    public void remove(int pos) {
        mData.remove(pos);
        notifyItemRemoved(pos);
    }


    @NonNull
    @Override
    public PostListAdapter1.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.e("devlog", "viewType = " + viewType);
        View view = mInflater.inflate(getItemLayoutId(viewType), parent, false);
        return new RecyclerViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull PostListAdapter1.RecyclerViewHolder holder, final int position) {
        // Missing cover_mod reads as 0, which matches no case below.
        int mod = mData.getJSONObject(position).getIntValue("cover_mod");

        // Cases fall through by explicit calls. Type 1 runs all three helpers, type 2 runs helpers
        // 2 and 3, type 3 runs only helper 3, and any other value runs none.
        switch (mod) {
            case 3:
                cover_mod3(holder,position,mData.getJSONObject(position));
                break;
            case 2:
                cover_mod2(holder,position,mData.getJSONObject(position));
                cover_mod3(holder,position,mData.getJSONObject(position));
                break;
            case 1:
                cover_mod1(holder,position,mData.getJSONObject(position));
                cover_mod2(holder,position,mData.getJSONObject(position));
                cover_mod3(holder,position,mData.getJSONObject(position));
                break;
        }
        // Runs for every item, so even a type matched by no case, e.g. 0, gets its title and date
        // set.
        cover_mod1(holder,position,mData.getJSONObject(position));
    }

    /**
     * Writes the post_title and date strings into the holder; the helpers below write the same two
     * fields from the same keys.
     */
    public void cover_mod1(@NonNull PostListAdapter1.RecyclerViewHolder holder, final int position,JSONObject item){
        holder.post_title.setText(item.getString("post_title"));
        holder.date.setText(item.getString("date"));
    }

    public void cover_mod2(@NonNull PostListAdapter1.RecyclerViewHolder holder, final int position,JSONObject item){
        holder.post_title.setText(item.getString("post_title"));
        holder.date.setText(item.getString("date"));
    }

    public void cover_mod3(@NonNull PostListAdapter1.RecyclerViewHolder holder, final int position,JSONObject item){
        holder.post_title.setText(item.getString("post_title"));
        holder.date.setText(item.getString("date"));
    }

    public JSONObject getItem(int postion) {
        return mData.getJSONObject(postion);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void add(int pos, JSONObject data) {
        mData.add(pos, data);
        notifyItemInserted(pos);
    }

    /**
     * Adds data after the existing rows without clearing them, the same as append, then refreshes
     * the whole list.
     */
    public void prepend(JSONArray data) {
        System.out.println(data);
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    public void append(JSONArray data) {
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    public void delete(int pos) {
        mData.remove(pos);
        notifyItemRemoved(pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }


    // 点击
    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    // 长按
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int postion);
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject jsonObject = mData.getJSONObject(position);
        return jsonObject.getIntValue("cover_mod");
    }

    /**
     * Type 1, the ad value 4, 0 and any other number all fall to news_item1.
     */
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            case 2:
                return R.layout.news_item2;
            case 3:
                return R.layout.news_item3;
            default:
                return R.layout.news_item1;
        }
    }


    //    需要继承 RecyclerView.ViewHolder 类
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView post_title, date;
        private QMUIRadiusImageView img, img0, img1, img2;
        private QMUIFloatLayout post_tags;

        /**
         * Looks up title, date, images and the tag area once. Ids missing from the inflated layout
         * leave their fields null; binding reads only the title and date.
         */
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            post_title = itemView.findViewById(R.id.post_title);
            date = itemView.findViewById(R.id.date);
            img = itemView.findViewById(R.id.img);
            img0 = itemView.findViewById(R.id.img0);
            img1 = itemView.findViewById(R.id.img1);
            img2 = itemView.findViewById(R.id.img2);
            post_tags = itemView.findViewById(R.id.post_tags);


        }

    }
}
