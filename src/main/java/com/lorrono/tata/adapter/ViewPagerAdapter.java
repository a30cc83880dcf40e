/*
 * Feeds a RecyclerView from a fastjson array of JSON objects, one item per object, all in the same
 * layout. Each item is bound by RecyclerItemNormalHolder, which gets this adapter, the item, its
 * position, the click listener and the context. The mutators edit the array first and then send
 * the matching notify call so the view catches up.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.R;

public class ViewPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view,int position, JSONObject item);
    }


    private JSONArray mData = new JSONArray();
    private OnItemClickListener mClickListener;

    private static final String TAG = "RecyclerBaseAdapter";

    private Context context = null;

    /**
     * Keeps a reference to the caller's array, not a copy, so this adapter and the caller share
     * one list until prepend swaps it out.
     */
    public ViewPagerAdapter (Context context, JSONArray data){
        this.mData = data;
        this.context = context;
    }

    //Add new data through parameters
    public void add(int position, JSONObject context) {
        mData.add(position, context);
        notifyItemInserted(position);
    }

    /**
     * Despite the name, this drops all current items and shows only the given ones: a fresh array
     * replaces mData, which also detaches the array shared with the caller, and the whole list is
     * redrawn.
     */
    public void prepend(JSONArray context) {
        System.out.println(context);
        JSONArray mmData = new JSONArray();
        mData = mmData;
        mData.fluentAddAll(context);
        notifyDataSetChanged();
    }

    /**
     * notifyDataSetChanged rebinds every row, not only the appended ones.
     */
    public void append(JSONArray context) {
        mData.fluentAddAll(context);
        notifyDataSetChanged();
    }

    /**
     * position must lie in 0..size-1, or the removal throws before any notify is sent.
     */
    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);

    }

    //Inflate the item layout into a holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // LayoutInflater.from inflates the xml layout into a view
        view = LayoutInflater.from(context).inflate(R.layout.layout_viewpager2_item, parent, false);
        return new RecyclerItemNormalHolder(context, view);
    }

    //onBinViewHolder moves corresponding content such as text to the corresponding view container
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RecyclerItemNormalHolder
        // instances.
        RecyclerItemNormalHolder viewHolder= (RecyclerItemNormalHolder) holder;
        viewHolder.setRecyclerBaseAdapter(this);
        viewHolder.onBind(position, mData.getJSONObject(position), mClickListener, context);

    }

    //Number of items in the data set

    @Override
    public int getItemCount() {
        return mData.size();
    }

    //Get child viewtype

    @Override
    public int getItemViewType(int position) {
        // A single view type means any holder can be recycled for any position.
        return 1;
    }

    public void setOnItemClickListener(ViewPagerAdapter.OnItemClickListener mClickListener){
        this.mClickListener = mClickListener;
    }

}
