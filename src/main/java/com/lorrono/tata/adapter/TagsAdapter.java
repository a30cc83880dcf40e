/*
 * Backs a RecyclerView list of follow rows from a fastjson array, with one JSONObject per row
 * holding name, image, is_collection, term_id and cover_mod. Each row inflates follow_item, shows
 * the name and a Picasso-loaded logo, and styles its follow button from is_collection through
 * set_status. Taps on the name or logo go to the listener's onItemClick, and taps on the follow
 * button go to onTagClick; both pass the row's current position and its JSONObject. After a follow
 * toggles, collection_change writes the new status into the stored object and rebinds that row, so
 * set_status restyles it.
 */
package com.lorrono.tata.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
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
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.RecyclerViewHolder>  {
    private final Context mContext;
    /**
     * Created here so the constructor and setData can add into it; getItemCount reads its size.
     */
    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private TagsAdapter.OnItemClickListener mClickListener;
    private TagsAdapter.OnItemLongClickListener mLongClickListener;

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private QMUIRoundButton btn_follow;
        private QMUIRadiusImageView logo;

        public RecyclerViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            btn_follow =  view.findViewById(R.id.btn_follow);
            logo =  view.findViewById(R.id.logo);
        }
    }
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;
    private int screenwidth;
    private int mRadius;

    /**
     * Adds the entries of data to the adapter's own array, so a null data argument just leaves the
     * list empty.
     */
    public TagsAdapter(Context context, JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }
        mContext = context;
        screenwidth = QMUIDisplayHelper.getScreenWidth(context);
        mInflater = LayoutInflater.from(context);
    }
    /**
     * Replaces every row, and null clears the list; a full notifyDataSetChanged is used because
     * any position may change.
     */
    public void setData(JSONArray data) {
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }
    /**
     * Position must lie in 0..size-1, or JSONArray.remove throws; notifyItemRemoved lets
     * RecyclerView animate only that row.
     */
    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        // Every view type gets the same follow_item layout, and the viewType from getItemViewType
        // is not read here.
        View view = mInflater.inflate(R.layout.follow_item, parent
                , false);
        final TagsAdapter.RecyclerViewHolder holder = new TagsAdapter.RecyclerViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder,
                                 @SuppressLint("RecyclerView") final int position) {
        final JSONObject item = mData.getJSONObject(position);
        holder.name.setText( item.getString("name"));
        String logo = item.getString("image");
        Picasso.get().load(logo).placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(holder.logo);


        // The name and logo listeners are attached only if a listener was set before this bind.
        // getLayoutPosition is read at tap time, so later inserts or removals are reflected rather
        // than the bound position.
        if (mClickListener != null) {
            holder.name.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition(),item);
                }
            });
            holder.logo.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition(),item);
                }
            });


        }
        // getIntValue yields 0 when is_collection is absent, and set_status treats 0 as not
        // followed.
        int is_collection = item.getIntValue("is_collection");
        set_status(holder.btn_follow, is_collection, position);

        // The plain tag is built from the term id, so term_id 12 gives "btnterm12". The keyed tags
        // R.id.status and R.id.pos hold the raw status and the position at bind time.
        holder.btn_follow.setTag("btnterm"+item.getInteger("term_id"));
        holder.btn_follow.setTag(R.id.status,item.getInteger("is_collection"));
        holder.btn_follow.setTag(R.id.pos, position);
        holder.btn_follow.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onTagClick(holder.btn_follow,holder.getLayoutPosition(),item);
            }
        });
    }

    /**
     * Any value above 0 shows 已关注 with colorTxt text and a colordis stroke; 0 or below shows +关注
     * with colorTheme text and stroke. Both cases use a white fill and a stroke width of 1. The
     * cast requires the button's background to be a QMUIRoundButtonDrawable, and pos is not read.
     */
    public void set_status(QMUIRoundButton btn_follow, int is_collection, int pos){
        if(is_collection> 0){
            btn_follow.setText("已关注");
            btn_follow.setTextColor(mContext.getResources().getColor(R.color.colorTxt));
            QMUIRoundButtonDrawable background = (QMUIRoundButtonDrawable) btn_follow.getBackground();
            background.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colordis)));
            background.setColor(mContext.getResources().getColor(R.color.white));
        }else{
            btn_follow.setText("+关注");
            btn_follow.setTextColor(mContext.getResources().getColor(R.color.colorTheme));
            QMUIRoundButtonDrawable background = (QMUIRoundButtonDrawable) btn_follow.getBackground();
            background.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colorTheme)));
            background.setColor(mContext.getResources().getColor(R.color.white));
        }
    }


    /**
     * The stored JSONObject is the same object captured by that row's click listeners, so they see
     * the new status. The false payload still leads to onBindViewHolder, which reruns set_status.
     */
    public void collection_change(int status,int position){
        JSONObject item = mData.getJSONObject(position);
        item.put("is_collection",status);
        notifyItemChanged(position, false);
    }

    public JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }
    public void add(int position, JSONObject item){
        mData.add(position,item);
        notifyItemInserted(position);
    }
    /**
     * Drops the current rows and swaps in a fresh array holding data's entries, then refreshes
     * everything.
     */
    public void prepend(JSONArray data){
        System.out.println(data);
        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Adds data to the end but notifies a full refresh rather than a range insert.
     */
    public void append(JSONArray data){
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }
    public void delete(int position){
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * onItemClick serves name and logo taps; onTagClick receives the follow button itself, so the
     * caller can pass it to set_status.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position, JSONObject item);
        public void onTagClick(QMUIRoundButton btn_follow, int position, JSONObject item);

    }
    public interface  OnItemLongClickListener{
        public void onItemLongClick(View view, int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }
    public void setOnItemLongClickListener(TagsAdapter.OnItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    /**
     * Returns cover_mod, or 0 when it is absent; RecyclerView keeps a separate recycled-view pool
     * for each distinct value.
     */
    public int getItemViewType(int position){
        JSONObject item = mData.getJSONObject(position);
        int cover_mod = item.getIntValue("cover_mod");
        return  cover_mod;
    }
}
