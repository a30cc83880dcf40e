/*
 * Binds a fastjson JSONArray of comment objects to a RecyclerView, one my_comment_item row per
 * object, filling its time, content and title text views. Callers reshape the list through
 * setData, add, remove, delete, append and prepend. Each of these edits mData first and then sends
 * the matching RecyclerView notification, so getItemCount already matches when the view asks.
 * Tapping a row hands the row view, its current position and the object's nested "post" value to
 * the listener given to setOnItemClickListener.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.R;

/**
 * 使用RecyclerView实现线性列表
 */

@SuppressWarnings("unchecked")
public class CommentsListsAdapter extends RecyclerView.Adapter<CommentsListsAdapter.RecyclerViewHolder> {
    /**
     * Owned by the adapter: the constructor and setData add the caller's elements into it instead
     * of keeping the caller's array, so later edits to that array don't change the rows.
     */
    private JSONArray mData = new JSONArray();
    private final Context mContext;
    private LayoutInflater mInflater;
    public CommentsListsAdapter(Context context, JSONArray list){
        if(list!=null){
            mData.fluentAddAll(list);
        }
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(JSONArray list) {
        mData.clear();
        if(list!=null){
            mData.fluentAddAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The index must lie in 0..size-1; only that row is reported removed, so the rest shift
     * without a full rebind.
     */
    public void remove(int i) {
        mData.remove(i);
        notifyItemRemoved(i);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.my_comment_item, parent, false);


        return new RecyclerViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        JSONObject item = mData.getJSONObject(position);
        // A "date" of "5分钟" shows as "5分钟前"; a missing key gives "null前" through string
        // concatenation.
        String ptime = item.getString("date")+"前";
        holder.ptime.setText(ptime);
        holder.coment_title.setText(item.getString("content"));
        holder.title.setText(item.getString("title"));
        final JSONObject post = item.getJSONObject("post");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it accounts for rows inserted or removed
                // since this row was bound. mClickListener is called without a check, so it must
                // be registered before a row is tapped.
                mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition(), post);
            }
        });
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

    /**
     * Despite the name, the old rows are discarded: mData becomes a new array holding only the
     * given elements.
     */
    public void prepend(JSONArray more) {
        System.out.println(more);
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
        private TextView ptitle;
        private TextView ptime;
        private TextView coment_title;
        private TextView title;

        public RecyclerViewHolder(View view) {
            super(view);
            ptitle = view.findViewById(R.id.ptitle);
            ptime = view.findViewById(R.id.ptime);
            coment_title = view.findViewById(R.id.coment_title);
            title = view.findViewById(R.id.title);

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
        // A missing "cover_mod" yields 0; every type still inflates the same layout, since
        // onCreateViewHolder ignores viewType.
        return mData.getJSONObject(position).getIntValue("cover_mod");
    }


}
