/*
 * Shows users as follow rows in a RecyclerView, each with a username, follow and follower counts,
 * and an avatar. Every item uses the fans_item layout, whatever getItemViewType returns. A row
 * click reaches the OnItemClickListener only if one was set before that row was bound.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;

public class UsersListAdapter extends RecyclerView.Adapter<UsersListAdapter.RecyclerViewHolder>{

    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list. Each structural change is followed by a notify call so positions stay
     * consistent.
     */
    private JSONArray mData = new JSONArray();
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private int screenwidth;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;
    private int mRadius;
    /**
     * Items from data are added into the adapter's own array; a null array gives an empty list.
     */
    public UsersListAdapter(Context context, JSONArray data)
    {
        if(data!=null) {
            this.mData.fluentAddAll(data);
        }
        this.mContext = context;
        this.screenwidth = QMUIDisplayHelper.getScreenWidth(this.mContext);
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(JSONArray data) {
        mData.clear();
        if(data!=null) {
            this.mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same layout serves every view type.
        final int identifier = R.layout.fans_item;
        View view = mInflater.inflate(identifier, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        JSONObject item = mData.getJSONObject(position);
        holder.name.setText(item.getString("username"));
        // The counts come from follow and followed: follow=3 and followed=12 give "关注3人,粉丝12人".
        // For a missing key, getInteger yields null, and concatenation prints the text null.
        String tip = "关注"+item.getInteger("follow")+"人,粉丝"+item.getInteger("followed")+"人";
        holder.date.setText(tip);
        // Only a non-empty avatar is loaded; otherwise the default avatar is shown.
        if(item.containsKey("avatar")&& item.get("avatar")!=null && !item.getString("avatar").equals("")){
            Picasso.get().load(item.getString("avatar")).placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(holder.logo);
        } else {
            // Cancelling stops a pending load for the holder's previous user from replacing the
            // default avatar after the row is recycled.
            Picasso.get().cancelRequest(holder.logo);
            holder.logo.setImageResource(R.mipmap.avatar);
        }
        // The listener is attached only if one is set at bind time. A recycled holder keeps any
        // listener from an earlier bind.
        if(mClickListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time; item is the object bound here.
                    UsersListAdapter.this.mClickListener.onItemClick(holder.itemView,holder.getLayoutPosition(),item);
                }
            });
        }
    }

    /**
     * Returns the stored object itself, not a copy.
     */
    public JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }

    @Override
    public int getItemCount() { return mData.size();  }

    public void add(int position, JSONObject item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Replaces the list with a new array holding only data, then redraws every row.
     */
    public void prepend(JSONArray data) {
        System.out.println(data);
        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row after adding.
     */
    public void append(JSONArray data) {
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Behaves the same as remove.
     */
    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item_follow;
        private TextView name;
        private TextView date;
        private QMUIRadiusImageView logo;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
            logo = (QMUIRadiusImageView) itemView.findViewById(R.id.logo);
            item_follow = (LinearLayout) itemView.findViewById(R.id.item_follow);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position,JSONObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * The returned cover_mod, 0 when absent, only separates RecyclerView's recycling pools, since
     * onCreateViewHolder ignores it.
     */
    @Override
    public int getItemViewType(int position) {
        JSONObject item = mData.getJSONObject(position);
        return item.getIntValue("cover_mod");
    }

}
