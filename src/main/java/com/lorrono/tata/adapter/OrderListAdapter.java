/*
 * Shows a list of order records, kept as a fastjson JSONArray, in a RecyclerView. Each row is
 * inflated from orderlist_item and filled with a fixed title, a date range and an amount. Data
 * comes in through the constructor, setData, add, append or prepend. Each of these mutators ends
 * with the matching RecyclerView notify call so the list redraws. Clicks go through a listener
 * that must be set before rows are bound, because the handler is attached only during binding.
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
import com.lorrono.tata.R;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.RecyclerViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Starts as an empty array, so a null constructor argument leaves a working adapter whose
     * getItemCount returns 0.
     */
    private JSONArray mData = new JSONArray();
    private OrderListAdapter.OnItemClickListener mClickListener;
    private OrderListAdapter.OnItemLongClickListener mLongClickListener;
    private final Context mContext;
    private int mRadius;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;
    private int screenwidth;

    public OrderListAdapter(Context context, JSONArray data) {
        if (data != null) {
            // The passed elements are added to the adapter's own array rather than the passed
            // array being kept.
            mData.fluentAddAll(data);
        }
        mContext = context;
        screenwidth = QMUIDisplayHelper.getScreenWidth(context);
        mInflater = LayoutInflater.from(context);
    }



    /**
     * Clears and refills the same array in place; a null argument leaves the list empty. A full
     * notifyDataSetChanged follows because any row may have changed.
     */
    public void setData(JSONArray data) {
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * pos must lie in 0..size-1. notifyItemRemoved lets RecyclerView drop and animate just that
     * row.
     */
    public void remove(int pos) {
        mData.remove(pos);
        notifyItemRemoved(pos);
    }


    @NonNull
    @Override
    public OrderListAdapter.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.orderlist_item, parent, false);
        return new RecyclerViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull OrderListAdapter.RecyclerViewHolder holder, final int position) {

        // position indexes mData directly, so mData must always match what RecyclerView was last
        // notified about.
        JSONObject item = mData.getJSONObject(position);
        holder.name.setText("VIP会员");
        // Joins the two fields with a tilde, e.g. "a" and "b" give "a~b"; a missing key is
        // concatenated as the text "null".
        holder.date.setText(item.getString("create_time")+"~"+item.getString("end_time"));
        // Appends the yuan sign, so an amount of "30" shows as "30元".
        holder.textMoney.setText(item.getString("amount")+"元");

        // A row bound before the listener was set gets no handler until it is bound again.
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, while item is the object
                    // captured at bind time.
                    mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition(), item);
                }
            });
        }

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
     * Replaces the contents with a new array holding only data, so the rows present before are no
     * longer shown.
     */
    public void prepend(JSONArray data) {
        System.out.println(data);
        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Adds to the end, then refreshes the whole list rather than only the inserted range.
     */
    public void append(JSONArray data) {
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    public void delete(int pos) {
        mData.remove(pos);
        notifyItemRemoved(pos);
    }


    // 自定义的Item的点击事件回调接口
    public void setOnItemClickListener(OrderListAdapter.OnItemClickListener listener) {
        mClickListener = listener;
    }

    // 长按
    public void setOnItemLongClickListener(OrderListAdapter.OnItemLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    // 点击
    public interface OnItemClickListener {
        void onItemClick(View view, int postion, JSONObject item);
    }

    // 长按
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int postion);
    }

    /**
     * Returns cover_mod as the view type, or 0 when the key is missing. onCreateViewHolder uses
     * the same layout whatever the type.
     */
    @Override
    public int getItemViewType(int position) {
        JSONObject jsonObject = mData.getJSONObject(position);
        return jsonObject.getIntValue("cover_mod");
    }



    //    需要继承 RecyclerView.ViewHolder 类
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView name,date,textMoney;
        private LinearLayout item_follow;
        private QMUIRadiusImageView logo;

        /**
         * Views are looked up once per holder and reused each time the holder is rebound.
         */
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            logo = itemView.findViewById(R.id.logo);
            textMoney = itemView.findViewById(R.id.textMoney);
            item_follow = itemView.findViewById(R.id.item_follow);

        }

    }
}
