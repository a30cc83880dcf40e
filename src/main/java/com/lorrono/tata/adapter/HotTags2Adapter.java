/*
 * Holds a JSONArray of tag rows and inflates tag_item1 for each of them. It offers the same
 * list-editing methods as the other adapters here. Binding sets the card container's width from
 * the screen width captured in the constructor.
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
import com.lorrono.tata.R;

public class HotTags2Adapter extends RecyclerView.Adapter<HotTags2Adapter.RecyclerViewHolder> {

    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Screen width in pixels, read once in the constructor, so later width changes are not picked
     * up.
     */
    private int screenwidth = 0;

    public HotTags2Adapter(Context context, JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }
        this.mContext = context;
        this.screenwidth = QMUIDisplayHelper.getScreenWidth(mContext);
        this.mInflater = LayoutInflater.from(context);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView tag_title;

        private LinearLayout hot_tag;
        private QMUIRadiusImageView taglogo;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tag_title = itemView.findViewById(R.id.tag_title);
            hot_tag = itemView.findViewById(R.id.hot_tag);
            taglogo = itemView.findViewById(R.id.taglogo);
        }
    }

    /**
     * Clears and refills the existing array, so a null argument leaves an empty list.
     */
    public void setData(JSONArray data) {
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    public void remove(int i) {
        mData.remove(i);
        notifyItemRemoved(i);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows inflate tag_item1, whatever the view type.
        View view = mInflater.inflate(R.layout.tag_item1, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {


        ViewGroup.LayoutParams lp = holder.hot_tag.getLayoutParams();
        // Cards are sized to the screen width divided by 1.7. For example, a 1080 px screen gives
        // 635.29, which the cast below truncates to 635 px.
        double width = screenwidth / 1.7;

        int p = (lp.height) / (lp.width);
        lp.width = (int) width;
    }

    public JSONObject getItem(int i) {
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

    public void prepend(JSONArray data) {
        System.out.println(data);
        // Replaces the list with a new array holding only data and prints the incoming array to
        // standard output.
        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    public void append(JSONArray data) {
        // Adds the rows at the end and rebinds every row.
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the row's cover_mod, and a missing key gives 0.
        return mData.getJSONObject(position).getIntValue("cover_mod");
    }

    /**
     * Maps a view type to a news layout. The values 1, 2 and 3 pick news_item1, news_item2 and
     * news_item3. Any other value, including the 0 from a missing cover_mod, falls back to
     * news_item1.
     */
    public int getItemLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.news_item1;
        }
        if (viewType == 2) {
            return R.layout.news_item2;
        }
        if (viewType == 3) {
            return R.layout.news_item3;
        }
        return R.layout.news_item1;
    }

}
